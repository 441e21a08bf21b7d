/*
 * Builds a one-switch settings layout showing whether HDMI input pass-through is on, as read from
 * the system property persist.sys.hdmi.passthrough. The layout getter creates the switch, binds
 * its state to a boolean getter that reads the property on demand, and turns on ceviche events for
 * it. Nothing in this class writes the property.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class HdmiInputPassThroughModeLayout {

    /**
     * Log TAG
     */
    public static final String TAG = Utils.getSafeTag("HdmiInputPassThroughModeLayout");

    /**
     * Settings core service
     */
    public ISettingsCoreService mSettingsCoreService;

    /** Context */
    public final Context mContext;

    /** Device information */
    public final DeviceInfo mDeviceInfo;

    public final int mLayoutNodeId;

    /** Getter for the pass through mode */
    public final Layout.BooleanGetter mHdmiPassThroughModeBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            // Only the exact string "enabled" counts as on; an unset property falls back to
            // "disabled", and any other value, such as "Enabled", also reads as off.
            final boolean enabled = "enabled".equals(
                    SystemPropertyUtil.getProperty("persist.sys.hdmi.passthrough","disabled"));
            return enabled;
        }
    };

    /** Layout getter */
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            final Resources res = mContext.getResources();
            // The builder and layout are created anew on every get, so a refresh reflects the
            // property's current value.
            final Layout.Switch.Builder hdmiPassThroughModeSwitchBuilder =
                    new Layout.Switch.Builder(mLayoutNodeId, res, "hdmi_pass_through_mode_key");

            hdmiPassThroughModeSwitchBuilder.title(R.string.hdmi_input_pass_through_title)
                    .detailsPane(ProductNameFormatAdapter.format(mContext.getPackageManager(), res,
                            R.string.hdmi_input_pass_through_description, ProductNameFormatAdapter.Type.LONG));

            // The getter is bound instead of a snapshot, so the state is read each time the switch
            // needs it.
            hdmiPassThroughModeSwitchBuilder.switchState(mHdmiPassThroughModeBooleanGetter);
            hdmiPassThroughModeSwitchBuilder.enableCevicheEvents(true);

            final Layout layout = new Layout();
            layout.add(hdmiPassThroughModeSwitchBuilder.mSwitch);
            return layout;
        }
    };


    /** Ctor */
    public HdmiInputPassThroughModeLayout(final Context context,
                                          final DeviceInfo deviceInfo) {
        mContext = context;
        mLayoutNodeId = 16;
        mDeviceInfo = deviceInfo;
    }
}
