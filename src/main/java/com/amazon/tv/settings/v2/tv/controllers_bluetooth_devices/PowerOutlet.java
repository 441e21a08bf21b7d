/*
 * Decides whether to show a dialog step in the "Find my" setup wizard that tells the user about
 * the remote's power source, and shows it when asked. shouldShowScreen reads the USB charge type
 * system property and compares it against two resource strings; showScreen builds the dialog and
 * stores it in mGrinellRemoteDialog. The OK button dismisses the dialog and advances the wizard,
 * while cancelling it aborts the whole wizard, so both paths rely on the wizard being a
 * FindMyOOBEActivity.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class PowerOutlet implements WizardScreen {
    /**
     * Set by showScreen before the dialog is shown, and read by the OK handler at click time to
     * dismiss it.
     */
    public AlertDialog mGrinellRemoteDialog;
    public final Wizard mWizard;
    public final Context mContext;
    public final String TAG = Utils.getSafeTag("PowerOutlet");

    public PowerOutlet(Wizard wizard, Context context) {
        mWizard = wizard;
        mContext = context;
    }

    @Override
    public boolean shouldShowScreen() {
        Context context = this.mContext;
        if (Utils.isSmartTv(context)) {
            return false;
        }
        // The property name comes from a string resource; TextUtils.isEmpty below covers both a
        // null and an empty result.
        String string = SystemPropertyUtil.getProperty(context.getString(R.string.sys_usb_charge_type));
        // z stays true, and the screen is skipped, when the charge type is unknown or is either of
        // the two recognised values; for example, a value matching sys_usb_wall_charger gives z =
        // true and a result of false.
        boolean z = true;
        if (!TextUtils.isEmpty(string)) {
            if (!string.equals(context.getString(R.string.sys_usb_wall_charger))) {
                if (!string.equals(context.getString(R.string.sys_usb_charging_host))) {
                    z = false;
                }
            }
        }
        // The screen shows only for a non-empty charge type that matches neither resource string.
        return !z;
    }

    @Override
    public final void showScreen() {
        final Context context = this.mContext;
        Resources resources = context.getResources();
        AlertDialog create = new AlertDialog.Builder(context)
                .setTitle(resources.getString(R.string.grinell_remote_alert_title))
                .setView(R.layout.grinell_power_mode).setNeutralButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing directly does not fire the cancel listener, so the OK
                                // path continues the wizard instead of cancelling it.
                                mGrinellRemoteDialog.dismiss();
                                ((FindMyOOBEActivity) mWizard).goToNextScreen();
                                Log.i(TAG,"Find my feature pop-up next screen started" );
                            }
                }).create();
        // Assigned before show() so the OK handler's reference is never null when it is clicked.
        mGrinellRemoteDialog = create;

        // Cancelling (for example with Back) ends the wizard rather than skipping to the next
        // screen.
        create.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialog) {
                ((FindMyOOBEActivity) mWizard).cancelWizard();
            }
        });
        Log.i(TAG,"Find my feature pop-up power-outlet screen shown" );
        mGrinellRemoteDialog.show();
    }
}
