package com.amazon.tv.util;

import java.util.ArrayList;

/**
 * Helper class for pooling objects created by a factory
 *
 * @param <T>  Class of the pooled object
 */

@SuppressWarnings("WeakerAccess")
public final class FinitePool<T> {
    /**
     * This only sets the list's initial capacity; nothing here limits how many items the list
     * holds.
     */
    public final int mPoolSize;
    public final ArrayList<T> mItemPool;
    private final Factory<T> mItemFactory;


    /**
     * Factory to create the object
     *
     * @param <T> Class of the pooled object
     */
    public interface Factory<T> {

        /**
         * Method to create the object for pooling
         *
         * @return Pooled object
         */
        T create();
    }


    /**
     * Creates a limited size pool.
     *
     * @param itemFactory  factory to create pool objects
     */
    public FinitePool(final Factory<T> itemFactory) {
        mItemFactory = itemFactory;
        mPoolSize = 10;
        mItemPool = new ArrayList<T>(mPoolSize);
    }


    /**
     * Acquires a pooled object, or creates a new one if the pool is empty.
     *
     * @return A pooled object
     */
    public final T acquire() {
        // Only the list access is locked. Creation happens outside the lock, so a slow factory
        // does not block other callers.
        synchronized(mItemPool) {

            if (!mItemPool.isEmpty()) {
                // Takes the oldest entry at index 0; the remaining entries shift down.
                return mItemPool.remove(0);
            }
        }

        // An empty pool creates a new item on every call.
        return mItemFactory.create();
    }
}
