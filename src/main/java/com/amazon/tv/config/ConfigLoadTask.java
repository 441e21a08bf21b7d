/*
 * Setup runs in a fixed order: parse the default JSON, build the remote manager, set the
 * preferences, cache the current config, then start the sync schedule. The parsed default becomes
 * the cached config if any setup step throws. Both listeners are called from a finally block, so
 * they hear of completion on every path.
 */
package com.amazon.tv.config;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import org.json.JSONException;
import org.json.JSONObject;

// Sets up the remote configuration in the background and falls back to the default config when that fails.
public final class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
    public final ILoadListener completeListener;
    public final String defaultConfigStr;
    public final Context context;
    public final ILoadListener loadListener;
    public final ArcusConfigManager manager;

    public ConfigLoadTask(ArcusConfigManager arcusConfigManager, String defaultConfigStr, Context context, ILoadListener loadListener, ILoadListener completeListener) {
        this.manager = arcusConfigManager;
        this.defaultConfigStr = defaultConfigStr;
        this.context = context;
        this.loadListener = loadListener;
        this.completeListener = completeListener;
    }

    @Override // android.os.AsyncTask
    public final Void doInBackground(Void[] params) {
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(this.defaultConfigStr);
        } catch (JSONException e) {
            Log.e(ArcusConfigManager.TAG, "Parsing error while parsing default Configuration");
            // An empty object keeps the fallback path working, so readers see no keys instead of a
            // null config.
            jSONObject = new JSONObject();
        }
        try {
            try {
                RemoteConfigurationManager.Builder builder = new RemoteConfigurationManager.Builder(this.context, this.manager.mAppCfgId);
                builder.withDefaultConfiguration(jSONObject);
                this.manager.mRemoteConfigurationManager = builder.createOrGet();
                Log.i(ArcusConfigManager.TAG, "RemoteConfiguration Initialized");
                // Must come before syncIfNeeded, which reads the expiry time from these
                // preferences.
                this.manager.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                this.manager.mCachedConfig = this.manager.mRemoteConfigurationManager.openConfiguration().getAsJsonObject();
                try {
                    // This inner catch keeps a sync error from replacing the remote config that
                    // was already loaded with the default.
                    this.manager.syncIfNeeded(this.context);
                } catch (Exception e) {
                    Log.e(ArcusConfigManager.TAG, "Sync of remote configuration failed, keeping loaded configuration", e);
                }
            } catch (Exception e) {
                Log.wtf(ArcusConfigManager.TAG, "Unable to create remote configuration manager, use default config instead", e);
                // Reached when building or opening the remote configuration throws; readers then
                // see only the default values.
                this.manager.mCachedConfig = jSONObject;
            }
            return null;
        } finally {
            // Runs on the background thread, after mCachedConfig has been set on either path.
            if (this.loadListener != null) {
                this.loadListener.onLoadCompleted(this.manager);
            }
            if (this.completeListener != null) {
                // This listener is given null rather than the manager.
                this.completeListener.onLoadCompleted(null);
            }
        }
    }
}
