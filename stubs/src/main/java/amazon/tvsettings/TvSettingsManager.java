// Stand-in for amazon.tvsettings.TvSettingsManager (the OEM TV settings system service, absent here):
// a registry of the TV's settings with their capabilities; values are kept in Settings.Global so what the
// app sets reads back. The capability calls answer only once the OEM service's binder is handed over.
package amazon.tvsettings;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.provider.Settings;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TvSettingsManager {
    /** Name of the system service (Context.getSystemService). */
    public static final String SERVICE_NAME = "tvsettings";
    /** Settings.Global key naming the OEM service component ("package/class"). */
    public static final String KEY_SERVICE_COMPONENT = "tv_settings_service_component";
    private static final String DEFAULT_SERVICE_COMPONENT = "amazon.tvsettings/amazon.tvsettings.TvSettingsService";
    private static final String VALUE_KEY_PREFIX = "tvsettings_";

    /** What a setting accepts. */
    public static class SettingCaps {
        public final String mSettingId;
        public final boolean mSettable;

        public SettingCaps(String settingId, boolean settable) {
            mSettingId = settingId;
            mSettable = settable;
        }

        /** A plain (boolean) setting takes a Boolean. */
        public boolean isValid(Object value) {
            return value instanceof Boolean;
        }
    }

    /** An int setting in [mMin, mMax] on a grid of mStep. */
    public static class IntSettingCaps extends SettingCaps {
        public final int mMin;
        public final int mMax;
        public final int mStep;

        public IntSettingCaps(String settingId, boolean settable, int min, int max, int step) {
            super(settingId, settable);
            mMin = min;
            mMax = max;
            mStep = step;
        }

        @Override
        public boolean isValid(Object value) {
            if (!(value instanceof Integer)) {
                return false;
            }
            int v = (Integer) value;
            return v >= mMin && v <= mMax && (mStep <= 0 || (v - mMin) % mStep == 0);
        }
    }

    /** An int setting taking one of a list of values. */
    public static class EnumSettingCaps extends SettingCaps {
        public final List<Integer> mValues;

        public EnumSettingCaps(String settingId, boolean settable, Integer... values) {
            super(settingId, settable);
            mValues = Arrays.asList(values);
        }

        @Override
        public boolean isValid(Object value) {
            return value instanceof Integer && mValues.contains(value);
        }
    }

    /** The settings this TV has, with their ids, capabilities and defaults. */
    public enum SettingsRegistry {
        AUDIO_OUTPUT("audio_output", 300),
        AUDIO_MODULATION("audio_modulation", 400),
        AUDIO_MIXING_ENABLED("audio_mixing_enabled", Boolean.FALSE);

        public final String mSettingId;
        public final Object mDefault;

        SettingsRegistry(String settingId, Object def) {
            mSettingId = settingId;
            mDefault = def;
        }

        SettingCaps caps() {
            switch (this) {
                case AUDIO_OUTPUT:
                    // 300 TV speakers, 301 HDMI, 302 optical, 303 Bluetooth, 304 line out
                    return new EnumSettingCaps(mSettingId, true, 300, 301, 302, 303, 304);
                case AUDIO_MODULATION:
                    // 400-403 the HDMI formats, 404-406 the optical ones
                    return new EnumSettingCaps(mSettingId, true, 400, 401, 402, 403, 404, 405, 406);
                default:
                    return new SettingCaps(mSettingId, true);
            }
        }

        static SettingsRegistry byId(String settingId) {
            for (SettingsRegistry s : values()) {
                if (s.mSettingId.equals(settingId)) {
                    return s;
                }
            }
            return null;
        }
    }

    private final Context mContext;
    private volatile IBinder mService;

    public TvSettingsManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The OEM service to bind; its binder is then passed to setServiceObject. */
    public ComponentName getServiceComponent() {
        String name = Settings.Global.getString(mContext.getContentResolver(), KEY_SERVICE_COMPONENT);
        return ComponentName.unflattenFromString(name != null ? name : DEFAULT_SERVICE_COMPONENT);
    }

    public void setServiceObject(IBinder service) {
        mService = service;
    }

    /** Capabilities by setting id, or null while the OEM service is not connected. */
    public HashMap<String, SettingCaps> getSettingCapabilities() {
        if (mService == null) {
            return null;
        }
        HashMap<String, SettingCaps> caps = new HashMap<>();
        for (SettingsRegistry s : SettingsRegistry.values()) {
            caps.put(s.mSettingId, s.caps());
        }
        return caps;
    }

    /** The setting's value (Integer or Boolean), or null when unknown or not connected. */
    public Object getSetting(String settingId) {
        SettingsRegistry s = SettingsRegistry.byId(settingId);
        if (s == null || mService == null) {
            return null;
        }
        String stored = Settings.Global.getString(mContext.getContentResolver(), VALUE_KEY_PREFIX + settingId);
        if (stored == null) {
            return s.mDefault;
        }
        return s.mDefault instanceof Boolean ? (Object) Boolean.valueOf(stored) : (Object) Integer.valueOf(stored);
    }

    public boolean setSetting(String settingId, Object value) {
        SettingsRegistry s = SettingsRegistry.byId(settingId);
        if (s == null || mService == null || !s.caps().mSettable || !s.caps().isValid(value)) {
            return false;
        }
        return Settings.Global.putString(mContext.getContentResolver(), VALUE_KEY_PREFIX + settingId,
                String.valueOf(value));
    }
}
