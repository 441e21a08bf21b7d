/*
 * Sends this device's preference JSON back to the preference service with an HTTP PUT on an
 * AsyncTask. doInBackground takes the target URL from the serial number inside the JSON and runs a
 * DevicePreferencePutRequest. That request writes the JSON as the body and inherits retries and
 * redirects from RetryableHttpRequest. Its processResponse sets mSucceeded, and onPostExecute
 * turns that flag into onSuccess or onFailure on the main thread when a callback was given.
 */
package com.amazon.tv.settings.v2.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.amazon.tv.settings.v2.alexa.DevicePreferences;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.RetryDelayHelper;
import com.amazon.tv.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task used to send the updated device preference values to the device preference pipeline
 * with a PUT request.
 *
 */

public final class DevicePreferencesPutTask extends AsyncTask {
    public final Context mContext;
    public final DevicePreferences mPrefs;
    public final Callback<Void> mCallback;
    /**
     * Set to true only by processResponse, which HttpRequest calls only after a 200 response. Any
     * other status, including other 2xx codes, leaves it false.
     */
    public boolean mSucceeded = false;

    public DevicePreferencesPutTask(final Context context, final DevicePreferences prefs, final Callback<Void> callback) {
        this.mContext = context;
        this.mPrefs = prefs;
        this.mCallback = callback;
    }


    @Override
    public final Object doInBackground(Object[] urls) {
        // As in the GET task, the varargs array must itself be a Pair array, or this cast throws
        // ClassCastException.
        final Pair<String, String>[] requestProperties = (Pair<String, String>[]) urls;
        try {
            final DevicePreferencePutRequest request = new DevicePreferencePutRequest(requestProperties);
            String deviceSerialNumber = null;
            final JSONObject jsonObj = mPrefs.mJson;
            if(jsonObj.has("deviceSerialNumber")){
                try {
                    deviceSerialNumber = jsonObj.getString("deviceSerialNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // If the JSON has no deviceSerialNumber, string concatenation appends the text null to
            // the base URL.
            final URL url = new URL(DevicePreferencesGetTask.getDevicePreferencesUrl(mContext) + deviceSerialNumber);
            // Code 5 is a 4xx response. mSucceeded stays false, so onPostExecute calls onFailure
            // once on the main thread.
            request.makeRequest(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public final void onPostExecute(Object aVoid) {
        super.onPostExecute((Void) aVoid);
        // The callback is optional. When it is null, the result is dropped.
        if (mCallback != null) {
            if (mSucceeded) {
                mCallback.onSuccess(null);
            } else {
                mCallback.onFailure();
            }
        }
    }


    public static final RetryDelayHelper sRetryHelper;
    static {
        RetryDelayHelper.Builder builder = new RetryDelayHelper.Builder();
        builder.mMaxRetry = 5;
        // This helper is separate from the GET task's, though it is built the same way.
        sRetryHelper = new RetryDelayHelper(builder);
    }

    public final class DevicePreferencePutRequest extends RetryableHttpRequest {
        public final Pair<String, String>[] mRequestProperties;

        public DevicePreferencePutRequest(Pair<String, String>[] requestProperties) {
            super(com.amazon.tv.settings.v2.http.DevicePreferencesPutTask.sRetryHelper);
            this.mRequestProperties = requestProperties;
        }

        @Override
        public final void sendOutput(final HttpURLConnection connection) throws IOException {
            OutputStream paramsStream = null;
            try {
                paramsStream = connection.getOutputStream();
                // The body is the full preference JSON encoded as UTF-8. The stream is closed on
                // both success and failure, and the failure is rethrown so HttpRequest turns it
                // into an error status.
                paramsStream.write(DevicePreferencesPutTask.this.mPrefs.mJson.toString().getBytes(Charset.forName("UTF-8")));
                Utils.closeStream(paramsStream);
            } catch (Throwable e) {
                Utils.closeStream(paramsStream);
                throw e;
            }
        }

        @Override
        public final HttpURLConnection connect(final URL url) throws IOException {
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            // Set all of the request properties, if there are any.
            for (final Pair<String, String> requestProperty : mRequestProperties) {
                urlConnection.setRequestProperty(requestProperty.first, requestProperty.second);
            }
            // These headers are set after the caller's headers, so they replace any of the same
            // name.
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            // setDoOutput must be on before sendOutput asks for the output stream.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");
            return urlConnection;
        }

        @Override
        public final void processResponse(final InputStream is) {
            // The response body is never read, because reaching this method is itself the success
            // signal.
            DevicePreferencesPutTask.this.mSucceeded = true;
        }
    }
}
