/*
 * Builds the single switch for marketing data use. It is backed by the handler that the factory
 * returns for the device usage data key. The switch state comes from a boolean getter rather than
 * a fixed value. The listener and callback classes in this package reach into the public fields
 * here to update the setting, refresh the view and emit metrics.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;

public final class MarketingSettingLayout {

    public static final String TAG = Utils.getSafeTag("MarketingSettingLayout");
    /**
     * One shared static intent. The legal link listener adds its extras to this same object before
     * starting it.
     */
    public static final Intent PRIVACY_SETTINGS_LEGAL_INTENT = new Intent("com.amazon.device.settings.action.LEARN_MORE");

    public final Context mContext;
    public final SettingHandler<Integer> mSettingHandler;
    public final CevicheMetricsHelper mCevicheMetricsHelper;
    /**
     * Fixed at 6 in the constructor and used as the switch's node id.
     */
    public final int mLayoutNodeId;
    public final boolean mIsMultiModelFTVDevice;
    public MarketingSettingLayout(
            final Context context,
            boolean isMultiModelFTVDevice)
    {
        mContext = context;
        mLayoutNodeId = 6;
        final SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();
        mSettingHandler = settingHandlerFactory.getHandler(SettingKey.DEVICE_USAGE_DATA);
        mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());
        mIsMultiModelFTVDevice = isMultiModelFTVDevice;
    }

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Resources res = mContext.getResources();
            String detailsPaneTitle = null;
            if (mIsMultiModelFTVDevice) {
                detailsPaneTitle = mContext.getString(R.string.privacy_settings_marketing_details);
            }
            // If isMultiModelFTVDevice is false,
            // then detailsPaneTitle is null as default.
            final Layout.Switch.Builder b = new Layout.Switch.Builder(mLayoutNodeId, res, "marketing_key");
            // The description getter is set directly on the builder's switch, apart from the
            // details pane. The details pane always uses the marketing details string.
            b.mSwitch.mAppearance.mDescriptionGetter = new Layout.LiteralStringGetter(detailsPaneTitle);
            b.title(R.string.privacy_settings_marketing_title);
            b.switchState(mMarketingBooleanGetter);
            b.detailsPane(R.string.privacy_settings_marketing_details);
            final Layout.Switch switchObj = b.build();

            final Layout switchLayout = new Layout();
            switchLayout.add(switchObj);
            return switchLayout;

        }
    };

    public final Layout.BooleanGetter mMarketingBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            // True only when the stored value is exactly 1. A 0, such as the dialog listener
            // writes, or any other value reads as off.
            return (mSettingHandler.getSetting(mContext) == 1);

        }
    };
}
