/*
 * Reboots when the dialog closes, but only if the restart button set DeviceActivity's mIsReboot
 * flag first.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.DialogInterface;

public final class RebootOnDismissListener implements DialogInterface.OnDismissListener {
    public final DeviceActivity mActivity;

    public RebootOnDismissListener(final DeviceActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Other ways of closing the dialog leave the flag false, so dismissing it without choosing
        // restart does nothing.
        if (mActivity.mIsReboot) {
            mActivity.reboot("Restart clicked");
        }
    }
}
