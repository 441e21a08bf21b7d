/*
 * Runs one Wi-Fi Protected Setup attempt, in PIN or push-button mode chosen from the launching
 * intent's action. onCreate fixes the mode and the metric screen name, createLayout builds a
 * single header with a cancel action whose details pane comes from the provider, and onStart
 * creates a WpsHelper, registers its receiver and starts WPS with the helper as callback. Updates
 * reach onWpsUpdate and are applied by WpsStatusUpdater on this activity's handler, which writes
 * into the stored details fragment and may schedule the delayed back-out held in mRunnable. onStop
 * tears all of this down.
 */
package com.amazon.tv.settings.v2.tv.network.wps;

import android.app.Fragment;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WpsInfo;
import android.os.Bundle;
import android.os.Handler;

import com.amazon.tv.network.wps.WpsHelper;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.network.details.WPSDetailsFragment;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class WPSActivity extends SettingsLayoutActivity implements WpsHelper.OnWpsUpdateListener {
    /**
     * Wait before backing out after a connection or a failure, 8000 ms; a timeout backs out with
     * no delay instead.
     */
    public static final long DELAY_BEFORE_FINISHING_MS = TimeUnit.SECONDS.toMillis(8);
    public static final String TAG = Utils.getSafeTag("WPSActivity");
    /**
     * Set only when an appear event was sent, so a disappear event is emitted only to pair with
     * it.
     */
    public boolean isRootHeaderAppearEventEmitted;
    public boolean mIsWPSPin;
    public String mRootHeaderMetricname;
    public WPSDetailsFragment mWPSDetailsFragment;
    /**
     * Written on the handler thread when the PIN arrives and read when the details fragment is
     * created; null until then.
     */
    public volatile String mWPSPin;
    public WpsHelper mWpsHelper;
    public final Handler mHandler = new Handler();
    /**
     * Pending back-out scheduled by WpsStatusUpdater, kept so that a newer one or onStop can
     * remove it.
     */
    public Runnable mRunnable = null;
    /**
     * Builds a new details fragment on each call with the current mode and PIN, and keeps the
     * reference so later status updates can write into its text views.
     */
    public final Layout.DetailsProvider mWPSDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public Fragment createFragment(Layout.LayoutTreeNode headerLeaf, int selectedActionId) {
            WPSDetailsFragment sfragmentValue;
            boolean sispinVal = WPSActivity.this.mIsWPSPin;
            String spinVal = WPSActivity.this.mWPSPin;
            sfragmentValue = new WPSDetailsFragment();
            Bundle args = new Bundle();
            args.putBoolean("isWPSPin", sispinVal);
            args.putString("wpsPin", spinVal);
            sfragmentValue.setArguments(args);
            WPSActivity.this.mWPSDetailsFragment = sfragmentValue;
            return WPSActivity.this.mWPSDetailsFragment;
        }
    };

    @Override
    public final Layout createLayout() {
        Layout.Action.Builder cancel;
        Layout.Action.Builder cancel2;
        Layout layout = new Layout();
        Resources resources = getResources();
        // Both branches build one root header with a single cancel action; they differ only in
        // title, metric key and intent action.
        if (this.mIsWPSPin) {
            Layout.Header.Builder icon = new Layout.Header.Builder(-1, resources, "network_key");
            icon.icon(R.drawable.icon_network);
            icon.titleRes(R.string.bueller_wps_pin_title);
            cancel2 = (Layout.Action.Builder) UtilsCallbacks.createActionBuilder(resources, -1, 0, "wps_pin_cancel_key", R.string.cancel).detailsPane(this.mWPSDetailsProvider);
            icon.intentAction("com.amazon.device.settings.action.WPS_PIN");
            Layout.Header header = icon.mHeader;
            header.add(cancel2.mAction);
            // With no parent, the header is a top-level child of the layout.
            header.mParent = null;
            layout.mChildren.add(header);
        } else {
            Layout.Header.Builder icon2 = new Layout.Header.Builder(-1, resources, "network_key");
            icon2.icon(R.drawable.icon_network);
            icon2.titleRes(R.string.bueller_wps_pbc_title);
            cancel = (Layout.Action.Builder) UtilsCallbacks.createActionBuilder(resources, -1, 0, "wps_button_cancel_key", R.string.cancel).detailsPane(this.mWPSDetailsProvider);
            icon2.intentAction("com.amazon.device.settings.action.WPS_PBC");
            Layout.Header header2 = icon2.mHeader;
            header2.add(cancel.mAction);
            header2.mParent = null;
            layout.mChildren.add(header2);
        }
        return layout;
    }

    public final void emitDisappearEvent(boolean mConnected) {
        // No appear event was sent because the intent had no parent screen name, so there is
        // nothing to close.
        if (!this.isRootHeaderAppearEventEmitted) {
            return;
        }
        HashMap<String, String> extras = new HashMap<>();
        if (mConnected) {
            extras.put("wps_connection_state", "connected");
        } else {
            extras.put("wps_connection_state", "not_connected");
        }
        this.mCevicheMetricsHelper.emitScreenDisappearEvent(this.mRootHeaderMetricname, extras);
    }

    /**
     * Posted to this screen's handler so the UI update runs on its thread rather than the WPS
     * callback or timer thread.
     */
    @Override
    public final void onWpsUpdate(int state, int status, String... allCapsSsids) {
        mHandler.post(new WpsStatusUpdater(this, state, status, allCapsSsids));
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);
        UtilsCallbacks.recordCounterMetric("networkUserKey", action.mMetricName, getApplicationContext(), "nv8fp0aa", "1sx2/2/04330400", "networkUserCounter");
        // Action id 0 is a user cancel, so the disappear event reports not connected before
        // backing out.
        if (action.mActionId == 0) {
            emitDisappearEvent(false);
            onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String action = getIntent().getAction();
        // The mode is decided before the superclass setup runs; createLayout, onStart and the
        // details provider all branch on it.
        this.mIsWPSPin = "com.amazon.device.settings.action.WPS_PIN".equals(action);
        super.onCreate(savedInstanceState);
        // The PIN action gets the PIN screen metric name and anything else (push button) the button name.
        this.mRootHeaderMetricname = "com.amazon.device.settings.action.WPS_PIN".equals(action) ? "wps_pin_join_screen_key" : "wps_button_join_screen_key";
        String parentScreenName = getIntent().getStringExtra("parent_screen_name");
        // Without a parent screen name the appear event is skipped, which also suppresses the
        // matching disappear event.
        if (parentScreenName != null) {
            this.mCevicheMetricsHelper.emitScreenAppearEvent(this.mRootHeaderMetricname, parentScreenName);
            this.isRootHeaderAppearEventEmitted = true;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        setLeftPaneTitle(R.string.network_card);
        // The third argument is 1 for PIN and 0 for push button, which in WpsInfo are DISPLAY and
        // PBC.
        this.mWpsHelper = new WpsHelper(this, this, this.mIsWPSPin ? 1 : 0);
        WpsHelper wpsHelper = this.mWpsHelper;
        IntentFilter intentFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        // The receiver listens for network state changes and is unregistered in onStop.
        wpsHelper.mContext.registerReceiver(wpsHelper.mReceiver, intentFilter);
        WpsInfo config = new WpsInfo();
        config.setup = wpsHelper.mWpsType;
        // The helper is passed as the WPS callback; its updates reach onWpsUpdate because this
        // activity is the listener given above.
        wpsHelper.mWifiManager.startWps(config, wpsHelper);
    }

    @Override
    public final void onStop() {
        super.onStop();
        WpsHelper wpsHelper = this.mWpsHelper;
        if (wpsHelper != null) {
            if (wpsHelper.mTimer != null) {
                wpsHelper.mTimer.cancel();
                wpsHelper.mTimer = null;
            }
            // State 3 skips cancelWps; any other state cancels an attempt that may still be
            // running.
            if (wpsHelper.mState != 3) {
                wpsHelper.mWifiManager.cancelWps(null);
            }
            if (wpsHelper.mReceiver != null) {
                wpsHelper.mContext.unregisterReceiver(wpsHelper.mReceiver);
                // Cleared after unregistering so a second stop does not unregister again, which
                // the platform rejects with an exception.
                wpsHelper.mReceiver = null;
            }
        }
        // Drops any scheduled back-out so it cannot fire after the screen has stopped.
        this.mHandler.removeCallbacks(this.mRunnable);
    }
}
