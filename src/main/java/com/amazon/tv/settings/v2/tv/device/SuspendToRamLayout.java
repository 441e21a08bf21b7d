/*
 * Holds what the suspend-to-RAM entry needs: context, an optional power manager, device info, node
 * id and core service, plus the getter that builds the entry. onResetToDeepSleepClicked creates
 * the confirmation dialog, stores it in mFindMySTRAlert and shows it. Both button listeners
 * dismiss that stored dialog. The confirm listener then suspends through the power manager or,
 * when that is null, through mSettingsCoreService.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.app.AlertDialog;
import android.content.Context;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.android.server.power.AmazonPowerManager;

public final class SuspendToRamLayout {
    public static final String TAG = Utils.getSafeTag("SuspendToRamLayout");

    public final SuspendToRamLayoutGetter mLayoutGetter =
            new SuspendToRamLayoutGetter(this);

    /**
     * May be null; the confirm listener then falls back to mSettingsCoreService.
     */
    public final AmazonPowerManager mAmazonPowerManager;
    public final Context mContext;
    /**
     * Used as the action id of the entry built by SuspendToRamLayoutGetter.
     */
    public final int mLayoutNodeId;
    /**
     * Not set by the constructor, so it stays null until it is assigned from outside. The confirm
     * listener checks for null before using it.
     */
    public ISettingsCoreService mSettingsCoreService;
    /**
     * Replaced by a new dialog on each click; both listeners dismiss whatever dialog this field
     * holds when the button is pressed.
     */
    public AlertDialog mFindMySTRAlert;
    public final DeviceInfo mDeviceInfo;
    public final String mPFM;

    public SuspendToRamLayout(Context context,
                              AmazonPowerManager amazonPowerManager,
                              DeviceInfo deviceInfo,
                              String pfm) {
        mContext = context;
        mLayoutNodeId = 8;
        mAmazonPowerManager = amazonPowerManager;
        mDeviceInfo = deviceInfo;
        mPFM = pfm;
    }

    /**
     * Asks the user to confirm before the device is put to suspend to RAM; confirming suspends,
     * cancelling only closes the dialog.
     */
    public final void onResetToDeepSleepClicked() {
        // The message uses the same product-name formatted details string as the entry's details
        // pane.
        mFindMySTRAlert = new AlertDialog.Builder(mContext)
                .setTitle(R.string.suspend_to_ram_settings_title)
                .setMessage(ProductNameFormatAdapter.format(mContext.getPackageManager(), mContext.getResources(),
                        R.string.suspend_to_ram_settings_details, ProductNameFormatAdapter.Type.FULL))
                .setPositiveButton(R.string.confirm, new SuspendToRamConfirmListener(this))
                .setNegativeButton(R.string.cancel, new DismissAlertListener(this))
                .create();
        mFindMySTRAlert.show();
    }
}
