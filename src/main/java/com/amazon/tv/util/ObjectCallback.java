package com.amazon.tv.util;

/**
 * Callers are notified once an operation ends. onCallback passes no value.
 */
public interface ObjectCallback<T>
{
    /**
     * Called when operation is accomplished
     */
    void onCallback();
}
