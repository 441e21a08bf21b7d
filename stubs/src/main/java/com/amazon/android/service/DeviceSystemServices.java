// Part of the device-service stand-ins (no class of the device's own): plays the device's system server by
// registering the stand-in system services under the names the app asks Context.getSystemService for
// ("AmazonHdmiService", "amazonpowermanagerservice", "devicemodelinfo", "AdvertisingIdManagerService",
// "tvsettings") and by handing out the device's extended managers for "audio", "user" and "wifi". A host
// (the start command, a test) calls install() once before the app looks the services up; it may do so before
// the application is created.
package com.amazon.android.service;

import amazon.app.ads.AdvertisingIdManager;
import amazon.media.AmazonAudioManager;
import amazon.os.AmazonUserManager;
import amazon.tvsettings.TvSettingsManager;
import android.app.DeviceSystemServiceFetchers;
import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.os.IUserManager;
import android.os.Looper;
import android.os.UserManager;
import com.amazon.android.devicemodelinfo.DeviceModelInfoManager;
import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.android.server.power.AmazonPowerManager;
import java.lang.reflect.Field;

public final class DeviceSystemServices {
    private DeviceSystemServices() {
    }

    /**
     * Registers every stand-in service; later lookups of these names get one shared instance each, made for
     * the running application. May be called before the application exists (e.g. by a host before start).
     */
    public static void install() {
        install(null);
    }

    /** As install(), with {@code context}'s application used when no application is running. */
    public static synchronized void install(Context context) {
        Context app = context == null ? null
                : context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DeviceSystemServiceFetchers.register(AmazonHdmiServiceManager.SERVICE_NAME, app,
                (c, stock) -> new AmazonHdmiServiceManager(c));
        DeviceSystemServiceFetchers.register(AmazonPowerManager.SERVICE_NAME, app,
                (c, stock) -> new AmazonPowerManager(c));
        DeviceSystemServiceFetchers.register(DeviceModelInfoManager.SERVICE_NAME, app,
                (c, stock) -> new DeviceModelInfoManager(c));
        DeviceSystemServiceFetchers.register(AdvertisingIdManager.SERVICE_NAME, app,
                (c, stock) -> new AdvertisingIdManager(c));
        DeviceSystemServiceFetchers.register(TvSettingsManager.SERVICE_NAME, app, (c, stock) -> new TvSettingsManager(c));
        DeviceSystemServiceFetchers.register(Context.AUDIO_SERVICE, app, (c, stock) -> new AmazonAudioManager(c));
        DeviceSystemServiceFetchers.register(Context.USER_SERVICE, app, (c, stock) -> stock == null ? null
                : new AmazonUserManager(c, (IUserManager) field(UserManager.class, stock, "mService")));
        DeviceSystemServiceFetchers.register(Context.WIFI_SERVICE, app, (c, stock) -> stock == null ? null
                : new AmazonWifiManager(c, (IWifiManager) field(WifiManager.class, stock, "mService"),
                        (Looper) field(WifiManager.class, stock, "mLooper")));
    }

    private static Object field(Class<?> owner, Object target, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + owner.getSimpleName() + "." + name, e);
        }
    }
}
