// Part of the device-service stand-ins (no class of the device's own): plays the device's system server by
// registering the stand-in system services under the names the app asks Context.getSystemService for
// ("AmazonHdmiService", "amazonpowermanagerservice", "devicemodelinfo", "AdvertisingIdManagerService",
// "tvsettings") and by handing out the device's extended managers for "audio", "user" and "wifi". A host
// (the start command, a test) calls install() once before the app looks the services up.
package com.amazon.android.service;

import amazon.app.ads.AdvertisingIdManager;
import amazon.media.AmazonAudioManager;
import amazon.os.AmazonUserManager;
import amazon.tvsettings.TvSettingsManager;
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
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class DeviceSystemServices {
    private DeviceSystemServices() {
    }

    /** Makes a service from the application context and, for the extended managers, the stock one. */
    private interface Factory {
        Object create(Context appContext, Object stock) throws ReflectiveOperationException;
    }

    /** Registers every stand-in service; later lookups of these names get one shared instance each. */
    public static synchronized void install(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Map<String, Factory> factories = new HashMap<>();
        factories.put(AmazonHdmiServiceManager.SERVICE_NAME, (c, s) -> new AmazonHdmiServiceManager(c));
        factories.put(AmazonPowerManager.SERVICE_NAME, (c, s) -> new AmazonPowerManager(c));
        factories.put(DeviceModelInfoManager.SERVICE_NAME, (c, s) -> new DeviceModelInfoManager(c));
        factories.put(AdvertisingIdManager.SERVICE_NAME, (c, s) -> new AdvertisingIdManager(c));
        factories.put(TvSettingsManager.SERVICE_NAME, (c, s) -> new TvSettingsManager(c));
        factories.put(Context.AUDIO_SERVICE, (c, s) -> new AmazonAudioManager(c));
        factories.put(Context.USER_SERVICE, (c, s) -> s == null ? null
                : new AmazonUserManager(c, (IUserManager) field(UserManager.class, s, "mService")));
        factories.put(Context.WIFI_SERVICE, (c, s) -> s == null ? null
                : new AmazonWifiManager(c, (IWifiManager) field(WifiManager.class, s, "mService"),
                        (Looper) field(WifiManager.class, s, "mLooper")));
        try {
            Class<?> registry = Class.forName("android.app.SystemServiceRegistry");
            Class<?> fetcherType = Class.forName("android.app.SystemServiceRegistry$ServiceFetcher");
            Field fetchersField = registry.getDeclaredField("SYSTEM_SERVICE_FETCHERS");
            fetchersField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Object> fetchers = (Map<String, Object>) fetchersField.get(null);
            for (Map.Entry<String, Factory> e : factories.entrySet()) {
                Object stockFetcher = fetchers.get(e.getKey());
                fetchers.put(e.getKey(), fetcher(fetcherType, app, e.getValue(), stockFetcher));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register the device's system services", e);
        }
    }

    private static Object field(Class<?> owner, Object target, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static Object fetcher(Class<?> fetcherType, final Context app, final Factory factory,
            final Object stockFetcher) {
        InvocationHandler handler = new InvocationHandler() {
            private Object mInstance;

            @Override
            public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                switch (method.getName()) {
                    case "getService":
                        if (mInstance == null) {
                            Object stock = stockFetcher == null ? null : method.invoke(stockFetcher, args);
                            mInstance = factory.create(app, stock);
                            if (mInstance == null) {
                                return stock;
                            }
                        }
                        return mInstance;
                    case "supportsFetchWithoutContext":
                        return Boolean.FALSE;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return "DeviceSystemServices.Fetcher";
                    default:
                        return null;
                }
            }
        };
        return Proxy.newProxyInstance(fetcherType.getClassLoader(), new Class<?>[] {fetcherType}, handler);
    }
}
