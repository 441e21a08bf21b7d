/*
 * Maps each SettingKey constant to a newly built SettingHandler, which callers then use for the
 * synchronous or asynchronous get and update operations declared by that interface. The factory
 * itself is a lazily created singleton reached through getInstance, but it keeps no handler cache:
 * every getHandler call constructs a fresh handler object, even for a key seen before. Keys
 * without a case here are rejected with an IllegalArgumentException rather than given a fallback
 * handler, so the switch is the single place where a key becomes usable.
 */
package com.amazon.tv.settings.v2.settinghandler;

import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.HighContrastTextSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.OtaAudioTypeHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.OtaDescriptiveTrackHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.PvDescriptiveTrackOptionSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.ScreenMagnifierSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.SpokenSubtitlesSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.TextBannerSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.VoiceViewSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcResetToDefaultsSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextBackgroundColorSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextBackgroundOpacitySettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextColorSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextEdgeStyleSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextFontSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextOpacitySettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcTextSizeSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcToggleSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcUseAmazonWebSettingsForAivCaptionsSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcWindowBackgroundColorSettingHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions.CcWindowBackgroundOpacitySettingHandler;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.settinghandler.EncryptAuracastSettingHandler;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.settinghandler.HearingAidCompatibilitySettingHandler;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.settinghandler.PreferredSamplingFrequencySettingHandler;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.settinghandler.StartAuracastSettingHandler;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.settinghandler.DialogueBoostSettingHandler;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.settinghandler.DialogueEnhancerSettingHandler;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.settinghandler.NavigationSoundsSettingHandler;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.settinghandler.VolumeLevelerSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.DataAlertSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.DataMonitoringSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.VideoQualitySettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.privacy.settinghandler.AppUsageDataSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.privacy.settinghandler.CookiePreferenceSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.privacy.settinghandler.InterestBasedAdsSettingsHandler;
import com.amazon.tv.settings.v2.tv.preferences.privacy.settinghandler.MarketingSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.AudioAutoplaySettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.LocaleSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.MetricUnitsSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.SyncRecentContentSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.VideoAutoplaySettingHandler;

import lombok.NonNull;

/**
 * This singletons methods creates an appropriate settingHandler based on {@link SettingKey}
 */
public final class  SettingHandlerFactory {

    /**
     * The field must stay volatile for the double-checked locking in getInstance: without it,
     * another thread could see a non-null reference to an object whose construction has not
     * finished being published.
     */
    public volatile static SettingHandlerFactory sInstance = null;

    /**
     * Get an instance of the {@link SettingHandlerFactory}
     *
     * @return an instance of the {@link SettingHandlerFactory} singleton
     */
    public static SettingHandlerFactory getInstance() {
        // This first check runs without the lock, so calls made after the instance exists never
        // pay for synchronization.
        if (sInstance == null) {
            synchronized (SettingHandlerFactory.class) {
                // Checked again under the lock because two threads can both pass the first check
                // while the field is still null; only the first to take the lock constructs, and
                // the second finds the field set and reuses it.
                if (sInstance == null) {
                    sInstance = new SettingHandlerFactory();
                }
            }
        }

        // Every caller receives the same instance. That is harmless because the class has no
        // instance fields, so all per-setting state lives in the handlers it creates.
        return sInstance;
    }

