// Part of the device-service stand-ins (no class of the device's own): lets DeviceSystemServices register the
// stand-in system services in the platform's SystemServiceRegistry, the way the device's system server
// makes them known. It lives in android.app because the registry's fetcher types are package-private; each
// fetcher keeps one instance per process, as a system service is.
package android.app;

import android.content.Context;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public final class DeviceSystemServiceFetchers {
    private DeviceSystemServiceFetchers() {
    }

    /**
     * Makes Context.getSystemService(name) return {@code factory.apply(appContext, stockService)}, where
     * appContext is the running application (else {@code fallbackContext}) and stockService is what the name
     * gave before (null for a new name). The service is made on first lookup, so this may run before the
     * application exists.
     */
    public static void register(final String name, final Context fallbackContext,
            final BiFunction<Context, Object, Object> factory) {
        final Map<String, SystemServiceRegistry.ServiceFetcher<?>> fetchers = fetchers();
        final SystemServiceRegistry.ServiceFetcher<?> stock = fetchers.get(name);
        if (REGISTERED.get(name) == stock && stock != null) {
            return;
        }
        SystemServiceRegistry.ServiceFetcher<?> fetcher = new SystemServiceRegistry.StaticServiceFetcher<Object>() {
            @Override
            public Object createService() {
                Application app = ActivityThread.currentApplication();
                Context appContext = app != null ? app : fallbackContext;
                if (appContext == null) {
                    throw new IllegalStateException("No application yet to make " + name + " for");
                }
                Object stockService = stock == null ? null : stock.getService(ContextImpl.getImpl(appContext));
                Object service = factory.apply(appContext, stockService);
                return service != null ? service : stockService;
            }
        };
        fetchers.put(name, fetcher);
        REGISTERED.put(name, fetcher);
    }

    /** The fetchers registered here, by name (an anonymous StaticServiceFetcher each, as the platform's own). */
    private static final Map<String, SystemServiceRegistry.ServiceFetcher<?>> REGISTERED = new HashMap<>();

    @SuppressWarnings("unchecked")
    private static Map<String, SystemServiceRegistry.ServiceFetcher<?>> fetchers() {
        try {
            Field f = SystemServiceRegistry.class.getDeclaredField("SYSTEM_SERVICE_FETCHERS");
            f.setAccessible(true);
            return (Map<String, SystemServiceRegistry.ServiceFetcher<?>>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("SystemServiceRegistry has no fetcher map", e);
        }
    }
}
