/*
 * CarouselView tied to CarouselAdapter1D. setAdapter and getAdapter only delegate to the
 * superclass, and getAdapter narrows the return type to the 1D adapter. Category-change listeners
 * are not supported: the setter ignores its argument and the getter always returns null.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.carousel.adapter.CarouselAdapter1D;

/**
 * A CarouselView class for 1D carousel
 */
public class CarouselView1D extends CarouselView<CarouselAdapter1D> {
    // Public methods -----------------------------------------------------------------------------

    public CarouselView1D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr is not passed on, so this behaves like the two-argument constructor.
     */
    public CarouselView1D(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(CarouselAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public CarouselAdapter1D getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
        //no-op
    }

    @Override
    public OnCategoryChangeListener getOnCategoryChangeListener() {
        // Callers must expect null here, whatever listener they set.
        return null;
    }

}
