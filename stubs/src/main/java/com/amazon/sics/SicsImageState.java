/*
 * Stand-in for the shared image cache service client (com.amazon.sics): how far an image is loaded.
 */
package com.amazon.sics;

public enum SicsImageState {
    NotLoaded, Downloaded, Available
}
