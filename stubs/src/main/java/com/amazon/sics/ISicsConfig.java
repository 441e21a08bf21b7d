/*
 * Stand-in for the shared image cache service client (com.amazon.sics): a cache's name and its
 * download folder and size.
 */
package com.amazon.sics;

import java.io.File;

public interface ISicsConfig {
    String getName();

    File getDlCacheDir();

    int getDlCacheSize();
}
