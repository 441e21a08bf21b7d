/*
 * Builds a settings screen with one header holding a two-way sleep mode behaviour choice between a
 * no-signal option and a black-screen option. It preselects the option that matches a persisted
 * system property. mLayoutGetter creates a new layout on each call, so the selection follows the
 * property's current value. The description is formatted with the product name through
 * ProductNameFormatAdapter, using the activity's package manager.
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

public final class SleepModeBehaviourLayout {
    public static final String TAG = Utils.getSafeTag("LowLatencyModeLayout");

    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    public final DisplayAndSoundsActivity mActivity;
    public ISettingsCoreService mSettingsCoreService;

    public SleepModeBehaviourLayout(
            final Context context,
            final DeviceInfo deviceInfo,
            final DisplayAndSoundsActivity activity) {
        mContext = context;
        mDeviceInfo = deviceInfo;
        mActivity = activity;
    }

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Resources resources = mContext.getResources();
            Layout layout = new Layout();

            Layout.Header.Builder headerBuilder =
                    new Layout.Header.Builder(-1,
                            resources, "sleep_mode_behaviour_key");
            headerBuilder.title(R.string.sleep_mode_behaviour_title);
            // The description uses mActivity's package manager, so the activity passed to the
            // constructor must be non-null when get() runs.
            headerBuilder = (Layout.Header.Builder) ((Layout.Header.Builder) headerBuilder
                    .detailsPane(ProductNameFormatAdapter.format(mActivity.getPackageManager(),
                            resources, R.string.sleep_mode_behaviour_description, ProductNameFormatAdapter.Type.LONG)))
                    .enableCevicheEvents(true);

            Layout.Header header = headerBuilder.mHeader;

            // The group is sized for the two options added below, and their ids, 871 and 872, are
            // the values that mInitialId is set to further down.
            Layout.SelectionGroup.Builder builder =
                    new Layout.SelectionGroup.Builder(2);
            builder.add(871,
                    resources.getString(R.string.sleep_mode_behaviour_no_signal),
                    resources.getString(R.string.sleep_mode_behaviour_no_signal_description),
                    "sleep_mode_behaviour_key_no_signal");
            builder.add(872,
                    resources.getString(R.string.sleep_mode_behaviour_black_screen),
                    resources.getString(R.string.sleep_mode_behaviour_black_screen_description),
                    "sleep_mode_behaviour_key_black_screen");

            // When the property is unset, the default "off" selects the no-signal option 871.
            String sleepModeBehaviour = SystemPropertyUtil.getProperty("persist.sys.hdmi.sleep_mode", "off");

            builder.mSetInitialId = true;
            // Only the exact value "on" selects black screen (872). "off", "ON" or any other
            // string selects no signal (871).
            builder.mInitialId = sleepModeBehaviour.equals("on") ? 872 : 871;
            Layout.SelectionGroup selectionGroup = builder.build();
            header.setSelectionGroup(selectionGroup);
            layout.add(header);
            return layout;
        }
    };
}
