package com.amazon.tv.concurrent;

/**
 * Classifies asynchronous tasks by their expected runtime.
 */
public enum TaskType {
    /**
     * Tasks expected to finish quickly; long-running work uses LONG_LIVED instead.
     */
    SHORT_LIVED,

    LONG_LIVED
}
