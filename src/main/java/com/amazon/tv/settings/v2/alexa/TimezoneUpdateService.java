/*
 * Pushes the device's timezone up to Alexa. On the UPDATE_TIMEZONE action it fetches the Alexa
 * device preferences. After the fetch, a background task compares the default JVM timezone with
 * the Alexa one. When they differ, it writes the device id into the fetched preferences and hands
 * them to cachePreferences, whose result mTimezoneSetPrefsCallback only logs. The listener and the
 * task reach the fetched preferences through mAlexaSettings, which onHandleWork assigns before
 * starting the fetch.
 */
package com.amazon.tv.settings.v2.alexa;

import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.TimeZone;

/**
 * Service that sends Alexa zone preference.
 */
public class TimezoneUpdateService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag("TimezoneUpdateService");

    /**
     * Cache for alexa settings.
     */
    public CachedAlexaSettings mAlexaSettings;

    @Override
    public final void onHandleWork(Intent intent) {
        // Any other action, including a null one, ends the job before any fetch.
        if (!"com.amazon.tv.settings.action.UPDATE_TIMEZONE".equals(intent.getAction())) {
            Log.w(TAG, "Unknown action. Returning.");
            return;
        }
        Log.i(TAG, "Requested to update zone");
        mAlexaSettings = new CachedAlexaSettings(mDevicePrefsFetchCallback);
        mAlexaSettings.fetchFromServer();

    }

    /**
     * Only delegates, so binding behaves exactly as in JobIntentService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public final CachedAlexaSettings.FetchListener mDevicePrefsFetchCallback =
            new CachedAlexaSettings.FetchListener() {

                @Override
                public void onStartFetching() {
                    Log.i(TAG, "Started device preferences fetch.");
                }

                @Override
                public void onDoneFetching() {
                    Log.i(TAG, "Finished device preferences fetch.");
                    // The comparison and the server write run on an AsyncTaskManager executor, not
                    // on the thread that delivered onDoneFetching.
                    AsyncTaskManager.getExecutor(2, false).execute(new Runnable() {
                        @Override
                        public void run() {

                            DevicePreferences devicePrefs = mAlexaSettings.mPrefs;
                            // The id is read when the task runs, so it reflects the device
                            // timezone at that moment, not when the job started.
                            String currentTimezoneId = TimeZone.getDefault().getID();

                            if (devicePrefs == null) {
                                Log.w(TAG, "Device preferences is null; Cannot update timezone");
                                return;
                            }


                            String alexaTimezoneId = devicePrefs.getTimeZoneId();
                            if (TextUtils.isEmpty(alexaTimezoneId)) {
                                Log.w(TAG, "Alexa timezone is null; Cannot update timezone");
                                return;
                            }

                            /*
                            check if both alexa and android device has same timezoneid
                            if yes, skip https call and do nothing

                             */
                            if (currentTimezoneId.equals(alexaTimezoneId)) {
                                // Matching ids, such as both "Europe/Berlin", skip the server
                                // write entirely.
                                Log.i(TAG, "skipping timezone update as both device and alexa "
                                        + "service timezone is same " + currentTimezoneId);
                                return;
                            }

                            Log.i(TAG, "updating timezone to alexa server " + currentTimezoneId);


                            // The fetched preferences are changed in place and sent back with
                            // every other field as it was fetched. The false flag is passed
                            // through unchanged.
                            devicePrefs.setTimeZoneId(currentTimezoneId);
                            mAlexaSettings.cachePreferences(devicePrefs,
                                    mTimezoneSetPrefsCallback,
                                    false);
                        }
                    });
                }
            };

    /**
     * Simple callback to handle timezone set preference response.
     */
    public final Callback<Void> mTimezoneSetPrefsCallback = new Callback<Void>() {
        // Success and failure are only logged, and nothing retries.
        @Override
        public void onSuccess(final Void aVoid) {
            Log.i(TAG, "Successfully set timezone");
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "Failed to set timezone");
        }
    };
}
