/*
 * Stand-in for the shared image cache service client (com.amazon.sics): one image in the cache: its
 * state now, pending and requested, the state and priority asked for, and an object of the caller's.
 */
package com.amazon.sics;

import android.graphics.drawable.Drawable;

public interface ISicsImage {
    IFileIdentifier getFileIdentifier();

    SicsImageState getImageState(SicsOperationProgress progress);

    void requestImageState(SicsImageState state);

    void requestPriority(long priority);

    void setUserObject(Object userObject);

    Object getUserObject();

    boolean isValid();

    /** The image once loaded, else null. */
    Drawable getDrawable();
}
