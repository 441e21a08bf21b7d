/*
 * Builds the accessibility part of the settings search index as a list of SearchHint entries, each
 * with an id, a title resource, an optional description and a deep-link action that opens the
 * matching screen. The constructor creates the layout and option objects once from the application
 * context. getSettingsSearchTree then checks those objects, device capabilities, the platform
 * version and a feature value to decide which hints to add, so the result differs from device to
 * device. The video description entry is a parent hint whose children are collected in a separate
 * list before the parent is built, and all entries are returned in the order they are appended.
 */
package com.amazon.tv.settings.v2.search.providers;

import android.content.Context;
import android.os.Build;

import com.amazon.firetvlogica.features.FireTvLogicaConstants;
import com.amazon.firetvlogica.features.registry.FireTvLogicaIntegerFeatureType;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SettingsSearchProvider;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.connectivity.ConnectivityManagerFactory;
import com.amazon.tv.settings.v2.connectivity.IConnectivityManager;
import com.amazon.tv.settings.v2.tv.accessibility.BroadcastChannelsSettingLayout;
import com.amazon.tv.settings.v2.tv.accessibility.OtaVideoDescriptionLayout;
import com.amazon.tv.settings.v2.tv.accessibility.PvDescriptiveTrackOption;
import com.amazon.tv.settings.v2.tv.accessibility.SpokenSubtitlesSettingLayout;
import com.amazon.tv.settings.v2.tv.accessibility.SubtitlePreferencesLiveTvChannelOption;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.ScreenMagnifierSettingHandler;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.HearingAidLayout;
import com.amazon.tv.settings.v2.util.FireTVLogicaHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.LiveTv;
import com.amazon.venezia.flavorutils.FlavorHelpers;
import com.amazon.weblab.mobile.repository.UnboxedEnumHelpers;

import java.util.ArrayList;

public class SettingsAccessibilitySearchHintProvider extends SettingsSearchProvider {
    public final BroadcastChannelsSettingLayout mBroadcastChannelsSettingLayout;
    /**
     * Taken from the application singleton while the fields are initialised, which happens before
     * the constructor body runs, so every layout built below receives a non-null context as long
     * as the application instance exists before this provider is created.
     */
    public final Context mContext = SettingsApplication.sInstance.getApplicationContext();
    public final HearingAidLayout mHearingAidLayout;
    public final OtaVideoDescriptionLayout mOtaVideoDescriptionLayout;
    public final SpokenSubtitlesSettingLayout mSpokenSubtitlesSettingLayout;
    public final SubtitlePreferencesLiveTvChannelOption mSubtitlePreferencesLiveTvChannelOption;

