package com.amazon.tv.settings.v2.alexa;

import android.content.Intent;
import android.os.BaseBundle;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.tv.settings.v2.tv.accessibility.ClosedCaptionChangeHandler;
import com.amazon.tv.settings.v2.tv.preferences.BrowserPreferenceSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.TimeZoneSettingHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;
import java.util.Set;

/**
 * A service that can be triggered to handle the setting changes requested from the Alexa middleware.
 * <p>
 * All requests to this service are processed in a sequential order. Multiple request of this type
 * will be placed in a queue and will be processed one at a time through a single worker
 * thread.
 */
public class SettingsDirectiveHandlerService extends JobIntentService {
    /**
     * A tag to be used for logging.
     */
    public static final String TAG = Utils.getSafeTag("SettingsDirectiveHandlerService");

    public final SettingsHandlerFactory mSettingsHandlerFactory;

    /**
     * Creates a default new instance of {@link SettingsDirectiveHandlerService}. This public
     * constructor is required by Android Framework because {@link android.app.Service} instances
     * are created by reflection.
     */
    public SettingsDirectiveHandlerService() {
        mSettingsHandlerFactory = SettingsHandlerFactory.InstanceHolder.INSTANCE;
    }

    /**
     * Executes the command.
     * @param intent The setting change intent received from an Alexa settings middleware directive.
     */
    @Override
    public final void onHandleWork(final Intent intent) {
        if (intent == null) {
            SLog.e(TAG, "Unable to handle settings directive because intent is null.");
            return;
        }

        final BaseBundle extras = intent.getExtras();
        if (extras == null) {
            SLog.e(TAG, "Unable to handle settings directive because Intent does not have required extras.");
            return;
        }

        final Set<String> bundleKeys = extras.keySet();
        for(final String key : bundleKeys) {
            if(SettingsHandlerFactory.SUPPORTED_SETTINGS_KEYS.contains(key)) {
                // Emit a metric for the setting key received during the settings directive handling.
                MinervaMetricHelper.recordCounterMetrics(getApplicationContext(),
                        "wvdtkq44",
                        "t78d/2/02330400",
                        "settingDirectiveCount",
                        Collections.singletonList(Pair.create("settingKey", key)));

                // Extract the value received for the setting key that is being processed as part of
                // settings directive handling.
                final String value = intent.getStringExtra(key);
                if(TextUtils.isEmpty(value)){
                    SLog.e(TAG, "Unable to handle the settings change as the setting value is " + value);
                    continue;
                }

                SLog.i(TAG, String.format("Handled %s in settings directive by changing " +
                                "the value to %s.", key, value));

                // Fetch the currently applicable handler for the setting key being processed under
                // this iteration and pass form the details required for processing the setting
                // update requests.
                final SettingChangeHandler handler = getSettingChangeHandler(key);
                handler.updateDeviceSetting(getApplicationContext(), handler.convertSettingValue(value),
                        null /* callback */);
            } else {
                SLog.w(TAG, "Unable to handle " + key +
                        " in settings directive because it is not supported");
            }
        }
    }

    /**
     * A helper method to retrieve the applicable {@link SettingChangeHandler} for the setting key
     * passed in the same. This indicates the setting update operation which need to be handled will
     * be using the returned {@code settingChangeHandler}.
     *
     * @param alexaSettingKey The Alexa settings key for the setting about which a cloud change
     *                        notification is received.
     * @return An instance of {@link SettingChangeHandler} for the passed {@code alexaSettingKey}.
     * @throws IllegalArgumentException Thrown when there is no setting change handler for the
     * passed {@code alexaSettingKey}.
     */
    private static SettingChangeHandler getSettingChangeHandler(final String alexaSettingKey) {
        final SettingChangeHandler updateHandler;

        switch (alexaSettingKey) {
            case "WebBrowser.defaultBrowser":
                updateHandler = new BrowserPreferenceSettingHandler();
                break;

            case "Accessibility.closedCaptions":
                updateHandler = new ClosedCaptionChangeHandler();
                break;

            case "com.amazon.alexa.timezone":
                updateHandler = new TimeZoneSettingHandler();
                break;

            default:
                throw new IllegalArgumentException("No handler defined for the passed argument; " +
                    "Key = " + alexaSettingKey);
        }
        return updateHandler;
    }
}
