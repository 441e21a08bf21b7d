/*
 * Builds a one-entry settings layout for Wi-Fi troubleshooting and, when asked, shows a dialog
 * that offers to reboot the device or cancel. The layout getter produces the action node keyed
 * "wifi_troubleshoot_option_key". handleWifiTroubleshootAction is called separately to build the
 * dialog. The dialog's two buttons route to the shared listeners below. Everything here depends on
 * the Activity given at construction, which supplies resources, strings, the inflater and the
 * power service.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

class BasicWifiTroubleshootingLayout {
    private static final String TAG = Utils.getSafeTag(BasicWifiTroubleshootingLayout.class.getSimpleName());

    /**
     * Positive-button handler. It asks the platform power service ("power" is the PowerManager
     * service name) to reboot with a null reason. Dismissing the dialog comes after the reboot
     * request.
     */
    protected DialogInterface.OnClickListener mRestartButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            SLog.i(TAG, "Restart device");
            ((PowerManager) mActivity.getSystemService(Context.POWER_SERVICE)).reboot(null);
            dialogInterface.dismiss();
        }
    };

    protected DialogInterface.OnClickListener mCancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };

    private final Activity mActivity;
    private final int mLayoutNodeId;
    private final DeviceInfo mDeviceInfo;

    BasicWifiTroubleshootingLayout(Activity activity, DeviceInfo deviceInfo) {
        mActivity = activity;
        // Fixed node id handed to every action this layout builds.
        mLayoutNodeId = 11;
        mDeviceInfo = deviceInfo;
    }

    final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            final Resources res = mActivity.getResources();
            // The cast restores the Action builder type after the inherited title and detailsPane
            // calls, so the built action can be read from mAction.
            final Layout.Action internetTroubleshootAction = ((Layout.Action.Builder) new Layout.Action.Builder(mLayoutNodeId,
                    res, "wifi_troubleshoot_option_key")
                    .title(R.string.wifi_troubleshoot_title)
                    .detailsPane(R.string.wifi_troubleshoot_details))
                    .mAction;
            return new Layout().add(internetTroubleshootAction);
        }
    };

    final void handleWifiTroubleshootAction() {
        SLog.i(TAG, "Launch troubleshoot dialog");

        // The wording inserted into the description is chosen by device. Eco-design devices get
        // the network wording, other devices on API 26 or later get the Wi-Fi wording, and older
        // ones get an empty string so the format argument is still supplied.
        String wifiOptionText;
        if (mDeviceInfo.isEcoDesignSupported()) {
            wifiOptionText = mActivity.getString(R.string.wifi_troubleshoot_network_option_text);
        } else if (Build.VERSION.SDK_INT >= 26) {
            wifiOptionText = mActivity.getString(R.string.wifi_troubleshoot_wifi_option_text);
        } else {
            wifiOptionText = "";
        }

        String troubleshootDescription = mActivity.getString(R.string.wifi_troubleshoot_description,
                wifiOptionText);

        // Inflated with no parent because the dialog takes the view through setView below.
        View inflatedView = mActivity.getLayoutInflater().inflate(R.layout.basic_wifi_troubleshoot_dialog, null);
        TextView descriptionTextView = inflatedView.findViewById(R.id.wifi_troubleshoot_description);
        descriptionTextView.setText(troubleshootDescription);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.wifi_troubleshoot_title);
        builder.setView(inflatedView);
        builder.setPositiveButton(R.string.wifi_troubleshoot_restart_text, mRestartButtonListener);
        builder.setNegativeButton(R.string.wifi_troubleshoot_cancel_text, mCancelButtonListener);

        AlertDialog dialog = builder.create();
        dialog.show();
        // button2 is the platform id of the negative (cancel) button, which only exists once
        // show() has run. Focus is moved there so that cancel, not restart, is the default choice.
        final Button cancelButton = dialog.findViewById(android.R.id.button2);
        cancelButton.requestFocus();
    }
}
