/*
 * CarouselView over a generic CarouselAdapter. It leaves ENTER and DPAD_CENTER key-downs
 * unconsumed and hands every other key to the superclass handling. Category-change listeners are
 * not supported: the setter ignores its argument and the getter always returns null.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter;

/**
 * A CarouselView class for 2D carousel
 */
public class CarouselView2D extends CarouselView<CarouselAdapter> {
    // Public methods -----------------------------------------------------------------------------

    public CarouselView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Enter and center key presses are not handled here
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // Returning false marks the event as not consumed, so it keeps travelling to the
                // parent views or the activity.
                return false;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    @Override
    public void setAdapter(CarouselAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
        //no-op
    }

    @Override
    public OnCategoryChangeListener getOnCategoryChangeListener() {
        // There is never a listener to return, because the setter discards it.
        return null;
    }

}
