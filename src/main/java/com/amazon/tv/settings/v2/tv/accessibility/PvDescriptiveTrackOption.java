/*
 * Builds the one-switch settings layout for the descriptive video track option and writes its
 * toggles through a setting handler. The switch reads its on state live from the handler, where a
 * stored 1 means on. The layout getter wraps that reader in a switch whose title and description
 * depend on the device type. onSwitchSelected writes the inverted value asynchronously; once the
 * write succeeds, it refreshes the reader and records a change metric. The handler and the
 * application context are fixed at construction and shared by all three pieces.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import lombok.NonNull;

public final class PvDescriptiveTrackOption {

    @NonNull
    final Context mContext;
    public static final String TAG = Utils.getSafeTag("PvDescriptiveTrackOption");
    public final SettingHandler<Integer> mSettingHandler;
    public PvDescriptiveTrackOption(@NonNull final Context context) {
        // Only the application context is kept, so the getters and callbacks below never hold the
        // caller's context for as long as this object lives.
        mContext = context.getApplicationContext();
        mSettingHandler = SettingHandlerFactory.getInstance().getHandler(SettingKey.PV_DESCRIPTIVE_TRACK);
    }

    public final Layout.BooleanGetter mPvDescriptiveTrackBooleanGetter = new Layout. BooleanGetter() {
        @Override
        public final boolean get() {
            // Re-read on each call; any stored value other than 1, including 0, reads as off.
            return mSettingHandler.getSetting(mContext) == 1;
        }
    };

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @NonNull
        @Override
        public Layout get() {
            final Layout layout = new Layout();
            final Resources res = mContext.getResources();
            // Passed in the position where the other accessibility options pass their layout node
            // id.
            final int flag = 5;
            final String metricName = "pv_video_description_key";
            Layout.Switch.Builder builder = new Layout.Switch.Builder(flag, res, metricName);
            builder.switchState(mPvDescriptiveTrackBooleanGetter );
            Layout.Switch aSwitch;

            // Multi-model devices get a generic title and an inline description set directly on
            // the switch's appearance. Other devices get the variant-specific title and a details
            // pane.
            if (DeviceInfo.getInstance().isMultiModelFTVDevice()) {
                Layout.LiteralStringGetter detailsGetter = new Layout.LiteralStringGetter(
                        res.getString(R.string.details_video_description_setting));
                builder.title(R.string.title_video_description_setting);
                aSwitch = builder.mSwitch;
                aSwitch.mAppearance.mDescriptionGetter = detailsGetter;
            } else {
                builder.title(R.string.title_pv_video_description_setting);
                builder.detailsPane(R.string.details_pv_video_description_setting);
                aSwitch = builder.mSwitch;
            }
            layout.add(aSwitch);
            return layout;
        }
    };

    public void onSwitchSelected(final @NonNull Layout.Switch aSwitch) {
        // Writes the opposite of the state shown before selection: a switch showing on stores 0,
        // and one showing off stores 1, which the boolean getter then reads as on. The metric and
        // refresh wait for the handler to report success.
        mSettingHandler.updateSettingAsync(mContext, aSwitch.getSwitchState() ? 0 : 1, UpdateMode.GUI,
                new SettingHandler.UpdateSettingCallback() {
                    @Override
                    public void onUpdateSuccess() {
                        // Makes the view re-read the handler's value after a successful write.
                        mPvDescriptiveTrackBooleanGetter.refreshView();
                        // The two state labels are always opposites of each other, both taken from
                        // the switch state at the moment this callback runs.
                        MinervaMetricHelper.recordChangeMetric(
                                mContext,
                                "7x3sbgru",
                                "0z7c/2/02330400",
                                aSwitch.getSwitchState() ? "OFF" : "ON",
                                aSwitch.getSwitchState() ? "ON" : "OFF",
                                "accessSelectionType",
                                aSwitch.mMetricName,
                                "accessSelectionCounter");
                    }

                    @Override
                    public void onUpdateFailed() {
                        // This path only logs; no refresh and no metric happen, so the reader is
                        // not asked to redraw.
                        SLog.e(TAG, "PvDescriptiveTrackOption update failed.");
                    }
                });
    }
}
