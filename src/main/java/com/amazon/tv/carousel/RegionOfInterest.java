package com.amazon.tv.carousel;

import java.util.ArrayList;

/**
 * first is clamped as an index and second as an end bound, so an empty length gives 0 for both.
 */
public final class RegionOfInterest {

    public final ArrayList<RegionOfInterestListener> listeners = new ArrayList<>();

    public int first = 0;
    public int second = 0;

    public int mNumberOfTransactions = 0;

    /**
     Keeps the region of interest values within a given length:
     the first value is clamped to [0, length - 1] and the second one to [0, length].
     */
    public final void clamp(int length) {
        // For length 0 the inner result is -1, which the max then raises to 0.
        first = Math.max(0, Math.min(first, length - 1));
        second = Math.max(0, Math.min(second, length));
    }
}
