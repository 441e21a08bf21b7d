/*
 * Applies one WPS update to the activity's screen on its handler thread. The status picks a
 * message resource, which is formatted with the update's arguments and written into the details
 * fragment's status text; in PIN mode, state ordinal 1 stores and shows the PIN from the first
 * argument. States 4, 6, 7 and 5 end the attempt: the disappear metric is sent, any earlier
 * scheduled back-out is replaced, and a new one is posted, at once for 7 and after eight seconds
 * otherwise.
 */
package com.amazon.tv.settings.v2.tv.network.wps;

import amazon.speech.simclient.event.UnboxedEnums;

import android.util.Log;
import android.widget.TextView;

import com.amazon.tv.network.wps.WpsHelperStateNames;
import com.amazon.tv.network.wps.WpsHelperStatusNames;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.network.details.WPSDetailsFragment;

public final class WpsStatusUpdater implements Runnable {
    /**
     * Raw values as delivered to onWpsUpdate; run reads state both directly and through its
     * ordinal.
     */
    public final int state;
    public final int status;
    public final String[] args;
    public final WPSActivity activity;

    public WpsStatusUpdater(WPSActivity owner, int state, int status, String[] args) {
        this.activity = owner;
        this.state = state;
        this.status = status;
        this.args = args;
    }

    @Override
    public void run() {
        if (Log.isLoggable(WPSActivity.TAG, Log.DEBUG)) {
            Log.d(WPSActivity.TAG, "On WPS Update State: " + WpsHelperStateNames.name(this.state) + " Status: " + WpsHelperStatusNames.name(this.status));
        }
        // Map the status ordinal to the message shown in the details pane
        int messageId;
        // Ordinals not listed, 9, 10 and anything above 11, fall back to the generic failure
        // message.
        switch (UnboxedEnums.ordinal(this.status)) {
            case 0:
                messageId = R.string.network_wifi_wps_onstart_pbc;
                break;
            case 1:
                messageId = R.string.network_wifi_wps_onstart_pin;
                break;
            case 2:
                messageId = R.string.network_wifi_wps_complete;
                break;
            case 3:
                messageId = R.string.network_wifi_wps_connected;
                break;
            case 4:
                messageId = R.string.network_wifi_wps_failed_overlap;
                break;
            case 5:
                messageId = R.string.network_wifi_wps_failed_wep;
                break;
            case 6:
                messageId = R.string.network_wifi_wps_failed_tkip;
                break;
            case 7:
                messageId = R.string.network_wifi_wps_failed_in_progress;
                break;
            case 8:
                messageId = R.string.network_wifi_wps_failed_timeout;
                break;
            case 11:
                messageId = R.string.network_wifi_wps_connection_timeout;
                break;
            default:
                messageId = R.string.network_wifi_wps_failed_generic;
                break;
        }
        WPSDetailsFragment detailsFragment = this.activity.mWPSDetailsFragment;
        if (detailsFragment != null) {
            // The arguments fill the message's format placeholders; nothing is shown if the
            // fragment or its view does not exist yet.
            String msg = this.activity.getString(messageId, (Object[]) this.args);
            TextView statusView = detailsFragment.mWPSStatusTextView;
            if (statusView != null) {
                statusView.setText(msg);
            }
        }
        if (this.activity.mIsWPSPin && UnboxedEnums.ordinal(this.state) == 1) {
            // Needs at least one argument; the stored PIN is also what a details fragment created
            // later receives.
            this.activity.mWPSPin = this.args[0];
            WPSDetailsFragment pinFragment = this.activity.mWPSDetailsFragment;
            if (pinFragment != null) {
                TextView pinView = pinFragment.mPinTextView;
                if (pinView != null) {
                    pinView.setText(this.activity.mWPSPin);
                }
            }
        }
        boolean failed = false;
        boolean timeout = false;
        // For example, state 4 sets failed, turns the status red and backs out after 8000 ms;
        // state 7 sets timeout and backs out at once; state 5 backs out after 8000 ms and reports
        // connected.
        if (this.state == 4 || this.state == 6) {
            failed = true;
        }
        if (this.state == 7) {
            timeout = true;
        }
        if (failed || timeout || this.state == 5) {
            if (failed) {
                WPSDetailsFragment errorFragment = this.activity.mWPSDetailsFragment;
                if (errorFragment != null) {
                    TextView statusView = errorFragment.mWPSStatusTextView;
                    if (statusView != null) {
                        statusView.setTextColor(errorFragment.getResources().getColor(R.color.error));
                    }
                }
            }
            // Removing the earlier runnable keeps only the latest terminal update's back-out
            // pending.
            if (this.activity.mRunnable != null) {
                this.activity.mHandler.removeCallbacks(this.activity.mRunnable);
            }
            // Only state 5 is reported as connected.
            this.activity.emitDisappearEvent(this.state == 5);
            this.activity.mRunnable = new Runnable() {
                @Override
                public final void run() {
                    WpsStatusUpdater.this.activity.onBackPressed();
                }
            };
            // Stored in the activity so that onStop can remove it before it fires.
            this.activity.mHandler.postDelayed(this.activity.mRunnable, timeout ? 0L : WPSActivity.DELAY_BEFORE_FINISHING_MS);
        }
    }
}
