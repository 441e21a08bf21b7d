/*
 * Holds the timer and the task that DebounceTimer runs when it finishes.
 */
package com.amazon.tv.settingslib.util;

public final class Debouncer {
    public DebounceTimer debounceTimer;
    public Runnable pendingRunnable;
}
