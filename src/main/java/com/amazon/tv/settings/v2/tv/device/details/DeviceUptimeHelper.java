/*
 * Opens and keeps the private preferences file "SystemUptimePrefs" for the given context. It also
 * holds a log tag and a fixed drift correction.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public final class DeviceUptimeHelper {
    /**
     * 7 minutes plus 30 seconds: 420,000 + 30,000 = 450,000 ms.
     */
    public static final long DRIFT_CORRECTION = (TimeUnit.MINUTES.toMillis(7) + TimeUnit.SECONDS.toMillis(30));
    public static final String TAG = Utils.getSafeTag("DeviceUptimeHelper");
    public final SharedPreferences mSharedPreferences;

    public DeviceUptimeHelper(@Nonnull Context context) {
        this.mSharedPreferences = context.getSharedPreferences("SystemUptimePrefs", Context.MODE_PRIVATE);
    }
}
