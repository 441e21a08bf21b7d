/*
 * Supplies a settings layout with a single action entry for energy saving. Each call to
 * mLayoutGetter.get() builds a fresh Layout from the stored context's resources. The entry carries
 * an explicit intent for the quick-settings UI package, with a SETTING_ID extra naming the
 * energy-save page to open.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class EnergySaveSettingLayout {
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;

    public EnergySaveSettingLayout(Context contextToUse, DeviceInfo deviceInfo) {
        this.mContext = contextToUse;
        this.mDeviceInfo = deviceInfo;
    }

    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Resources resources = EnergySaveSettingLayout.this.mContext.getResources();
            Intent actionIntent = new Intent();
            // setPackage limits delivery to this one package, so only it can resolve the action.
            actionIntent.setPackage("com.amazon.tv.quicksettings.ui");
            actionIntent.setAction("com.amazon.tv.quicksettings.ui.action.SETTING_ID_FS");
            actionIntent.putExtra("SETTING_ID", "pref_es_main");
            Layout layout = new Layout();
            Layout.Action.Builder actionBuilder = new Layout.Action.Builder(resources, -1, actionIntent, "energy_save_setting_key");
            actionBuilder.title(R.string.energy_save_setting_title);
            // detailsPane returns the base builder type, so the cast back is needed to reach
            // mAction.
            layout.add(((Layout.Action.Builder) actionBuilder.detailsPane(R.string.energy_save_setting_details)).mAction);
            return layout;
        }
    };
}