    /**
     * This method returns setting handler based on {@link SettingKey}
     *
     * @param setting a passed {@link SettingKey} for creating an appropiate handler
     * @return a settings handler
     */
    @NonNull
    public SettingHandler getHandler(@NonNull SettingKey setting) {
        // A null key is stopped with a NullPointerException by the @NonNull parameter check before
        // the switch runs, so it never reaches the default branch.
        switch (setting) {
            // Preferences - autoplay
            case VIDEO_AUTOPLAY:
                // Each case builds a new object, so two calls with VIDEO_AUTOPLAY return two
                // distinct handlers; callers that need one shared handler must keep the reference
                // themselves.
                return new VideoAutoplaySettingHandler();
            case AUDIO_AUTOPLAY:
                return new AudioAutoplaySettingHandler();

            // Privacy settings
            case DEVICE_USAGE_DATA:
                // The key and class names differ here: DEVICE_USAGE_DATA is served by
                // MarketingSettingHandler, so searching for a handler named after the key will not
                // find it.
                return new MarketingSettingHandler();
            case COLLECT_APP_USAGE_DATA:
                return new AppUsageDataSettingHandler();
            case INTEREST_BASED_ADS:
                return new InterestBasedAdsSettingsHandler();
            case COOKIE_PREFERENCE:
                return new CookiePreferenceSettingHandler();

            // Data and Monitoring
            case DATA_MONITORING:
                return new DataMonitoringSettingHandler();
            case SYNC_RECENT_CONTENT:
                return new SyncRecentContentSettingHandler();
            case SET_VIDEO_QUALITY:
                // SET_VIDEO_QUALITY and SET_DATA_ALERT are grouped under data monitoring, and
                // their handlers drop the SET_ prefix from the key name.
                return new VideoQualitySettingHandler();
            case SET_DATA_ALERT:
                return new DataAlertSettingHandler();
            case METRIC_UNITS:
                return new MetricUnitsSettingHandler();

            // Accessibility
            case VOICE_VIEW:
                return new VoiceViewSettingHandler();
            case TEXT_BANNER:
                return new TextBannerSettingHandler();
            // PV_DESCRIPTIVE_TRACK maps to PvDescriptiveTrackOptionSettingHandler, while
            // OTA_VIDEO_DESCRIPTIVE_TRACK below maps to OtaDescriptiveTrackHandler; the two
            // descriptive-track keys use separate handler classes.
            case PV_DESCRIPTIVE_TRACK:
                return new PvDescriptiveTrackOptionSettingHandler();
            case HIGH_CONTRAST_TEXT:
                return new HighContrastTextSettingHandler();
            case SCREEN_MAGNIFIER:
                return new ScreenMagnifierSettingHandler();
            case OTA_VIDEO_DESCRIPTIVE_TRACK:
                    return new OtaDescriptiveTrackHandler();
            case OTA_AUDIO_TYPE:
                return new OtaAudioTypeHandler();
            // Closed captions
            case CLOSED_CAPTIONS_TOGGLE:
                return new CcToggleSettingHandler();
            case CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV:
                // CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV is served by a class whose name ends
                // in ForAivCaptions, so the key suffix and the class suffix do not match.
                return new CcUseAmazonWebSettingsForAivCaptionsSettingHandler();
            case CLOSED_CAPTIONS_RESET_TO_DEFAULTS:
                // The reset-to-defaults key gets its own handler like the individual caption
                // attributes below it; the factory does not build or combine the attribute
                // handlers for it.
                return new CcResetToDefaultsSettingHandler();
            case CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR:
                return new CcTextBackgroundColorSettingHandler();
            case CLOSED_CAPTIONS_TEXT_BACKGROUND_OPACITY:
                return new CcTextBackgroundOpacitySettingHandler();
            case CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR:
                return new CcWindowBackgroundColorSettingHandler();
            case CLOSED_CAPTIONS_WINDOW_BACKGROUND_OPACITY:
                return new CcWindowBackgroundOpacitySettingHandler();
            case CLOSED_CAPTIONS_TEXT_COLOR:
                return new CcTextColorSettingHandler();
            case CLOSED_CAPTIONS_TEXT_FONT:
                return new CcTextFontSettingHandler();
            case CLOSED_CAPTIONS_TEXT_OPACITY:
                return new CcTextOpacitySettingHandler();
            case CLOSED_CAPTIONS_TEXT_EDGE_STYLE:
                return new CcTextEdgeStyleSettingHandler();
            case CLOSED_CAPTIONS_TEXT_SIZE:
                return new CcTextSizeSettingHandler();

            // Sounds: Audio
            case DIALOGUE_BOOST:
                return new DialogueBoostSettingHandler();
            case DIALOGUE_ENHANCER:
                return new DialogueEnhancerSettingHandler();
            case SPOKEN_SUBTITLES:
                return new SpokenSubtitlesSettingHandler();
            case NAVIGATION_SOUNDS:
                return new NavigationSoundsSettingHandler();
            case VOLUME_LEVELER:
                return new VolumeLevelerSettingHandler();

            // LOCALE stands alone between the audio and Bluetooth groups, and its handler is taken
            // from the preferences package.
            case LOCALE:
                return new LocaleSettingHandler();

            // Bluetooth Devices
            case AURACAST_ENCRYPTION:
                // The Auracast keys and class names are worded differently: AURACAST_ENCRYPTION
                // maps to EncryptAuracastSettingHandler, and AURACAST_TOGGLE below maps to
                // StartAuracastSettingHandler.
                return new EncryptAuracastSettingHandler();
            case AURACAST_TOGGLE:
                return new StartAuracastSettingHandler();
            case AURACAST_PREFERRED_SAMPLING_FREQUENCY:
                return new PreferredSamplingFrequencySettingHandler();
            case AURACAST_HEARING_AID_COMPATIBILITY:
                return new HearingAidCompatibilitySettingHandler();

            // Any SettingKey constant without a case above lands here. For example, a new key
            // added to the enum but not to this switch makes every getHandler call for it throw,
            // so adding a key also requires adding its case. Because every other path returns a
            // newly built object, the method's @NonNull return promise holds.
            default:
                throw new IllegalArgumentException("No handler defined for the passed setting = "
                        + setting.toString());
        }
    }
}
