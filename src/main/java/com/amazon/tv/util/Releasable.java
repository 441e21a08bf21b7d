package com.amazon.tv.util;

/** An object holding resources (bitmaps, listeners, pooled views) that it gives up on release. */
public interface Releasable {
    void release();
}
