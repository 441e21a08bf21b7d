/*
 * Checked exception reporting a failed Photos setting read or write, with its cause.
 */
package com.amazon.fossettingsphotosaccessor.exceptions;

public final class PhotosSettingException extends Exception {
    public PhotosSettingException(String message, Exception e) {
        super(message, e);
    }
}
