/*
 * Builds the search hints that settings search shows for display, video, audio and HDMI options,
 * deciding each one from device type, capability and installed-activity checks. The constructor
 * creates a set of layout objects once, and getSettingsSearchTree asks them, the shared DeviceInfo
 * and several Utils checks whether a setting applies on this device. For each setting that applies
 * it adds either a flat hint or a parent hint with children. On a smart TV whose quick settings
 * app supplies its own display screens the returned list is empty. Otherwise the list order
 * follows the order of the checks.
 */
package com.amazon.tv.settings.v2.search.providers;

import android.content.Context;
import android.util.Log;

import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.search.SettingsSearchProvider;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.connectivity.SettingDataCallbacks;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.display_sounds.AudioAndVideoDiagnosticsSettingLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.DisplayAndSoundsActivity;
import com.amazon.tv.settings.v2.tv.display_sounds.HDMIARCLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.HdmiInputPassThroughModeLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.LipSyncLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.MaximizeHDMIResolutionLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.SleepModeBehaviourLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.SuperResolutionModeLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.ambient.AmbientModeLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.matter_casting.MatterCastingLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.matter_casting.MatterCastingLayoutProvider;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.venezia.flavorutils.FlavorHelpers;
import com.amazon.weblab.mobile.repository.UnboxedEnumHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsDisplayAndSoundsSearchHintProvider extends SettingsSearchProvider {
    public static final String TAG = Utils.getSafeTag("SettingsDisplayAndSoundsSearchHintProvider");
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    /**
     * Features the device profile reports as unsupported, read only by the HDMI-CEC check in
     * getSettingsSearchTree. It starts as the immutable empty set, so until another set is
     * assigned every contains call returns false.
     */
    public Set<String> mUnsupportedFeatureSet = Collections.emptySet();
    /**
     * The layouts are never displayed by this class; it only reads their device info, settings
     * helper or shouldShowLayout result to decide which hints exist.
     */
    public final LipSyncLayout mLipSyncLayout;
    public final HDMIARCLayout mHDMIARCLayout;
    public final MaximizeHDMIResolutionLayout mMaximizeHDMIResolutionLayout;
    public final AudioAndVideoDiagnosticsSettingLayout mAudioAndVideoDiagnosticsSettingLayout;
    public final SleepModeBehaviourLayout mSleepModeBehaviourLayout;
    public final SuperResolutionModeLayout mSuperResolutionModeLayout;
    public final HdmiInputPassThroughModeLayout mHdmiInputPassThroughModeLayout;
    public final MatterCastingLayout mMatterCastingLayout;
    public final AmbientModeLayout mAmbientModeLayout;

    public SettingsDisplayAndSoundsSearchHintProvider() {
        // Takes the application context from the application singleton, so SettingsApplication
        // must exist before this provider is built; a null sInstance throws here.
        mContext = SettingsApplication.sInstance.getApplicationContext();
        mDeviceInfo = DeviceInfo.getInstance();
        mLipSyncLayout = new LipSyncLayout(mContext, mDeviceInfo);
        mAudioAndVideoDiagnosticsSettingLayout = new AudioAndVideoDiagnosticsSettingLayout(mContext);
        // One single-thread executor serves both the secure settings helper and the global
        // settings helper, so the tasks they submit run one at a time in submission order.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The same SecureSettingsHelper is shared by the Matter casting and ambient mode layouts;
        // the Matter casting check later reads a stored value through it.
        SecureSettingsHelper secureSettingsHelper = new SecureSettingsHelper(mContext, executorService);
        mHDMIARCLayout = new HDMIARCLayout(mContext, new GlobalSettingsHelper(mContext.getContentResolver(), executorService), mDeviceInfo);
        mMaximizeHDMIResolutionLayout = new MaximizeHDMIResolutionLayout(mContext, mDeviceInfo);
        mSleepModeBehaviourLayout = new SleepModeBehaviourLayout(mContext, mDeviceInfo, null);
        mSuperResolutionModeLayout = new SuperResolutionModeLayout(mContext, mDeviceInfo);
        mHdmiInputPassThroughModeLayout = new HdmiInputPassThroughModeLayout(mContext, mDeviceInfo);
        mMatterCastingLayout = MatterCastingLayoutProvider.provide(mContext, secureSettingsHelper);
        mAmbientModeLayout = new AmbientModeLayout(mContext, secureSettingsHelper);
    }

    /**
     * Rebuilds the list from live device state on every call and returns a new mutable list; apart
     * from mUnsupportedFeatureSet, nothing carries over between calls.
     */
    @Override
    public final ArrayList<SearchHint> getSettingsSearchTree() {
        ArrayList<SearchHint> searchHintList = new ArrayList<>();
        boolean isSoundBar = this.mDeviceInfo.isSoundBar();
        boolean isSmartTv = this.mDeviceInfo.isSmartTV();
        boolean isRseDevice = DeviceConfig.isRseDevice(this.mContext);
        // Reduced, hints are built when the device is not a smart TV, or when it is a smart TV
        // without the quick settings FullScreenSettingsActivity and either without the quick
        // settings DisplayAndSoundsActivity or it is a soundbar. Example: a smart TV with
        // FullScreenSettingsActivity installed takes the else branch and gets no hints, while a
        // soundbar smart TV lacking it gets the full tree.
        if (!isSmartTv ||
            (!Utils.isTargetActivityAvailable(this.mContext, "com.amazon.tv.quicksettings.ui", "com.amazon.tv.quicksettings.ui.view.FullScreenSettingsActivity") &&
             (!isSmartTv ||
              !Utils.isTargetActivityAvailable(this.mContext, "com.amazon.tv.quicksettings", "com.amazon.tv.settings.DisplayAndSoundsActivity") ||
              isSoundBar))) {
            SearchHint.SearchHintBuilderUsingContext searchHintBuilderUsingContext = new SearchHint.SearchHintBuilderUsingContext(this.mContext);
            searchHintBuilderUsingContext.applyId("display_and_sounds_card");
            // Soundbars get the shorter display card title; the card id and deep link are the same
            // either way.
            searchHintBuilderUsingContext.title(isSoundBar ? R.string.display_card : R.string.display_and_sounds_card);
            searchHintBuilderUsingContext.deepLinkAction("com.amazon.device.settings.action.DISPLAY_AND_SOUNDS");
            searchHintList.add(searchHintBuilderUsingContext.build());
            // On Margo devices this whole block is skipped, leaving only the card and the HDMI-CEC
            // hint. Example: a Margo device that passes the outer check returns
            // [display_and_sounds_card, hdmi_cec_dc].
            if (!Utils.isDeviceTypeMargo()) {
                // The ambient mode hint replaces the screen saver hint when its layout says to
                // show. The screen saver hint appears only when neither the RSE nor the RN ambient
                // experience is supported, so a device with ambient support but a hidden ambient
                // layout gets neither.
                if (this.mAmbientModeLayout.shouldShowLayout()) {
                    searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "ambient_mode", R.string.ambient_menu, R.string.ambient_menu_detail, "com.amazon.device.settings.action.AMBIENT_MODE"));
                } else if (!RseCaps.isAmbientExperienceSupported(this.mContext) && !Utils.isRNAmbientExperienceSupported(this.mContext)) {
                    searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "screen_saver", R.string.bueller_screensavers_settings, R.string.bueller_screensavers_detail, "com.amazon.device.settings.action.DISPLAY_AND_SOUNDS"));
                }
                // The video settings group is left out on RSE devices; its children are collected
                // first and then attached to one parent hint.
                if (!isRseDevice) {
                    ArrayList<SearchHint> arrayList = new ArrayList<>();
                    // Video resolution is offered only on devices that are not smart TVs.
                    if (!this.mDeviceInfo.isSmartTV()) {
                        arrayList.add(FlavorHelpers.buildSearchHint(this.mContext, "video_resolution", R.string.bueller_video_resolution, R.string.bueller_video_detail, "com.amazon.device.settings.action.VIDEO"));
                    }
                    if (this.mDeviceInfo.deviceSupportsCinemaMode()) {
                        arrayList.add(FlavorHelpers.buildSearchHint(this.mContext, "cinema_mode", R.string.cinema_mode_settings_title, R.string.cinema_mode_settings_description, "com.amazon.device.settings.action.VIDEO_SETTINGS"));
                    }
                    // Colour depth and colour format share one capability check, so both hints
                    // appear together or not at all.
                    if (this.mDeviceInfo.deviceSupportsColorDepthChanges()) {
                        SearchHint.SearchHintBuilder buildSearchHintBuilder = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "color_depth", R.string.color_depth_title);
                        buildSearchHintBuilder.description(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), R.string.color_depth_desc, ProductNameFormatAdapter.Type.FULL, new Object[0]));
                        buildSearchHintBuilder.deepLinkAction("com.amazon.device.settings.action.VIDEO_COLOR_DEPTH");
                        arrayList.add(buildSearchHintBuilder.build());
                        SearchHint.SearchHintBuilderUsingContext searchHintBuilderUsingContext2 = new SearchHint.SearchHintBuilderUsingContext(this.mContext);
                        searchHintBuilderUsingContext2.applyId("color_format");
                        searchHintBuilderUsingContext2.title(R.string.color_format_title);
                        searchHintBuilderUsingContext2.description(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), R.string.color_format_desc, ProductNameFormatAdapter.Type.FULL, new Object[0]));
                        searchHintBuilderUsingContext2.deepLinkAction("com.amazon.device.settings.action.VIDEO_COLOR_FORMAT");
                        arrayList.add(searchHintBuilderUsingContext2.build());
                    }
                    // Calibrate display is added without a check, so the video group always has at
                    // least one child.
                    arrayList.add(FlavorHelpers.buildSearchHint(this.mContext, "calibrate_display", R.string.bueller_video_overscan, R.string.bueller_video_overscan_desc, "com.amazon.device.settings.action.VIDEO_SETTINGS"));
                    DeviceInfo deviceInfo = this.mDeviceInfo;
                    // Either the always-SDR capability or support for the always-HDR setting
                    // enables the single dynamic range hint.
                    if (deviceInfo.mDeviceCapabilityProvider.isSupported(Capability.ALWAYS_SDR_SUPPORT) || deviceInfo.deviceSupportsAlwaysHDRSetting()) {
                        SearchHint.SearchHintBuilder buildSearchHintBuilder2 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "dynamic_range", R.string.dynamic_range_setting_title);
                        buildSearchHintBuilder2.description(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), R.string.dynamic_range_setting_desc, ProductNameFormatAdapter.Type.FULL, new Object[0]));
                        buildSearchHintBuilder2.deepLinkAction("com.amazon.device.settings.action.VIDEO_HDR_SETTING");
                        arrayList.add(buildSearchHintBuilder2.build());
                    }
                    // The capability is read through the DeviceInfo held by the sleep mode layout
                    // rather than through mDeviceInfo.
                    if (this.mSleepModeBehaviourLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.SLEEP_MODE_BEHAVIOR_SUPPORT)) {
                        SearchHint.SearchHintBuilder buildSearchHintBuilder3 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "sleep_mode_behaviour", R.string.sleep_mode_behaviour_title);
                        // This description and the HDMI pass-through one are formatted with
                        // Type.LONG; every other formatted description here uses Type.FULL.
                        buildSearchHintBuilder3.description(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), R.string.sleep_mode_behaviour_description, ProductNameFormatAdapter.Type.LONG, new Object[0]));
                        buildSearchHintBuilder3.deepLinkAction("com.amazon.device.settings.action.VIDEO_SETTINGS");
                        arrayList.add(buildSearchHintBuilder3.build());
                    }
                    if (this.mSuperResolutionModeLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.SUPER_RESOLUTION_MODE_SUPPORT)) {
                        arrayList.add(FlavorHelpers.buildSearchHint(this.mContext, "super_resolution", R.string.super_resolution_mode_settings_title, R.string.super_resolution_mode_settings_description, "com.amazon.device.settings.action.VIDEO_SETTINGS"));
                    }
                    // Parent hint for the video group, carrying the VIDEO_SETTINGS deep link that
                    // several of its children also use.
                    SearchHint.SearchHintBuilderUsingContext searchHintBuilderUsingContext3 = new SearchHint.SearchHintBuilderUsingContext(this.mContext);
                    searchHintBuilderUsingContext3.applyId("video_settings");
                    searchHintBuilderUsingContext3.title(R.string.bueller_video_settings);
                    searchHintBuilderUsingContext3.description(R.string.bueller_video_detail);
                    searchHintBuilderUsingContext3.children(arrayList);
                    searchHintBuilderUsingContext3.deepLinkAction("com.amazon.device.settings.action.VIDEO_SETTINGS");
                    searchHintList.add(searchHintBuilderUsingContext3.build());
                }
                // Soundbars get no audio group. On other devices it always contains navigation
                // sounds, and smart TVs also get sound quick settings.
                if (!isSoundBar) {
                    ArrayList<SearchHint> arrayList2 = new ArrayList<>();
                    arrayList2.add(FlavorHelpers.buildSearchHint(this.mContext, "navigation_sounds", R.string.audio_navigation_sounds_title, R.string.audio_static_navigation_sounds_on, "com.amazon.device.settings.action.AUDIO"));
                    if (Utils.isDeviceTypeMargo()) {
                        arrayList2.add(FlavorHelpers.buildSearchHint(this.mContext, "audio_mixing", R.string.audio_mixing_title, R.string.audio_mixing_details, "com.amazon.device.settings.action.AUDIO"));
                    }
                    if (this.mDeviceInfo.isSmartTV()) {
                        arrayList2.add(FlavorHelpers.buildSearchHint(this.mContext, "sound_settings", R.string.sound_quick_settings, R.string.sound_quick_settings_description, "com.amazon.device.settings.action.AUDIO"));
                    }
                    SearchHint.SearchHintBuilderUsingContext buildSearchHintBuilder4 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "audio_settings", R.string.bueller_audio_settings);
                    // The description resource is chosen by Utils from the name
                    // "audio_description_text" and the device's audio support.
                    buildSearchHintBuilder4.description(Utils.getResourceBasedOnAudioSupport(this.mContext, "audio_description_text"));
                    buildSearchHintBuilder4.children(arrayList2);
                    buildSearchHintBuilder4.deepLinkAction("com.amazon.device.settings.action.AUDIO");
                    searchHintList.add(buildSearchHintBuilder4.build());
                }
                if (this.mDeviceInfo.deviceSupportsDisplayMirroring()) {
                    SearchHint.SearchHintBuilder buildSearchHintBuilder5 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "display_mirroring", R.string.guest_mirroring_settings);
                    buildSearchHintBuilder5.description(ProductNameFormatAdapter.format(getApplicationContext().getPackageManager(), this.mContext.getResources(), R.string.guest_mirroring_detail, ProductNameFormatAdapter.Type.FULL, new Object[0]));
                    buildSearchHintBuilder5.deepLinkAction("com.amazon.device.settings.action.DISPLAY_AND_SOUNDS");
                    searchHintList.add(buildSearchHintBuilder5.build());
                }
                // HDMI ARC, maximum HDMI resolution and lip sync are each gated on the soundbar
                // flag read through their own layout, so on soundbars all three appear as
                // top-level hints.
                if (this.mHDMIARCLayout.mDeviceInfo.isSoundBar()) {
                    SearchHint.SearchHintBuilder buildSearchHintBuilder6 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "hdmi_arc", R.string.hdmi_arc_title);
                    buildSearchHintBuilder6.description(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), R.string.hdmi_arc_description, ProductNameFormatAdapter.Type.FULL, new Object[0]));
                    buildSearchHintBuilder6.deepLinkAction("com.amazon.device.settings.action.DISPLAY_AND_SOUNDS");
                    searchHintList.add(buildSearchHintBuilder6.build());
                }
                if (this.mMaximizeHDMIResolutionLayout.mDeviceInfo.isSoundBar()) {
                    SearchHint.SearchHintBuilder buildSearchHintBuilder7 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "maximise_hdmi_resolution", R.string.max_hdmi_resolution_title);
                    buildSearchHintBuilder7.description(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), R.string.max_hdmi_resolution_description, ProductNameFormatAdapter.Type.FULL, new Object[0]));
                    buildSearchHintBuilder7.deepLinkAction("com.amazon.device.settings.action.DISPLAY_AND_SOUNDS");
                    searchHintList.add(buildSearchHintBuilder7.build());
                }
                if (this.mLipSyncLayout.mDeviceInfo.isSoundBar()) {
                    SearchHint.SearchHintBuilder buildSearchHintBuilder8 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "lip_sync", R.string.lip_sync_title);
                    buildSearchHintBuilder8.description(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), R.string.lip_sync_description, ProductNameFormatAdapter.Type.FULL, new Object[0]));
                    buildSearchHintBuilder8.deepLinkAction("com.amazon.device.settings.action.DISPLAY_AND_SOUNDS");
                    searchHintList.add(buildSearchHintBuilder8.build());
                }
                // The diagnostics hint appears only when some activity resolves the
                // sink-capabilities intent; resolveActivity returns null when none matches.
                if (this.mAudioAndVideoDiagnosticsSettingLayout.mContext.getPackageManager().resolveActivity(AudioAndVideoDiagnosticsSettingLayout.INTENT_SINK_CAPABILITIES, 0) != null) {
                    searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "audio_video_diagnostics", R.string.audio_and_video_diagnostics_title, R.string.audio_and_video_diagnostics_description, "com.amazon.device.settings.action.DISPLAY_AND_SOUNDS"));
                }
                if (this.mHdmiInputPassThroughModeLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.HDMI_PASSTHROUGH_MODE)) {
                    SearchHint.SearchHintBuilder buildSearchHintBuilder9 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "hdmi_input_pass_through", R.string.hdmi_input_pass_through_title);
                    buildSearchHintBuilder9.description(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), this.mContext.getResources(), R.string.hdmi_input_pass_through_description, ProductNameFormatAdapter.Type.LONG, new Object[0]));
                    buildSearchHintBuilder9.deepLinkAction("com.amazon.device.settings.action.DISPLAY_AND_SOUNDS");
                    searchHintList.add(buildSearchHintBuilder9.build());
                }
                // Matter casting is listed only when the stored matter_casting_supported value
                // reads exactly 1.
                if (this.mMatterCastingLayout.mSecureSettingsHelper.readIntFromSettingsDb(0, "matter_casting_supported") == 1) {
                    searchHintList.add(FlavorHelpers.buildSearchHint(this.mContext, "matter_casting", R.string.matter_casting_title, R.string.matter_casting_description, "com.amazon.device.settings.action.DISPLAY_AND_SOUNDS"));
                }
                // Requests the device profile's unsupported features with a callback bound to this
                // provider; the CEC check below reads whatever mUnsupportedFeatureSet holds once
                // this call returns.
                Utils.fetchUnsupportedFeaturesFromDeviceProfile(getApplicationContext(), new SettingDataCallbacks(this));
            }
            // Since && binds tighter than ||, Margo devices always get the HDMI-CEC hint, and
            // other devices get it only when they are not RSE and HDMI_CEC_DeviceControl is not in
            // mUnsupportedFeatureSet. This check runs for every device that passed the outer
            // condition, Margo or not.
            if (!this.mUnsupportedFeatureSet.contains("HDMI_CEC_DeviceControl") && !isRseDevice || Utils.isDeviceTypeMargo()) {
                SearchHint.SearchHintBuilder buildSearchHintBuilder10 = UnboxedEnumHelpers.createSearchHintBuilder(this.mContext, "hdmi_cec_dc", R.string.cec_title);
                String displayAndSoundsTag = DisplayAndSoundsActivity.TAG;
                // Margo uses a plain string resource; other devices format the description through
                // the product name adapter.
                buildSearchHintBuilder10.description(Utils.isDeviceTypeMargo() ? getResources().getString(R.string.cec_description_margo) : ProductNameFormatAdapter.format(getPackageManager(), getResources(), R.string.cec_description, ProductNameFormatAdapter.Type.FULL, new Object[0]));
                buildSearchHintBuilder10.deepLinkAction("com.amazon.device.settings.action.HDMI_CEC_DEVICE_CONTROL");
                searchHintList.add(buildSearchHintBuilder10.build());
            }
        } else {
            // Reached only on a smart TV whose quick settings app handles display and sounds; the
            // returned list stays empty.
            Log.i(SettingsDisplayAndSoundsSearchHintProvider.TAG, "QuickSettings Found. Nothing more to add.");
        }
        return searchHintList;
    }
}
