/*
 * Declares two methods, i and w, each taking a tag and a message string.
 */
package com.amazon.fossettingsphotosaccessor.metrics.interfaces;

public interface Logger {
    void i(String tag, String message);

    void w(String tag, String message);
}
