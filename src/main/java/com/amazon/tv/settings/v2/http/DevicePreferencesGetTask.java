/*
 * Fetches the device preference list over HTTP on an AsyncTask and hands back the entry for this
 * device. doInBackground builds a URL and runs a DevicePreferenceGetRequest, which gets its
 * retries and redirects from RetryableHttpRequest and HttpRequest. processResponse parses the JSON
 * body and stores the matching DevicePreferences in mResult. onPostExecute then reports mResult
 * through the callback on the main thread, so that field is all the background request and the
 * callback share.
 */
package com.amazon.tv.settings.v2.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.Utils;
import com.amazon.tv.settings.v2.alexa.DevicePreferences;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.RetryDelayHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task used to get the device preference settings from the device preference pipeline
 *
 * <p>create new {@link DevicePreferences} instance from
 * the json provided by the pipeline </p>
 *
 */

public final class DevicePreferencesGetTask extends AsyncTask {
    /**
     * Base URL of the device preferences service: the Global setting device_preferences_url when
     * set, else the qualified string resource of that name.
     */
    public static String getDevicePreferencesUrl(final Context context) {
        final String url = Settings.Global.getString(context.getContentResolver(), "device_preferences_url");
        return url != null ? url : ResourceMgr.getInstance(context).getString("device_preferences_url");
    }

    public final Context mContext;
    public final Callback<DevicePreferences> mCallback;
    public static final RetryDelayHelper sRetryHelper;
    /**
     * Stays null unless a 200 response was parsed and an entry matched this device's serial. Any
     * failure along the way shows up only as a null here.
     */
    public DevicePreferences mResult = null;


    public DevicePreferencesGetTask(final Context context, final Callback<DevicePreferences> callback) {
        this.mCallback = callback;
        this.mContext = context;
    }



    @Override
    public final Object doInBackground(Object[] urls) {
        // The cast needs the varargs array itself to be a Pair array, such as a Pair[] passed
        // straight to execute or executeOnExecutor. An Object[] holding Pairs would throw
        // ClassCastException. Each pair becomes a request header.
        final Pair<String, String>[] requestProperties = (Pair<String, String>[]) urls;
        try {
            final DevicePreferenceGetRequest request = new DevicePreferenceGetRequest(requestProperties);
            final ResourceMgr resMgr = ResourceMgr.getInstance(mContext);
            final String urlBase = getDevicePreferencesUrl(mContext);
            final String urlParams = mContext.getString(R.string.get_device_preferences_url_params);
            final long timeStamp = System.currentTimeMillis();
            // The current time in milliseconds is appended after the parameter string, so every
            // call requests a different URL, for example base + params + 1234.
            final URL url = new URL(urlBase + urlParams + timeStamp);
            // The returned status is ignored. Success or failure reaches onPostExecute only
            // through mResult.
            request.makeRequest(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public final void onPostExecute(Object aVoid) {
        super.onPostExecute((Void) aVoid);
        if (mResult != null) {
            mCallback.onSuccess(mResult);
        } else {
            mCallback.onFailure();
        }
    }


    static {
        RetryDelayHelper.Builder builder = new RetryDelayHelper.Builder();
        // This one helper is shared by every GET request in the process.
        builder.mMaxRetry = 5;
        sRetryHelper = new RetryDelayHelper(builder);
    }

    public final class DevicePreferenceGetRequest extends RetryableHttpRequest {
        public final Pair<String, String>[] mRequestProperties;

        public DevicePreferenceGetRequest(Pair<String, String>[] requestProperties) {
            super(DevicePreferencesGetTask.sRetryHelper);
            this.mRequestProperties = requestProperties;
        }

        /**
         * GET sends no body, but HttpRequest always calls sendOutput after connect, so this method
         * must exist and do nothing.
         */
        @Override
        public final void sendOutput(final HttpURLConnection connection) throws IOException {
        }

        @Override
        public final HttpURLConnection connect(final URL url) throws IOException {
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            // Set all of the request properties, if there are any.
            for (final Pair<String, String> requestProperty: mRequestProperties) {
                urlConnection.setRequestProperty(requestProperty.first, requestProperty.second);
            }
            // These headers are set after the caller's headers, so they replace any caller header
            // of the same name.
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            return urlConnection;
        }

        @Override
        public final void processResponse(final InputStream is) {
            try {
                JSONArray preferences = null;
                // The whole body is read into memory and must be a JSON object with a
                // devicePreferences array. A read or parse error is printed and leaves mResult
                // null.
                final String resJson = IOUtils.toString(is);
                JSONObject jsonObj = new JSONObject(resJson);
                preferences = jsonObj.getJSONArray("devicePreferences");
                final DevicePreferences pref = getDevicePreference(preferences);
                DevicePreferencesGetTask.this.mResult = pref;
            } catch (final IOException | JSONException e) {
                e.printStackTrace();
            }

        }

        public static DevicePreferences getDevicePreference(JSONArray preferences) throws JSONException {
            final boolean isFos7OrLater = Utils.isFos7OrLater();
            // The serial comes from Build.getSerial when Utils.isFos7OrLater is true, and from
            // Build.SERIAL otherwise.
            final String serialNumber = isFos7OrLater ? Build.getSerial() : Build.SERIAL;
            if (serialNumber == null) {
                Log.e("DevicePreferencesGetTask", "Can't find pref because DSN is null, this should never happen!");
                return null;
            }
            final int len = preferences.length();
            for (int i = 0; i < len; i++) {
                JSONObject preferenceObject = preferences.getJSONObject(i);
                // A DevicePreferences is built for each entry before its serial is compared. An
                // element that is not a JSON object makes getJSONObject throw, which ends the
                // search in processResponse's catch.
                DevicePreferences pref = new DevicePreferences(preferenceObject);
                String devSerialNumber = null;
                if(preferenceObject.has("deviceSerialNumber")){
                    try {
                        devSerialNumber = preferenceObject.getString("deviceSerialNumber");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Entries without deviceSerialNumber leave devSerialNumber null and never match.
                // When several entries share the serial, the first one wins.
                if (serialNumber.equals(devSerialNumber)) {
                    return pref;
                }
            }
            Log.i("DevicePreferencesGetTask", "Failed to find this device in " + len + " preferences returned");
            return null;
        }
    }
}
