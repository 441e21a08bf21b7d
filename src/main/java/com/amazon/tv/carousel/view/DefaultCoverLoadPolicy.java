/*
 * Default CoverLoadPolicy used when a cover's parent does not supply one. It loads left to right,
 * lets every position show its image, and is shared through sInstance.
 */
package com.amazon.tv.carousel.view;

public final class DefaultCoverLoadPolicy implements CoverLoadPolicy {
    public static final DefaultCoverLoadPolicy sInstance = new DefaultCoverLoadPolicy();

    @Override
    public final boolean getLoadLeftToRight() {
        return true;
    }

    @Override
    public final boolean canShowImage(int position) {
        return true;
    }
}
