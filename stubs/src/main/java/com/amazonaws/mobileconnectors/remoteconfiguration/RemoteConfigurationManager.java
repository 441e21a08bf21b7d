/*
 * Stand-in for the AWS remote configuration SDK
 * (com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager): one manager per
 * app configuration id. openConfiguration gives the last synced configuration (kept in
 * SharedPreferences), or the default one. sync fetches the configuration from the address in the
 * Settings.Global string "remote_configuration_url" (a file: URL or a server on this machine;
 * "{appConfigId}" in it is replaced by the URL-encoded id). An http(s) address gets a POST of
 * {"appConfigId", "attributes"}; 200 with a JSON object is the configuration, 304 means unmodified,
 * 429 means throttled (Retry-After seconds). With no address set the sync fails.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.amazonaws.mobileconnectors.remoteconfiguration.internal.AttributesImpl;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteConfigurationManager {
    private static final String TAG = "RemoteConfigurationMgr";
    public static final String SETTING_URL = "remote_configuration_url";
    private static final String PREFS = "remote_configuration";
    private static final Map<String, RemoteConfigurationManager> MANAGERS = new HashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RemoteConfigurationSync");
        t.setDaemon(true);
        return t;
    });

    private final Context mContext;
    private final String mAppConfigId;
    private volatile JSONObject mDefaultConfiguration;
    public final AttributesImpl mAttributes = new AttributesImpl();

    RemoteConfigurationManager(Context context, String appConfigId, JSONObject defaultConfiguration) {
        mContext = context;
        mAppConfigId = appConfigId;
        mDefaultConfiguration = defaultConfiguration;
    }

    public static class Builder {
        private final Context mContext;
        private final String mAppConfigId;
        private JSONObject mDefaultConfiguration;

        public Builder(Context context, String appConfigId) {
            if (context == null || appConfigId == null || appConfigId.isEmpty()) {
                throw new IllegalArgumentException("context and appConfigId are required");
            }
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mAppConfigId = appConfigId;
        }

        public Builder withDefaultConfiguration(JSONObject defaultConfiguration) {
            mDefaultConfiguration = defaultConfiguration;
            return this;
        }

        /** The manager of this app configuration id; made on first use, later calls update its default. */
        public RemoteConfigurationManager createOrGet() {
            synchronized (MANAGERS) {
                RemoteConfigurationManager manager = MANAGERS.get(mAppConfigId);
                if (manager == null) {
                    manager = new RemoteConfigurationManager(mContext, mAppConfigId, mDefaultConfiguration);
                    MANAGERS.put(mAppConfigId, manager);
                } else if (mDefaultConfiguration != null) {
                    manager.mDefaultConfiguration = mDefaultConfiguration;
                }
                return manager;
            }
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ConfigurationImpl openConfiguration() {
        SharedPreferences prefs = prefs();
        String synced = prefs.getString(mAppConfigId, null);
        if (synced != null) {
            return new ConfigurationImpl(synced, prefs.getLong(mAppConfigId + ".time", 0L));
        }
        JSONObject defaults = mDefaultConfiguration;
        return new ConfigurationImpl(defaults == null ? "{}" : defaults.toString(), 0L);
    }

    public void sync(final ConfigurationSyncCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                doSync(callback);
            } catch (Exception e) {
                Log.w(TAG, "sync of " + mAppConfigId + " failed", e);
                callback.onFailure(e);
            }
        });
    }

    private void doSync(ConfigurationSyncCallback callback) throws IOException, JSONException {
        String address = Settings.Global.getString(mContext.getContentResolver(), SETTING_URL);
        if (address == null || address.isEmpty()) {
            callback.onFailure(new IllegalStateException("No remote configuration address set (" + SETTING_URL + ")"));
            return;
        }
        address = address.replace("{appConfigId}", URLEncoder.encode(mAppConfigId, "UTF-8"));
        URLConnection connection = new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        String body;
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            JSONObject request = new JSONObject();
            request.put("appConfigId", mAppConfigId);
            request.put("attributes", new JSONObject(mAttributes.getAllAttributes()));
            try (OutputStream out = http.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = http.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                callback.onConfigurationUnmodified(openConfiguration());
                return;
            }
            if (code == 429) {
                long waitMillis = 60_000L;
                String retryAfter = http.getHeaderField("Retry-After");
                if (retryAfter != null) {
                    try {
                        waitMillis = Long.parseLong(retryAfter.trim()) * 1000L;
                    } catch (NumberFormatException ignored) {
                        // keep the default wait
                    }
                }
                callback.onThrottle(waitMillis);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailure(new IOException("Remote configuration server answered " + code));
                return;
            }
            body = read(http.getInputStream());
        } else {
            body = read(connection.getInputStream());
        }
        String json = new JSONObject(body).toString();
        SharedPreferences prefs = prefs();
        String previous = prefs.getString(mAppConfigId, null);
        if (json.equals(previous)) {
            callback.onConfigurationUnmodified(openConfiguration());
            return;
        }
        long now = System.currentTimeMillis();
        prefs.edit().putString(mAppConfigId, json).putLong(mAppConfigId + ".time", now).commit();
        callback.onConfigurationModified(new ConfigurationImpl(json, now));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
