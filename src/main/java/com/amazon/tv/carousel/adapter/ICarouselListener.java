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
    void onCarouselViewAdded(CarouselView<?> carousel);

    void onCarouselViewRemoved(CarouselView<?> carousel);

    void onCarouselEnter(CarouselView<?> carousel);

    void onCarouselTapScrollStart(CarouselView<?> carousel, View view);

    void onCarouselTapScrollEnd(CarouselView<?> carousel, View view);

    void onCarouselLongScrollStart(CarouselView<?> carousel);

    void onCarouselLongScrollEnd(CarouselView<?> carousel);

    void onCarouselItemSetup(CarouselView<?> carousel, View view, int position, float centeredDistance, float currentScale);

    void onCarouselItemUpdate(CarouselView<?> carousel, View view, int position);

    void onCarouselItemViewDetached(CarouselView<?> carousel, View view);

    void onCarouselItemAdded(int position);

    void onCarouselItemRemoved(int position);

    void onCarouselItemsChanged(CarouselView<?> carousel);

    void onCarouselItemSelected(CarouselView<?> carousel, View view, int position);

    void onCarouselItemUnSelected(CarouselView<?> carousel, View view, int position);

    boolean onCarouselItemClicked(CarouselView<?> carousel, View view, int position);

    boolean onCarouselItemLongClicked(CarouselView<?> carousel, View view, int position);

    boolean onCarouselKeyDown(CarouselView<?> carousel, View view, int position, int keyCode, KeyEvent event);
}
