/*
 * Supplies the data monitoring on/off switch, with node id 1, which
 * DataMonitoringActivity.onSwitchClicked matches to start a write through mSettingHandler. The
 * switch state is read from a global setting each time the getter runs, so a refresh after a write
 * shows the stored value.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.DataMonitoringSettingHandler;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

public final class DataMonitoringSettingLayout {
    public static final String TAG =
            Utils.getSafeTag("DataMonitoringSettingLayout");

    private static final String DATA_MONITORING_SWITCH_KEY = "data_monitoring_switch_key";

    public final DataMonitoringSettingHandler mSettingHandler;
    public final int mLayoutNodeId;
    public final Context mContext;

    public DataMonitoringSettingLayout(Context context) {
        mContext = context;
        // Must stay equal to case 1 in DataMonitoringActivity.onSwitchClicked, or clicks on this
        // switch are ignored.
        mLayoutNodeId = 1;
        // The factory's handler for DATA_MONITORING is cast; a handler of any other type throws
        // ClassCastException at construction.
        mSettingHandler = (DataMonitoringSettingHandler) SettingHandlerFactory.getInstance()
                .getHandler(SettingKey.DATA_MONITORING);
    }

    public final Layout.LayoutGetter mLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public Layout get() {
                    final Resources res = mContext.getResources();
                    Layout.Switch.Builder builder =
                            new Layout.Switch.Builder(mLayoutNodeId, res, DATA_MONITORING_SWITCH_KEY);
                    builder.title(R.string.data_monitoring_settings_title);
                    // A getter rather than a fixed value, so the state is reread whenever the
                    // switch is evaluated.
                    builder.switchState(mDataMonitoringBooleanGetter);
                    Layout.Switch dataMonitoringSwitch = ((Layout.Switch.Builder) ((Layout.Switch.Builder) builder
                            .enableCevicheEvents(true))
                            .detailsPane(ProductNameFormatAdapter.format(mContext.getPackageManager(),
                                    res, R.string.data_monitoring_settings_detail,
                                    ProductNameFormatAdapter.Type.FULL))).mSwitch;
                    final Layout layout = new Layout();
                    layout.add(dataMonitoringSwitch);
                    return layout;
                }
            };

    public final Layout.BooleanGetter mDataMonitoringBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            // Data monitoring counts as enabled whenever the global setting is present
            return Settings.Global.getString(mContext.getContentResolver(), "DATA_MONITORING_ENABLED") != null;
        }
    };

}
