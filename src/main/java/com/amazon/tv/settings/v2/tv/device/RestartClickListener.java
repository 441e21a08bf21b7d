/*
 * Handles the restart button. It marks the activity for reboot and sends the metrics events. The
 * reboot itself happens later, in RebootOnDismissListener, once the dialog closes.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.DialogInterface;

import com.amazon.tv.settingslib.Layout;

public final class RestartClickListener implements DialogInterface.OnClickListener {
    public final DeviceActivity mActivity;

    public RestartClickListener(final DeviceActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // This must be set before the dialog is dismissed, because the dismiss listener checks
        // this flag to decide whether to reboot.
        mActivity.mIsReboot = true;
        mActivity.mCevicheMetricsHelper.emitActionClickEvent(
                "restart_key", "device_key");
        mActivity.mCevicheMetricsHelper.emitScreenDisappearEvent(
                ((Layout.LayoutTreeNode) mActivity.getHeader()).mMetricName);
    }
}
