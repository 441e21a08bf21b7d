/*
 * Builds a one-entry layout whose action opens the power LED page of a separate quick-settings
 * package rather than toggling anything here.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Intent;
import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class PowerLedSettingIngressLayoutGetter extends Layout.LayoutGetter {
    public final PowerLedSettingIngressLayout outer;

    public PowerLedSettingIngressLayoutGetter(PowerLedSettingIngressLayout outer) {
        this.outer = outer;
    }

    @Override
    public Layout get() {
        Resources res = outer.mContext.getResources();

        // The explicit package limits resolution to that one app, the action selects its
        // setting-screen entry point, and the SETTING_ID extra names which setting to open.
        Intent intent = new Intent();
        intent.setPackage("com.amazon.tv.quicksettings.ui");
        intent.setAction("com.amazon.tv.quicksettings.ui.action.SETTING_ID_FS");
        intent.putExtra("SETTING_ID", "pref_powerled_main");
        Layout layout = new Layout();
        Layout.Action.Builder builder = new Layout.Action.Builder(res, -1, intent, "power_led_setting_key");
        builder.title(R.string.power_led_setting_title);
        layout.add(((Layout.Action.Builder) builder.detailsPane(R.string.power_led_setting_details)).mAction);
        return layout;
    }
}
