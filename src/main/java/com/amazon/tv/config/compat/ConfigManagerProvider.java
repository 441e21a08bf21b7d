/*
 * Keeps one config manager per app config id in CONFIG_MAP, guarded by LOCK_OBJECT, which callers
 * can block on until it appears. init writes each value's default into a JSON object and starts an
 * ArcusConfigManager loading from that JSON. When its sync ends, whether it succeeds or fails, the
 * sync listener publishes the manager under the id, wakes every thread waiting in
 * getConfigManager, and then calls the change listeners registered for that id. getConfigManager
 * reads the map under the same lock, so a reader sees either no manager or the published one.
 */
package com.amazon.tv.config.compat;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.config.ArcusConfigManager;
import com.amazon.tv.config.ArcusConfigManagerSyncTask;
import com.amazon.tv.config.ConfigLoadTask;
import com.amazon.tv.config.DefaultConfigBuilder;
import com.amazon.tv.config.HandlerLoadListener;
import com.amazon.tv.config.HandlerSyncListener;
import com.amazon.tv.config.IConfigManager;
import com.amazon.tv.config.IConfigValue;
import com.amazon.tv.config.ILoadListener;
import com.amazon.tv.config.ISyncListener;
import com.amazon.tv.config.factory.RemoteConfigurationAndroidClientContextDecorator_Factory;
import com.amazon.tv.config.factory.RemoteConfigurationManager_Factory;
import com.amazon.tv.config.wrapper.PreferenceManagerWrapper;
import com.amazon.tv.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public final class ConfigManagerProvider {
    public static final String TAG = Utils.safeTag("ConfigManagerProvider");
    /**
     * Guards CONFIG_MAP; getConfigManager waits on it and publishers call notifyAll on it.
     */
    public static final Object LOCK_OBJECT = new Object();

    /**
     * Maps app config id to the IConfigManager published for it; once an id is present, init
     * returns early for it.
     */
    public static final HashMap CONFIG_MAP = new HashMap(1);
    /**
     * Maps app config id to a List of IConfigManagerChangedListener. It is only read here, without
     * the lock, after a manager is published.
     */
    public static final HashMap LISTENERS_MAP = new HashMap(1);

    /**
     * The config manager synced for this app config id. Waits on LOCK_OBJECT up to timeoutMillis
     * for the first sync of that id to end; null if none has ended by then.
     */
    public static IConfigManager getConfigManager(String appConfigId, long timeoutMillis) {
        // The deadline is fixed once, so repeated waits share one budget: with timeoutMillis 10000
        // and a wake-up after 4000 ms with no key, the next wait is about 6000 ms.
        final long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (LOCK_OBJECT) {
            // The loop rechecks after every wake-up, because notifyAll in init and spurious
            // wake-ups can return before the id is published.
            while (!CONFIG_MAP.containsKey(appConfigId)) {
                final long left = deadline - System.currentTimeMillis();
                // A timeout of zero or less returns null at once unless the id is already
                // published.
                if (left <= 0) {
                    return null;
                }
                try {
                    // wait releases LOCK_OBJECT, so a publisher can take it to put the manager and
                    // notify.
                    LOCK_OBJECT.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see it, then gives up
                    // with null.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return (IConfigManager) CONFIG_MAP.get(appConfigId);
        }
    }

    /**
     * Called for each listener of an id after a manager has been published for that id.
     */
    public interface IConfigManagerChangedListener {
        void onConfigChanged();
    }

    /**
     * Returns at once if a manager is already published for this id. A values element that is not
     * an IConfigValue throws ClassCastException, and a JSONException from a default propagates.
     */
    public static void init(Context context, String appConfigId, ArrayList values, ILoadListener callback) throws JSONException {
        synchronized (LOCK_OBJECT) {
            if (CONFIG_MAP.containsKey(appConfigId)) {
                return;
            }

            // Waiters woken here find no key yet and wait again for the time they have left.
            LOCK_OBJECT.notifyAll();
        }

        DefaultConfigBuilder builder = new DefaultConfigBuilder();

        // Each value puts its default under its own key; SettingStringList, for example, puts its
        // key mapped to a JSON array of its default strings.
        for (Object value : values) {
            ((IConfigValue) value).applyDefaultValue(builder.mJSONObject);
        }

        // The manager and the load task get the application context, not the caller's context.
        Context appContext = context.getApplicationContext();

        // The serialized defaults are the starting config handed to ConfigLoadTask.
        String localString = builder.mJSONObject.toString();

        HandlerLoadListener loadListener = new HandlerLoadListener(
                new ILoadListener() {
                    private final boolean isWaitTillSyncComplete = true;

                    @Override
                    public final void onLoadCompleted(IConfigManager configManager) {
                        // While this flag is true, nothing is published on load; the manager
                        // reaches CONFIG_MAP only through the sync listener.
                        if (!isWaitTillSyncComplete) {
                            synchronized (LOCK_OBJECT) {
                                CONFIG_MAP.put(appConfigId, configManager);
                                LOCK_OBJECT.notifyAll();
                            }

                            Log.i(TAG, "Notifying listeners of config change.");

                            List<IConfigManagerChangedListener> listeners = (List<IConfigManagerChangedListener>) LISTENERS_MAP.get(appConfigId);
                            if ((listeners != null) && !listeners.isEmpty()) {
                                for (IConfigManagerChangedListener iConfigManagerChangedListener : listeners) {
                                    iConfigManagerChangedListener.onConfigChanged();
                                }
                            } else {
                                Log.i(TAG, "No listeners to notify.");
                            }
                        }
                    }
                }
        );

        ISyncListener syncListener = new ISyncListener() {
            private final boolean isWaitTillSyncComplete = true;

            @Override
            public final void onSyncFailed(IConfigManager configManager) {
                // A failed sync still publishes the manager, so getConfigManager callers are
                // released instead of waiting out their timeout.
                if (isWaitTillSyncComplete) {
                    synchronized (LOCK_OBJECT) {
                        CONFIG_MAP.put(appConfigId, configManager);

                        // Wakes every thread blocked in getConfigManager so it can pick up the new
                        // entry.
                        LOCK_OBJECT.notifyAll();
                    }

                    // Listeners are called after the lock is released, so a listener can call
                    // getConfigManager without blocking.
                    Log.i(TAG, "Notifying listeners of config change.");

                    List<IConfigManagerChangedListener> listeners = (List<IConfigManagerChangedListener>) LISTENERS_MAP.get(appConfigId);
                    if ((listeners != null) && !listeners.isEmpty()) {
                        for (IConfigManagerChangedListener iConfigManagerChangedListener : listeners) {
                            iConfigManagerChangedListener.onConfigChanged();
                        }
                    } else {
                        Log.i(TAG, "No listeners to notify.");
                    }
                }
            }

            @Override
            public final void onSyncSuccessful(IConfigManager configManager) {
                if (isWaitTillSyncComplete) {
                    synchronized (LOCK_OBJECT) {
                        CONFIG_MAP.put(appConfigId, configManager);

                        LOCK_OBJECT.notifyAll();
                    }

                    Log.i(TAG, "Notifying listeners of config change.");

                    List<IConfigManagerChangedListener> listeners = (List<IConfigManagerChangedListener>) LISTENERS_MAP.get(appConfigId);
                    if ((listeners != null) && !listeners.isEmpty()) {
                        for (IConfigManagerChangedListener iConfigManagerChangedListener : listeners) {
                            iConfigManagerChangedListener.onConfigChanged();
                        }
                    } else {
                        Log.i(TAG, "No listeners to notify.");
                    }
                }
            }
        };

        RemoteConfigurationAndroidClientContextDecorator_Factory syncTaskFactory = new RemoteConfigurationAndroidClientContextDecorator_Factory();

        ArcusConfigManager manager = new ArcusConfigManager(
                appConfigId,
                new ArcusConfigManagerSyncTask(appConfigId, syncTaskFactory),
                new RemoteConfigurationManager_Factory(),
                new PreferenceManagerWrapper());
        // Sync results go through HandlerSyncListener to the listener above.
        manager.mSyncListener = new HandlerSyncListener(syncListener);
        manager.mContext = appContext;
        // Loads the configuration asynchronously, starting from the local defaults.
        new ConfigLoadTask(manager, localString, appContext, loadListener, callback).execute(new Void[0]);
    }
}
