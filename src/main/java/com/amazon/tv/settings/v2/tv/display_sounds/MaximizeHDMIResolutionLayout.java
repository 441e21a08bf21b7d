/*
 * Shows one on/off switch for HDMI resolution passthrough, and reads its state from a persisted
 * system property each time mSwitchBooleanGetter is queried. mLayoutGetter builds the switch with
 * node id 12, a title and a product-name-formatted description, and sets the getter as its state
 * source. Because the state is pulled rather than stored, the switch shows whatever the property
 * holds when it is read.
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

public final class MaximizeHDMIResolutionLayout {
    public static final String TAG = Utils.getSafeTag("MaximizeHDMIResolutionLayout");
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    public final int mLayoutNodeId;
    public ISettingsCoreService mSettingsCoreService;

    public MaximizeHDMIResolutionLayout(final Context context,
            final DeviceInfo deviceInfo) {
        mContext = context;
        mDeviceInfo = deviceInfo;
        // A fixed node id, passed to the switch builder as the switch's id.
        mLayoutNodeId = 12;
    }

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources res = mContext.getResources();

            Layout.Switch.Builder switchBuilder =
                    new Layout.Switch.Builder(mLayoutNodeId,
                            res, "max_hdmi_resolution_key");
            switchBuilder.title(R.string.max_hdmi_resolution_title);

            // The description goes through ProductNameFormatAdapter with the FULL type, not in as
            // a raw string resource id.
            switchBuilder.detailsPane(ProductNameFormatAdapter.format(mContext.getPackageManager(),
                    res, R.string.max_hdmi_resolution_description, ProductNameFormatAdapter.Type.FULL));
            // The getter object is passed, not a boolean, so the switch state follows later
            // changes to the property.
            switchBuilder.switchState(mSwitchBooleanGetter);
            Layout.Switch toggle = switchBuilder.mSwitch;

            Layout layout = new Layout();
            layout.add(toggle);

            return layout;
        }
    };

    public final Layout.BooleanGetter mSwitchBooleanGetter =
            new Layout.BooleanGetter() {
                @Override
                public boolean get() {
                    // An unset property defaults to "enabled", so the switch reads on. Only the
                    // exact value "enabled" gives true, so "disabled" or "Enabled" read off.
                    final String currPref = SystemPropertyUtil.getProperty(
                            "persist.sys.hdmi.passthrough",
                            "enabled");
                    return "enabled".equals(currPref);
                }
            };
}
