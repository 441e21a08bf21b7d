/*
 * Reads and writes name/value pairs in the system settings table through a ContentResolver, and at
 * class load builds log tags and the key lists for these settings. Reads never throw: a failed or
 * empty query logs the error and yields null.
 */
package com.amazon.alexa.settings;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.google.common.collect.ImmutableList;

public final class AlexaSettings {
    private static final String TAG_BASE = "SPCH-CommonSpeechMiddleware_AlexaSettings: ";

    public static final class Device extends Settings.NameValueTable {
        public static final String TAG;
        public static final Uri CONTENT_URI = new Uri.Builder().scheme("content").authority("settings").path("system").build();

        static {
            // Gives a tag such as "SPCH-CommonSpeechMiddleware_AlexaSettings: Device".
            TAG = TAG_BASE.concat(Device.class.getSimpleName());
        }

        /**
         * Returns the value column of the first row whose name matches, or null when nothing
         * matches, the resolver returns no cursor, or the query throws; the cursor is closed in
         * every case.
         */
        public static String getString(ContentResolver contentResolver, String name) {
            String value = null;
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(CONTENT_URI, new String[]{"value"}, "name=?", new String[]{name}, null);
                if (cursor != null && cursor.moveToNext()) {
                    value = cursor.getString(0);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't get key " + name + " from " + CONTENT_URI, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return value;
        }

        /**
         * Writes through the Settings.NameValueTable helper to the same URI that getString reads
         * and returns its success flag.
         */
        public static boolean putString(ContentResolver contentResolver, String name, String value) {
            return Settings.NameValueTable.putString(contentResolver, CONTENT_URI, name, value);
        }
    }

    private static final String TAG;

    static {
        TAG = TAG_BASE.concat(AlexaSettings.class.getSimpleName());
        // Ten keys; allSettingKeys puts two more in front of them, giving twelve, and
        // preferenceKeys holds the boost key plus the timezone key.
        ImmutableList<String> settingKeys = ImmutableList.<String>builder()
                .add("WebBrowser.defaultBrowser", "Accessibility.ScreenReader.voiceViewEnabled",
                        "Accessibility.closedCaptions", "Accessibility.Captions.alexaCaptionsEnabled",
                        "Accessibility.Display.colorInversionEnabled", "Accessibility.Display.magnifierEnabled",
                        "ParentalControls.Purchases", "ParentalControls.AppLaunch", "ParentalControls.Photos",
                        "ParentalControls.Music")
                .build();
        ImmutableList<String> allSettingKeys = ImmutableList.<String>builder()
                .add("Communications.incomingCallRingTone", "SpeechRecognizer.FollowUp.mode")
                .addAll(settingKeys)
                .build();
        ImmutableList<String> timezoneKeys = ImmutableList.<String>builder().add("com.amazon.alexa.timezone").build();
        ImmutableList<String> preferenceKeys = ImmutableList.<String>builder()
                .add("com.amazon.alexa.device.boostAudioEnergy")
                .addAll(timezoneKeys)
                .build();
        // Combined lists keep builder order and duplicates: settings plus timezone gives eleven
        // keys, and preferences plus all settings gives fourteen.
        ImmutableList.<String>builder().addAll(settingKeys).addAll(timezoneKeys).build();
        ImmutableList.<String>builder().addAll(preferenceKeys).addAll(allSettingKeys).build();
    }
}
