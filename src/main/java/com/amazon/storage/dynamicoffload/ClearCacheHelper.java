/*
 * Declares the contract for clearing the cached data of a list of packages and reporting back
 * through a callback.
 */
package com.amazon.storage.dynamicoffload;

import java.util.List;

/**
 * Interface to define the APIs which the implementing class should
 * provide to enable cache clearing functionality
 */
public interface ClearCacheHelper {
    void clearCache(List<String> packageNames, ClearCacheCallback callback);

    interface ClearCacheCallback {
    }
}
