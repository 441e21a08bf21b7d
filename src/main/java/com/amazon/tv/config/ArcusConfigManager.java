/*
 * Keeps a JSON configuration in memory and refreshes it from a remote configuration service on a
 * schedule stored in SharedPreferences. ConfigLoadTask must first set the remote manager, the
 * preferences and the initial cached config; only then can syncIfNeeded run. The sync callbacks
 * and the not-yet-due path each store or read an expiry time and post a delayed message to the
 * main-thread handler, whose handleMessage calls syncIfNeeded again, forming a repeating loop.
 * Readers use the cached JSON under mLockObject and get IllegalStateException until a config is
 * loaded. An optional ISyncListener hears the result of each round.
 */
package com.amazon.tv.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amazon.tv.config.factory.RemoteConfigurationManager_Factory;
import com.amazon.tv.config.wrapper.PreferenceManagerWrapper;
import com.amazon.tv.utils.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.clientcontextdecorator.RemoteConfigurationAndroidClientContextDecorator;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ArcusConfigManager implements IConfigManager, Handler.Callback {
    public static final String TAG = Utils.safeTag("ArcusConfigManager");
    public final String mAppCfgId;
    /**
     * Null until ConfigLoadTask fills it; replaced as a whole when a sync reports a modified
     * config.
     */
    public JSONObject mCachedConfig;
    public Context mContext;
    /**
     * Bound to the main looper with this class as callback, so scheduled sync checks run on the
     * main thread.
     */
    public final Handler mHandler;
    /**
     * Guards mCachedConfig between the reader methods and the sync callback that swaps it.
     */
    public final Object mLockObject = new Object();
    public final RemoteConfigurationManager_Factory mRemoteConfigurationManagerFactory;
    public RemoteConfigurationManager mRemoteConfigurationManager;
    public final PreferenceManagerWrapper mPreferenceManagerWrapper;
    public SharedPreferences mSharedPreferences;
    public final ArcusConfigManagerSyncTask mSyncTask;
    /**
     * Optional; when null, sync results are only persisted and rescheduled.
     */
    public ISyncListener mSyncListener = null;

    public ArcusConfigManager(String appCfgId, ArcusConfigManagerSyncTask arcusConfigManagerSyncTask, RemoteConfigurationManager_Factory remoteConfigurationManagerFactory, PreferenceManagerWrapper preferenceManagerWrapper) {
        this.mHandler = new Handler(Looper.getMainLooper(), this);
        this.mAppCfgId = appCfgId;
        this.mSyncTask = arcusConfigManagerSyncTask;
        this.mRemoteConfigurationManagerFactory = remoteConfigurationManagerFactory;
        this.mPreferenceManagerWrapper = preferenceManagerWrapper;
    }

    @Override // com.amazon.tv.config.IConfigManager
    public final boolean contains(String key) {
        boolean has;
        synchronized (this.mLockObject) {
            JSONObject jSONObject = this.mCachedConfig;
            if (jSONObject == null) {
                // Reading before loading is treated as a usage error, so this throws instead of
                // returning false.
                throw new IllegalStateException("Configuration not loaded");
            }
            has = jSONObject.has(key);
        }
        return has;
    }

    @Override // com.amazon.tv.config.IConfigManager
    public final Collection<String> getStringCollection(String key, Collection<String> collection) {
        synchronized (this.mLockObject) {
            JSONObject jSONObject = this.mCachedConfig;
            if (jSONObject == null) {
                throw new IllegalStateException("Configuration not loaded");
            }
            // optJSONArray returns null for a missing key or a non-array value, and both cases
            // return the caller's fallback collection.
            JSONArray optJSONArray = jSONObject.optJSONArray(key);
            if (optJSONArray != null) {
                int length = optJSONArray.length();
                ArrayList<String> arrayList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    // Non-string elements are turned into text, e.g. ["a", 1] yields "a" and "1".
                    String optString = optJSONArray.optString(i);
                    if (optString != null) {
                        arrayList.add(optString);
                    }
                }
                // A new list is built on each call, so callers can change it without touching the
                // cached JSON.
                return arrayList;
            }
            return collection;
        }
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        // What 1 is the delayed sync check posted from scheduleForSync; other messages are
        // ignored.
        if (message.what == 1) {
            syncIfNeeded(this.mContext);
            return false;
        }
        return false;
    }

    // Syncs from Arcus once the stored expiry time has passed; otherwise schedules the next check.
    public final void syncIfNeeded(Context context) {
        // Requires ConfigLoadTask to have set mSharedPreferences and mRemoteConfigurationManager,
        // since both are used here without null checks.
        final SharedPreferences sharedPreferences = this.mSharedPreferences;
        final RemoteConfigurationManager remoteConfigurationManager = this.mRemoteConfigurationManager;
        final ArcusConfigManagerSyncTask.ISyncStatusCallback iSyncStatusCallback = new ArcusConfigManagerSyncTask.ISyncStatusCallback() {
            @Override // com.amazon.tv.config.ArcusConfigManagerSyncTask.ISyncStatusCallback
            public final void scheduleForSync(long nextSyncTime, boolean success) {
                ArcusConfigManager arcusConfigManager = ArcusConfigManager.this;
                if (arcusConfigManager.mSyncListener != null) {
                    if (success) {
                        arcusConfigManager.mSyncListener.onSyncSuccessful(arcusConfigManager);
                    } else {
                        arcusConfigManager.mSyncListener.onSyncFailed(arcusConfigManager);
                    }
                }
                // Delay is the time left until nextSyncTime, clamped at zero, e.g. a nextSyncTime
                // 5000 ms in the past posts with no delay.
                ArcusConfigManager.this.mHandler.sendEmptyMessageDelayed(1, Math.max(0L, nextSyncTime - System.currentTimeMillis()));
            }
        };
        final ArcusConfigManagerSyncTask arcusConfigManagerSyncTask = this.mSyncTask;
        // A missing key reads as 0, so the first run on a device always syncs.
        long nextSyncTime = sharedPreferences.getLong(arcusConfigManagerSyncTask.mConfigExpiryKey, 0L);
        if (System.currentTimeMillis() > nextSyncTime) {
            Log.i(ArcusConfigManagerSyncTask.TAG, "Trying to sync remote configuration from Arcus");
            final RemoteConfigurationAndroidClientContextDecorator remoteConfigurationAndroidClientContextDecorator = new RemoteConfigurationAndroidClientContextDecorator(context);
            remoteConfigurationAndroidClientContextDecorator.decorate(remoteConfigurationManager);
            // On API 26 and above Build.getSerial needs a phone-state permission and throws
            // SecurityException without it; the exception leaves this method, so no next check is
            // posted.
            String serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
            // Attaches the device serial to the manager's attributes under the label "DSN" before
            // the request goes out.
            remoteConfigurationManager.mAttributes.addAttributePrivate(serial, "DSN");
            remoteConfigurationManager.sync(new ConfigurationSyncCallback() {
                @Override
                public final void onFailure(Exception exc) {
                    Log.e(ArcusConfigManagerSyncTask.TAG, "Sync remote configuration from Arcus returned as failure. Setting configuration expiry time based on Min TTL.", exc);
                    // A failure retries after the minimum TTL of 120 minutes, i.e. now plus
                    // 7,200,000 ms.
                    long currentTimeMillis = TimeUnit.MINUTES.toMillis(ArcusConfigManagerSyncTask.MIN_CONFIGURATION_TTL_MINUTES) + System.currentTimeMillis();
                    sharedPreferences.edit().putLong(arcusConfigManagerSyncTask.mConfigExpiryKey, currentTimeMillis).apply();
                    // Reported as a failure, but the cached config is left as it was.
                    iSyncStatusCallback.scheduleForSync(currentTimeMillis, false);
                }

                @Override
                public final void onThrottle(long waitPeriodMillis) {
                    Log.w(ArcusConfigManagerSyncTask.TAG, "Remote configuration was Throttled by Arcus. Setting configuration expiry time based on wait period received from Arcus: " + waitPeriodMillis);
                    // Throttling waits exactly the period the server sends, e.g. 60000 means the
                    // next check comes one minute from now.
                    long currentTimeMillis = System.currentTimeMillis() + waitPeriodMillis;
                    sharedPreferences.edit().putLong(arcusConfigManagerSyncTask.mConfigExpiryKey, currentTimeMillis).apply();
                    iSyncStatusCallback.scheduleForSync(currentTimeMillis, false);
                }

                @Override
                public final void onConfigurationUnmodified(ConfigurationImpl configurationImpl) {
                    Log.i(ArcusConfigManagerSyncTask.TAG, "Sync remote configuration from Arcus returned as unmodified. Setting configuration expiry time");
                    JSONObject asJsonObject = configurationImpl.getAsJsonObject();
                    // TTL is read in minutes from the config itself and defaults to 120; a TTL of
                    // 30 gives now plus 1,800,000 ms.
                    long configExpiryTime = TimeUnit.MINUTES.toMillis(asJsonObject.optLong("TTL", ArcusConfigManagerSyncTask.MIN_CONFIGURATION_TTL_MINUTES)) + System.currentTimeMillis();
                    sharedPreferences.edit().putLong(arcusConfigManagerSyncTask.mConfigExpiryKey, configExpiryTime).apply();
                    // Counts as success although the cache is not replaced, since the content did
                    // not change.
                    iSyncStatusCallback.scheduleForSync(configExpiryTime, true);
                }

                @Override
                public final void onConfigurationModified(ConfigurationImpl configurationImpl) {
                    Log.i(ArcusConfigManagerSyncTask.TAG, "Sync remote configuration from Arcus returned as modified. Setting configuration expiry time");
                    JSONObject asJsonObject = configurationImpl.getAsJsonObject();
                    long configExpiryTime = TimeUnit.MINUTES.toMillis(asJsonObject.optLong("TTL", ArcusConfigManagerSyncTask.MIN_CONFIGURATION_TTL_MINUTES)) + System.currentTimeMillis();
                    sharedPreferences.edit().putLong(arcusConfigManagerSyncTask.mConfigExpiryKey, configExpiryTime).apply();
                    // The swap holds the same lock as the readers, so they see the new object once
                    // this block exits.
                    synchronized (ArcusConfigManager.this.mLockObject) {
                        ArcusConfigManager.this.mCachedConfig = asJsonObject;
                    }
                    iSyncStatusCallback.scheduleForSync(configExpiryTime, true);
                }
            });
            return;
        }
        // Not yet due: waits until the stored expiry and reports success to the listener although
        // no network sync happened.
        iSyncStatusCallback.scheduleForSync(nextSyncTime, true);
    }
}
