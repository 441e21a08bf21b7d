/*
 * Handles two zip code actions against the Alexa device preferences. PERSIST_ZIP fetches the
 * preferences and, on a background task, stores their postal code locally through
 * ZipcodePersistenceHelper. MIGRATE_ZIP runs as a foreground service with a notification and
 * fetches the preferences. On a background task it copies the locally stored zip code into them
 * and sends them to the server. On success it broadcasts a postal code change and clears the local
 * copy. The migration path calls stopForeground on each early exit and in both result callbacks.
 * Each kind of request keeps its own settings field, so its listener reads the object created for
 * it.
 */
package com.amazon.tv.settings.v2.alexa;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.preferences.PreferencesActivity;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.Utils;

public class ZipcodeMigrationService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag("ZipcodeMigrationService");

    /**
     * Intent for the postal code changed for this device.
     */
    public static final Intent INTENT_ACTION_POSTAL_CODE_CHANGE =
            new Intent("com.amazon.tv.action.POSTAL_CODE_CHANGE");

    /**
     * Cache for alexa settings.
     */
    public CachedAlexaSettings mAlexaSettings;
    /** The settings object of the last request of each kind, read by that kind's callback. */
    private CachedAlexaSettings mNonMemberAlexaSettings;
    private CachedAlexaSettings mMemberAlexaSettings;

    @Override
    public final void onHandleWork(Intent intent) {
        final String action = intent.getAction();

        if ("com.amazon.tv.settings.action.PERSIST_ZIP".equals(action)) {
            Log.i(TAG, "Requested to persist zip");
            // One object goes into both the shared field and the per-kind field that
            // mNonMemberPrefsFetchCalback reads.
            mAlexaSettings = mNonMemberAlexaSettings = new CachedAlexaSettings(mNonMemberPrefsFetchCalback);
        } else if ("com.amazon.tv.settings.action.MIGRATE_ZIP".equals(action)) {
            Log.i(TAG, "Requested to migrate zip");
            Intent notifIntent = new Intent(this, PreferencesActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs.
            // Tapping the notification opens PreferencesActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null);
            builder.setContentTitle("Zipcode Migration in progress");
            builder.setSmallIcon(R.drawable.icon_preferences);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // Notification id 100 stays until one of the member-path exits calls
            // stopForeground(true), which also removes it.
            startForeground(100, notification);
            mAlexaSettings = mMemberAlexaSettings = new CachedAlexaSettings(mMemberAccountPrefsFetchCalback);
        } else {
            Log.w(TAG, "Unknown action. Returning.");
            return;
        }
        // Both recognised actions reach here with mAlexaSettings set, and unknown ones have
        // already returned.
        mAlexaSettings.fetchFromServer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public final CachedAlexaSettings.FetchListener mNonMemberPrefsFetchCalback =
            new CachedAlexaSettings.FetchListener() {

                @Override
                public void onStartFetching() {
                    Log.i(TAG, "Started non-member prefs fetch.");
                }

                @Override
                public void onDoneFetching() {
                    Log.i(TAG, "Finished non-member zipcode fetch.");
                    // The field is copied now, so the task works on this fetch's object even if a
                    // later request replaces the field before the task runs.
                    final CachedAlexaSettings alexaSettings = mNonMemberAlexaSettings;
                    AsyncTaskManager.getExecutor(2, false).execute(new Runnable() {
                        @Override
                        public void run() {
                            DevicePreferences devicePreferences = alexaSettings.mPrefs;
                            if (devicePreferences == null) {
                                Log.w(TAG, "Device Prefs are empty.");
                                return;
                            }
                            String zipcode = devicePreferences.getPostalCode();

                            // Only null is rejected. An empty postal code would still be encrypted
                            // and stored.
                            if(zipcode == null){
                                Log.w(TAG, "Device prefs contains no location information");
                                return;
                            }
                            ZipcodePersistenceHelper helper = new ZipcodePersistenceHelper(getApplication());
                            helper.persistZipcodeLocally(zipcode);

                        }
                    });
                }
            };

    public final CachedAlexaSettings.FetchListener mMemberAccountPrefsFetchCalback =
            new CachedAlexaSettings.FetchListener() {
                @Override
                public void onStartFetching() {
                    Log.i(TAG, "Started member zipcode fetch.");
                }

                @Override
                public void onDoneFetching() {
                    Log.i(TAG, "Finished member zipcode fetch.");
                    // Same snapshot as the non-member path, taken before the task is queued.
                    final CachedAlexaSettings alexaSettings = mMemberAlexaSettings;
                    AsyncTaskManager.getExecutor(2, false).execute(new Runnable() {
                        @Override
                        public void run() {
                            ZipcodePersistenceHelper helper =
                                    new ZipcodePersistenceHelper(getApplication());
                            // Null covers both nothing stored and stored but not decryptable.
                            // Either case ends the migration.
                            String zipcode = helper.getPersistedZipcode();
                            if (zipcode == null) {
                                Log.w(TAG, "No persisted zip available. Not migrating");
                                stopForeground(true);
                            } else {
                                //set persisted zipcode
                                DevicePreferences devicePreferences =
                                        alexaSettings.mPrefs;
                                if (devicePreferences == null) {
                                    Log.w(TAG, "Device prefs are null; cannot migrate");
                                    stopForeground(true);
                                } else {
                                    Log.i(TAG, "Sending request to set zipcode to member account");
                                    // The stored zip overwrites the fetched postal code. The rest
                                    // of the fetched preferences are sent back as they came.
                                    devicePreferences.setPostalCode(zipcode);
                                    alexaSettings.cachePreferences(devicePreferences,
                                            mPostalCodeSetPrefsCallback, false);
                                }
                            }
                        }
                    });
                }
            };


    /**
     * Simple callback to handle postal code set preference response.
     */
    public final Callback<Void> mPostalCodeSetPrefsCallback = new Callback<Void>() {
        @Override
        public void onSuccess(final Void aVoid) {
            Log.i(TAG, "Successfully set postal code, broadcasting postal code change intent.");
            // The broadcast goes to the user this process runs as.
            sendBroadcastAsUser(INTENT_ACTION_POSTAL_CODE_CHANGE, Process.myUserHandle());
            ZipcodePersistenceHelper helper = new ZipcodePersistenceHelper(getApplication());
            // The local copy is cleared only after a successful write, so a failed attempt leaves
            // it for a later MIGRATE_ZIP.
            helper.clearPersistedZipcode();
            stopForeground(true);
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "Failed to set postal code");
            // Foreground state is dropped on failure too, and the stored zip stays in place.
            stopForeground(true);
        }
    };
}
