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
    public void onCarouselViewAdded(CarouselView<?> paramCarouselView) {
    }

    @Override
    public void onCarouselViewRemoved(CarouselView<?> paramCarouselView) {
    }

    @Override
    public void onCarouselEnter(CarouselView<?> paramCarouselView) {
    }

    @Override
    public void onCarouselTapScrollStart(CarouselView<?> paramCarouselView, View paramView) {
    }

    @Override
    public void onCarouselTapScrollEnd(CarouselView<?> paramCarouselView, View paramView) {
    }

    @Override
    public void onCarouselLongScrollStart(CarouselView<?> paramCarouselView) {
    }

    @Override
    public void onCarouselLongScrollEnd(CarouselView<?> paramCarouselView) {
    }

    @Override
    public void onCarouselItemSetup(CarouselView<?> paramCarouselView, View paramView, int paramInt, float paramFloat1, float paramFloat2) {
    }

    @Override
    public void onCarouselItemUpdate(CarouselView<?> paramCarouselView, View paramView, int paramInt) {
    }

    @Override
    public void onCarouselItemViewDetached(CarouselView<?> paramCarouselView, View paramView) {
    }

    @Override
    public void onCarouselItemAdded(int paramInt) {
    }

    @Override
    public void onCarouselItemRemoved(int paramInt) {
    }

    @Override
    public void onCarouselItemsChanged(CarouselView<?> paramCarouselView) {
    }

    @Override
    public void onCarouselItemSelected(CarouselView<?> paramCarouselView, View paramView, int paramInt) {
    }

    @Override
    public void onCarouselItemUnSelected(CarouselView<?> paramCarouselView, View paramView, int paramInt) {
    }

    @Override
    public boolean onCarouselItemClicked(CarouselView<?> paramCarouselView, View paramView, int paramInt) {
        return false;
    }

    @Override
    public boolean onCarouselItemLongClicked(CarouselView<?> paramCarouselView, View paramView, int paramInt) {
        return false;
    }

    @Override
    public boolean onCarouselKeyDown(CarouselView<?> paramCarouselView, View paramView, int paramInt1, int paramInt2, KeyEvent paramKeyEvent) {
        return false;
    }
}
