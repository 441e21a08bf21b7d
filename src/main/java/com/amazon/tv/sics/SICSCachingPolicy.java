/*
 * Keeps SICS loading the cover images for a PagingView's visible range plus a buffer on each side.
 * The constructor registers for region-of-interest and item-list changes and performs an initial
 * update; release() unregisters both listeners. Each update widens the range by mBufferImages,
 * clamps it to the adapter's bounds, and visits every position in that range inside a single
 * ImageManager transaction.
 */
package com.amazon.tv.sics;

import android.widget.Adapter;

import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.ItemListListener;
import com.amazon.tv.carousel.PagingView;
import com.amazon.tv.carousel.RegionOfInterest;
import com.amazon.tv.carousel.RegionOfInterestListener;
import com.amazon.tv.util.Releasable;
import com.amazon.tv.util.Utils;

/**
 * Encapsulates the logic for preloading cover images into the SICS Cache based on the region of
 * interest of a {@link PagingView}.
 */
public final class SICSCachingPolicy implements ItemListListener,
                                                RegionOfInterestListener,
                                                Releasable {
    /**
     * When false, update() returns immediately. Setting it back to true takes effect only at the
     * next event or explicit update().
     */
    public boolean mEnabled = true;
    public ImageManager.UrlParams mImageParams;
    /**
     * Number of items outside of the visible view to cache in SICS.
     */
    private int mBufferImages = 5;

    private final ImageManager mImageManager;
    public final PagingView mPagingView;

    public SICSCachingPolicy(ImageManager imageManager, PagingView pagingView, ImageManager.UrlParams uriParams) {
        mImageManager = imageManager;
        mPagingView = pagingView;
        mPagingView.addRegionOfInterestListener(this);
        mPagingView.addItemListListener(this);
        mImageParams = uriParams;
        update();
    }

    @Override
    public void release() {
        mPagingView.removeRegionOfInterestListener(this);
        mPagingView.removeItemListListener(this);
    }

    /***************************************************************************
     * Implementation of required listener methods for RegionOfInterest
     **************************************************************************/
    @Override
    public void onRegionOfInterestChanged(int first, int last) {
        update(first, last);
    }

    @Override
    public void onItemListChanged() {
        update();
    }

    /**
     * Sets the number of items outside of the visible set of images to cache in SICS.
     * 
     * @param numBufferImages number of extra items on each side of the region of interest
     */
    public void setNumBufferImages(int numBufferImages) {
        // Changing the buffer reloads right away using the view's current region of interest.
        mBufferImages = numBufferImages;
        update();
    }

    public void update() {
        RegionOfInterest roi = mPagingView.getRegionOfInterest();
        update(roi.first, roi.second);
    }



    /**
     * Loads the images of the region of interest widened by the buffer size.
     *
     * @param first first item to load
     * @param last item to load
     */
    private void update(int first, int last) {
        if (!mEnabled) {
            return;
        }

        Adapter adapter = mPagingView.getAdapter();
        if (adapter == null) {
            return;
        }

        int startPosition = 0;
        int count = adapter.getCount();
        int positionCount = 0;

        // When first equals last, both the start and the end stay 0, so loadImages visits nothing.
        // For example, with first 10, last 20, buffer 5 and 100 items, positions 5 to 24 are
        // visited. With first 2 and last 17 in a 22-item adapter, the range is clamped to 0 up to
        // 22.
        if (first != last) {
            // Note - with smooth scrolling, the total number of images may be twice as many as the
            // maximum number of visible positions
            startPosition = first - mBufferImages;
            positionCount = last + mBufferImages;
            startPosition = Math.max(0, startPosition);
            positionCount = Math.min(count, positionCount);
        }

        loadImages(startPosition, positionCount);
    }

    /**
     * Iterates through the adapter positions from startPosition up to (but excluding) count,
     * wrapping around the end of the adapter, and loads the image of every cover item.
     * 
     * @param startPosition first position to load
     * @param count position to stop at
     */
    private void loadImages(final int startPosition, final int count) {
        Adapter adapter = mPagingView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return; // no data to load
        }
        final int totalRequestCount = adapter.getCount();
        int currentPositionCount = count;
        int currentPosition = startPosition;

        // An end lower than the start means the range wraps. For example, start 95, end 5 and 100
        // items makes the end 105, so positions 95 to 99 and then 0 to 4 are visited.
        if (currentPosition > currentPositionCount) {
            currentPositionCount += totalRequestCount; // normalize to number of loadable iterations
        }
        // One transaction wraps every load in the range; it is committed after the loop.
        mImageManager.startTransaction("SICSCachingPolicy.loadImages()");

        while (currentPosition < currentPositionCount) {
            // Java's % keeps the sign of the dividend, so negative positions are shifted back into
            // 0 to count-1.
            int normalizedPosition = currentPosition % totalRequestCount;
            if (normalizedPosition < 0) {
                normalizedPosition += totalRequestCount;
            }
            CoverItemProvider coverItem = (CoverItemProvider) adapter.getItem(normalizedPosition);

            // One image is loaded per non-null cover item; null items are skipped.
            if (coverItem != null) {
                mImageManager.loadImage(Utils.getFileIdentifier$364f2294());
            }

            currentPosition++;
        }

        mImageManager.commitTransaction();
    }
}
