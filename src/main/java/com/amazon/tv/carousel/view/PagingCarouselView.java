/*
 * Reveals carousel covers in order from the left, drawing each cover only once its position is
 * below a load index that grows as earlier covers finish loading. Each onDraw, depending on a
 * pop-in state set by adapter changes and showing, may first wait briefly for the region of
 * interest to load, then advances the load index either straight away or through a delayed
 * runnable. The three runnables share one Handler and keep their own pending or status flags so
 * repeated draws do not stack posts. A region-of-interest listener and the reset methods also move
 * the index, and a stand-alone carousel logs a warning when covers are still not drawn ten seconds
 * after the last draw.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.RegionOfInterest;
import com.amazon.tv.carousel.RegionOfInterestListener;
import com.amazon.tv.carousel.adapter.CarouselAdapter;

public class PagingCarouselView extends CarouselView1D implements RegionOfInterestListener, CoverLoadPolicy {

    /**
     * Posted ten seconds after each draw of a carousel that has no CarouselView2D ancestor, and
     * reposted on every such draw, so it only runs after drawing has stopped for that long.
     */
    public final class CheckImagesLoadedRunnable implements Runnable {
        public boolean mIsPending = false;

        @Override
        public final void run() {
            PagingCarouselView pagingCarouselView = PagingCarouselView.this;
            RegionOfInterest regionOfInterest = pagingCarouselView.getRegionOfInterest();
            // Views that are not DecoratedCoverView count as drawn, so only real covers can
            // trigger the warning.
            boolean allImagesDrawn = true;
            int index = regionOfInterest.first;
            int end = regionOfInterest.second;
            while (true) {
                if (index >= end) {
                    break;
                }
                View childView = pagingCarouselView.getChildView(index);
                if ((childView instanceof DecoratedCoverView) && !((DecoratedCoverView) childView).isImageDrawn()) {
                    allImagesDrawn = false;
                    break;
                }
                index++;
            }
            if (!allImagesDrawn) {
                RegionOfInterest regionOfInterest2 = pagingCarouselView.getRegionOfInterest();
                Object[] objArr = {10, Integer.valueOf(regionOfInterest2.first), Integer.valueOf(regionOfInterest2.second), Integer.valueOf(pagingCarouselView.getLeftToRightLoadIndex()), Integer.valueOf(pagingCarouselView.getConsecutiveImagesLoaded(regionOfInterest2))};
                Log.w("PagingCarouselView", String.format("Images not all drawn after %d seconds. regionOfInterest=(%d %d) ltrIndex=%d consecutiveImagesLoaded=%d", objArr));
                // Walks the region again to log one line per item, showing the image state of each
                // cover view.
                int itemIndex = regionOfInterest2.first;
                int regionEnd = regionOfInterest2.second;
                while (itemIndex < regionEnd) {
                    View childView2 = pagingCarouselView.getChildView(itemIndex);
                    Object item = null;
                    if (pagingCarouselView.getAdapter() != null) {
                        item = pagingCarouselView.getAdapter().getItem(itemIndex);
                    }
                    if ((childView2 instanceof DecoratedCoverView) && (item instanceof CoverItemProvider)) {
                        CoverItemProvider coverItemProvider = (CoverItemProvider) item;
                        DecoratedCoverView decoratedCoverView = (DecoratedCoverView) childView2;
                        coverItemProvider.isStack();
                        coverItemProvider.getImageUrl();
                        Object[] objArr2 = {Integer.valueOf(itemIndex), Boolean.FALSE, null, Boolean.valueOf(decoratedCoverView.isImageLoaded()), Boolean.valueOf(decoratedCoverView.isImageDrawn()), "n/a", "n/a"};
                        Log.w("PagingCarouselView", String.format("item %d: isStack=%b imageUrl=%s isImageLoaded=%b isImageDrawn=%b currentState=%s requestedState=%s", objArr2));
                    } else {
                        Log.w("PagingCarouselView", String.format("item %d: unknown item or view type", Integer.valueOf(itemIndex)));
                    }
                    itemIndex++;
                }
            }
            // Cleared on every run so the next draw knows nothing is queued.
            this.mIsPending = false;
        }
    }

    /**
     * Carries the index chosen in onDraw and applies it 100 ms later, so in-order loading reveals
     * covers step by step.
     */
    public final class SpillRunnable implements Runnable {
        public boolean mIsPending = false;
        public int mIndex;

        @Override
        public final void run() {
            // Goes through increaseLeftToRightLoadIndex, so a stale index smaller than the current
            // one cannot move the load index back.
            PagingCarouselView.this.increaseLeftToRightLoadIndex(this.mIndex);
            this.mIsPending = false;
        }
    }

    /**
     * Status 1 means idle, 2 means posted and waiting, 3 means it has run and onDraw may go ahead
     * without waiting.
     */
    public final class WaitForPopInRunnable implements Runnable {
        public int mStatus = 1;

        public final void cancel() {
            // Only status 2 has a post queued, so only then is there a callback to remove.
            if (this.mStatus == 2) {
                PagingCarouselView.this.mHandler.removeCallbacks(this);
            }
            this.mStatus = 1;
        }

        @Override
        public final void run() {
            PagingCarouselView pagingCarouselView = PagingCarouselView.this;
            RegionOfInterest regionOfInterest = pagingCarouselView.getRegionOfInterest();
            // Redraws the region so the next onDraw sees status 3 and stops waiting for images.
            pagingCarouselView.invalidateChildrenInRange(regionOfInterest.first, regionOfInterest.second);
            this.mStatus = 3;
        }
    }

    public final Handler mHandler = new Handler();

    public final CheckImagesLoadedRunnable mCheckImagesLoadedRunnable = new CheckImagesLoadedRunnable();

    public int mMinimumConsecutiveImages;

    public int mPopIn;

    public final WaitForPopInRunnable mWaitForPopInRunnable;
    
    public final SpillRunnable mSpillRunnable;
    
    /**
     * Covers at positions below this index may show their image when loading left to right.
     */
    public int mLeftToRightLoadIndex;
    
    public boolean mLoadLeftToRight;

    public PagingCarouselView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        LauncherLibrarySettings.sInstance.getClass();
        this.mLoadLeftToRight = true;
        this.mSpillRunnable = new SpillRunnable();
        this.mWaitForPopInRunnable = new WaitForPopInRunnable();
        this.mLeftToRightLoadIndex = 1;
        this.mPopIn = 1;
        // With the largest int, the pop-in wait in onDraw ends only when the whole region is
        // loaded, until a caller sets a smaller count.
        this.mMinimumConsecutiveImages = Integer.MAX_VALUE;
        // Registers for region changes so each new region raises the load index through
        // onRegionOfInterestChanged.
        this.mScroller.mRegionOfInterest.listeners.add(this);
    }

    private int getLeftToRightLoadIndex() {
        return this.mLeftToRightLoadIndex;
    }

    /**
     * Redraws only the covers whose visibility changed, the span between the old and new index;
     * invalidateChildrenInRange further limits it to the region of interest.
     */
    private void setLeftToRightLoadIndex(int index) {
        int currentIndex = this.mLeftToRightLoadIndex;
        if (currentIndex != index) {
            this.mLeftToRightLoadIndex = index;
            getRegionOfInterest();
            if (index > currentIndex) {
                invalidateChildrenInRange(currentIndex, index);
            } else {
                invalidateChildrenInRange(index, currentIndex);
            }
        }
    }

    @Override
    public final boolean canShowImage(int position) {
        // With in-order loading off every position may show; otherwise, with the index at 3,
        // positions 0 to 2 show and 3 onward wait.
        return !this.mLoadLeftToRight || position < getLeftToRightLoadIndex();
    }

    public boolean getAllImagesLoaded() {
        return false;
    }

    /**
     * Counts loaded covers from the start of the region up to the first unloaded one; views that
     * are not covers count as loaded. Region (3, 7) with covers 3 and 4 loaded and 5 not gives 2,
     * and an empty region gives 0.
     */
    public final int getConsecutiveImagesLoaded(RegionOfInterest regionOfInterest) {
        int index = regionOfInterest.first;
        while (true) {
            int end = regionOfInterest.second;
            if (index >= end) {
                return end - regionOfInterest.first;
            }
            View childView = getChildView(index);
            if ((childView instanceof DecoratedCoverView) && !((DecoratedCoverView) childView).isImageLoaded()) {
                return index - regionOfInterest.first;
            }
            index++;
        }
    }

    @Override
    public boolean getLoadLeftToRight() {
        return this.mLoadLeftToRight;
    }

    @Override
    public OnCategoryChangeListener getOnCategoryChangeListener() {
        return null;
    }

    /**
     * The index only grows here; resetLeftToRightState is what sets it back to zero.
     */
    public final void increaseLeftToRightLoadIndex(int index) {
        int leftToRightLoadIndex = getLeftToRightLoadIndex();
        if (index < leftToRightLoadIndex) {
            index = leftToRightLoadIndex;
        }
        setLeftToRightLoadIndex(index);
    }

    /**
     * Invalidates this view and the children in the overlap of [start, end) with the region of
     * interest. Region (2, 6) and range (0, 4) redraw children 2 and 3.
     */
    public final void invalidateChildrenInRange(int start, int end) {
        invalidate();
        RegionOfInterest regionOfInterest = getRegionOfInterest();
        int max = Math.max(regionOfInterest.first, start);
        int min = Math.min(regionOfInterest.second, end);
        while (max < min) {
            View childView = getChildView(max);
            if (childView != null) {
                childView.invalidate();
            }
            max++;
        }
    }

    @Override
    public final void onAdapterChanged() {
        // State 3 makes the next draw treat the region as loaded, so the load index moves past
        // every loaded cover at once.
        resetLeftToRightState(3);
        super.onAdapterChanged();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RegionOfInterest regionOfInterest = getRegionOfInterest();
        boolean allImagesLoaded;
        int popIn = this.mPopIn;
        WaitForPopInRunnable waitForPopInRunnable = this.mWaitForPopInRunnable;
        // In state 2 the draw waits until the region's covers have loaded or 500 ms have passed.
        if (popIn == 2) {
            int consecutiveImagesLoaded = getConsecutiveImagesLoaded(regionOfInterest);
            allImagesLoaded = consecutiveImagesLoaded == regionOfInterest.second - regionOfInterest.first
                    || consecutiveImagesLoaded >= this.mMinimumConsecutiveImages;
            if (!allImagesLoaded) {
                if (waitForPopInRunnable.mStatus == 1) {
                    // Give the covers a short grace period before they are shown anyway
                    waitForPopInRunnable.cancel();
                    this.mHandler.postDelayed(waitForPopInRunnable, 500L);
                    waitForPopInRunnable.mStatus = 2;
                    return;
                }
                if (waitForPopInRunnable.mStatus == 2) {
                    return;
                }
            }
        } else {
            // State 3 counts as fully loaded; state 1 goes on without waiting.
            allImagesLoaded = popIn == 3;
        }
        // Once past the wait, later draws stay in state 1 until a reset sets a new state.
        this.mPopIn = 1;
        waitForPopInRunnable.cancel();
        // The first cover of the region may always show.
        increaseLeftToRightLoadIndex(regionOfInterest.first + 1);
        int firstUnloaded = regionOfInterest.first;
        // In-order loading is skipped while long scrolling or when everything is loaded, so the
        // index then moves in one step.
        boolean loadInOrder = !this.mScroller.mLongScrolling && !allImagesLoaded;
        // When loading in order, the scan stops at the current load index, so each draw can move
        // the index by at most one place past it.
        int end = loadInOrder ? Math.min(getLeftToRightLoadIndex(), regionOfInterest.second) : regionOfInterest.second;
        while (firstUnloaded < end) {
            View childView = getChildView(firstUnloaded);
            if ((childView instanceof DecoratedCoverView) && !((DecoratedCoverView) childView).isImageLoaded()) {
                break;
            }
            firstUnloaded++;
        }
        // Moves the index one past the last loaded cover in a row. With the region starting at 3
        // and covers 3 and 4 loaded, firstUnloaded stops at 5 and max is 6.
        int max = Math.max(getLeftToRightLoadIndex(), firstUnloaded + 1);
        if (getLeftToRightLoadIndex() != max) {
            // When loading in order the raise goes through the delayed spill runnable, and a spill
            // that is already queued keeps its own index.
            if (loadInOrder) {
                SpillRunnable spillRunnable = this.mSpillRunnable;
                boolean isPending = spillRunnable.mIsPending;
                if (!isPending) {
                    if (isPending) {
                        this.mHandler.removeCallbacks(spillRunnable);
                    }
                    spillRunnable.mIsPending = false;
                    this.mHandler.postDelayed(spillRunnable, 100L);
                    spillRunnable.mIndex = max;
                    spillRunnable.mIsPending = true;
                }
            } else {
                increaseLeftToRightLoadIndex(max);
            }
        }
        if (allImagesLoaded) {
            for (int index = regionOfInterest.first; index < regionOfInterest.second; index++) {
                View childView = getChildView(index);
                if (childView instanceof DecoratedCoverView) {
                    ((DecoratedCoverView) childView).getClass();
                }
            }
        }
        // Only a stand-alone carousel schedules the image load check
        ViewParent parent = getParent();
        // Walks every ancestor, not only the direct parent.
        boolean insideCarousel2D = false;
        while (parent != null) {
            if (parent instanceof CarouselView2D) {
                insideCarousel2D = true;
                break;
            }
            parent = parent.getParent();
        }
        if (!insideCarousel2D) {
            CheckImagesLoadedRunnable checkImagesLoadedRunnable = this.mCheckImagesLoadedRunnable;
            if (checkImagesLoadedRunnable.mIsPending) {
                this.mHandler.removeCallbacks(checkImagesLoadedRunnable);
            }
            checkImagesLoadedRunnable.mIsPending = false;
            this.mHandler.postDelayed(checkImagesLoadedRunnable, 10000L);
            checkImagesLoadedRunnable.mIsPending = true;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The selected child handles a key first when this view is enabled, and the base carousel
        // gets it only if the child declines; onKeyUp follows the same order.
        View selectedView = getSelectedView();
        if ((selectedView != null && isEnabled() && selectedView.onKeyDown(keyCode, keyEvent)) || super.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        View selectedView = getSelectedView();
        if ((selectedView != null && isEnabled() && selectedView.onKeyUp(keyCode, keyEvent)) || super.onKeyUp(keyCode, keyEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onRegionOfInterestChanged(int regionOfInterest) {
        // The int from the listener is used as a load index, and it can only raise the index.
        increaseLeftToRightLoadIndex(regionOfInterest);
    }

    @Override
    public final void onShow() {
        super.onShow();
        resetLeftToRightState(2);
    }

    @Override
    public final CarouselAdapter popAdapter() {
        setMinimumConsecutiveImages(Integer.MAX_VALUE);
        resetLeftToRightState(2);
        return super.popAdapter();
    }

    /**
     * Index zero hides every cover while loading left to right, and the pending spill and pop-in
     * wait are dropped so no queued post can raise the index again after the reset.
     */
    public final void resetLeftToRightState(int popInState) {
        setLeftToRightLoadIndex(0);
        this.mPopIn = popInState;
        SpillRunnable spillRunnable = this.mSpillRunnable;
        boolean isPending = spillRunnable.mIsPending;
        if (isPending) {
            this.mHandler.removeCallbacks(spillRunnable);
        }
        spillRunnable.mIsPending = false;
        this.mWaitForPopInRunnable.cancel();
    }

    @Override
    public void setAdapter(CarouselAdapter carouselAdapter) {
        // State 2 makes the first draw with the new adapter wait for its covers.
        resetLeftToRightState(2);
        super.setAdapter(carouselAdapter);
    }

    public void setLoadLeftToRight(boolean loadLeftToRight) {
        this.mLoadLeftToRight = loadLeftToRight;
        RegionOfInterest regionOfInterest = getRegionOfInterest();
        // Redraws the region so each cover checks canShowImage again under the new setting.
        invalidateChildrenInRange(regionOfInterest.first, regionOfInterest.second);
    }

    public void setMinimumConsecutiveImages(int count) {
        this.mMinimumConsecutiveImages = count;
    }

    public void setNumBufferImages(int numBufferImages) {
    }

    @Override
    public void setOnCategoryChangeListener(OnCategoryChangeListener onCategoryChangeListener) {
    }
}
