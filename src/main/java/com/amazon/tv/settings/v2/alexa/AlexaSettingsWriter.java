/*
 * Stores one Alexa setting in the AlexaSettings device store off the main thread and reports the
 * outcome through a callback. write builds a SettingsWriteTask and runs it on a shared executor.
 * doInBackground compares the new value with the stored one and writes it only when it differs. If
 * asked, it then records a metric and sends a SettingsUpdated event carrying the setting.
 * onPostExecute hands the setting and the Boolean result to the caller's Callback.
 */
package com.amazon.tv.settings.v2.alexa;

import amazon.speech.simclient.event.EventMetadata;
import amazon.speech.simclient.event.EventStatusCallback;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.media3.ui.EventPayloadObjectMapper;

import com.amazon.alexa.settings.AlexaSettings;
import com.amazon.tv.settings.v2.alexa.model.Setting;
import com.amazon.tv.settings.v2.alexa.model.SettingsUpdatedEvent;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Collections;

/* Writes a setting to the {@code AlexaSettings} device store and optionally notifies Alexa of the change. */
public final class AlexaSettingsWriter {

    /**
     * Only the first setting passed is used; shouldSendAlexaEvent decides whether a successful
     * write is also announced to Alexa.
     */
    public static void write(Context context, Callback callback, Setting setting,
                             boolean shouldSendAlexaEvent) {
        new SettingsWriteTask(context, callback, shouldSendAlexaEvent).executeOnExecutor(
                SettingChangeExecutorService.SETTING_CHANGE_TASK_EXECUTOR_SERVICE, setting);
    }

    /**
     * Called on the main thread when the task ends. The setting and result are both null when no
     * setting was supplied, and the result is true when the value was already stored.
     */
    public interface Callback {
        void onSettingsWriteComplete(final Setting alexaSetting, final Boolean isWriteSuccess);
    }

    public static final class SettingsWriteTask extends AsyncTask<Setting, Void, Boolean> {
        public static final String TAG = Utils.getSafeTag(SettingsWriteTask.class.getSimpleName());
        @SuppressLint("StaticFieldLeak")
        private final Context mContext;
        private final Callback mAlexaSettingsCallback;
        /**
         * Set in doInBackground and read in onPostExecute, so the callback can report which
         * setting was handled.
         */
        private Setting mAlexaSetting;
        private final boolean shouldSendAlexaEvent;

        /**
         * Only logs a failure to deliver the event; success is ignored and nothing is retried.
         */
        private final EventStatusCallback mEventStatusCallback = new EventStatusCallback() {
            @Override public void onSuccess() {}
            @Override public void onFailure(Exception e) {
                Log.w(TAG, "Failed to add action to the event");
            }
        };

        public SettingsWriteTask(Context context, Callback callback, boolean shouldSendAlexaEvent) {
            // Keeps the application context rather than the caller's, so a task that outlives an
            // activity does not hold that activity.
            mContext = context.getApplicationContext();
            mAlexaSettingsCallback = callback;
            this.shouldSendAlexaEvent = shouldSendAlexaEvent;
        }

        @Override
        protected Boolean doInBackground(Setting... settings) {
            Boolean result = null;
            if ((settings != null) && (settings.length != 0)) {
                final Setting alexaSetting = settings[0];
                if (alexaSetting != null) {
                    mAlexaSetting = alexaSetting;
                    ContentResolver contentResolver = mContext.getContentResolver();
                    String key = mAlexaSetting.getKey();
                    // A null value stays null; any other value object is stored as its toString
                    // text.
                    String value = mAlexaSetting.getValue() == null?
                                   null : mAlexaSetting.getValue().toString();
                    String currentValue = AlexaSettings.Device.getString(contentResolver, key);
                    // TextUtils.equals treats two nulls as equal, so clearing an already absent
                    // setting (null against null) returns true with no write, metric or event.
                    if (TextUtils.equals(value, currentValue)) {
                        Log.i(TAG, "Current setting & the updated setting value are same in Alexa;"
                                + " Not updating in the settings store");
                        return true;
                    }
                    // The event is sent only after putString reports success, so a failed store
                    // write never reaches Alexa.
                    result = AlexaSettings.Device.putString(contentResolver, key, value);
                    if (result && shouldSendAlexaEvent) {
                        Log.i(TAG, "Sending Event to Alexa");
                        MinervaMetricHelper.recordCounterMetrics(mContext,
                                "wvdtkq44",
                                "zfr7/2/02330400",
                                "settingUpdatedCount",
                                Collections.singletonList(Pair.create("settingKey",
                                                                      alexaSetting.getKey())));
                        // The shared event client wrapper is created on first use and reused
                        // afterwards.
                        if (com.amazon.alexa.settings.EventClientWrapper.sEventClientWrapper == null) {
                            com.amazon.alexa.settings.EventClientWrapper.sEventClientWrapper =
                                    new com.amazon.alexa.settings.EventClientWrapper(mContext);
                        }
                        EventMetadata metadata = new EventMetadata("Settings", "SettingsUpdated", false);
                        SettingsUpdatedEvent event = new SettingsUpdatedEvent(
                                new ArrayList<>(Collections.singletonList(alexaSetting)));
                        String payload;
                        try {
                            payload = EventPayloadObjectMapper.getObjectMapper().writeValueAsString(event);
                        } catch (JsonProcessingException e) {
                            throw new RuntimeException(e);
                        }
                        com.amazon.alexa.settings.EventClientWrapper.sEventClientWrapper.mEventClient
                                .sendEvent(metadata, payload, mEventStatusCallback);
                    }
                }
            }
            // Stays null when the array is null or empty or its first element is null; the
            // callback then gets null for both arguments.
            return result;
        }

        @Override
        protected void onPostExecute(Boolean settingsWriteResult) {
            mAlexaSettingsCallback.onSettingsWriteComplete(mAlexaSetting, settingsWriteResult);
        }
    }
}
