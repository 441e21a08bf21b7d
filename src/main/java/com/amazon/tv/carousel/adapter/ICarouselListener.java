/*
 * Declares the callbacks a CarouselView sends to one listener: the view being added, removed or
 * entered, paired start and end calls for tap scrolls and long scrolls, item setup, update and
 * detach, changes to the item set, and item selection and unselection. Clicks, long clicks and key
 * presses come with the carousel, the item view and its position or key values. These three return
 * a boolean, so the listener hands a result back to the caller instead of only observing.
 */
package com.amazon.tv.carousel.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.amazon.tv.carousel.CarouselView;

public interface ICarouselListener {
    void onCarouselViewAdded(CarouselView<?> paramCarouselView);

    void onCarouselViewRemoved(CarouselView<?> paramCarouselView);

    void onCarouselEnter(CarouselView<?> paramCarouselView);

    void onCarouselTapScrollStart(CarouselView<?> paramCarouselView, View paramView);

    void onCarouselTapScrollEnd(CarouselView<?> paramCarouselView, View paramView);

    void onCarouselLongScrollStart(CarouselView<?> paramCarouselView);

    void onCarouselLongScrollEnd(CarouselView<?> paramCarouselView);

    void onCarouselItemSetup(CarouselView<?> paramCarouselView, View paramView, int paramInt, float paramFloat1, float paramFloat2);

    void onCarouselItemUpdate(CarouselView<?> paramCarouselView, View paramView, int paramInt);

    void onCarouselItemViewDetached(CarouselView<?> paramCarouselView, View paramView);

    void onCarouselItemAdded(int paramInt);

    void onCarouselItemRemoved(int paramInt);

    void onCarouselItemsChanged(CarouselView<?> paramCarouselView);

    void onCarouselItemSelected(CarouselView<?> paramCarouselView, View paramView, int paramInt);

    void onCarouselItemUnSelected(CarouselView<?> paramCarouselView, View paramView, int paramInt);

    boolean onCarouselItemClicked(CarouselView<?> paramCarouselView, View paramView, int paramInt);

    boolean onCarouselItemLongClicked(CarouselView<?> paramCarouselView, View paramView, int paramInt);

    boolean onCarouselKeyDown(CarouselView<?> paramCarouselView, View paramView, int paramInt1, int paramInt2, KeyEvent paramKeyEvent);
}