    /**
     * Creates one DeviceInfo and one connectivity manager and passes them to the layouts, so each
     * check in getSettingsSearchTree goes through objects built once per provider instance.
     */
    public SettingsAccessibilitySearchHintProvider() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        IConnectivityManager connectivityManager = ConnectivityManagerFactory.getConnectivityManager(this.mContext);
        this.mHearingAidLayout = new HearingAidLayout(this.mContext, deviceInfo, connectivityManager);
        this.mOtaVideoDescriptionLayout = new OtaVideoDescriptionLayout(this.mContext);
        new PvDescriptiveTrackOption(this.mContext);
        this.mSpokenSubtitlesSettingLayout = new SpokenSubtitlesSettingLayout(this.mContext, deviceInfo);
        this.mSubtitlePreferencesLiveTvChannelOption = new SubtitlePreferencesLiveTvChannelOption(this.mContext, 7);
        this.mBroadcastChannelsSettingLayout = new BroadcastChannelsSettingLayout(this.mContext, deviceInfo);
    }

    @Override
    public final ArrayList getSettingsSearchTree() {
        // Hints are appended in display order, and the unconditional card hint comes first as the
        // entry point for the whole section.
        ArrayList<SearchHint> hints = new ArrayList<>();
        Context context = this.mContext;
        hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("accessibility_card").title(R.string.accessibility_card).deepLinkAction("com.amazon.device.settings.action.ACCESSIBILITY").build());
        // The hearing aid hint appears only when the device capability provider reached through
        // the hearing aid layout reports HEARING_AID_SUPPORT.
        if (this.mHearingAidLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.HEARING_AID_SUPPORT)) {
            hints.add(FlavorHelpers.buildSearchHint(context, "hearing_aid", R.string.hearing_aid_app_title, R.string.hearing_aid_app_details, "com.amazon.device.settings.action.ACCESSIBILITY"));
        }
        if (Utils.deviceSupportsDialogueBoost()) {
            hints.add(FlavorHelpers.buildSearchHint(context, "dialogue_boost", R.string.dialogue_boost_title, R.string.dialogue_boost_desc, "com.amazon.device.settings.action.ACCESSIBILITY"));
        }
        // Closed captions are always indexed, and unlike most entries here they deep-link to a
        // dedicated closed caption action rather than the general accessibility screen.
        hints.add(FlavorHelpers.buildSearchHint(context, "closed_captions", R.string.closed_caption_settings_title, R.string.closed_caption_settings_details, "com.amazon.device.settings.action.ACCESSIBILITY_CLOSED_CAPTION"));
        if (Utils.shouldShowAlexaCaptionsOption(getApplicationContext())) {
            hints.add(FlavorHelpers.buildSearchHint(context, "alexa_captions", R.string.alexa_caption_settings_title, R.string.alexa_caption_settings_details, "com.amazon.device.settings.action.ACCESSIBILITY"));
        }
        if (ScreenMagnifierSettingHandler.shouldShowScreenMagnifier(context)) {
            hints.add(FlavorHelpers.buildSearchHint(context, "screen_magnifier", R.string.screen_magnifier_settings_title, R.string.screen_magnifier_settings_details, "com.amazon.device.settings.action.ACCESSIBILITY"));
        }
        hints.add(FlavorHelpers.buildSearchHint(context, "high_contrast_text", R.string.high_contrast_text_settings_title, R.string.high_contrast_text_settings_details, "com.amazon.device.settings.action.ACCESSIBILITY"));
        // Holds the children of the video description parent, which is built further down once
        // every child has been decided.
        ArrayList<SearchHint> subSettingsForVideoDescriptions = new ArrayList<>();
        if (this.mBroadcastChannelsSettingLayout.shouldShowLayout()) {
            subSettingsForVideoDescriptions.add(FlavorHelpers.buildSearchHint(context, "broadcast_channels_description", R.string.broadcast_channels_setting_title, R.string.broadcast_channels_setting_desc, "com.amazon.device.settings.action.AUDIO_DESCRIPTION"));
        }
        OtaVideoDescriptionLayout otaLayout = this.mOtaVideoDescriptionLayout;
        boolean otaVideoDescriptionSettingSupported;
        // Below Android 14 (UPSIDE_DOWN_CAKE) support comes from a utility check on the OTA
        // layout's context; from Android 14 on, it comes from the live TV audio type setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            otaVideoDescriptionSettingSupported = Utils.isOtaVideoDescriptionSettingSupported(otaLayout.mContext);
        } else {
            // Newer platforms ask the live TV audio type setting whether it is supported
            if (otaLayout.mAudioTypeSettingItem == null) {
                // The setting item is looked up lazily and cached on the layout object, so later
                // searches reuse it. If the lookup returns null, it is tried again on the next
                // call.
                otaLayout.mAudioTypeSettingItem = LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_TYPE);
            }
            SettingItem<String> audioTypeSettingItem = otaLayout.mAudioTypeSettingItem;
            // A missing setting item counts as unsupported, so a null lookup hides the OTA child
            // instead of throwing.
            otaVideoDescriptionSettingSupported = audioTypeSettingItem != null && audioTypeSettingItem.isSupported();
        }
        if (otaVideoDescriptionSettingSupported) {
            subSettingsForVideoDescriptions.add(FlavorHelpers.buildSearchHint(context, "ota_video_description", R.string.title_ota_video_description_setting, R.string.details_ota_video_description_setting, "com.amazon.device.settings.action.AUDIO_DESCRIPTION"));
        }
        // The Prime Video description child is added unconditionally, so the parent's children
        // list always has at least this one entry.
        subSettingsForVideoDescriptions.add(FlavorHelpers.buildSearchHint(context, "pv_video_description", R.string.title_pv_video_description_setting, R.string.details_pv_video_description_setting, "com.amazon.device.settings.action.AUDIO_DESCRIPTION"));
        // The parent is always added, even on devices where neither the broadcast nor the OTA
        // child qualified.
        hints.add(new SearchHint.SearchHintBuilderUsingContext(context).id("video_description").title(R.string.title_video_description_setting).description(R.string.details_video_description_setting).children(subSettingsForVideoDescriptions).deepLinkAction("com.amazon.device.settings.action.AUDIO_DESCRIPTION").build());
        SpokenSubtitlesSettingLayout layout = this.mSpokenSubtitlesSettingLayout;
        if (layout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.SPOKEN_SUBTITLES)) {
            hints.add(FlavorHelpers.buildSearchHint(context, "spoken_subtitles", R.string.title_spoken_subtitles_setting, R.string.details_spoken_subtitles_setting, "com.amazon.device.settings.action.ACCESSIBILITY"));
        }
        Context subtitleContext = this.mSubtitlePreferencesLiveTvChannelOption.mContext;
        // The feature accessor is read only when Argon is enabled, because && short-circuits. The
        // live TV subtitle hint is then shown unless the configured default value equals the
        // INVISIBLE state.
        if (Utils.isArgonEnabled(subtitleContext)
                && FireTVLogicaHelper.getFireTvLogicaFeatureAccessor().getFeatureValue(FireTvLogicaIntegerFeatureType.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_DEFAULT_VALUE, FireTVLogicaHelper.getFireTvLogicaFeatureContext(subtitleContext)).intValue()
                        != FireTvLogicaConstants.SubtitlePreferencesLiveTvChannelStates.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_INVISIBLE.getValue()) {
            hints.add(FlavorHelpers.buildSearchHint(context, "subtitle_preferences_live_tv", R.string.title_subtitle_preferences_live_tv_channel, R.string.details_subtitle_preferences_live_tv_channel_key, "com.amazon.device.settings.action.ACCESSIBILITY"));
        }
        // The feedback description is a format string, and the feedback email string resource is
        // substituted into its placeholder before the hint is built.
        hints.add(UnboxedEnumHelpers.createSearchHintBuilder(context, "accessibility_feedback", R.string.title_accessibility_feedback).description(context.getString(R.string.details_accessibility_feedback, new Object[]{context.getString(R.string.accessibility_feedback_email)})).deepLinkAction("com.amazon.device.settings.action.ACCESSIBILITY").build());
        return hints;
    }
}
