/*
 * Builds and drives the accessibility settings screen. createLayout returns one top-level header
 * whose children come from mAccessibilityLayoutGetter, which rebuilds the entry list on each call
 * and shows or hides items by device capability, resolvable intents and feature flags. onCreate
 * must create every per-feature helper before the base class starts, because the getter and the
 * click handlers read their fields directly. Header, action, selection and switch clicks arrive
 * through the overridden callbacks, which dispatch by numeric id to the owning helper; all but the
 * switch handler also record a counter metric. A captioning listener, registered between onStart
 * and onStop, and the live-settings init callback both call refreshView so the screen follows
 * outside changes.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.CaptioningManager;

import com.amazon.firetvlogica.features.FireTvLogicaConstants;
import com.amazon.firetvlogica.features.registry.FireTvLogicaIntegerFeatureType;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.connectivity.ConnectivityManagerFactory;
import com.amazon.tv.settings.v2.connectivity.IConnectivityManager;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.ScreenMagnifierSettingHandler;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.HearingAidLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.DialogueBoostSettingLayout;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.FireTVLogicaHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.sol.connector.SOLConnector;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.LiveTv;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.util.ResourceMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;

public class AccessibilityActivity extends SettingsLayoutActivity {
    public static final String TAG = Utils.getSafeTag("AccessibilityAct");
    /**
     * The single intent action that createLayout attaches to the top-level accessibility header
     * through intentActions. It is wrapped unmodifiable so this shared static list cannot be
     * changed.
     */
    public static final List<String> ACCESSIBILITY_INTENT_ACTIONS =
            Collections.unmodifiableList(new ArrayList<String>() {
                {
                    add("com.amazon.device.settings.action.ACCESSIBILITY");
                }
            });
    /**
     * Intents for the voice view, text banner, screen magnifier and captions screens, handed to
     * the action builders below. onActionClicked launches an action's stored intent when the
     * action id is -2.
     */
    public static final Intent LOGAN_VOICE_VIEW_INTENT = new Intent("com.amazon.logan.settings.TV_CONTROL_PANEL");
    public static final Intent LOGAN_TEXT_BANNER_INTENT = new Intent("com.amazon.logan.settings.TEXT_BANNER_CONTROL_PANEL");
    public static final Intent LOGAN_SCREEN_MAGNIFIER_INTENT = new Intent("com.amazon.logan.settings.SCREEN_MAGNIFIER_CONTROL_PANEL");
    public static final Intent ALEXA_CAPTIONS_OPTION_INTENT_ACTION = new Intent("amazon.intent.action.ALEXA_CAPTIONS_SETTING");
    /**
     * Helpers created in onCreate, each owning one feature's layout getter and setting writes. The
     * layout getter and the click handlers reach into their fields directly, so none may be null
     * once the layout is built.
     */
    public ClosedCaptions mClosedCaptions;
    public OtaVideoDescriptionLayout mOtaVideoDescriptionLayout;
    public HighContrastTextOption mHighContrastTextOption;
    public PvDescriptiveTrackOption mPvDescriptiveTrackOption;
    public SubtitlePreferencesLiveTvChannelOption mSubtitlePreferencesLiveTvChannelOption;
    public ResourceMgr mResourceMgr;
    public IConnectivityManager mConnectivityManager;
    public BroadcastChannelsSettingLayout mBroadcastChannelsSettingLayout;
    public HearingAidLayout mHearingAidLayout;
    public LearnTVRemoteSettingLayout mLearnTVRemoteLayout;
    public DialogueBoostSettingLayout mDialogueBoostSettingLayout;
    /**
     * Read once in onCreate; when true the audio type header is given no details text.
     */
    public boolean mIsMultiModelFTVDevice;
    /**
     * Notified by the system CaptioningManager only while the activity is started. The refresh is
     * posted with runOnUiThread so views are touched on the UI thread whichever thread delivers
     * the callback.
     */
    public final CaptioningManager.CaptioningChangeListener mCaptioningChangeListener = new CaptioningManager.CaptioningChangeListener() {
        @Override // android.view.accessibility.CaptioningManager.CaptioningChangeListener
        public final void onEnabledChanged(final boolean enabled) {
            Log.i(AccessibilityActivity.TAG, "CaptioningChangeListener.onEnabledChanged: " + enabled);
            Runnable refreshRunnable = new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // Refreshes the captions switch state, the captions sub-layout and then the
                    // whole accessibility list, so all three show the new enabled flag.
                    AccessibilityActivity.this.mClosedCaptions.getClosedCaptionsBooleanGetter().refreshView();
                    AccessibilityActivity.this.mClosedCaptions.getClosedCaptionsLayoutGetter().refreshView();
                    AccessibilityActivity.this.mAccessibilityLayoutGetter.refreshView();
                }
            };
            AccessibilityActivity.this.runOnUiThread(refreshRunnable);
        }
    };
    /**
     * Builds a new Layout on every call, so each entry's visibility follows the current device
     * state whenever the list is refreshed. Entries appear in the order of the add calls below.
     */
    public final Layout.LayoutGetter mAccessibilityLayoutGetter = new Layout.LayoutGetter() {
        @Override // com.amazon.tv.settingslib.Layout.LayoutGetter
        public final Layout get() {
            Resources res = AccessibilityActivity.this.getResources();
            Layout layout = new Layout();
            // The hearing aid entry appears only when the device capability provider reports
            // hearing aid support.
            if (AccessibilityActivity.this.mHearingAidLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.HEARING_AID_SUPPORT)) {
                layout.add(AccessibilityActivity.this.mHearingAidLayout.mLayoutGetter);
            }
            // Closed captions header, opened by its own intent action, holding the on/off switch
            // first and the captions detail layout below it.
            Layout.Header.Builder closedCaptionHeaderBuilder = new Layout.Header.Builder(-1, res, "closed_caption_key");
            closedCaptionHeaderBuilder.title(R.string.closed_caption_settings_title);
            closedCaptionHeaderBuilder.detailsPane(R.string.closed_caption_settings_details);
            closedCaptionHeaderBuilder.intentAction("com.amazon.device.settings.action.ACCESSIBILITY_CLOSED_CAPTION");
            // The 1 passed here matches case 1 in onSwitchClicked, which calls
            // toggleClosedCaptions.
            Layout.Switch.Builder closedCaptionSwitchBuilder = new Layout.Switch.Builder(1, res, "closed_caption_option_key");
            closedCaptionSwitchBuilder.title(R.string.closed_caption_option_title);
            Layout.Switch.Builder closedCaptionSwitchDetailsBuilder = (Layout.Switch.Builder) closedCaptionSwitchBuilder.detailsPane(R.string.closed_caption_option_details);
            closedCaptionSwitchDetailsBuilder.switchState(AccessibilityActivity.this.mClosedCaptions.getClosedCaptionsBooleanGetter());
            Layout.Header closedCaptionHeader = closedCaptionHeaderBuilder.mHeader;
            closedCaptionHeader.add(closedCaptionSwitchDetailsBuilder.mSwitch);
            closedCaptionHeader.add(AccessibilityActivity.this.mClosedCaptions.getClosedCaptionsLayoutGetter());
            // The header is placed straight into the child list with its parent cleared, as a
            // top-level entry of the returned layout, instead of going through layout.add.
            closedCaptionHeader.mParent = null;
            layout.mChildren.add(closedCaptionHeader);
            // The captions action is added only when Utils.shouldShowAlexaCaptionsOption returns
            // true for the application context.
            if (Utils.shouldShowAlexaCaptionsOption(AccessibilityActivity.this.getApplicationContext())) {
                Layout.Action.Builder alexaCaptionActionBuilder = new Layout.Action.Builder(res, -1, AccessibilityActivity.ALEXA_CAPTIONS_OPTION_INTENT_ACTION, "alexa_caption_key");
                alexaCaptionActionBuilder.title(R.string.alexa_caption_settings_title);
                layout.add(((Layout.Action.Builder) alexaCaptionActionBuilder.detailsPane(R.string.alexa_caption_settings_details)).mAction);
            }
            if (Utils.deviceSupportsDialogueBoost()) {
                layout.add(AccessibilityActivity.this.mDialogueBoostSettingLayout.mDialogueBoostLayoutGetter);
            }
            Layout.Action.Builder voiceViewActionBuilder = new Layout.Action.Builder(res, -1, AccessibilityActivity.LOGAN_VOICE_VIEW_INTENT, "voice_view_key");
            voiceViewActionBuilder.title(R.string.voice_view_settings_title);
            layout.add(((Layout.Action.Builder) voiceViewActionBuilder.detailsPane(R.string.voice_view_settings_details)).mAction);
            // The text banner shows only when some activity resolves LOGAN_TEXT_BANNER_INTENT and
            // the device is not an RSE without a remote. For example, a resolvable intent on such
            // a device still leaves the flag false and the entry out.
            boolean shouldShowTextBanner = false;
            PackageManager packageManager = AccessibilityActivity.this.getPackageManager();
            boolean isLoganTextBannerAvailable = AccessibilityActivity.LOGAN_TEXT_BANNER_INTENT.resolveActivity(packageManager) != null;
            if (!Utils.isRseWithoutRemote(AccessibilityActivity.this.getApplicationContext()) && isLoganTextBannerAvailable) {
                shouldShowTextBanner = true;
            }
            Log.i(AccessibilityActivity.TAG, "shouldShowTextBanner:" + shouldShowTextBanner);
            if (shouldShowTextBanner) {
                Layout.Action.Builder textBannerActionBuilder = new Layout.Action.Builder(res, -1, AccessibilityActivity.LOGAN_TEXT_BANNER_INTENT, "text_banner_key");
                textBannerActionBuilder.title(R.string.text_banner_settings_title);
                layout.add(((Layout.Action.Builder) textBannerActionBuilder.detailsPane(R.string.text_banner_settings_details)).mAction);
            }
            // The magnifier entry depends on ScreenMagnifierSettingHandler; high contrast text
            // after it is always added.
            if (ScreenMagnifierSettingHandler.shouldShowScreenMagnifier(AccessibilityActivity.this.getApplicationContext())) {
                Layout.Action.Builder screenMagnifierActionBuilder = new Layout.Action.Builder(res, -1, AccessibilityActivity.LOGAN_SCREEN_MAGNIFIER_INTENT, "screen_magnifier_key");
                screenMagnifierActionBuilder.title(R.string.screen_magnifier_settings_title);
                layout.add(((Layout.Action.Builder) screenMagnifierActionBuilder.detailsPane(R.string.screen_magnifier_settings_details)).mAction);
            }
            layout.add(AccessibilityActivity.this.mHighContrastTextOption.mLayoutGetter);
            // Audio type header grouping the OTA video description layout and the descriptive
            // track option under one intent action.
            Layout.Header.Builder otaAudioTypeHeaderBuilder = new Layout.Header.Builder(-1, AccessibilityActivity.this.getResources(), "video_description_key");
            otaAudioTypeHeaderBuilder.title(R.string.title_audio_type_setting);
            // Multi-model devices get a null details pane; all others get the audio type details
            // string.
            Layout.Header.Builder otaAudioTypeDetailsBuilder = (Layout.Header.Builder) otaAudioTypeHeaderBuilder.detailsPane(AccessibilityActivity.this.mIsMultiModelFTVDevice ? null : AccessibilityActivity.this.getString(R.string.details_audio_type_setting));
            otaAudioTypeDetailsBuilder.intentAction("com.amazon.device.settings.action.AUDIO_DESCRIPTION");
            OtaVideoDescriptionLayout otaVideoDescriptionLayout = AccessibilityActivity.this.mOtaVideoDescriptionLayout;
            boolean otaVideoDescriptionSettingSupported;
            // Before API 34 support comes from the device config, later from the live TV audio type setting
            if (Build.VERSION.SDK_INT < 34) {
                otaVideoDescriptionSettingSupported = Utils.isOtaVideoDescriptionSettingSupported(otaVideoDescriptionLayout.mContext);
            } else {
                // The setting item is looked up lazily and cached on the layout object. While the
                // lookup returns null it is retried on every rebuild, and a null item counts as
                // unsupported.
                if (otaVideoDescriptionLayout.mAudioTypeSettingItem == null) {
                    otaVideoDescriptionLayout.mAudioTypeSettingItem = LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_TYPE);
                }
                SettingItem<String> audioTypeSettingItem = otaVideoDescriptionLayout.mAudioTypeSettingItem;
                otaVideoDescriptionSettingSupported = audioTypeSettingItem != null && audioTypeSettingItem.isSupported();
            }
            Layout.Header otaAudioTypeHeader = otaAudioTypeDetailsBuilder.mHeader;
            if (otaVideoDescriptionSettingSupported) {
                otaAudioTypeHeader.add(AccessibilityActivity.this.mOtaVideoDescriptionLayout.mLayoutGetter);
            }
            // The descriptive track option is added whether or not video description is supported,
            // so the header never ends up empty.
            otaAudioTypeHeader.add(AccessibilityActivity.this.mPvDescriptiveTrackOption.mLayoutGetter);
            otaAudioTypeHeader.mParent = null;
            layout.mChildren.add(otaAudioTypeHeader);
            // Broadcast channels and learn-remote entries appear only when their own layouts
            // report they should.
            if (AccessibilityActivity.this.mBroadcastChannelsSettingLayout.shouldShowLayout()) {
                layout.add(AccessibilityActivity.this.mBroadcastChannelsSettingLayout.mLayoutGetter);
            }
            if (AccessibilityActivity.this.mLearnTVRemoteLayout.isLearnTVRemoteAvailable()) {
                layout.add(AccessibilityActivity.this.mLearnTVRemoteLayout.mLayoutGetter);
            }
            Context subtitleContext = AccessibilityActivity.this.mSubtitlePreferencesLiveTvChannelOption.mContext;
            // The live TV subtitle preference appears only when isArgonEnabled holds and the
            // feature's integer default differs from the INVISIBLE state value.
            if (Utils.isArgonEnabled(subtitleContext) && FireTVLogicaHelper.getFireTvLogicaFeatureAccessor()
                    .getFeatureValue(FireTvLogicaIntegerFeatureType.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_DEFAULT_VALUE,
                            FireTVLogicaHelper.getFireTvLogicaFeatureContext(subtitleContext)).intValue()
                    != FireTvLogicaConstants.SubtitlePreferencesLiveTvChannelStates.SUBTITLE_PREFERENCES_LIVE_TV_CHANNEL_INVISIBLE.getValue()) {
                layout.add(AccessibilityActivity.this.mSubtitlePreferencesLiveTvChannelOption.mLayoutGetter);
            }
            // Feedback status text: the feedback details formatted with the email string, a blank
            // line, then the suffix formatted with the phone and relay numbers. The suffix goes
            // through mResourceMgr, while the other strings come from Resources.
            Layout.Status.Builder feedbackStatusBuilder = new Layout.Status.Builder(res, "accessibility_feedback_key");
            feedbackStatusBuilder.title(R.string.title_accessibility_feedback);
            Resources resources = AccessibilityActivity.this.getResources();
            StringBuilder stringBuffer = new StringBuilder(resources.getString(R.string.details_accessibility_feedback, resources.getString(R.string.accessibility_feedback_email)));
            stringBuffer.append("\n\n");
            String detailString = AccessibilityActivity.this.mResourceMgr.getString(R.string.details_accessibility_feedback_suffix, resources.getString(R.string.accessibility_feedback_number_us), resources.getString(R.string.accessibility_feedback_relay_us));
            stringBuffer.append(detailString);
            Layout.Status.Builder feedbackDetailsBuilder = (Layout.Status.Builder) feedbackStatusBuilder.detailsPane(stringBuffer.toString());
            feedbackDetailsBuilder.enabled();
            layout.add(feedbackDetailsBuilder.mStatus);
            return layout;
        }
    };

    /**
     * Returns a layout holding one header with icon, title, ceviche events and
     * ACCESSIBILITY_INTENT_ACTIONS. Its entries are produced by mAccessibilityLayoutGetter rather
     * than fixed here.
     */
    @Override
    @NonNull
    public Layout createLayout() {
        Resources res = getResources();
        Layout layout = new Layout();
        Layout.Header.Builder accessibilityHeaderBuilder = new Layout.Header.Builder(-1, res, "accessibility_key");
        accessibilityHeaderBuilder.icon(R.drawable.icon_accessibility);
        accessibilityHeaderBuilder.title(R.string.accessibility_card);
        Layout.Header.Builder cevicheHeaderBuilder = (Layout.Header.Builder) accessibilityHeaderBuilder.enableCevicheEvents(true);
        cevicheHeaderBuilder.intentActions(ACCESSIBILITY_INTENT_ACTIONS);
        Layout.Header accessibilityHeader = cevicheHeaderBuilder.mHeader;
        accessibilityHeader.add(this.mAccessibilityLayoutGetter);
        accessibilityHeader.mParent = null;
        layout.mChildren.add(accessibilityHeader);
        return layout;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.mResourceMgr = ResourceMgr.getInstance(this);
        this.mConnectivityManager = ConnectivityManagerFactory.getConnectivityManager(this);
        // Starts the live settings connection. When it completes, with any status, the list is
        // rebuilt so entries that depend on live TV setting items can appear, such as the audio
        // type item looked up on API 34 and later.
        LiveSettingManagerUtil.init(getApplicationContext(), new SOLConnector.InitCallback() {
            @Override // com.amazon.tv.sol.connector.SOLConnector.InitCallback
            public final void onCompleted(SOLConnector.Status status) {
                AccessibilityActivity.this.mAccessibilityLayoutGetter.refreshView();
            }
        });
        // Each helper below is created before super.onCreate because mAccessibilityLayoutGetter
        // and the click handlers dereference them. Calling super.onCreate earlier risks a null
        // field if the base class builds the layout during creation.
        this.mOtaVideoDescriptionLayout = new OtaVideoDescriptionLayout(getApplicationContext());
        // The captions helper is given a closed caption settings object from the sysapps factory's
        // default implementation.
        this.mClosedCaptions = new ClosedCaptions(this, FireTvSysappsLibFactory.getInstance("defaultImpl").createClosedCaptionSettings(this));
        this.mHighContrastTextOption = new HighContrastTextOption(this);
        this.mPvDescriptiveTrackOption = new PvDescriptiveTrackOption(this);
        this.mHearingAidLayout = new HearingAidLayout(getApplicationContext(), DeviceInfo.getInstance(), this.mConnectivityManager);
        this.mBroadcastChannelsSettingLayout = new BroadcastChannelsSettingLayout(getApplicationContext(), DeviceInfo.getInstance());
        this.mLearnTVRemoteLayout = new LearnTVRemoteSettingLayout(getApplicationContext(), DeviceInfo.getInstance());
        this.mDialogueBoostSettingLayout = new DialogueBoostSettingLayout(this, "accessibility_menu_dialog_boost_key");
        this.mIsMultiModelFTVDevice = DeviceInfo.getInstance().isMultiModelFTVDevice();
        // Counts each opening of the screen under the accessibility_key user key. The header and
        // action click handlers bump the same counter with their own metric names.
        MinervaMetricHelper.recordCounterMetrics(this, "7x3sbgru", "ot8v/2/02330400", "accessUserCounter", Collections.singletonList(Pair.create("accessUserKey", "accessibility_key")));
        this.mSubtitlePreferencesLiveTvChannelOption = new SubtitlePreferencesLiveTvChannelOption(this, 7);
        super.onCreate(savedInstanceState);
    }

    /**
     * Releases the connectivity manager obtained in onCreate, the same instance that was passed to
     * HearingAidLayout.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.mConnectivityManager.cleanUp();
    }

    /**
     * Rejects a null header with NullPointerException, lets the base class handle the click, then
     * counts it under the header's metric name.
     */
    @Override
    public void onHeaderClicked(@NonNull Layout.Header header) {
        if (header == null) {
            throw new NullPointerException("header is marked non-null but is null");
        }
        super.onHeaderClicked(header);
        MinervaMetricHelper.recordCounterMetrics(this, "7x3sbgru", "ot8v/2/02330400", "accessUserCounter", Collections.singletonList(Pair.create("accessUserKey", header.mMetricName)));
    }

    /**
     * After the null check, the base handling and the click counter, the action is dispatched by
     * id. Id -2 launches the action's own intent, 10 starts the hearing aid device flow, 69 opens
     * the dialogue boost quick settings entry, and 100 resets captions to defaults. Any other id
     * gets nothing beyond the base handling and the metric.
     */
    @Override
    public void onActionClicked(@NonNull Layout.Action action) {
        if (action == null) {
            throw new NullPointerException("action is marked non-null but is null");
        }
        super.onActionClicked(action);
        MinervaMetricHelper.recordCounterMetrics(this, "7x3sbgru", "ot8v/2/02330400", "accessUserCounter", Collections.singletonList(Pair.create("accessUserKey", action.mMetricName)));
        int id = action.mActionId;
        switch (id) {
            // A missing intent, or one with no matching activity, is logged rather than thrown, so
            // one bad entry cannot end the screen.
            case -2:
                Intent actionIntent = action.mIntent;
                if (actionIntent != null) {
                    try {
                        startActivity(actionIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Intent for (" + action.getTitle() + ") not found:", e);
                    }
                } else {
                    Log.e(TAG, "Null intent for: " + action.getTitle());
                }
                break;
            case 10:
                Log.i(HearingAidLayout.TAG, "Hearing aid action clicked");
                this.mHearingAidLayout.mConnectivityManager.initiateDeviceApplication();
                break;
            case 69: {
                DialogueBoostSettingLayout dialogueBoostSettingLayout = this.mDialogueBoostSettingLayout;
                // The intent is started from the application context, which is why it carries
                // FLAG_ACTIVITY_NEW_TASK.
                Context applicationContext = dialogueBoostSettingLayout.mContext.getApplicationContext();
                PackageManager packageManager = applicationContext.getPackageManager();
                // Opens the dialogue boost entry of the quick settings UI
                Intent quickSettingsIntent = new Intent()
                        .setComponent(new ComponentName("com.amazon.tv.quicksettings.ui", "com.amazon.tv.quicksettings.ui.StartQSUIActivity"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction("com.amazon.tv.quicksettings.ui.action.SETTING_ID_QS")
                        .putExtra("SETTING_ID", "ss_amazon_dialog_enhancer");
                // resolveActivity is checked first, so an absent quick settings activity is logged
                // instead of launched. The catch still covers a start that fails after the check.
                if (quickSettingsIntent != null && quickSettingsIntent.resolveActivity(packageManager) != null) {
                    try {
                        applicationContext.startActivity(quickSettingsIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(DialogueBoostSettingLayout.TAG, "Error when trying to start the QS Activity for the Dialogue Boost ingress", e);
                    }
                } else {
                    Log.e(DialogueBoostSettingLayout.TAG, "Cannot resolve Dialogue Boost QS Intent: " + quickSettingsIntent);
                }
                break;
            }
            case 100:
                this.mClosedCaptions.resetToDefaults();
                break;
        }
    }

    /**
     * Null check, base handling, then newValue and oldValue metric pairs. oldValue uses
     * selectionGroup.getId() and is read before setSelected(id) is applied further down.
     */
    @Override
    public void onSelectionItemClicked(@NonNull Layout.SelectionGroup selectionGroup, int id) {
        if (selectionGroup == null) {
            throw new NullPointerException("selectionGroup is marked non-null but is null");
        }
        super.onSelectionItemClicked(selectionGroup, id);
        List<Pair<String, String>> metricPairs = new ArrayList<>();
        metricPairs.add(Pair.create("newValue", selectionGroup.getMetricNameById(id)));
        metricPairs.add(Pair.create("oldValue", selectionGroup.getMetricNameById(selectionGroup.getId())));
        // Ids 0 to 5 set the dialogue boost level; 6 and 61 to 63 go to the audio type selection;
        // 65 to 67 are stored as the id itself in the OTA audio description type secure setting;
        // 101 to 103 go to video description; 64 and any other id go to closed captions. For
        // example, id 66 writes 66 and its metric holds only newValue and oldValue.
        switch (id) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                this.mDialogueBoostSettingLayout.changeDialogueBoostSetting(id);
                break;
            case 6:
            case 61:
            case 62:
            case 63:
                OtaVideoDescriptionLayout otaVideoDescriptionLayout = this.mOtaVideoDescriptionLayout;
                otaVideoDescriptionLayout.onSelectItemAudioType(id);
                // Only the audio type, captions and video description branches add an
                // accessSelectionType pair to the metric.
                metricPairs.add(Pair.create("accessSelectionType", "ota_audio_description_switch_key"));
                break;
            case 64:
            default:
                this.mClosedCaptions.onSelectionItemClicked(id);
                metricPairs.add(Pair.create("accessSelectionType", "closed_caption_key"));
                break;
            case 65:
            case 66:
            case 67:
                this.mOtaVideoDescriptionLayout.mSecureSettingsHelper.putInt(id, "com.amazon.tv.settings.accesibility.ota.channels.audio_description_type");
                break;
            case 101:
            case 102:
            case 103:
                this.mOtaVideoDescriptionLayout.onSelectionItemClicked(id);
                metricPairs.add(Pair.create("accessSelectionType", "ota_video_description_key"));
                break;
        }
        // After the dispatch the group's selection is updated and the selection counter recorded,
        // then onBackPressed runs after every pick.
        selectionGroup.setSelected(id);
        MinervaMetricHelper.recordCounterMetrics(this, "7x3sbgru", "0z7c/2/02330400", "accessSelectionCounter", metricPairs);
        onBackPressed();
    }

    /**
     * Sets the application-wide mIsBtSettingsActive flag and registers the captioning listener;
     * onStop undoes both. If no CaptioningManager is returned, registration is skipped and no
     * caption refreshes arrive.
     */
    @Override
    public final void onStart() {
        super.onStart();
        SettingsApplication.mIsBtSettingsActive = true;
        CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        if (captioningManager != null) {
            captioningManager.addCaptioningChangeListener(this.mCaptioningChangeListener);
            Log.i(TAG, "Registered captioning change listener");
        }
    }

    /**
     * Mirrors onStart by removing the same listener instance, so caption refreshes stop while the
     * activity is stopped.
     */
    @Override
    public final void onStop() {
        super.onStop();
        SettingsApplication.mIsBtSettingsActive = false;
        CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        if (captioningManager != null) {
            captioningManager.removeCaptioningChangeListener(this.mCaptioningChangeListener);
            Log.i(TAG, "Unregistered captioning change listener");
        }
    }

    /**
     * Null check and base handling, then dispatch by the switch's node id; no metric is recorded
     * here. Ids map as: 1 captions, 2 the web-settings use for captions, 3 high contrast text, 5
     * descriptive track, 6 and 61 to 63 the OTA audio type, 7 the live TV subtitle preference, 8
     * hard-of-hearing mode.
     */
    @Override
    public void onSwitchClicked(@NonNull Layout.Switch aSwitch) {
        if (aSwitch == null) {
            throw new NullPointerException("aSwitch is marked non-null but is null");
        }
        super.onSwitchClicked(aSwitch);
        int id = aSwitch.mNodeId;
        switch (id) {
            case 1:
                this.mClosedCaptions.toggleClosedCaptions(aSwitch);
                break;
            case 2:
                this.mClosedCaptions.toggleUseAmazonWebSettingsForAivCaptions(aSwitch);
                break;
            case 3:
                this.mHighContrastTextOption.onSwitchSelected(aSwitch);
                // This is the only switch branch that rebuilds the whole list after the helper
                // runs.
                this.mAccessibilityLayoutGetter.refreshView();
                break;
            case 4:
            default:
                // The nested switches test the range 61 to 63 first, then ids 5 to 8. For example,
                // id 4 matches no inner case and ends with no further action.
                switch (id) {
                    case 61:
                    case 62:
                    case 63:
                        this.mOtaVideoDescriptionLayout.onToggleSwitchAudioType(aSwitch);
                        break;
                    default:
                        switch (id) {
                            case 5:
                                this.mPvDescriptiveTrackOption.onSwitchSelected(aSwitch);
                                break;
                            case 6:
                                this.mOtaVideoDescriptionLayout.onToggleSwitchAudioType(aSwitch);
                                break;
                            case 7:
                                this.mSubtitlePreferencesLiveTvChannelOption.onSwitchSelected(aSwitch);
                                break;
                            case 8: {
                                // Writes the hard-of-hearing secure setting as an int chosen from
                                // the new switch state, then refreshes that getter so the switch
                                // shows the stored value.
                                boolean switchState = aSwitch.getSwitchState();
                                SecureSettingsHelper secureSettingsHelper = this.mClosedCaptions.mSecureSettingsHelper;
                                if (switchState) {
                                    secureSettingsHelper.putInt(0, "com.amazon.tv.settings.accesibility.hard_of_hearing_mode");
                                } else {
                                    secureSettingsHelper.putInt(1, "com.amazon.tv.settings.accesibility.hard_of_hearing_mode");
                                }
                                this.mClosedCaptions.mHardOfHearingBooleanGetter.refreshView();
                                break;
                            }
                        }
                }
        }
    }
}
