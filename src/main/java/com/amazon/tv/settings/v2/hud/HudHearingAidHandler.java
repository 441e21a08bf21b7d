/*
 * Handles hearing-aid messages for HudActivity on the looper it is given, working through the
 * activity's public fields. Message 0 is the connection timeout armed by
 * attemptHearingAidConnectOrDisconnect: it disconnects every paired hearing aid while the service
 * is connected, then shows the failure dialog. Messages 1 and 2 enable or disable the volume
 * slider and mute button together, and other codes are ignored.
 */
package com.amazon.tv.settings.v2.hud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.tv.settings.v2.connectivity.ASHAConnectivityManager;

import java.util.Iterator;

public final class HudHearingAidHandler extends Handler {
    public final HudActivity hudActivity;

    public HudHearingAidHandler(HudActivity activity, Looper looper) {
        super(looper);
        this.hudActivity = activity;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 0:
                // Connection attempt timed out
                Iterator<RemoteDevice> it = this.hudActivity.mASHAManager.getPairedHearingAids().iterator();
                // Works from the paired list, so any aid that connected during the attempt is
                // disconnected as well.
                while (it.hasNext()) {
                    RemoteDevice next = it.next();
                    if (this.hudActivity.mASHAManager.mIsServiceConnected) {
                        ASHAConnectivityManager ashaManager = this.hudActivity.mASHAManager;
                        ashaManager.mConnectivityManager.disconnectDevice(next, null);
                    }
                }
                this.hudActivity.displayHearingAidConnectionFailedDialog();
                return;
            case 1:
                this.hudActivity.mHearingAidSlider.setEnabled(true);
                // Focusability follows the enabled state, so disabled controls cannot take D-pad
                // focus.
                this.hudActivity.mHearingAidSlider.setFocusable(true);
                this.hudActivity.mHearingAidMuteButton.setEnabled(true);
                this.hudActivity.mHearingAidMuteButton.setFocusable(true);
                return;
            case 2:
                this.hudActivity.mHearingAidSlider.setEnabled(false);
                this.hudActivity.mHearingAidSlider.setFocusable(false);
                this.hudActivity.mHearingAidMuteButton.setEnabled(false);
                this.hudActivity.mHearingAidMuteButton.setFocusable(false);
                return;
            default:
                return;
        }
    }
}
