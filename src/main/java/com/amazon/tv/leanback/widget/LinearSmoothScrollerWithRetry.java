/*
 * Extends a linear smooth scroll so that a scroll which stops before its target view was found
 * posts one more smooth scroll to the same position on the grid view. onStart marks a search as
 * active and cancels any queued retry, onTargetFound clears both flags, and onStop decides whether
 * to retry.
 */
package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

/**
 * This class is like {@link LinearSmoothScroller}, but retries an incomplete scroll one time.
 *
 */
public abstract class LinearSmoothScrollerWithRetry extends LinearSmoothScroller {
    private static final String TAG = FireTvScroller.class.getSimpleName();
    BaseGridView mGridView;
    private boolean mSearching;
    boolean mSearchRetried;
    private Runnable mRetryRunnable;

    @Override
    public final void onStart() {
        mSearching = true;
        if (mRetryRunnable != null) {
            Log.i(TAG, "Start called with a retry queued, cancelling the retry and honoring the " +
                    "new scroll instead");
            mGridView.removeCallbacks(mRetryRunnable);
            mRetryRunnable = null;
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // A retry happens only once per search: mSearchRetried stays true until onTargetFound
        // resets it, so a second failed stop posts nothing.
        if (mSearching && !mSearchRetried) {
            Log.i(TAG, "stop called without the target being found. retrying.");
            mSearchRetried = true;
            // The position is copied into a local now, so the posted runnable scrolls to this
            // run's target even if the field changes before it runs.
            final int targetPosition = getTargetPosition();
            mRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Retrying now");
                    mRetryRunnable = null;
                    // smoothScroll the gridView
                    mGridView.smoothScrollToPosition(targetPosition);
                }
            };
            mGridView.post(mRetryRunnable);
        }
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        // The direction comes only from comparing the target with the selected position. For
        // example, target 3 with selection 5 gives (-1, 0), a leftward scroll.
        if (targetPosition < mGridView.getSelectedPosition()) {
            return new PointF(-1, 0);
        } else if (targetPosition > mGridView.getSelectedPosition()) {
            return new PointF(1, 0);
        } else {
            return new PointF(0, 0);
        }
    }

    @Override
    public void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        mSearching = false;
        mSearchRetried = false;
    }

    protected LinearSmoothScrollerWithRetry(Context context) {
        super(context);
    }
}
