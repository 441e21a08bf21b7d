/*
 * Supplies a do-nothing ICarouselListener that a subclass extends and registers with
 * CarouselAdapter.addListener, which then forwards each carousel event to it in registration
 * order.
 */
package com.amazon.tv.carousel.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.carousel.CarouselView;

/**
 * Empty {@link ICarouselListener} implementation; subclasses override only the callbacks they need.
 * The click and key callbacks report the event as not handled.
 */
public class CarouselListener implements ICarouselListener {
    @Override
    public void onCarouselViewAdded(CarouselView<?> carousel) {
    }

    @Override
    public void onCarouselViewRemoved(CarouselView<?> carousel) {
    }

    @Override
    public void onCarouselEnter(CarouselView<?> carousel) {
    }

    @Override
    public void onCarouselTapScrollStart(CarouselView<?> carousel, View view) {
    }

    @Override
    public void onCarouselTapScrollEnd(CarouselView<?> carousel, View view) {
    }

    @Override
    public void onCarouselLongScrollStart(CarouselView<?> carousel) {
    }

    @Override
    public void onCarouselLongScrollEnd(CarouselView<?> carousel) {
    }

    /**
     * When the adapter is a CarouselAdapter1D, the item view already has its dimmed amount, select
     * amount and mode set before this is called, so overriding it adds to that styling rather than
     * replacing it.
     */
    @Override
    public void onCarouselItemSetup(CarouselView<?> carousel, View view, int position, float centeredDistance, float currentScale) {
    }

    @Override
    public void onCarouselItemUpdate(CarouselView<?> carousel, View view, int position) {
    }

    @Override
    public void onCarouselItemViewDetached(CarouselView<?> carousel, View view) {
    }

    @Override
    public void onCarouselItemAdded(int position) {
    }

    @Override
    public void onCarouselItemRemoved(int position) {
    }

    @Override
    public void onCarouselItemsChanged(CarouselView<?> carousel) {
    }

    @Override
    public void onCarouselItemSelected(CarouselView<?> carousel, View view, int position) {
    }

    @Override
    public void onCarouselItemUnSelected(CarouselView<?> carousel, View view, int position) {
    }

    @Override
    public boolean onCarouselItemClicked(CarouselView<?> carousel, View view, int position) {
        // Returning false lets CarouselAdapter go on to offer the click to the listeners
        // registered after this one, while true would end that chain.
        return false;
    }

    @Override
    public boolean onCarouselItemLongClicked(CarouselView<?> carousel, View view, int position) {
        // The long click follows the same chain rule as a click, so false keeps later listeners in
        // line for it.
        return false;
    }

    @Override
    public boolean onCarouselKeyDown(CarouselView<?> carousel, View view, int position, int keyCode, KeyEvent event) {
        // False passes the key event on to the next listener, and
        // CarouselAdapter.onCarouselKeyDown reports false only when no listener claims it.
        return false;
    }
}
