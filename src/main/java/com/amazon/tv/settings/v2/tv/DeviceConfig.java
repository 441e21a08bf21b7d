/*
 * Keeps one process-wide SystemConfig in a static cache. Devices without the rear-mode system
 * feature get a default SystemConfig. On devices with it, the first call caches and returns a
 * default as well, while one background task queries the config content provider and replaces the
 * cache with the parsed JSON. That task then notifies each registered RseConfigChangeListener,
 * observes the provider for later changes, and starts CardPushService, so a caller's first result
 * may be a placeholder that a later onConfigChange supersedes.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.systeminfo.SystemInfoContracts;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.NonNull;

public final class DeviceConfig {
    public static final String TAG = Utils.getSafeTag("DeviceConfig");
    /**
     * Null until the first getSystemConfig; this class only ever assigns non-null values
     * afterwards, so the provider read and observer setup happen once.
     */
    public static SystemConfig sSystemConfig = null;
    /**
     * Raw set of RseConfigChangeListener, called after each update: on the executor thread the
     * first time, then on the main thread from the observer.
     */
    public static final HashSet mRegisteredListeners = new HashSet();

    public interface RseConfigChangeListener {
        void onConfigChange();
    }

    @NonNull
    public static SystemConfig getSystemConfig(@NonNull Context context) {
        if (context == null) {
            throw new NullPointerException("context is marked non-null but is null");
        } else if (sSystemConfig != null) {
            Log.i(TAG, "Reading SystemConfig from cache");
            return sSystemConfig;
        } else if (isRseDevice(context)) {
            Log.i(TAG, "No cached SystemConfig, reading it from content provider");
            sSystemConfig = readSystemConfig(context);
            return sSystemConfig;
        } else {
            Log.i(TAG, "Device is not RSE, return default SystemConfig");
            sSystemConfig = new SystemConfig();
            return sSystemConfig;
        }
    }

    public static boolean isRseDevice(@NonNull Context context) {
        if (context != null) {
            return context.getPackageManager().hasSystemFeature("com.amazon.hardware.automotive_rear_mode");
        }
        throw new NullPointerException("context is marked non-null but is null");
    }

    @NonNull
    private static SystemConfig readSystemConfig(@NonNull final Context context) {
        if (context == null) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        // Single-thread pool; calling shutdown right after execute lets the queued task finish and
        // then lets the thread end.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.execute(new Runnable() {
            @Override
            public final void run() {
                Log.i(DeviceConfig.TAG, "Attempt to read configs through content resolver");
                final Uri contentUri = SystemInfoContracts.Config.CONTENT_URI;
                Log.d(DeviceConfig.TAG, "Connecting through content resolver with uri " + contentUri.toString());
                DeviceConfig.updateSystemConfig(context, contentUri);
                Iterator listenerIterator = DeviceConfig.mRegisteredListeners.iterator();
                while (listenerIterator.hasNext()) {
                    ((RseConfigChangeListener) listenerIterator.next()).onConfigChange();
                }
                // The observer's handler uses the main looper, so later refreshes and their
                // listener calls run on the main thread.
                ContentObserver lagunaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public final void onChange(boolean selfChange) {
                        DeviceConfig.updateSystemConfig(context, contentUri);
                        Iterator listenerIterator = DeviceConfig.mRegisteredListeners.iterator();
                        while (listenerIterator.hasNext()) {
                            ((RseConfigChangeListener) listenerIterator.next()).onConfigChange();
                        }
                    }
                };
                try {
                    // Descendant notifications are included. A failed registration is only logged,
                    // and the config loaded above stays in the cache.
                    context.getContentResolver().registerContentObserver(contentUri, true, lagunaObserver);
                } catch (Exception observerException) {
                    Log.e(DeviceConfig.TAG, "Exception while registering content observer for laguna config", observerException);
                }
                context.startService(new Intent(context, CardPushService.class));
            }
        });
        pool.shutdown();
        return new SystemConfig();
    }

    /**
     * Parses the config column of the first row as JSON into SystemConfig. A null or empty cursor,
     * a null column value or any exception leaves rseConfig null, and the cache is then reset to a
     * default, which also replaces any config loaded earlier.
     */
    private static void updateSystemConfig(@NonNull Context context, @NonNull Uri contentUri) {
        if (context == null) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        if (contentUri == null) {
            throw new NullPointerException("contentUri is marked non-null but is null");
        }
        SystemConfig rseConfig = null;
        // try-with-resources closes the cursor on every path; a null cursor is allowed and simply
        // not closed.
        try (Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                Log.w(TAG, "Cursor is null or empty while querying from config manager, returning input DeviceConfigBuilder");
            } else {
                String configSchema = cursor.getString(cursor.getColumnIndex("config"));
                if (configSchema != null) {
                    Log.i(TAG, "Config from Content Provider: " + configSchema);
                    rseConfig = new Gson().fromJson(configSchema, SystemConfig.class);
                } else {
                    Log.w(TAG, "Config is null, use default configs");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception while querying content provider for config manager, returning input DeviceConfigBuilder: " + e);
        }
        if (rseConfig == null) {
            Log.i(TAG, "No configs loaded from Content Provider, using default system configs");
            sSystemConfig = new SystemConfig();
            return;
        }
        Log.d(TAG, "System config: " + rseConfig.toString());
        sSystemConfig = rseConfig;
    }
}
