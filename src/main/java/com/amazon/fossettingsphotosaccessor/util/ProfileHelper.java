/*
 * Declares one method that returns the foreground profile's type as an int.
 */
package com.amazon.fossettingsphotosaccessor.util;

public interface ProfileHelper {
    int getForegroundProfileType();
}
