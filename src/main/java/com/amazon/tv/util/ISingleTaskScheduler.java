package com.amazon.tv.util;

/**
 * Interface for single task schedulers.
 */
public interface ISingleTaskScheduler {
} // end of interface ISingleTaskScheduler
