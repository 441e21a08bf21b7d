package com.amazon.identity.auth.device;

/**
 * Base type of the library's auth delegates; it adds no behaviour of its own.
 */
public abstract class MapAuthBase {
}
