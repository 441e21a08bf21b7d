/*
 * Applies feature-configured default subtitle states when the country of purchase or the
 * channel-scan operator is set, but only while Utils.isArgonEnabled reports true. It reads two
 * integer defaults from the feature accessor. The closed captions default is mapped to a boolean
 * and written asynchronously through the closed captions toggle handler. The live TV channel
 * default is written raw into the secure setting key that SubtitlePreferencesLiveTvChannelOption
 * reads. Any other action, or the flag being off, leaves both settings untouched.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firetvlogica.features.FireTvLogicaConstants;
import com.amazon.firetvlogica.features.registry.FireTvLogicaIntegerFeatureType;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.FireTVLogicaHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Arrays;

public class SubtitlesSettingsUpdateReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.getSafeTag("SubtitlesSettingsUpdateReceiver");

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // A null action matches neither string constant below, so it is only logged.
        final String action = intent.getAction();
        Log.i(TAG, "Received intent : " + action);
        if (Utils.isArgonEnabled(context)) {
            // Apply the feature-configured default subtitle states once the country or operator is set
            if ("amazon.intent.action.COUNTRY_OF_PURCHASE_SET".equals(action)
                    || "com.amazon.tv.channelscan.action.CHANNEL_SCAN_OPERATOR_SET".equals(action)) {
                int closedCaptionsDefaultState = FireTVLogicaHelper.getFireTvLogicaFeatureAccessor()
                        .getFeatureValue(FireTvLogicaIntegerFeatureType.CLOSED_CAPTIONS_DEFAULT_VALUE,
                                FireTVLogicaHelper.getFireTvLogicaFeatureContext(context));
                // The no-default value means the feature configures nothing, so the current
                // caption state is left as it is.
                if (closedCaptionsDefaultState != FireTvLogicaConstants.AccessibilityCloseCaptionsStates.NO_DEFAULT_VALUE
                        .getValue()) {
                    boolean defaultStateValue = false;
                    // Only the ON state maps to true; every other configured value writes false.
                    if (closedCaptionsDefaultState == FireTvLogicaConstants.AccessibilityCloseCaptionsStates.ON
                            .getValue()) {
                        defaultStateValue = true;
                    }
                    Log.d(FireTVLogicaHelper.TAG, "Updating Closed Captions Default State to : " + defaultStateValue);
                    // A null callback means neither success nor failure of this write is handled
                    // here.
                    ClosedCaptionsSettingHandlers.getInstance().getToggleSettingHandler().updateSettingAsync(context,
                            defaultStateValue, UpdateMode.GUI, null);
                }

                // Built only to reach its application context for the feature context lookup
                // below.
                SubtitlePreferencesLiveTvChannelOption subtitlePreferencesLiveTvChannelOption =
                        new SubtitlePreferencesLiveTvChannelOption(context);
                int subtitlePreferencesLiveTvChannelDefaultState = FireTVLogicaHelper.getFireTvLogicaFeatureAccessor()
                        .getFeatureValue(FireTvLogicaIntegerFeatureType.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_DEFAULT_VALUE,
                                FireTVLogicaHelper.getFireTvLogicaFeatureContext(subtitlePreferencesLiveTvChannelOption.mContext));
                // Both the invisible and the no-default states skip the write. For example, a
                // configured enabled state passes this check and is stored, and the option's
                // getter then reads it as on.
                if (!Arrays.asList(
                    FireTvLogicaConstants.SubtitlePreferencesLiveTvChannelStates.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_INVISIBLE
                        .getValue(),
                    FireTvLogicaConstants.SubtitlePreferencesLiveTvChannelStates.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_NO_DEFAULT_VALUE
                        .getValue()).contains(subtitlePreferencesLiveTvChannelDefaultState)) {
                    SecureSettingsHelper secureSettingsHelper = new SecureSettingsHelper(context);
                    Log.d(FireTVLogicaHelper.TAG, "Updating subtitlePreferencesLiveTvChannel state to : " + subtitlePreferencesLiveTvChannelDefaultState);
                    // The feature value is stored without any mapping, so the switch shows on only
                    // if it equals the enabled state.
                    secureSettingsHelper.putInt(subtitlePreferencesLiveTvChannelDefaultState,
                            "com.amazon.tv.settings.accesibility.subtitle_preferences_live_tv_channel");
                }
            }
        }
    }
}
