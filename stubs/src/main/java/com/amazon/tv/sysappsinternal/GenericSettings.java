// Stand-in for com.amazon.tv.sysappsinternal.GenericSettings (platform sysapps library, absent here):
// HDMI-CEC control in Settings.Global and the device locale through the platform's LocalePicker.
package com.amazon.tv.sysappsinternal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.Log;
import java.util.Locale;

public class GenericSettings {
    private static final String TAG = "GenericSettings";
    /** Settings.Global.HDMI_CONTROL_ENABLED. */
    public static final String KEY_HDMI_CONTROL_ENABLED = "hdmi_control_enabled";

    private final Context mContext;

    public GenericSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** HDMI-CEC control state (1 on, 0 off); {@code def} when never set. */
    public int getHdmiControlState(int def) {
        return Settings.Global.getInt(mContext.getContentResolver(), KEY_HDMI_CONTROL_ENABLED, def);
    }

    public void setHdmiControlState(int state) {
        Settings.Global.putInt(mContext.getContentResolver(), KEY_HDMI_CONTROL_ENABLED, state);
    }

    /** Makes {@code locale} the device's first locale. */
    public void setLocale(Locale locale) {
        if (locale == null) {
            return;
        }
        try {
            com.android.internal.app.LocalePicker.updateLocale(locale);
            return;
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "LocalePicker unavailable, updating this process only", e);
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration(mContext.getResources().getConfiguration());
        config.setLocales(new LocaleList(locale));
        mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
    }
}
