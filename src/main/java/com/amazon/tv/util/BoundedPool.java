package com.amazon.tv.util;

import java.util.ArrayList;

/**
 * Base class for a bounded pool of releasable objects.
 *
 * @param <T> type of the elements stored in this pool
 */
public abstract class BoundedPool<T extends Releasable> {

    public BoundedPool() {
        // The list is created and discarded, so the pool holds no elements.
        new ArrayList<>(1);
    }
}
