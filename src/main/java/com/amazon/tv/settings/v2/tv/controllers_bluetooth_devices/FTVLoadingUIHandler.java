package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Activity;
import android.os.Handler;

import com.amazon.tv.settings.v2.R;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class FTVLoadingUIHandler implements ILoadingUIInterface, Runnable {
    public final Activity mActivity;
    public final IUpdateSearchUICallback mSearchUIUpdateCallback;
    public final Handler mHandler;
    public int mSearchingIndex;
    public boolean mShouldSearchingBeAnnounced;

    public interface IUpdateSearchUICallback {
        /** Shows the searching title (null keeps the current one) and whether it is announced. */
        void updateSearchUI(String title, boolean announce);
    }

    @Override
    public void run() {
        // Ends the repost cycle once the activity is gone, since no new post is made.
        if ((mActivity == null) || mActivity.isFinishing()) {
            return;
        }
        final String[] searchingAnimation = mActivity.getResources().getStringArray(R.array.searching_animation);
        // Only the first title after startLoading is announced; later frames change silently.
        if (mSearchingIndex > 0) {
            mShouldSearchingBeAnnounced = false;
        }
        mSearchingIndex++; // the first text shown is at index 1
        // Wraps to index 0 after the last entry; the first tick shows index 1 because the index
        // starts at 0 and is incremented first.
        if (mSearchingIndex >= searchingAnimation.length) {
            mSearchingIndex = 0;
        }
        final String mSearchingTitle = searchingAnimation[mSearchingIndex];
        final boolean mShouldAnnounceSearchingTitle = mShouldSearchingBeAnnounced;
        mSearchUIUpdateCallback.updateSearchUI(mSearchingTitle, mShouldAnnounceSearchingTitle);
        // Reposts itself; stopLoading removes the pending post to end the cycle.
        mHandler.postDelayed(this, 500);
    }

    /**
     * This is the starting point of searching UI. We will try to progressively change the text
     * instead of displaying them all at once.
     */
    @Override
    public void startLoading() {
        mShouldSearchingBeAnnounced = true;
        mSearchingIndex = 0;
        // Resets the index so each start begins from index 1 and announces it.
        mHandler.post(this);
    }

    /**
     * Terminates the progressive search and marks the searching title to be announced.
     */
    @Override
    public void stopLoading() {
        mShouldSearchingBeAnnounced = true;
        mSearchUIUpdateCallback.updateSearchUI(null, true);
        // Removing the callback after refreshing stops any further frame, leaving the current
        // title shown.
        mHandler.removeCallbacks(this);
    }
}
