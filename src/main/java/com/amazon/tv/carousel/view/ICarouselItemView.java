package com.amazon.tv.carousel.view;

import com.amazon.tv.carousel.adapter.CarouselAdapter1DMode;

/**
 * An item view of a one-dimensional carousel: dimmed by its distance from the centre, highlighted
 * as it is selected, drawn for the adapter's mode.
 */
public interface ICarouselItemView {
    /** Returns whether the amount changed. */
    boolean setDimmedAmount(float amount);

    /** Returns whether the amount changed. */
    boolean setSelectAmount(float amount);

    void setMode(CarouselAdapter1DMode mode);
}
