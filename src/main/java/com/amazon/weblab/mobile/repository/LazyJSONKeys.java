package com.amazon.weblab.mobile.repository;

/**
 * Bytes and keys the lazy reader looks for in the stored JSON.
 */
public final class LazyJSONKeys {
    public static final byte QUOTE = '"';
    public static final byte[] APP_VERSION = "\"app_version".getBytes(FileStorage.UTF8_CHARSET);

    private LazyJSONKeys() {
    }
}
