/*
 * Abstract supplier whose subclasses return a single IFileIdentifier through getMissingImage.
 */
package com.amazon.tv.carousel;

import com.amazon.sics.IFileIdentifier;

public abstract class MissingImageFactory {
    public abstract IFileIdentifier getMissingImage();
}
