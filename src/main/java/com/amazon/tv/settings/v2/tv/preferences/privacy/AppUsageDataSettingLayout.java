/*
 * Describes the single switch that controls collection of app usage data, with its state read
 * through the SettingHandler registered for COLLECT_APP_USAGE_DATA. The layout getter rebuilds the
 * switch on each call. It takes the title, the details text and the confirmation shown when
 * switching off from one of three string sets chosen by device type. The boolean getter turns the
 * stored integer into the switch state. Both getters read fields that are assigned later in the
 * constructor, but they read them only when invoked.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.util.ResourceMgr;

public final class AppUsageDataSettingLayout {

    public static final String TAG = Utils.getSafeTag(AppUsageDataSettingLayout.class.getSimpleName());
    public final Context mContext;
    public final int mLayoutNodeId;
    public final SettingHandler<Integer> mSettingHandler;
    public final boolean mIsMultiModelFTVDevice;

    public final Layout.LayoutGetter mLayoutGetter;
    public final Layout.BooleanGetter mCollectAppUsageDataBooleanGetter;

    public AppUsageDataSettingLayout(final Context ctx, final boolean isMultiModelFTVDevice) {
        mLayoutGetter = new Layout.LayoutGetter() {
            @Override
            public final Layout get() {
                Resources resources = mContext.getResources();
                String specialPrivacyLink = ResourceMgr.getInstance(mContext).getString(R.string.privacy_notice);
                String switchFunctionDetails;
                String alertDesc;
                String switchTitle;

                // The smart TV check comes first, so a device that is both a smart TV and
                // multi-model gets the smart TV strings; only this branch reads through
                // ResourceMgr and puts the privacy notice text into the alert.
                if (Utils.isSmartTv(mContext)) {
                    switchFunctionDetails = ResourceMgr.getInstance(mContext).getString(R.string.app_usage_metrics_settings_details_smart_tv);
                    alertDesc = ResourceMgr.getInstance(mContext).getString(R.string.app_usage_metrics_confirm_desc_smart_tv, specialPrivacyLink);
                    switchTitle = ResourceMgr.getInstance(mContext).getString(R.string.app_usage_metrics_settings_smart_tv);
                } else if(mIsMultiModelFTVDevice) {
                    switchFunctionDetails = mContext.getString(R.string.mm_app_usage_metrics_settings_details);
                    alertDesc = mContext.getString(R.string.mm_app_usage_metrics_confirm_desc);
                    switchTitle = mContext.getString(R.string.mm_app_usage_metrics_settings);
                } else {
                    switchFunctionDetails = mContext.getString(R.string.app_usage_metrics_settings_details);
                    alertDesc = mContext.getString(R.string.app_usage_metrics_confirm_desc);
                    switchTitle = mContext.getString(R.string.app_usage_metrics_settings);
                }

                Layout.Switch.Builder builder = new Layout.Switch.Builder(mLayoutNodeId, resources, "report_app_usage_key");
                builder.title(switchTitle);
                builder.switchState(mCollectAppUsageDataBooleanGetter);
                // The row description shows only on multi-model devices; on other devices it is a
                // literal getter holding null, while the details pane shows the details text in
                // every case.
                String functionDetailsString = mIsMultiModelFTVDevice ? switchFunctionDetails : null;
                builder.mSwitch.mAppearance.mDescriptionGetter = new Layout.LiteralStringGetter(functionDetailsString);
                Layout.Switch.Builder b = (Layout.Switch.Builder) ((Layout.Switch.Builder) builder
                        .detailsPane(switchFunctionDetails)).enableCevicheEvents(true);
                // Sets the confirmation text shown when the user turns the switch off.
                b.showAlertOnStateOFF(alertDesc, false);
                Layout layout = new Layout();
                layout.add(b.mSwitch);
                return layout;
            }
        };
        mCollectAppUsageDataBooleanGetter = new Layout.BooleanGetter() {
            @Override
            public final boolean get() {
                // A stored value of 1 means on; any other value, such as 0, shows the switch off.
                return mSettingHandler.getSetting(mContext) == 1;
            }
        };
        mContext = ctx;
        mLayoutNodeId = 8;
        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.COLLECT_APP_USAGE_DATA);
        mIsMultiModelFTVDevice = isMultiModelFTVDevice;
    }
}
