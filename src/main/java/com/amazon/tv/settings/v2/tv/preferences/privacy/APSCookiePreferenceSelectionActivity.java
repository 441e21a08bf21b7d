package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class APSCookiePreferenceSelectionActivity extends CookiePreferenceSelectionActivity {
    public static final String TAG = Utils.getSafeTag("APSCookiePreferenceSelectionActivity");

    @Override
    public final void onResume() {
        Log.i(TAG, "APS Initiated Cookie Consent Activity");
        // Only launches that come from APS mark the boot-time home screen as ready; other launches
        // leave the flag unchanged.
        if (startedFromAps()) {
            Context applicationContext = getApplicationContext();
            // A new single-thread executor is created on every APS resume to run the asynchronous
            // write, and is shut down once the write has been handed to it.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            SecureSettingsHelper helper = new SecureSettingsHelper(applicationContext, executor);
            // Tell the system the consent modal is ready, once
            if (helper.readIntFromSettingsDb(0, "bootanim.real_home_ready") == 0) {
                // The flag is written only while it still reads 0 (a missing value also reads as
                // 0), so later resumes do not write it again.
                Log.i(CookieConsentUtils.TAG, "Notifying system that Cookie Consent modal is ready.");
                helper.putIntAsync("bootanim.real_home_ready", 1, null);
            }
            executor.shutdown();
        }
        // Runs after the flag check, so the parent's resume logic sees the flag already written or
        // scheduled.
        super.onResume();
    }
}
