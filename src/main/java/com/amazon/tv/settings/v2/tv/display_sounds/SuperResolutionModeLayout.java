/*
 * Shows one on/off switch for super resolution mode, and reads its state from a persisted system
 * property each time mSuperResolutionModeBooleanGetter is queried. mLayoutGetter builds the switch
 * with node id 15, a title and a description, enables Ceviche events, sets the getter as its state
 * source, and wraps the switch in a new Layout.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class SuperResolutionModeLayout {
    public static final String TAG = Utils.getSafeTag("SuperResolutionModeLayout");
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    public final int mLayoutNodeId;
    public ISettingsCoreService mSettingsCoreService;

    public SuperResolutionModeLayout(final Context context,
            final DeviceInfo deviceInfo) {
        mContext = context;
        mDeviceInfo = deviceInfo;
        mLayoutNodeId = 15;
    }

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources res = mContext.getResources();

            Layout.Switch.Builder switchBuilder = new Layout.Switch.Builder(mLayoutNodeId,
                            res, "super_resolution_mode_key");
            switchBuilder.title(R.string.super_resolution_mode_settings_title);
            switchBuilder = (Layout.Switch.Builder) switchBuilder
                    .detailsPane(R.string.super_resolution_mode_settings_description);
            // The getter object is passed, not a boolean, so the displayed state follows the
            // property whenever the switch is read.
            switchBuilder.switchState(mSuperResolutionModeBooleanGetter);
            // enableCevicheEvents is called on the builder before mSwitch is read and added to the
            // layout.
            final Layout.Switch mSwitch =
                    ((Layout.Switch.Builder) switchBuilder.enableCevicheEvents(true)).mSwitch;

            Layout layout = new Layout();
            layout.add(mSwitch);

            return layout;
        }
    };

    public final Layout.BooleanGetter mSuperResolutionModeBooleanGetter =
            new Layout.BooleanGetter() {
                @Override
                public boolean get() {
                    // An unset property defaults to "enable", so the switch shows on. Only the
                    // exact string "enable" gives true, so "disable" or "enabled" give false.
                    final String srModePref =
                            SystemPropertyUtil.getProperty(
                                    "persist.sys.open.sr.mode",
                                    "enable");
                    return "enable".equals(srModePref);

                }
            };
}
