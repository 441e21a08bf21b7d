/*
 * Stand-in for the shared image cache service client (com.amazon.sics): told when an image changes
 * state or fails.
 */
package com.amazon.sics;

public interface ISicsObserver {
    void onSicsImageChanged(ISicsImage image);

    void onSicsError(ISicsImage image, SicsError error);
}
