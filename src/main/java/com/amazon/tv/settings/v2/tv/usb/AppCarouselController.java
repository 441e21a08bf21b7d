/*
 * Turns D-pad presses on a focused one-row app carousel into single-step scrolls. Left and right
 * presses move the carousel by one item, and up presses are swallowed so focus stays on it. Any
 * other key, or any key while the carousel lacks focus, returns false so default handling applies.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.carousel.view.CarouselView1D;

public final class AppCarouselController implements View.OnKeyListener {
    public final CarouselView1D mAppDialogCarousel;

    public AppCarouselController(CarouselView1D appCarousel) {
        this.mAppDialogCarousel = appCarousel;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        CarouselView1D appCarousel = this.mAppDialogCarousel;
        if (appCarousel.isFocused()) {
            // Key codes 22 and 21 are Android's DPAD_RIGHT and DPAD_LEFT; 20 and 19, below, are
            // DPAD_DOWN and DPAD_UP.
            if (keyCode == 22) {
                // Only the first ACTION_DOWN (0) of a press scrolls, so holding the key moves a
                // single item; the key-up and repeats fall through to return false.
                if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                    appCarousel.tapScroll(1);
                    return true;
                }
            } else if (keyCode == 21) {
                if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                    appCarousel.tapScroll(-1);
                    return true;
                }
            } else if (keyCode == 20) {
                if (event.getAction() == 0) {
                    event.getRepeatCount();
                }
            } else if (keyCode == 19) {
                if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                    appCarousel.requestFocus();
                }
                // Up is consumed on every action and repeat, not only the first press, so focus
                // never moves upward out of the carousel.
                return true;
            }
        }
        return false;
    }
}
