/*
 * Two states of the Photos setting: enabled or disabled.
 */
package com.amazon.fossettingsphotosaccessor;

public enum PhotosEnablement {
    ENABLED,
    DISABLED
}
