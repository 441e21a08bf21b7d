/*
 * Runs the discovery overlay through a fixed sequence of stages: up to four searches, with a Retry
 * screen after each of the first three, and then a final failure screen. setStage sets the title,
 * description and Retry visibility, and starts or stops discovery. It holds the overlay's dismiss
 * timer while a search runs and restarts it otherwise. onSearchCompleted, reached through
 * SearchCompleteTask, and onRetryClicked move from stage to stage. Cancel and back post
 * EndDiscoveryTask to the list page, and destroying the page stops discovery.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IConnectivityManager;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.IOverlayService;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayPage;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayService;
import com.amazon.tv.settings.v2.util.ResetableTimer;

import com.google.common.collect.LayoutBuilders;

public final class DiscoveryPage extends OverlayPage {
    private static final String LOG_TAG = "DiscoveryPage";
    /**
     * Odd values 1 to 7 are search stages and even values 2 to 6 are retry screens. A search
     * completion moves up by one, as does a retry click, and 8 is the terminal failure.
     */
    private static final int STATE_SEARCH = 1;
    private static final int STATE_RETRY_ONE = 2;
    private static final int STATE_SEARCH_TWO = 3;
    private static final int STATE_RETRY_TWO = 4;
    private static final int STATE_SEARCH_THREE = 5;
    private static final int STATE_RETRY_THREE = 6;
    private static final int STATE_SEARCH_FOUR = 7;
    private static final int STATE_SEARCH_FAILED_FINAL = 8;

    public final IConnectivityManager mConnectivityManager;
    /**
     * Always a DeviceListPage, since the constructor takes that type; onBackPressed casts it back.
     */
    public final DeviceListUiManager mUiManager;
    public IOverlayService mOverlayService;
    public View mRootView;
    public TextView mTitle;
    public TextView mDescription;
    public int mStage;
    public Button mRetry;

    public DiscoveryPage(IConnectivityManager connectivityManager, DeviceListPage uiManager) {
        mConnectivityManager = connectivityManager;
        mUiManager = uiManager;
    }

    /**
     * Must run before onSearchCompleted or onRetryClicked, because setStage writes to the views
     * found here. It also starts the first search as soon as the page is inflated.
     */
    public final View createView(LayoutInflater layoutInflater, IOverlayService overlayService, FrameLayout parent) {
        Log.d(LOG_TAG, "Entering DiscoveryPage createView");
        mOverlayService = overlayService;
        Log.d(LOG_TAG, "Initializing view objects");
        mRootView = layoutInflater.inflate(R.layout.bt_overlay_discovery_page, parent, false);
        mTitle = (TextView)mRootView.findViewById(R.id.disc_title);
        mDescription = (TextView)mRootView.findViewById(R.id.disc_description);
        Button cancel = (Button)mRootView.findViewById(R.id.cancel_button_disc);
        // Cancel is routed through onBackPressed, so Cancel and the back key end discovery the
        // same way.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mRetry = (Button)mRootView.findViewById(R.id.retry_button_disc);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetryClicked();
            }
        });
        Log.d(LOG_TAG, "Starting first discovery stage");
        setStage(STATE_SEARCH);
        return mRootView;
    }

    @Override
    public final boolean onBackPressed() {
        DeviceListPage uiManager = (DeviceListPage)mUiManager;
        uiManager.mUiHandler.post(new EndDiscoveryTask(uiManager));
        return true;
    }

    @Override
    public final void onDestroyPage() {
        Log.d(LOG_TAG, "Entering DiscoveryPage onDestroyPage -- Stopping device discovery");
        mConnectivityManager.stopDiscovery();
        ((OverlayService)mOverlayService).restartDismissTimeout();
    }

    /**
     * Only search stages move forward; a completion in a retry or final stage leaves mStage
     * unchanged. Example: in STATE_SEARCH_TWO (3) a completion moves to STATE_RETRY_TWO (4), which
     * stops discovery and shows Retry.
     */
    public final void onSearchCompleted() {
        Log.i(LOG_TAG, "on search complete");
        Log.i(LOG_TAG, "Old stage: " + stateString(mStage));
        if (STATE_SEARCH == mStage) {
            setStage(STATE_RETRY_ONE);
        } else if (STATE_SEARCH_TWO == mStage) {
            setStage(STATE_RETRY_TWO);
        } else if (STATE_SEARCH_THREE == mStage) {
            setStage(STATE_RETRY_THREE);
        } else if (STATE_SEARCH_FOUR == mStage){
            setStage(STATE_SEARCH_FAILED_FINAL);
        }
        Log.i(LOG_TAG, "New stage: " + stateString(mStage));
    }

    /**
     * Only retry stages react; in any other stage the click leaves mStage unchanged. From
     * STATE_RETRY_THREE (6) it starts the fourth and last search, whose completion leads to
     * STATE_SEARCH_FAILED_FINAL with no further retry.
     */
    private void onRetryClicked() {
        Log.i(LOG_TAG, "on retry clicked");
        Log.i(LOG_TAG, "OLd stage: " + stateString(mStage));
        if (STATE_RETRY_ONE == mStage) {
            setStage(STATE_SEARCH_TWO);
        } else if (STATE_RETRY_TWO == mStage) {
            setStage(STATE_SEARCH_THREE);
        } else if (STATE_RETRY_THREE == mStage) {
            setStage(STATE_SEARCH_FOUR);
        }
        Log.i(LOG_TAG, "New stage: " + stateString(mStage));
    }

    /**
     * The empty cases fall through, so all four search stages share one body and the three retry
     * stages share another. mStage is assigned after the switch for every value, including unknown
     * ones that change no view.
     */
    public final void setStage(int stage) {
        switch (stage) {
            case STATE_SEARCH: {
            }
            case STATE_SEARCH_TWO: {
            }
            case STATE_SEARCH_THREE: {
            }
            case STATE_SEARCH_FOUR: {
                Log.d(LOG_TAG, "setting discovery stage to search");
                mTitle.setText(R.string.overlay_discovery_title_search);
                mDescription.setText(R.string.overlay_discovery_desc_search);
                mRetry.setVisibility(View.INVISIBLE);
                // Discovery covers every device category, not a single one.
                mConnectivityManager.startDiscovery(IDevice.DeviceCategory.ALL);
                // Hold the dismiss timer while searching
                ResetableTimer resetableTimer = ((OverlayService)mOverlayService).mResetableTimer;
                // Clearing mIsActive as well as the queued messages lets later code, such as
                // DeviceWrapper.updateStatus, see the timer as stopped and restart it.
                resetableTimer.mHandler.removeMessages(1);
                resetableTimer.mIsActive = false;
                break;
            }
            case STATE_RETRY_ONE: {
            }
            case STATE_RETRY_TWO: {
            }
            case STATE_RETRY_THREE: {
                Log.d(LOG_TAG, "setting discovery stage to retry");
                mTitle.setText(R.string.overlay_discovery_title_retry);
                mDescription.setText(R.string.overlay_discovery_desc_retry);
                mRetry.setVisibility(View.VISIBLE);
                // Discovery stops between searches, and the dismiss timer runs again while the
                // retry screen waits for a click.
                mConnectivityManager.stopDiscovery();
                ((OverlayService)mOverlayService).restartDismissTimeout();
                break;
            }
            case STATE_SEARCH_FAILED_FINAL: {
                Log.d(LOG_TAG, "setting discovery stage to search failed");
                mTitle.setText(R.string.overlay_discovery_title_fail);
                mDescription.setText(R.string.overlay_discovery_desc_fail);
                // With Retry hidden, nothing on this page can start another search; only Cancel or
                // back remain.
                mRetry.setVisibility(View.INVISIBLE);
                mConnectivityManager.stopDiscovery();
                ((OverlayService)mOverlayService).restartDismissTimeout();
                break;
            }
            default: {
                //Do nothing for other cases.
            }
        }
        mStage = stage;
    }

    /**
     * Used only in the stage log lines of onSearchCompleted and onRetryClicked.
     */
    private static String stateString(int state) {
        return LayoutBuilders.discoveryStageName(state);
    }
}
