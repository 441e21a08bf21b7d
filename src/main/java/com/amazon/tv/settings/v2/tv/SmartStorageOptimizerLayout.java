/*
 * Builds a one-switch settings screen for the storage optimizer, backed by two secure settings
 * read through SecureSettingsHelper. shouldShowLayout decides whether the screen appears, using
 * the support flag. mLayoutGetter builds the Layout, and the switch's state comes from
 * mStorageOptimizerBooleanGetter. When the user selects the switch, onSwitchSelected writes the
 * opposite of the shown state and asks mLayoutGetter to refresh once the write reports back. On
 * builds that pass the version check, it also broadcasts a schedule or cancel request to the
 * storage manager package.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class SmartStorageOptimizerLayout {
    public static final String TAG = Utils.getSafeTag("SmartStorageOptimizerLayout");

    /**
     * Support flag: the screen is shown only when it reads exactly 1, and an unset value defaults
     * to 0, which hides it.
     */
    private static final String SECURE_STORAGE_OPTIMIZER_SUPPORT_KEY = "storage_optimizer_support_key";
    /**
     * On/off state of the optimizer; it is read with a default of 1, so an unset value shows the
     * switch as on.
     */
    private static final String SECURE_STORAGE_OPTIMIZER_STATE_KEY = "storage_optimizer_state_key";
    private static final String SETTINGS_KEY_STORAGE_OPTIMIZER = "storage_optimizer_key";
    private static final String CANCEL_STORAGE_MONITOR_INTENT = "amazon.intent.action.CANCEL_STORAGE_MONITOR";
    private static final String SCHEDULE_STORAGE_MONITOR_INTENT = "amazon.intent.action.SCHEDULE_STORAGE_MONITOR";
    private static final String STORAGE_MANAGER_PKG = "com.amazon.storage.manager";
    private static final String STORAGE_MANAGER_PERMISSION =
            "com.amazon.storage.manager.STORAGE_MONITOR_PERMISSION";

    public final Context mContext;
    public final int mLayoutNodeId;
    public final SecureSettingsHelper mSecureSettingsHelper;

    public SmartStorageOptimizerLayout(
            final Context context,
            final SecureSettingsHelper secureSettingsHelper,
            final int layoutNodeId) {
        mContext = context;
        mSecureSettingsHelper = secureSettingsHelper;
        mLayoutNodeId = layoutNodeId;
    }

    public boolean shouldShowLayout() {
        return mSecureSettingsHelper.readIntFromSettingsDb(
                0, SECURE_STORAGE_OPTIMIZER_SUPPORT_KEY)
                == 1;
    }

    /**
     * Uses the switch's current state as the old value and stores its opposite, then optionally
     * notifies the storage manager.
     */
    public void onSwitchSelected(final Layout.Switch switchView) {
        final SecureSettingsHelper.ISecureSettingsValueUpdateCallback callback =
                new SecureSettingsHelper.ISecureSettingsValueUpdateCallback() {
                    @Override
                    public void onSecureSettingUpdated(final String settingsKey) {
                        // Rebuilds the view through mLayoutGetter so the switch reflects the newly
                        // stored value once the helper reports the write.
                        mLayoutGetter.refreshView();
                    }
                };
        // Inverts the shown state: a switch showing on writes 0 and one showing off writes 1; e.g.
        // getSwitchState() false gives intToWrite 1, which later picks the schedule action.
        int intToWrite = !switchView.getSwitchState() ? 1 : 0;
        mSecureSettingsHelper
                .putIntAsync(SECURE_STORAGE_OPTIMIZER_STATE_KEY, intToWrite, callback);
        // The broadcast is sent right after the write is requested, without waiting for the
        // callback; builds failing this check get only the settings write.
        if (Utils.isBuildVersion34orLater()) {
            String intentString;
            if (intToWrite == 0) {
                Log.i(TAG, "Cancelling Storage Monitor");
                intentString = CANCEL_STORAGE_MONITOR_INTENT;
            } else {
                Log.i(TAG, "Scheduling Storage Monitor");
                intentString = SCHEDULE_STORAGE_MONITOR_INTENT;
            }
            Intent intent = new Intent(intentString);
            // Targeting the storage manager package and passing STORAGE_MANAGER_PERMISSION limits
            // delivery to receivers in that package that hold the permission.
            intent.setPackage(STORAGE_MANAGER_PKG);
            mContext.sendBroadcast(intent, STORAGE_MANAGER_PERMISSION);
        }
    }


    /**
     * Reads the stored state on every get() call instead of keeping a copy, with unset treated as
     * on.
     */
    public final Layout.BooleanGetter mStorageOptimizerBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            return mSecureSettingsHelper.readIntFromSettingsDb(
                    1, SECURE_STORAGE_OPTIMIZER_STATE_KEY)
                    == 1;
        }
    };

    /**
     * Builds a fresh Layout holding one switch keyed by SETTINGS_KEY_STORAGE_OPTIMIZER, with a
     * title, a description pane and the live state getter; refreshView in onSwitchSelected goes
     * through this getter.
     */
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Layout.Switch.Builder builder = new Layout.Switch.Builder(
                    mLayoutNodeId, mContext.getResources(), SETTINGS_KEY_STORAGE_OPTIMIZER);
            builder.title(R.string.storage_optimizer_title);
            builder.switchState(mStorageOptimizerBooleanGetter);
            // detailsPane returns the base builder type, so the cast restores the switch builder
            // to reach its mSwitch.
            Layout.Switch storageOptimizerSwitch = ((Layout.Switch.Builder) builder
                    .detailsPane(R.string.storage_optimizer_description)).mSwitch;
            Layout layout = new Layout();
            layout.add(storageOptimizerSwitch);
            return layout;
        }
    };
}
