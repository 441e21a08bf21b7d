/*
 * Builds a settings screen with one header holding a three-way choice among auto, on and off, and
 * preselects the option that matches the persisted HDMI low-latency system property. The layout is
 * built by mLayoutGetter on each get() call, so the preselection reflects the property value at
 * that moment. The constructor only stores its collaborators, and get() uses just the context's
 * resources and the property.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class LowLatencyModeLayout {
    private static final String TAG = Utils.getSafeTag("LowLatencyModeLayout");

    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    public final DisplayAndSoundsActivity mActivity;
    public final ResolutionManager mResolutionManager;

    public LowLatencyModeLayout(
            final Context context,
            final DeviceInfo deviceInfo,
            final ResolutionManager resolutionManager,
            final DisplayAndSoundsActivity activity) {
        mContext = context;
        mDeviceInfo = deviceInfo;
        mActivity = activity;
        mResolutionManager = resolutionManager;
    }

    /**
     * Each call builds a new Layout, header and selection group; nothing is cached between calls.
     */
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Resources resources = mContext.getResources();
            Layout layout = new Layout();

            // The header key "low_latency_mode_key" is the prefix of the three option keys added
            // below, which end in auto, enable and disable.
            Layout.Header.Builder headerBuilder =
                    new Layout.Header.Builder(-1,
                            resources, "low_latency_mode_key");
            headerBuilder.title(R.string.low_latency_mode_settings_title);
            headerBuilder = (Layout.Header.Builder) ((Layout.Header.Builder) headerBuilder
                    .detailsPane(R.string.low_latency_mode_settings_description))
                    .enableCevicheEvents(true);

            Layout.Header header = headerBuilder.mHeader;

            Layout.SelectionGroup.Builder builder =
                    new Layout.SelectionGroup.Builder(3);
            // Option ids 701, 702 and 703 are the same values the switch below assigns to state,
            // so the ids and the property mapping must be changed together.
            builder.add(701,
                    resources.getString(R.string.auto),
                    resources.getString(R.string.low_latency_settings_auto_description),
                    "low_latency_mode_key_auto");
            builder.add(702,
                    resources.getString(R.string.on),
                    resources.getString(R.string.low_latency_settings_on_description),
                    "low_latency_mode_key_enable");
            builder.add(703,
                    resources.getString(R.string.off),
                    resources.getString(R.string.low_latency_settings_off_description),
                    "low_latency_mode_key_disable");

            // When the property is unset, the default "auto" falls through the switch and keeps
            // 701.
            String lowLatencyMode = SystemPropertyUtil.getProperty("persist.sys.hdmi.ll.mode", "auto");
            // Any value other than "enable" or "disable" selects auto.
            int state = 701;
            // For example, "enable" gives 702, "disable" gives 703, and "auto" or "1" leaves 701.
            switch (lowLatencyMode) {
                case "enable":
                    state = 702;
                    break;
                case "disable":
                    state = 703;
                    break;
            }

            // The flag and the id are both set before build() so that the group starts on the
            // option matching the property.
            builder.mSetInitialId = true;
            builder.mInitialId = state;

            Layout.SelectionGroup selectionGroup = builder.build();
            header.setSelectionGroup(selectionGroup);
            layout.add(header);
            return layout;
        }
    };
}
