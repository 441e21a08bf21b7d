package com.amazon.tv.carousel.view;

/**
 * Decides when a cover image of a carousel item may be shown.
 */
public interface CoverLoadPolicy {
    /** Whether images are loaded in order from left to right (only then is canShowImage asked). */
    boolean getLoadLeftToRight();

    boolean canShowImage(int position);
}
