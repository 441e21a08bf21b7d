/*
 * Stand-in for the shared image cache service client (com.amazon.sics): which state of an image is
 * meant: the current one, the one being reached, or the one requested.
 */
package com.amazon.sics;

public enum SicsOperationProgress {
    Current, Pending, Request
}
