/*
 * Holds what the sync-recent-content setting needs and decides whether its switch is shown. The
 * constructor captures the application context, the handler for SYNC_RECENT_CONTENT, a
 * secure-settings support flag and a multi-model device flag, and the two getters created with it
 * read these fields back. Clicking the switch writes the inverse of its state asynchronously; the
 * update callback then refreshes the view on success.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.amazon.p11.spy.logging.Logg;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

public final class SyncRecentContentPreference {
    public static final String TAG = Utils.getSafeTag("SyncRecentContentPreference");
    public final Context mContext;
    public final boolean mIsMultiModelFTVDevice;
    public final boolean mIsSyncRecentContentSupported;
    public final int mNodeId;
    public final SettingHandler<Boolean> mSettingHandler;
    /**
     * Field initializers run before the constructor body, so these getters exist before mContext
     * and the other fields are set; they read those fields only when called later.
     */
    public final SyncRecentContentBooleanGetter mSyncRecentContentBooleanGetter = new SyncRecentContentBooleanGetter(this);
    public final SyncRecentContentLayoutGetter mSyncRecentContentLayoutGetter = new SyncRecentContentLayoutGetter(this);

    public SyncRecentContentPreference(Context context) {
        // The application context is used by both getters and by the update callback for resources
        // and setting reads.
        this.mContext = context.getApplicationContext();
        this.mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.SYNC_RECENT_CONTENT);
        // Supported only when "cross_device_recents_sync_supported" reads exactly 1; any other
        // value makes shouldShowLayout return false.
        this.mIsSyncRecentContentSupported = new SecureSettingsHelper(context).readIntFromSettingsDb(0, "cross_device_recents_sync_supported") == 1;
        this.mIsMultiModelFTVDevice = DeviceInfo.getInstance().isMultiModelFTVDevice();
        this.mNodeId = 11;
    }

    public final void onSwitchClicked(Layout.Switch aSwitch) {
        // Requests the opposite of what the switch shows, e.g. a switch reading true asks for
        // false; the switch itself is not changed here.
        mSettingHandler.updateSettingAsync(mContext, !aSwitch.getSwitchState(), UpdateMode.GUI,
                new SyncRecentContentUpdateCallback(this, aSwitch));
    }

    public final boolean shouldShowLayout() {
        boolean isSyncRecentContentSupported = this.mIsSyncRecentContentSupported;
        // Checked first, so the personalization SDK is only queried on devices that report
        // support.
        if (!isSyncRecentContentSupported) {
            return false;
        }
        try {
            Logg.setRootTag("FireTvAlbertoSDK");
            return ContentPersonalizationSettings.LoadContentPersonalizationSettings.INSTANCE.isSyncRecentContentSettingVisible();
        } catch (Throwable t) {
            Log.wtf(Utils.TAG, "An error occurred while checking the feature availability for sync recent content. " + t.getCause());
            MinervaMetricHelper.recordCounterMetrics(this.mContext, "5f68roj5", "d05r/2/02330400", "manageByAppCounter", Collections.singletonList(Pair.create("manageByAppKey", "app_share_sync_recent_feature_check_failed")));
            return false;
        }
    }
}
