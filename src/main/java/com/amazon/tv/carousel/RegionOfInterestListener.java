package com.amazon.tv.carousel;

/**
 Used to be notified when the region of interest changes.
 */
public interface RegionOfInterestListener {
    /**
     * Called with the new region of interest value.
     */
    void onRegionOfInterestChanged(int regionOfInterest);
}
