package com.amazon.tv.carousel.adapter;

/**
 * How a one-dimensional carousel shows its items.
 */
public enum CarouselAdapter1DMode {
    /** A single row of items. */
    ONE_D,
    /** The row is part of a two-dimensional carousel. */
    TWO_D
}
