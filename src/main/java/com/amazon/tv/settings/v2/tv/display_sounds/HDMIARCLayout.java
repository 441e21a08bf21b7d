/*
 * Builds a one-switch settings layout for HDMI ARC, backed by the global integer
 * hdmi_system_audio_control_enabled. The layout getter creates the switch and binds its state to
 * the boolean getter, which reads that setting on demand. changeSetting writes the inverted value
 * asynchronously and hands the write to an HDMIARCStatusChangeCallback, which refreshes this
 * layout's getter once the update completes.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;


import android.content.Context;
import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class HDMIARCLayout {

    /** Context */
    public final Context mContext;

    public final int mLayoutNodeId;

    /** Global settings helper */
    public final GlobalSettingsHelper mGlobalSettingsHelper;

    /** Device information */
    public final DeviceInfo mDeviceInfo;

    /** Getter for the hdmi ARC status */
    public final Layout.BooleanGetter mHDMIARCStatusBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            // Only the value 1 counts as on; 0 or any other stored value shows the switch off.
            return mGlobalSettingsHelper.getInt(1, "hdmi_system_audio_control_enabled") == 1;
        }
    };

    /** Layout getter */
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            final Resources resources = mContext.getResources();
            // A new Layout and switch are built on every get, so refreshing the getter rebuilds
            // the view from the current setting.
            final Layout.Switch.Builder hdmiSwitchBuilder = new Layout.Switch.Builder(mLayoutNodeId,
                    resources, "hdmi_arc_key");

            hdmiSwitchBuilder.title(R.string.hdmi_arc_title)
                    .detailsPane(ProductNameFormatAdapter.format(mContext.getPackageManager(),
                            resources, R.string.hdmi_arc_description, ProductNameFormatAdapter.Type.FULL));

            // The getter itself is passed rather than its value, so the switch reads the setting
            // whenever its state is needed.
            hdmiSwitchBuilder.switchState(mHDMIARCStatusBooleanGetter);


            final Layout layout = new Layout();
            layout.add(hdmiSwitchBuilder.mSwitch);
            return layout;
        }
    };

    /** Ctor */
    public HDMIARCLayout(final Context context,
                         final GlobalSettingsHelper globalSettingsHelper,
                         final DeviceInfo deviceInfo) {
        mContext = context;
        mGlobalSettingsHelper = globalSettingsHelper;
        mLayoutNodeId = 11;
        mDeviceInfo = deviceInfo;
    }

    /** Writes the opposite of the switch's current state to the ARC global setting. */
    public final void changeSetting(final Layout.Switch aSwitch) {
        // A switch showing true writes 0 and one showing false writes 1; the switch is not changed
        // here, and the view only moves once the callback refreshes it.
        mGlobalSettingsHelper.putIntAsync("hdmi_system_audio_control_enabled",
                aSwitch.getSwitchState() ? 0 : 1, new HDMIARCStatusChangeCallback(this, aSwitch));
    }
}
