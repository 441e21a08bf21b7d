/*
 * Builds and runs the display and sound settings screen. createLayout returns one root header. Its
 * children are either a fixed list, when Utils.isDeviceTypeMargo is true, or mSmpLayoutGetter,
 * which picks nodes from device capabilities, the policy list of unsupported features and stored
 * settings. onCreate creates the helper managers and per-setting layouts that these getters and
 * handlers use. The lifecycle methods bind the core settings service, register broadcast and
 * resolution listeners, and undo this in onPause, onStop and onDestroy. Clicks come in through
 * onActionClicked, onSelectionItemClicked, onSwitchClicked and onHeaderClicked, which dispatch on
 * the numeric node ids given to the builders; HDMI changes share ResolutionManager's
 * mCurrentHdmiState, which must be 1 before a new change can start or Back can work.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import amazon.tvsettings.TvSettingsManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.amazon.android.service.hdmi.util.HDMIResolutionMap;
import com.amazon.android.service.hdmi.util.ResolutionInfoStruct;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.profile.DeviceProfile;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.BuellerVideoOverscanActivity;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.display_sounds.ambient.AmbientModeLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.DialogueBoostSettingLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.DialogueEnhancerSettingLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.NavigationSoundsSettingLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.audio.VolumeLevelerSettingLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.matter_casting.MatterCasting3pLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.matter_casting.MatterCastingAuthorizationDialogSettingsLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.matter_casting.MatterCastingLayout;
import com.amazon.tv.settings.v2.tv.display_sounds.matter_casting.MatterCastingLayoutProvider;
import com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarSettingsLayout;
import com.amazon.tv.settings.v2.tv.oem.BoolResponse;
import com.amazon.tv.settings.v2.tv.oem.TvSettingsWrapper;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.SettingsLayoutFragment;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.settingslib.analytics.SettingsEventProps;
import com.amazon.tv.settingslib.details.TextDetailsFragment;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.GenericSettings;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DisplayAndSoundsActivity extends SettingsLayoutActivity {

    public static final String TAG = Utils.getSafeTag("DisplaySoundsAct");

    /**
     * List of valid actions leading to this activity.
     */
    public static final List<String> DISPLAY_AND_SOUNDS_INTENT_ACTIONS =
            Collections.unmodifiableList(new ArrayList<String>() {{
                // The list is built by an anonymous ArrayList subclass and then wrapped
                // unmodifiable, so add or remove on this shared static field throws; createLayout
                // passes it to the root header through intentActions.
                add("com.amazon.device.settings.action.DISPLAY_AND_SOUNDS");
                add(Settings.ACTION_DISPLAY_SETTINGS);
                add(Settings.ACTION_SOUND_SETTINGS);
            }});

    /**
     * ComponentName.unflattenFromString expands a class part that starts with a dot by prefixing
     * the package, so this names the DisplayMirroringSinkActivity class inside
     * com.amazon.cast.sink; onActionClicked starts it for action id 9.
     */
    public static final Intent DISPLAY_MIRRORING_INTENT = new Intent(Intent.ACTION_MAIN)
            .setComponent(ComponentName.unflattenFromString("com.amazon.cast.sink/"
                    + ".DisplayMirroringSinkActivity"));

    /**
     * Used both by the screensaver action in createLayout and by the fallback screensaver node in
     * mSmpLayoutGetter.
     */
    public static final Intent SCREEN_SAVER_INTENT = new Intent(
            "com.amazon.device.settings.action.SCREENSAVERS");

    /**
     * Explicit component inside this same settings package; mCalibrateDisplayLayoutGetter attaches
     * it to the calibrate display action.
     */
    public static final Intent CALIBRATE_DISPLAY_INTENT = new Intent(
            "com.amazon.device.settings.action.OVERSCAN")
            .setComponent(new ComponentName("com.amazon.tv.settings.v2",
                    "com.amazon.tv.settings.v2.tv.BuellerVideoOverscanActivity"));

    /**
     * Sent with sendBroadcast, not startActivity, when the sound settings node with action id 8 is
     * clicked.
     */
    public static final Intent SOUND_QS_INTENT = new Intent(
            "com.amazon.tv.quicksettings.action.SOUND_VIEW");

    /**
     * Only used by the picture settings action that createLayout builds when
     * Utils.isDeviceTypeMargo is true.
     */
    public static final Intent PICTURE_SETTINGS_INTENT = new Intent(
            "com.amazon.tv.settings.action.PICTURE_SETTINGS");

    /**
     * The single action in mHomeTheaterLayoutGetter launches this intent.
     */
    public static final Intent HOME_THEATER_INTENT = new Intent(
            "com.amazon.whasettings.hometheater.action.HOME_THEATER_TUPLE_SETTINGS");

    /**
     * mAudioLayoutGetter adds the AV sync action only when the package manager resolves this
     * intent, so the node stays hidden where no activity handles it.
     */
    public static final Intent AV_SYNC_TUNING_INTENT = new Intent(
            "com.amazon.device.settings.action.AVSYNC_TUNING_ACTION");

    /**
     * Read once in onCreate from DeviceInfo. When true, createLayout uses the display-only title
     * and icon, and mSmpLayoutGetter leaves out the audio group.
     */
    public boolean mIsSoundBar;

    /**
     * Set in onCreate from DeviceConfig.isRseDevice. When true, the video header, the surround and
     * advanced audio nodes and the HDMI CEC switch are all left out.
     */
    public boolean mIsRse;

    /**
     * The per-setting layout fields below are all assigned in onCreate and read by the layout
     * getters and click handlers; the shown code never reassigns them.
     */
    public VolumeLevelerSettingLayout mVolumeLevelerSettingLayout;

    public DialogueEnhancerSettingLayout mDialogueEnhancerSettingLayout;

    public NavigationSoundsSettingLayout mNavigationSoundsSettingLayout;

    public LipSyncLayout mLipSyncLayout;

    public DialogueBoostSettingLayout mDialogueBoostSettingLayout;

    /**
     * This layout, along with the maximize resolution, sleep mode and super resolution layouts and
     * the ResolutionManager, receives its own copy of the core service binder from
     * mServiceConnection.
     */
    public HdmiInputPassThroughModeLayout mHdmiInputPassThroughModeLayout;

    public HDMIARCLayout mHDMIARCLayout;

    public MaximizeHDMIResolutionLayout mMaximizeHDMIResolutionLayout;

    public LowLatencyModeLayout mLowLatencyModeLayout;

    public SleepModeBehaviourLayout mSleepModeBehaviourLayout;

    public SuperResolutionModeLayout mSuperResolutionModeLayout;

    public AudioAndVideoDiagnosticsSettingLayout mAudioAndVideoDiagnosticsSettingLayout;

    public AmbientModeLayout mAmbientModeLayout;

    public SoundbarSettingsLayout mSoundbarSettingsLayout;

    /**
     * onSelectionItemClicked casts this to MatterCasting3pLayout for ids 751 and 752, so that path
     * needs MatterCastingLayoutProvider to have returned that subclass.
     */
    public MatterCastingLayout mMatterCastingLayout;

    /**
     * Added to mHomeAudioManager in onCreate and removed in onDestroy. Each change rebuilds
     * mSmpLayoutGetter, because whether the home theater node appears depends on
     * isHomeTheaterTuple.
     */
    public final IHomeTheaterModeChangeListener mHomeTheaterModeChangeListener =
            isHomeTheaterTuple -> {
                Log.i(TAG, String.format("Home Theater changed: %s.",
                        isHomeTheaterTuple ? "Home Theater Tuple" :
                                "NOT a Home Theater Tuple"));
                DisplayAndSoundsActivity.this.mSmpLayoutGetter.refreshView();
            };

    /**
     * Returns a layout holding one action that launches HOME_THEATER_INTENT; mSmpLayoutGetter
     * decides whether to include it.
     */
    public final Layout.LayoutGetter mHomeTheaterLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources resources = DisplayAndSoundsActivity.this.getResources();
            final Layout layout = new Layout();

            Layout.Action.Builder builder = new Layout.Action.Builder(resources, -1,
                    HOME_THEATER_INTENT,
                    "home_theater_key");
            builder.title(R.string.home_theater_title);
            final Layout.Action action = ((Layout.Action.Builder) builder
                    .detailsPane(R.string.home_theater_description)).mAction;
            layout.add(action);

            return layout;
        }
    };

    /**
     * Created in onCreate, registered in onResume for headset and HDMI audio plug broadcasts, and
     * unregistered in onPause, so it only receives broadcasts between those two calls.
     */
    public MediaIntentReceiver mMediaIntentReceiver;

    /**
     * Turns plug broadcasts into mDolbyAudioManager state updates. A missing state extra reads as
     * -1 and, like any value other than 0 or 1, falls to default and is ignored.
     */
    public final class MediaIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                final int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.i(TAG, "Headset was unplugged.");
                        // The cached output is reset to -1 before getCurrentAudioOutput runs
                        // again, so the old headset value is not kept while the output is read
                        // anew.
                        mDolbyAudioManager.mCurrentAudioOutput = -1;
                        mDolbyAudioManager.getCurrentAudioOutput();
                        break;
                    case 1:
                        Log.i(TAG, "Headset was plugged in.");
                        // 304 is the output value that onSwitchClicked treats as a selected
                        // headset, and the audio views are refreshed for it.
                        mDolbyAudioManager.refreshAudioViews(304);
                        break;
                    default:
                        break;
                }
            } else if (intent.getAction().equals(AudioManager.ACTION_HDMI_AUDIO_PLUG)) {
                final int state = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE,
                        -1);
                switch (state) {
                    case 0:
                        Log.i(TAG, "HDMI was unplugged.");
                        // The plugged flag is set before getCurrentAudioOutput, so the re-read
                        // sees the new HDMI state.
                        mDolbyAudioManager.mHdmiPluggedIn = false;
                        mDolbyAudioManager.getCurrentAudioOutput();
                        break;
                    case 1:
                        Log.i(TAG, "HDMI was plugged in.");
                        mDolbyAudioManager.mHdmiPluggedIn = true;
                        mDolbyAudioManager.getCurrentAudioOutput();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds the audio output state, the audio dialog and the TvSettingsWrapper used by the audio
     * switch and selection handlers; onStop cancels its dialog and onDestroy closes its wrapper.
     */
    public DolbyAudioManager mDolbyAudioManager;

    /**
     * Shared by the video getters and by the resolution, color, HDR and low latency handlers; its
     * mCurrentHdmiState gates new HDMI changes and the Back key.
     */
    public ResolutionManager mResolutionManager;

    /**
     * Bound in onCreate and unbound in onDestroy, so it stays bound across stop and start, unlike
     * the core settings service.
     */
    public HomeAudioManager mHomeAudioManager;

    /**
     * Source for the HDMI CEC switch state and target for its writes.
     */
    public GenericSettings mGenericSettings;

    /**
     * PolicyValueCallback for refresh action after fetching the FTV policy value from DeviceProfile
     */
    public Set<String> mUnsupportedFeatureList = Collections.emptySet();
    /**
     * Receives a comma-separated list of feature names, e.g.
     * "Audio.SurroundSound,HDMI_CEC_DeviceControl", which becomes a two-element set. Null or empty
     * input keeps the previous set. A refresh happens only when the set differs: the sizes are
     * compared first and containsAll covers the rest, so "B,A" after {A,B} logs no change, while
     * "A" after {A,B} replaces the set. Items are not trimmed, so " B" does not match "B".
     */
    public final DeviceProfile.PolicyValueCallback mPolicyValueCallback =
            unsupportedFeatureList -> {
                if (unsupportedFeatureList == null || unsupportedFeatureList.isEmpty()) {
                    SLog.i(TAG, "Invalid policy value.");
                    return;
                }

                Set<String> featureSet =
                        new HashSet<>(Arrays.asList(unsupportedFeatureList.split(",")));
                if (mUnsupportedFeatureList.size() != featureSet.size()
                        || !featureSet.containsAll(mUnsupportedFeatureList)) {
                    mUnsupportedFeatureList = featureSet;
                    // The refresh goes through runOnUiThread, so the view work runs on the main
                    // thread whichever thread delivers the callback.
                    runOnUiThread(() -> DisplayAndSoundsActivity.this.mSmpLayoutGetter.refreshView());
                } else {
                    SLog.i(TAG, "No change in policy value.");
                }

            };

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    public ISettingsCoreService mSettingsCoreService;
    /**
     * Bound in onStart and unbound in onStop. The same binder is handed to ResolutionManager and
     * four layouts, and each copy is cleared on disconnect; the handlers that use it check their
     * copy for null and log instead of calling.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "Connected to core settings service.");
            // asInterface wraps the raw binder in the AIDL proxy used for the set calls.
            mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
            mResolutionManager.mSettingsCoreService = mSettingsCoreService;
            mMaximizeHDMIResolutionLayout.mSettingsCoreService = mSettingsCoreService;
            mSleepModeBehaviourLayout.mSettingsCoreService = mSettingsCoreService;
            mSuperResolutionModeLayout.mSettingsCoreService = mSettingsCoreService;
            mHdmiInputPassThroughModeLayout.mSettingsCoreService = mSettingsCoreService;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "Disconnected from core settings service.");
            mSettingsCoreService = null;
            mResolutionManager.mSettingsCoreService = null;
            mMaximizeHDMIResolutionLayout.mSettingsCoreService = null;
            mSleepModeBehaviourLayout.mSettingsCoreService = null;
            mSuperResolutionModeLayout.mSettingsCoreService = null;
            mHdmiInputPassThroughModeLayout.mSettingsCoreService = null;
        }
    };

    /**
     * Called by ResolutionManager with the new resolution id. Any id other than 101 forces the
     * stored cinema mode flag to 0, so a new id of 102 turns an active cinema switch off, while
     * 101 leaves the value alone.
     */
    public final ResolutionManager.ResolutionChangeListener mResolutionChangeListener =
            newResolutionId -> {
                // Cinema mode is only available at resolution 101
                if (newResolutionId != 101) {
                    Settings.Global.putInt(getContentResolver(), "cinema_mode_status", 0);
                }

                // Refresh the cinema mode switch to reflect the latest resolution
                DisplayAndSoundsActivity.this.mCinemaModeSupportedGetter.refreshView();
            };

    /**
     * Keeps the on-screen selection in line with a resolution id. It walks the visible selection
     * groups and stops at the first one that contains the id. If that group already has the id
     * selected, nothing is changed and updated stays false, which leads to the warning log.
     */
    public final ResolutionManager.SelectionUpdateListener mSelectionUpdateListener =
            resolutionId -> {
                Log.i(TAG, "Updating selection to selected ID: " + resolutionId);

                // The fragment or its layout may not exist yet; in that case nothing is updated.
                Layout layout = mSettingsLayoutFragment != null ?
                        mSettingsLayoutFragment.mLayout : null;
                if (layout == null) {
                    Log.w(TAG, "Layout is null, cannot update selection");
                    return;
                }

                boolean updated = false;

                for (Layout.SelectionGroup group : layout.mVisibleSelectionGroups) {
                    // getItemIndex returns -1 when the id is not one of the group's items.
                    if (group.getItemIndex(resolutionId) != -1) {
                        int itemIndex = group.getItemIndex(resolutionId);
                        if (group.mSelectedIndex != itemIndex) {
                            group.setSelected(resolutionId);
                            Layout.LayoutNodeRefreshListener listener = group.mListener;
                            if (listener != null) {
                                // The listener is taken to be a SettingsLayoutFragment. Removing a
                                // pending refresh runnable before posting it again turns several
                                // quick updates into a single refresh.
                                SettingsLayoutFragment fragment = (SettingsLayoutFragment) listener;
                                fragment.refreshViewHandler.removeCallbacks(fragment.mRefreshViewRunnable);
                                fragment.refreshViewHandler.post(fragment.mRefreshViewRunnable);
                            }
                            updated = true;
                        }

                        break;
                    }
                }

                if (updated) {
                    Log.i(TAG, "Successfully updated selection state");
                } else {
                    Log.w(TAG, "SelectionGroup not found for selected ID: " + resolutionId);
                }
            };

    /**
     * Builds the root, a single header keyed display_and_sounds_key. When Utils.isDeviceTypeMargo
     * is true it gets a fixed list: picture, sound settings, the audio getter, audio mixing,
     * navigation sounds, screensaver and CEC nodes. Otherwise it gets mSmpLayoutGetter. The header
     * goes straight into mChildren with a null parent, so it is the top node. This relies on
     * mDolbyAudioManager, mNavigationSoundsSettingLayout and mIsSoundBar having been set in
     * onCreate.
     */
    @Override
    public final Layout createLayout() {
        final Resources res = getResources();
        String title;
        int iconRef;

        // A soundbar device shows the display-only title and icon; every other device shows the
        // display and sounds title.
        if (mIsSoundBar) {
            title = res.getString(R.string.display_card);
            iconRef = R.drawable.icon_device_margo;
        } else {
            title = res.getString(R.string.display_and_sounds_card);
            iconRef = R.drawable.icon_display_and_sound;
        }

        Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, res,
                "display_and_sounds_key");
        headerBuilder.icon(iconRef);
        headerBuilder.title(title);
        headerBuilder.intentActions(DISPLAY_AND_SOUNDS_INTENT_ACTIONS);
        final Layout.Header header =
                ((Layout.Header.Builder) headerBuilder.enableCevicheEvents(true)).mHeader;

        // This branch builds its nodes right here, with no feature-policy or capability checks,
        // unlike mSmpLayoutGetter.
        if (Utils.isDeviceTypeMargo()) {
            final Resources actionRes = getResources();

            Layout.Action.Builder pictureSettingsBuilder = new Layout.Action.Builder(actionRes,
                    -1, PICTURE_SETTINGS_INTENT, "picture_settings_key");
            pictureSettingsBuilder.title(R.string.picture_quick_settings);
            final Layout.Action pictureSettingsAction = ((Layout.Action.Builder) pictureSettingsBuilder
                    .detailsPane(getString(R.string.picture_quick_settings_description))).mAction;
            header.add(pictureSettingsAction);
            header.add(getSoundSettingsNode(actionRes));
            header.add(mDolbyAudioManager.getDolbyAudioLayoutGetter());
            header.add(getAudioMixingNode(actionRes));
            header.add(mNavigationSoundsSettingLayout.mLayoutGetter);

            Layout.Action.Builder screensaverBuilder = new Layout.Action.Builder(actionRes, -1,
                    SCREEN_SAVER_INTENT, "screen_saver_key");
            screensaverBuilder.title(R.string.bueller_screensavers_settings);
            final Layout.Action screensaverAction = ((Layout.Action.Builder) screensaverBuilder
                    .detailsPane(R.string.bueller_screensavers_detail)).mAction;
            header.add(screensaverAction);
            header.add(getHdmiCecControlNode(actionRes));
        } else {
            header.add(mSmpLayoutGetter);
        }

        Layout layout = new Layout();
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }

    /**
     * Creates every manager and layout that createLayout, the getters and the click handlers
     * dereference, and assigns all of them before super.onCreate is called. mHomeAudioManager is
     * created before mDolbyAudioManager and mNavigationSoundsSettingLayout because both take it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The two listeners passed here are field initializers, so they already exist when
        // onCreate runs.
        mResolutionManager = new ResolutionManager(this,
                new ResolutionHelper(),
                mResolutionChangeListener,
                mSelectionUpdateListener);

        mMediaIntentReceiver = new MediaIntentReceiver();

        mGenericSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createGenericSettings(this);

        mHomeAudioManager = new HomeAudioManager(this.getApplicationContext());
        // Bound here and unbound in onDestroy; the home theater listener is added right after, so
        // tuple changes rebuild mSmpLayoutGetter.
        mHomeAudioManager.bindService();
        mHomeAudioManager.mHTTModeChangeListeners.add(mHomeTheaterModeChangeListener);

        mDolbyAudioManager = new DolbyAudioManager(this, mHomeAudioManager);
        mDialogueBoostSettingLayout = new DialogueBoostSettingLayout(
                this, "audio_menu_dialog_boost_key");

        mNavigationSoundsSettingLayout = new NavigationSoundsSettingLayout(this, mHomeAudioManager);
        mVolumeLevelerSettingLayout = new VolumeLevelerSettingLayout(this);
        mDialogueEnhancerSettingLayout = new DialogueEnhancerSettingLayout(this);
        mIsSoundBar = DeviceInfo.getInstance().isSoundBar();
        mIsRse = DeviceConfig.isRseDevice(this.getApplicationContext());

        mLipSyncLayout = new LipSyncLayout(this, DeviceInfo.getInstance());
        mAudioAndVideoDiagnosticsSettingLayout = new AudioAndVideoDiagnosticsSettingLayout(this);
        // One single-thread executor is shared by the GlobalSettingsHelper for HDMI ARC and by the
        // SecureSettingsHelper below, so any work both helpers submit to it runs one task at a
        // time, in submission order.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mHDMIARCLayout = new HDMIARCLayout(
                this,
                new GlobalSettingsHelper(this.getContentResolver(), executor),
                DeviceInfo.getInstance());

        mMaximizeHDMIResolutionLayout = new MaximizeHDMIResolutionLayout(
                this,
                DeviceInfo.getInstance());

        mLowLatencyModeLayout = new LowLatencyModeLayout(this,
                DeviceInfo.getInstance(), mResolutionManager, this);

        mSleepModeBehaviourLayout = new SleepModeBehaviourLayout(this,
                DeviceInfo.getInstance(), this);

        mSuperResolutionModeLayout = new SuperResolutionModeLayout(this,
                DeviceInfo.getInstance());

        mHdmiInputPassThroughModeLayout = new HdmiInputPassThroughModeLayout(this,
                DeviceInfo.getInstance());

        // One SecureSettingsHelper instance is shared by the casting, ambient and soundbar
        // layouts.
        SecureSettingsHelper secureSettingsHelper =
                new SecureSettingsHelper(this, executor);
        mMatterCastingLayout = MatterCastingLayoutProvider
                .provide(this, secureSettingsHelper);

        mAmbientModeLayout = new AmbientModeLayout(this, secureSettingsHelper);

        // mSmpLayoutGetter is a field initializer, so it is already non-null when this method
        // reference binds. The soundbar layout can therefore rebuild the getter that decides
        // whether the soundbar node is shown.
        mSoundbarSettingsLayout = new SoundbarSettingsLayout(this, secureSettingsHelper,
                mSmpLayoutGetter::refreshView);

        // Records one counter metric each time the screen is created.
        UtilsCallbacks.recordCounterMetric("displayKey", "display_and_sounds_key", getApplicationContext(),
                "po28gwd8", "1vbi/2/06330400",
                "displayCounter");
        super.onCreate(savedInstanceState);
    }

    /**
     * Each start fetches the unsupported-feature policy again; its callback refreshes only when
     * the set changes. It also binds the core settings service that onStop unbinds.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Utils.fetchUnsupportedFeaturesFromDeviceProfile(getApplicationContext(),
                mPolicyValueCallback);

        bindService(Utils.createCoreServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Registers the resolution listener, which the HDMI selection handlers require because they
     * check mIsListenerRegistered, and the plug receiver. It then refreshes the calibrate display
     * and main getters so they show the current settings.
     */
    @Override
    public final void onResume() {
        super.onResume();

        mResolutionManager.registerListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        registerReceiver(mMediaIntentReceiver, filter);

        mCalibrateDisplayLayoutGetter.refreshView();
        mSmpLayoutGetter.refreshView();

    }

    /**
     * Clears DeviceInfo's device-changed handler and unregisters the receiver registered in
     * onResume; unregisterReceiver throws if the receiver is not registered, so the two calls must
     * stay paired.
     */
    @Override
    public final void onPause() {
        super.onPause();
        DeviceInfo.getInstance().setDeviceChangedHandler(null);
        unregisterReceiver(mMediaIntentReceiver);
    }

    /**
     * Cancels any open resolution countdown dialog or audio dialog and nulls the references,
     * removes the HDMI manager listener stored under HDMI_MANAGER_KEY, and unbinds the service
     * bound in onStart.
     */
    @Override
    public final void onStop() {
        super.onStop();
        Dialog countdownDialog = mResolutionManager.mDialogCountdown;
        if (countdownDialog != null) {
            countdownDialog.cancel();
            mResolutionManager.mDialogCountdown = null;
        }
        mResolutionManager.mHdmiManager.listeners.remove(ResolutionManager.HDMI_MANAGER_KEY);
        Dialog dolbyDialog = mDolbyAudioManager.mDialog;
        if (dolbyDialog != null) {
            dolbyDialog.cancel();
            mDolbyAudioManager.mDialog = null;
        }
        unbindService(mServiceConnection);
    }

    /**
     * Releases what onCreate set up: first the home theater listener and binding, then the
     * TvSettingsWrapper held by mDolbyAudioManager. The wrapper's connection is unbound, its
     * service object and capabilities are cleared, and the field is nulled so this block runs only
     * once.
     */
    @Override
    public final void onDestroy() {
        mHomeAudioManager.mHTTModeChangeListeners.remove(mHomeTheaterModeChangeListener);
        mHomeAudioManager.unbindService();
        super.onDestroy();
        TvSettingsWrapper tvSettingsWrapper = mDolbyAudioManager.mTvSettingsWrapper;
        if (tvSettingsWrapper != null) {
            Log.d("TvSettingsWrapper", "TvSettingsWrapper Closing");
            tvSettingsWrapper.mContext.unbindService(tvSettingsWrapper.mConn);
            tvSettingsWrapper.mTSM.setServiceObject(null);
            tvSettingsWrapper.mCaps = null;
            mDolbyAudioManager.mTvSettingsWrapper = null;
        }
    }

    /**
     * onSelectionItemClicked sets mCurrentHdmiState to 2, 3, 4 or 5 for resolution, color depth,
     * color format and HDR changes; only the value 1 lets Back through to the superclass.
     */
    @Override
    public final void onBackPressed() {
        // Ignore back while an HDMI setting change is still pending
        if (mResolutionManager.mCurrentHdmiState != 1) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Every action click records a counter metric under the action's metric name before dispatch.
     * Id -2 launches the action's own intent after populateParentScreeDetails is applied to it,
     * and a missing activity is logged rather than thrown. Id 8 is the node from
     * getSoundSettingsNode and sends a broadcast; id 9 is the mirroring node from
     * mSmpLayoutGetter.
     */
    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);
        UtilsCallbacks.recordCounterMetric("displayKey", action.mMetricName, getApplicationContext(),
                "po28gwd8", "1vbi/2/06330400", "displayCounter");
        switch (action.mActionId) {
            case -2:
                Intent intent = action.mIntent;
                if (intent != null) {
                    try {
                        populateParentScreeDetails(intent);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "intent for (" + action.getTitle() + ") not found:", e);
                    }
                } else {
                    Log.e(TAG, "null intent for: " + action.getTitle());
                }
                break;
            case 8:
                sendBroadcast(SOUND_QS_INTENT);
                break;
            case 9:
                startActivity(DISPLAY_MIRRORING_INTENT);
                break;
            default:
                break;
        }
    }

    /**
     * onResume calls refreshView on this getter, and each get reads
     * BuellerVideoOverscanActivity.getSummary again for the action's description.
     */
    public final Layout.LayoutGetter mCalibrateDisplayLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Layout layout = new Layout();
            Layout.Action.Builder builder = new Layout.Action.Builder(getResources(), -1,
                    CALIBRATE_DISPLAY_INTENT, "calibrate_display_key");
            builder.title(R.string.bueller_video_overscan);
            builder.description(BuellerVideoOverscanActivity.getSummary(getApplicationContext()));
            Layout.Action node = ((Layout.Action.Builder) ((Layout.Action.Builder) builder
                    .detailsPane(R.string.bueller_video_overscan_desc))
                    .enableCevicheEvents(true)).mAction;
            layout.add(node);
            return layout;
        }
    };

    /**
     * The switch shows on only when getHdmiControlState(1) returns exactly 1; any other value
     * shows off. Case 5 of onSwitchClicked writes through mGenericSettings and then refreshes this
     * getter.
     */
    public final Layout.BooleanGetter mCecToggleBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            return mGenericSettings.getHdmiControlState(1) == 1;
        }
    };

    /**
     * Reads the global cinema_mode_status value and defaults to 0, off, when it was never written.
     * Switch id 10 writes it, and mResolutionChangeListener resets it.
     */
    public final Layout.BooleanGetter mCinemaModeBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            return Settings.Global.getInt(getContentResolver(), "cinema_mode_status", 0) == 1;
        }
    };

    /**
     * Switch id 7 sends clicks to the audio mixing case of onSwitchClicked, and the switch state
     * comes from mDolbyAudioManager. Each call builds a new node, used by both createLayout and
     * mAudioLayoutGetter.
     */
    public final Layout.Switch getAudioMixingNode(final Resources res) {
        Layout.Switch.Builder builder = new Layout.Switch.Builder(7, res, "audio_mixing_key");
        builder.title(R.string.audio_mixing_title);
        builder.switchState(mDolbyAudioManager.mAudioMixingBooleanGetter);
        final Layout.Switch audioMixing = ((Layout.Switch.Builder) ((Layout.Switch.Builder) builder
                .detailsPane(R.string.audio_mixing_details))
                .enableCevicheEvents(true)).mSwitch;
        return audioMixing;
    }

    /**
     * Switch id 5 ties this node to the CEC case of onSwitchClicked. When Utils.isDeviceTypeMargo
     * is true the description is a fixed string; otherwise ProductNameFormatAdapter formats it
     * with the full product name.
     */
    public final Layout.Switch getHdmiCecControlNode(final Resources res) {
        Layout.Switch.Builder builder = new Layout.Switch.Builder(5, res, "cec_key");
        builder.title(R.string.cec_title);
        builder.switchState(mCecToggleBooleanGetter);
        builder.mSwitch.mDeeplinkAction = "com.amazon.device.settings.action.HDMI_CEC_DEVICE_CONTROL";
        Layout.Switch.Builder cevicheBuilder = (Layout.Switch.Builder) builder.enableCevicheEvents(true);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        final Layout.Switch hdmiCecControl = ((Layout.Switch.Builder) cevicheBuilder
                .detailsPane(Utils.isDeviceTypeMargo()
                        ? res.getString(R.string.cec_description_margo)
                        : ProductNameFormatAdapter.format(packageManager,
                        res, R.string.cec_description, ProductNameFormatAdapter.Type.FULL)))
                .mSwitch;
        return hdmiCecControl;
    }

    /**
     * Action id 8 with no intent and a null key; onActionClicked turns a click on it into the
     * SOUND_QS_INTENT broadcast.
     */
    public final Layout.Action getSoundSettingsNode(final Resources res) {
        Layout.Action.Builder builder = new Layout.Action.Builder(res, -1, 8, null);
        builder.title(R.string.sound_quick_settings);
        final Layout.Action soundSettings = ((Layout.Action.Builder) builder
                .detailsPane(getString(R.string.sound_quick_settings_description))).mAction;
        return soundSettings;
    }

    /**
     * Supplies a plain text fragment for the cinema mode switch's details pane; the node and
     * nodeId arguments are not used.
     */
    public final Layout.DetailsProvider mCinemaModeDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
            return TextDetailsFragment.newInstance(getString(R.string.cinema_mode_settings_description));
        }
    };

    /**
     * Sets whether the cinema mode switch is enabled: it returns true only at resolution id 101,
     * so a current id of 102 gives false.
     */
    public final Layout.BooleanGetter mCinemaModeSupportedGetter = new Layout.BooleanGetter() {
        @Override
        public boolean get() {
            int currResolution = mResolutionManager.getCurrentResolutionId();
            return currResolution == 101;
        }
    };

    /**
     * Collects the audio nodes this device supports into a list, then returns either the single
     * node on its own or an Audio header wrapping all of them. Navigation sounds is always added
     * first, so the list never has fewer than one entry.
     */
    public final Layout.LayoutGetter mAudioLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources res = getResources();
            ArrayList<Layout.LayoutTreeNode> audioNodeList = new ArrayList<Layout.LayoutTreeNode>();

            audioNodeList.add(mNavigationSoundsSettingLayout.mLayoutGetter);

            // Surround audio needs both device support and the absence of Audio.SurroundSound from
            // the policy list, and is further limited to devices where mIsRse is false.
            boolean deviceSupportsDolbyAudio =
                    mDolbyAudioManager.deviceSupportsSurroundAudio() &&
                    !mUnsupportedFeatureList.contains("Audio.SurroundSound");
            if (deviceSupportsDolbyAudio && !mIsRse) {
                audioNodeList.add(mDolbyAudioManager.getDolbyAudioLayoutGetter());
            }

            if (Utils.deviceSupportsDialogueBoost()) {
                audioNodeList.add(mDialogueBoostSettingLayout.mDialogueBoostLayoutGetter);
            }

            // Advanced audio is a sub-header with its own intent action; its children come from
            // mAdvancedAudioGetter.
            if (Utils.deviceSupportsDolbyDecoding(getApplicationContext())
                    && !mUnsupportedFeatureList.contains("Audio.AdvancedAudio")
                    && !mIsRse) {
                Layout.Header.Builder advancedAudioBuilder = (Layout.Header.Builder) new Layout.Header.Builder(
                        -1, res, "advanced_audio_key").enableCevicheEvents(true);
                advancedAudioBuilder.title(R.string.advanced_audio_title);
                advancedAudioBuilder = (Layout.Header.Builder) advancedAudioBuilder
                        .detailsPane(R.string.advanced_audio_desc);
                advancedAudioBuilder.intentAction("com.amazon.device.settings.action.ADVANCED_AUDIO");
                Layout.Header advancedAudioHeader = advancedAudioBuilder.mHeader;
                advancedAudioHeader.add(mAdvancedAudioGetter);
                audioNodeList.add(advancedAudioHeader);
            }

            if (Utils.isDeviceTypeMargo()) {
                final Layout.Switch audioMixing = getAudioMixingNode(res);
                audioNodeList.add(audioMixing);
            }

            final DeviceInfo deviceInfo = DeviceInfo.getInstance();
            if (deviceInfo.isSmartTV()) {
                audioNodeList.add(getSoundSettingsNode(res));
            }

            Context applicationContext = getApplicationContext();
            // AV sync tuning is off on smart TVs, and on home theater tuples unless the device is
            // a soundbar. For example, a soundbar in a tuple gives !(true && false), which is
            // true, while a non-soundbar in a tuple gives false.
            boolean deviceSupportsAvsyncTuning = !Utils.isSmartTv(applicationContext)
                    && !(mHomeAudioManager.isHomeTheaterTuple() && !mIsSoundBar);
            PackageManager packageManager = applicationContext.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category,
            // which startActivity needs for an implicit intent.
            boolean targetFound = packageManager.resolveActivity(AV_SYNC_TUNING_INTENT,
                    PackageManager.MATCH_DEFAULT_ONLY) != null;
            if (deviceSupportsAvsyncTuning && targetFound) {
                Layout.Action.Builder avsyncTuningBuilder = new Layout.Action.Builder(
                        res,
                        -1,
                        AV_SYNC_TUNING_INTENT,
                        "av_sync_tuning_key");
                avsyncTuningBuilder.title(R.string.av_sync_tuning);
                Layout.Action avsyncTuningAction = ((Layout.Action.Builder) avsyncTuningBuilder
                        .detailsPane(R.string.av_sync_tuning_description)).mAction;
                audioNodeList.add(avsyncTuningAction);
            }

            Layout tmp = new Layout();

            // With only navigation sounds in the list, that node is placed directly and no Audio
            // header is made; two or more nodes are wrapped under the header keyed audio_key.
            if (audioNodeList.size() == 1) {
                tmp.add(audioNodeList.get(0));
                return tmp;

            } else {
                Layout.Header.Builder audioBuilder = new Layout.Header.Builder(-1, res, "audio_key");
                audioBuilder.title(R.string.bueller_audio_settings);
                audioBuilder = (Layout.Header.Builder) ((Layout.Header.Builder) audioBuilder
                        .detailsPane(Utils.getResourceBasedOnAudioSupport(getApplicationContext(),
                                "audio_description_text")))
                        .enableCevicheEvents(true);
                audioBuilder.intentAction("com.amazon.device.settings.action.AUDIO");
                Layout.Header audioHeader = audioBuilder.mHeader;

                for (int index = 0; index < audioNodeList.size(); index++) {
                    audioHeader.add(audioNodeList.get(index));
                }

                tmp.add(audioHeader);
                return tmp;
            }
        }
    };

    /**
     * Main child list for devices where Utils.isDeviceTypeMargo is false. Screen order follows the
     * add order: soundbar, home theater, ambient or screensaver, video header, audio, mirroring,
     * CEC, soundbar-only HDMI nodes, diagnostics, pass-through and casting. Several entries depend
     * on mUnsupportedFeatureList and on settings read inside get, which is why policy, home
     * theater and soundbar changes call refreshView on it.
     */
    public final Layout.LayoutGetter mSmpLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Resources res = getResources();
            Layout layout = new Layout();

            // Each call makes a new SecureSettingsHelper on the soundbar layout's context. The
            // read defaults to 0, so an unset controllable_arc_connected_audio hides the soundbar
            // node.
            boolean soundbarConnected = new SecureSettingsHelper(mSoundbarSettingsLayout.mContext)
                    .readIntFromSettingsDb(0, "controllable_arc_connected_audio") != 0;
            Log.i(SoundbarSettingsLayout.TAG,
                    "Soundbar settings layout should be visible: " + soundbarConnected);
            if (soundbarConnected) {
                layout.add(mSoundbarSettingsLayout.mLayoutGetter);
            }

            // Shown when the device is already in a home theater tuple or has the system feature
            // for creating one.
            boolean deviceSupportsHomeTheater = mHomeAudioManager.isHomeTheaterTuple()
                    || getApplicationContext().getPackageManager().hasSystemFeature(
                    "com.amazon.feature.avls.htt_creation");
            if (deviceSupportsHomeTheater) {
                layout.add(mHomeTheaterLayoutGetter);
            }

            // Ambient mode replaces the screensaver entry. The screensaver action appears only
            // when ambient mode is hidden and neither ambient support check returns true.
            if (mAmbientModeLayout.shouldShowLayout()) {
                layout.add(mAmbientModeLayout.ambientLayoutGetter);
            } else {
                Context applicationContext = getApplicationContext();
                if (!RseCaps.isAmbientExperienceSupported(applicationContext)
                        && !Utils.isRNAmbientExperienceSupported(applicationContext)) {
                    Layout.Action.Builder builder = new Layout.Action.Builder(res, -1,
                            SCREEN_SAVER_INTENT, "screen_saver_key");
                    builder.title(R.string.bueller_screensavers_settings);
                    Layout.Action node = ((Layout.Action.Builder) builder
                            .detailsPane(R.string.bueller_screensavers_detail)).mAction;
                    layout.add(node);
                }
            }

            // When mIsRse is true, the whole video header and all its children are left out.
            if (!mIsRse) {
                Layout.Header.Builder headerBuilder = new Layout.Header.Builder(-1, getResources(),
                        "display_key");
                headerBuilder.title(R.string.bueller_video_settings);
                headerBuilder = (Layout.Header.Builder) ((Layout.Header.Builder) headerBuilder
                        .detailsPane(getString(R.string.bueller_video_detail)))
                        .enableCevicheEvents(true);
                headerBuilder.intentAction("com.amazon.device.settings.action.VIDEO_SETTINGS");
                final Layout.Header header = headerBuilder.mHeader;

                final DeviceInfo deviceInfo = DeviceInfo.getInstance();
                // Smart TVs get no resolution chooser in the video header.
                if (!deviceInfo.isSmartTV()) {
                    header.add(mResolutionManager.mVideoResolutionLayoutGetter);
                }

                if (DeviceInfo.getInstance().deviceSupportsCinemaMode()) {
                    Layout.Switch.Builder cinemaModeBuilder = new Layout.Switch.Builder(
                            10, getResources(), "cinema_mode_key");
                    cinemaModeBuilder.title(R.string.cinema_mode_settings_title);
                    cinemaModeBuilder.switchState(mCinemaModeBooleanGetter);
                    cinemaModeBuilder = (Layout.Switch.Builder) cinemaModeBuilder
                            .detailsPane(mCinemaModeDetailsProvider);
                    // The cinema switch is listed whenever the device supports it, but
                    // mCinemaModeSupportedGetter sets its enabled state, so it can be toggled only
                    // at resolution 101.
                    Layout.Appearance appearance = cinemaModeBuilder.mSwitch.mAppearance;
                    appearance.mEnabled = mCinemaModeSupportedGetter;
                    appearance.shouldSwitchColor = true;
                    final Layout.Switch cinemaMode = ((Layout.Switch.Builder) cinemaModeBuilder
                            .enableCevicheEvents(true)).mSwitch;
                    header.add(cinemaMode);
                }

                if (DeviceInfo.getInstance().deviceSupportsColorDepthChanges()) {
                    header.add(mResolutionManager.mColorDepthLayoutGetter);
                    header.add(mResolutionManager.mColorFormatLayoutGetter);
                }

                header.add(mCalibrateDisplayLayoutGetter);

                DeviceInfo deviceInfo2 = DeviceInfo.getInstance();
                // The dynamic range chooser appears if the device supports either always-SDR or
                // the always-HDR setting.
                if (deviceInfo2.mDeviceCapabilityProvider.isSupported(Capability.ALWAYS_SDR_SUPPORT)
                        || deviceInfo2.deviceSupportsAlwaysHDRSetting()) {
                    header.add(mResolutionManager.mDynamicRangeSettingLayoutGetter);
                }

                // Each capability is checked through the layout's own mDeviceInfo, which onCreate
                // set to DeviceInfo.getInstance().
                if (mLowLatencyModeLayout.mDeviceInfo.mDeviceCapabilityProvider
                        .isSupported(Capability.LOW_LATENCY_SUPPORT)) {
                    header.add(mLowLatencyModeLayout.mLayoutGetter);
                }

                if (mSleepModeBehaviourLayout.mDeviceInfo.mDeviceCapabilityProvider
                        .isSupported(Capability.SLEEP_MODE_BEHAVIOR_SUPPORT)) {
                    header.add(mSleepModeBehaviourLayout.mLayoutGetter);
                }

                if (mSuperResolutionModeLayout.mDeviceInfo.mDeviceCapabilityProvider
                        .isSupported(Capability.SUPER_RESOLUTION_MODE_SUPPORT)) {
                    header.add(mSuperResolutionModeLayout.mLayoutGetter);
                }

                // The video header is attached directly with a null parent, the same way
                // createLayout attaches the root header.
                header.mParent = null;
                layout.mChildren.add(header);
            }

            if (!mIsSoundBar) {
                layout.add(mAudioLayoutGetter);
            }

            if (DeviceInfo.getInstance().deviceSupportsDisplayMirroring()) {
                Layout.Action.Builder mirroringBuilder = (Layout.Action.Builder) new Layout.Action.Builder(res,
                        -1, 9, "display_mirroring_key").enableCevicheEvents(true);
                mirroringBuilder.title(R.string.guest_mirroring_settings);
                final Layout.Action guestMirroring = ((Layout.Action.Builder) mirroringBuilder
                        .detailsPane(
                                ProductNameFormatAdapter.format(
                                getApplicationContext().getPackageManager(),
                                res, R.string.guest_mirroring_detail,
                                ProductNameFormatAdapter.Type.FULL))).mAction;
                layout.add(guestMirroring);
            }

            // Left out when the policy list contains HDMI_CEC_DeviceControl or when mIsRse is
            // true.
            if (!mUnsupportedFeatureList.contains("HDMI_CEC_DeviceControl") && !mIsRse) {
                layout.add(getHdmiCecControlNode(res));
            }

            // HDMI ARC, maximize resolution and lip sync appear only on soundbars, each checked
            // through its own layout's DeviceInfo.
            if (mHDMIARCLayout.mDeviceInfo.isSoundBar()) {
                layout.add(mHDMIARCLayout.mLayoutGetter);
            }

            if (mMaximizeHDMIResolutionLayout.mDeviceInfo.isSoundBar()) {
                layout.add(mMaximizeHDMIResolutionLayout.mLayoutGetter);
            }

            if (mLipSyncLayout.mDeviceInfo.isSoundBar()) {
               layout.add(mLipSyncLayout.mLayoutGetter);
            }

            PackageManager packageManager = mAudioAndVideoDiagnosticsSettingLayout.mContext
                    .getPackageManager();
            boolean targetFound = packageManager.resolveActivity(
                    AudioAndVideoDiagnosticsSettingLayout.INTENT_SINK_CAPABILITIES, 0) != null;

            if (targetFound) {
                layout.add(mAudioAndVideoDiagnosticsSettingLayout.mLayoutGetter);
            }

            if (mHdmiInputPassThroughModeLayout.mDeviceInfo.mDeviceCapabilityProvider
                    .isSupported(Capability.HDMI_PASSTHROUGH_MODE)) {
                layout.add(mHdmiInputPassThroughModeLayout.mLayoutGetter);
            }
            // Casting appears only when matter_casting_supported reads exactly 1; an unset value
            // reads as 0.
            if (mMatterCastingLayout.mSecureSettingsHelper
                    .readIntFromSettingsDb(0, "matter_casting_supported") == 1) {
                layout.add(mMatterCastingLayout.getLayoutGetter());
            }

            return layout;
        }
    };

    /**
     * Children of the advanced audio sub-header: volume leveler, handled as switch 601, and
     * dialogue enhancer, handled as switch 602.
     */
    public final Layout.LayoutGetter mAdvancedAudioGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            Layout tmp = new Layout();

            tmp.add(mVolumeLevelerSettingLayout.mLayoutGetter);
            tmp.add(mDialogueEnhancerSettingLayout.mLayoutGetter);
            return tmp;
        }
    };

    /**
     * Dispatches selection clicks by item id after the superclass handles them: 0–5 dialogue
     * boost, 101–107 resolution, 301–303 color depth, 401–403 color format, 501–503 HDR, 201–208
     * and 651–654 audio, 751–752 casting dialog, 871–872 sleep mode and 701–703 low latency. Ids
     * outside these ranges do nothing here.
     */
    @Override
    public final void onSelectionItemClicked(Layout.SelectionGroup selectedOption,
                                       int clickedItemId) {
        super.onSelectionItemClicked(selectedOption, clickedItemId);

        final DolbyAudioManager dram = mDolbyAudioManager;
        switch (clickedItemId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                mDialogueBoostSettingLayout.changeDialogueBoostSetting(clickedItemId);
                break;
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107: {
                ResolutionManager resolutionManager = mResolutionManager;
                // An HDMI change starts only while ResolutionManager's listener is registered,
                // from onResume on, and no other change is pending; otherwise the click is
                // dropped.
                if (!resolutionManager.mIsListenerRegistered
                        || resolutionManager.mCurrentHdmiState != 1) {
                    break;
                }
                // State 2 marks a resolution change as pending. While the state is not 1, Back and
                // further HDMI clicks are blocked.
                resolutionManager.mCurrentHdmiState = 2;
                HDMIResolutionMap.SupportedResolutionsEnum resolution =
                        ResolutionManager.getResolutionFromId(clickedItemId);
                resolutionManager.mFutureResolution = resolutionManager.resolutionEnumToString(resolution);
                AmazonHdmiServiceManagerWrapper hdmiManager = resolutionManager.mHdmiManager;
                // The committed resolution is read before applying the new one. It is stored as
                // mPreviousResolution only when applyNewResolutionAsync accepts the change; a
                // rejected change goes to onResolutionApplicationError instead.
                ResolutionInfoStruct committedResolution = hdmiManager.getCommittedResolution();
                if (hdmiManager.applyNewResolutionAsync(
                        HDMIResolutionMap.giveTriggerIdForSupportedResolution(resolution))) {
                    resolutionManager.mResolutionHelper.mPreviousResolution = committedResolution;
                    break;
                }
                Log.i(ResolutionManager.TAG, "Selected resolution not supported.");
                resolutionManager.onResolutionApplicationError("");
                break;
            }
            case 301:
            case 302:
            case 303: {
                ResolutionManager resolutionManager = mResolutionManager;
                if (!resolutionManager.mIsListenerRegistered
                        || resolutionManager.mCurrentHdmiState != 1) {
                    break;
                }
                resolutionManager.mCurrentHdmiState = 3;
                AmazonHdmiServiceManagerWrapper hdmiManager = resolutionManager.mHdmiManager;
                // The color depth, color format and HDR cases write their property through the
                // core service and then apply the currently committed resolution again rather than
                // choosing a new one.
                HDMIResolutionMap.SupportedResolutionsEnum resolution = HDMIResolutionMap.giveResolutionEnum(
                        hdmiManager.getCommittedResolution().getResolutionId());
                // The current value is saved before the new one is set.
                resolutionManager.mCurrentColorDepth = SystemPropertyUtil.getProperty("persist.sys.open.deepcolor");
                // The nested ternary maps 301 to 12, 302 to 10 and 303 to 8. For example, 302
                // passes the first test (it is not 301) and fails the second, which gives "10".
                String colorDepth = resolutionManager.mFutureColorDepth = String.valueOf(
                        clickedItemId != 301 ? clickedItemId != 302 ? 8 : 10 : 12);
                String resolutionTag = ResolutionManager.TAG;
                try {
                    // If the service is not bound, the property is not written, but the committed
                    // resolution is still applied again below.
                    if (resolutionManager.mSettingsCoreService == null) {
                        Log.e(resolutionTag, "Could not set property. Settings not bound to core service");
                    } else {
                        resolutionManager.mSettingsCoreService.setColorDepth(colorDepth);
                    }
                } catch (RemoteException e) {
                    Log.e(resolutionTag, "Remote exception while setting color depth", e);
                }
                if (!hdmiManager.applyNewResolutionAsync(
                        HDMIResolutionMap.giveTriggerIdForSupportedResolution(resolution))) {
                    Log.i(ResolutionManager.TAG, "Selected resolution not supported.");
                    resolutionManager.onResolutionApplicationError("");
                }
                break;
            }
            case 401:
            case 402:
            case 403: {
                ResolutionManager resolutionManager = mResolutionManager;
                if (!resolutionManager.mIsListenerRegistered
                        || resolutionManager.mCurrentHdmiState != 1) {
                    break;
                }
                resolutionManager.mCurrentHdmiState = 4;
                AmazonHdmiServiceManagerWrapper hdmiManager = resolutionManager.mHdmiManager;
                HDMIResolutionMap.SupportedResolutionsEnum resolution = HDMIResolutionMap.giveResolutionEnum(
                        hdmiManager.getCommittedResolution().getResolutionId());
                resolutionManager.mCurrentColorFormat = SystemPropertyUtil.getProperty("persist.sys.open.pixfmt");
                if (clickedItemId == 401) {
                    resolutionManager.mFutureColorFormat = "rgb";
                } else if (clickedItemId == 402) {
                    resolutionManager.mFutureColorFormat = "ycbcr";
                } else {
                    resolutionManager.mFutureColorFormat = "auto";
                }
                String colorFormat = resolutionManager.mFutureColorFormat;
                String resolutionTag = ResolutionManager.TAG;
                try {
                    if (resolutionManager.mSettingsCoreService == null) {
                        Log.e(resolutionTag, "Could not set property. Settings not bound to core service");
                    } else {
                        resolutionManager.mSettingsCoreService.setColorFormat(colorFormat);
                    }
                } catch (RemoteException e) {
                    Log.e(resolutionTag, "Remote exception while setting color format", e);
                }
                if (!hdmiManager.applyNewResolutionAsync(
                        HDMIResolutionMap.giveTriggerIdForSupportedResolution(resolution))) {
                    Log.i(ResolutionManager.TAG, "Selected resolution not supported.");
                    resolutionManager.onResolutionApplicationError("");
                }
                break;
            }
            case 501:
            case 502:
            case 503: {
                ResolutionManager resolutionManager = mResolutionManager;
                if (!resolutionManager.mIsListenerRegistered
                        || resolutionManager.mCurrentHdmiState != 1) {
                    break;
                }
                resolutionManager.mCurrentHdmiState = 5;
                AmazonHdmiServiceManagerWrapper hdmiManager = resolutionManager.mHdmiManager;
                HDMIResolutionMap.SupportedResolutionsEnum resolution = HDMIResolutionMap.giveResolutionEnum(
                        hdmiManager.getCommittedResolution().getResolutionId());
                // When the property is unset, the current value defaults to forced on devices with
                // the always-HDR setting and to adaptive everywhere else.
                resolutionManager.mCurrentHdrSetting = SystemPropertyUtil.getProperty(
                        "persist.sys.hdmi.hdr.enable",
                        DeviceInfo.getInstance().deviceSupportsAlwaysHDRSetting() ? "forced" : "adaptive");
                // 501 maps to forced and 503 to forcedsdr; the remaining id, 502, falls through to
                // adaptive.
                if (clickedItemId == 501) {
                    resolutionManager.mFutureHdrSetting = "forced";
                } else if (clickedItemId == 503) {
                    resolutionManager.mFutureHdrSetting = "forcedsdr";
                } else {
                    resolutionManager.mFutureHdrSetting = "adaptive";
                }
                String hdrSetting = resolutionManager.mFutureHdrSetting;
                String resolutionTag = ResolutionManager.TAG;
                try {
                    if (resolutionManager.mSettingsCoreService == null) {
                        Log.e(resolutionTag, "Could not set property. Settings not bound to core service");
                    } else {
                        resolutionManager.mSettingsCoreService.setHdrSetting(hdrSetting);
                    }
                } catch (RemoteException e) {
                    Log.e(resolutionTag, "Remote exception while setting HDR mode", e);
                }
                if (!hdmiManager.applyNewResolutionAsync(
                        HDMIResolutionMap.giveTriggerIdForSupportedResolution(resolution))) {
                    Log.i(ResolutionManager.TAG, "Selected resolution not supported.");
                    resolutionManager.onResolutionApplicationError("");
                }
                break;
            }
            // Both audio id ranges are passed unchanged to onDolbyAudioClicked.
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
                dram.onDolbyAudioClicked(clickedItemId);
                break;
            case 651:
            case 652:
            case 653:
            case 654:
                dram.onDolbyAudioClicked(clickedItemId);
                break;
            case 751:
            case 752: {
                MatterCastingAuthorizationDialogSettingsLayout authorizationDialogLayout =
                        ((MatterCasting3pLayout) mMatterCastingLayout).authorizationDialogSettingsLayout;
                // The always node writes 1 and the other node writes 0 to
                // matter_show_authorisation_dialog, asynchronously and with a null callback.
                int showAlways = clickedItemId == authorizationDialogLayout.authorizationDialogAlwaysNodeId
                        ? 1 : 0;
                authorizationDialogLayout.secureSettingsHelper.putIntAsync(
                        "matter_show_authorisation_dialog", showAlways, null);
                break;
            }
            case 871:
            case 872: {
                SleepModeBehaviourLayout sleepModeLayout = mSleepModeBehaviourLayout;
                String newValue;
                String oldValue;
                String metricKey;
                // 872 turns the behaviour on and uses the black screen metric key; 871 turns it
                // off and uses the no signal key. The metric's old value is always the opposite of
                // the new one.
                if (clickedItemId == 872) {
                    metricKey = "sleep_mode_behaviour_key_black_screen";
                    newValue = "on";
                    oldValue = "off";
                } else {
                    metricKey = "sleep_mode_behaviour_key_no_signal";
                    oldValue = "on";
                    newValue = "off";
                }
                String sleepModeTag = SleepModeBehaviourLayout.TAG;
                try {
                    ISettingsCoreService coreService = sleepModeLayout.mSettingsCoreService;
                    if (coreService == null) {
                        Log.e(sleepModeTag, "Could not set Sleep Mode property. Settings not bound to core service");
                    } else {
                        coreService.setSleepModeBehaviourSetting(newValue);
                    }
                } catch (RemoteException e) {
                    Log.e(sleepModeTag, "Remote exception while setting Sleep Mode Behaviour ", e);
                }
                MinervaMetricHelper.recordChangeMetric(sleepModeLayout.mContext, "po28gwd8",
                        "cmoa/2/06330400", oldValue, newValue, "displaySelectionType", metricKey,
                        "displaySelectionCounter");
                // Back is then triggered to leave the selection screen, and onBackPressed lets it
                // through only when mCurrentHdmiState is 1.
                sleepModeLayout.mActivity.onBackPressed();
                break;
            }
            case 701:
            case 702:
            case 703: {
                LowLatencyModeLayout lowLatencyLayout = mLowLatencyModeLayout;
                // An unset property counts as auto for the metric's previous value.
                String previousMode = SystemPropertyUtil.getProperty("persist.sys.hdmi.ll.mode", "auto");
                String mode = "auto";
                if (clickedItemId == 702) {
                    mode = "enable";
                } else if (clickedItemId == 703) {
                    mode = "disable";
                }
                ResolutionManager resolutionManager = lowLatencyLayout.mResolutionManager;
                // The mode is sent only when no HDMI change is pending. Otherwise nothing is
                // written, but the metric is still recorded and the Back call that follows is
                // ignored by onBackPressed.
                if (resolutionManager.mIsListenerRegistered && resolutionManager.mCurrentHdmiState == 1) {
                    String resolutionTag = ResolutionManager.TAG;
                    try {
                        if (resolutionManager.mSettingsCoreService == null) {
                            Log.e(resolutionTag, "Could not set property. Settings not bound to core service");
                        } else {
                            resolutionManager.mSettingsCoreService.setLowLatencySetting(mode);
                        }
                    } catch (RemoteException e) {
                        Log.e(resolutionTag, "Remote exception while setting low latency mode", e);
                    }
                    // If applying the resolution again is accepted, the resolution change callback
                    // receives the current id and the resolution chooser is refreshed.
                    if (resolutionManager.applyResolutionAsync("low latency setting")) {
                        int currentResolutionId = resolutionManager.getCurrentResolutionId();
                        resolutionManager.mResolutionChangeCallback.onResolutionChanged(currentResolutionId);
                        resolutionManager.mVideoResolutionLayoutGetter.refreshView();
                    }
                }
                MinervaMetricHelper.recordChangeMetric(lowLatencyLayout.mContext, "po28gwd8",
                        "cmoa/2/06330400", previousMode, mode, "displaySelectionType",
                        "low_latency_mode_key", "displaySelectionCounter");
                lowLatencyLayout.mActivity.onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dispatches switch clicks by node id after the superclass handles them. The handlers treat
     * getSwitchState as the value shown before the toggle and write its opposite; for example, a
     * cinema switch that reads true writes 0. Unknown ids do nothing.
     */
    @Override
    public final void onSwitchClicked(Layout.Switch aSwitch) {
        super.onSwitchClicked(aSwitch);

        final int nodeId = aSwitch.mNodeId;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onSwitchClicked: " + nodeId);
        }
        // Every changeSetting call made below passes GUI as the update mode.
        UpdateMode updateMode = UpdateMode.GUI;
        final DolbyAudioManager dram = mDolbyAudioManager;
        switch (nodeId) {
            case 10:
                final int newState = aSwitch.getSwitchState() ? 0 : 1;
                Settings.Global.putInt(
                        getContentResolver(),
                        "cinema_mode_status",
                        newState);

                // The cinema getter is refreshed right after the write, so the switch shows the
                // stored value.
                mCinemaModeBooleanGetter.refreshView();
                Log.i(TAG, "Toggling Cinema Mode Setting to : "
                        + Boolean.toString(aSwitch.getSwitchState()));

                MinervaMetricHelper.recordChangeMetric(
                        getApplicationContext(), "po28gwd8",
                        "cmoa/2/06330400",
                        aSwitch.getSwitchState() ? "OFF" : "ON",
                        aSwitch.getSwitchState() ? "ON" : "OFF",
                        "displaySelectionType", "cinema_mode_key",
                        "displaySelectionCounter");
                break;

            case 7:
                // The warning dialog opens only when the switch reads on, that is, when audio
                // mixing is being turned off. Its dismiss listener clears mDialog, so onStop
                // cancels only a dialog that is still open.
                if (aSwitch.getSwitchState()) {
                    final Context activityContext = dram.mActivity;
                    dram.mDialog = new AlertDialog.Builder(activityContext)
                            .setTitle(activityContext.getString(R.string.audio_mixing_title))
                            .setMessage(activityContext.getString(R.string.audio_mixing_warning))
                            .setPositiveButton(activityContext.getString(R.string.factory_reset_ok),
                                    (dialog, which) -> dialog.dismiss())
                            .setOnDismissListener(dialog -> dram.mDialog = null)
                            .create();
                    dram.mDialog.show();
                }
                final boolean audioMixingEnabled = !aSwitch.getSwitchState();
                // The new value goes into both fields of BoolResponse, which callSet then passes
                // on, with AudioMixingHandler receiving the result.
                BoolResponse response = new BoolResponse();
                response.mObject = audioMixingEnabled;
                response.mBoolValue = audioMixingEnabled;
                dram.mTvSettingsWrapper.callSet(
                        TvSettingsManager.SettingsRegistry.AUDIO_MIXING_ENABLED.mSettingId,
                        response, new DolbyAudioManager.AudioMixingHandler(dram));
                break;

            case 5:
                final int nextState = aSwitch.getSwitchState() ? 0 : 1;
                mGenericSettings.setHdmiControlState(nextState);
                mCecToggleBooleanGetter.refreshView();
                Log.i(TAG, "Toggling HDMI CEC Setting to : "
                        + Boolean.toString(aSwitch.getSwitchState()));

                MinervaMetricHelper.recordChangeMetric(
                        getApplicationContext(), "po28gwd8",
                        "cmoa/2/06330400",
                        aSwitch.getSwitchState() ? "OFF" : "ON",
                        aSwitch.getSwitchState() ? "ON" : "OFF",
                        "displaySelectionType", "cec_key",
                        "displaySelectionCounter");
                break;
            case 6:
                // Only the off-to-on direction is acted on: if the switch reads on and no headset
                // is selected, nothing is written. Otherwise AUDIO_OUTPUT is set to 300 and an OFF
                // to ON change is recorded.
                if (dram.mCurrentAudioOutput == 304) {
                    // If Headset is selected in Audio Output then show notification
                    dram.displayHeadsetNotification();
                } else if (!aSwitch.getSwitchState()) {
                    Log.i(DolbyAudioManager.TAG, "Setting Tv Speakers to ON");
                    dram.mTvSettingsWrapper.setEnum(
                            TvSettingsManager.SettingsRegistry.AUDIO_OUTPUT.mSettingId, 300,
                            new DolbyAudioManager.AudioSettingsHandler(dram));
                    aSwitch.getSwitchState();
                    MinervaMetricHelper.recordChangeMetric(
                            dram.mActivity.getApplicationContext(), "po28gwd8",
                            "cmoa/2/06330400", "OFF", "ON",
                            "displaySelectionType", "tvSpeakerAction",
                            "displaySelectionCounter");
                }
                break;
            case 601:
                mVolumeLevelerSettingLayout.changeSetting(aSwitch, updateMode);
                break;
            case 602:
                mDialogueEnhancerSettingLayout.changeSetting(aSwitch, updateMode);
                break;
            case 2:
                mNavigationSoundsSettingLayout.changeSetting(aSwitch, updateMode);
                break;
            case 11:
                mHDMIARCLayout.changeSetting(aSwitch);
                break;
            case 12: {
                MaximizeHDMIResolutionLayout maximizeLayout = mMaximizeHDMIResolutionLayout;
                String maximizeTag = MaximizeHDMIResolutionLayout.TAG;
                boolean switchState = aSwitch.getSwitchState();
                try {
                    ISettingsCoreService coreService = maximizeLayout.mSettingsCoreService;
                    // A missing service breaks out of the whole switch statement, so unlike ids 15
                    // and 16, no metric is recorded and the view is not refreshed.
                    if (coreService == null) {
                        Log.e(maximizeTag, "Could not set property. Settings not bound to core service");
                        break;
                    }
                    coreService.setMaximizeHDMIResolutionSetting(!switchState ? "enabled" : "disabled");
                    MinervaMetricHelper.recordChangeMetric(maximizeLayout.mContext,
                            "po28gwd8", "cmoa/2/06330400", !switchState ? "OFF" : "ON",
                            !switchState ? "ON" : "OFF", "displaySelectionType",
                            "max_hdmi_resolution_key", "displaySelectionCounter");
                    maximizeLayout.mLayoutGetter.refreshView();
                } catch (RemoteException e) {
                    Log.e(maximizeTag, "Remote exception while setting HDR mode", e);
                }
                break;
            }
            case 17:
                mAmbientModeLayout.onAmbientExperienceSelected(aSwitch);
                break;
            case 15: {
                SuperResolutionModeLayout superResolutionLayout = mSuperResolutionModeLayout;
                String superResolutionTag = SuperResolutionModeLayout.TAG;
                boolean switchState = aSwitch.getSwitchState();
                String mode = switchState ? "disable" : "enable";
                try {
                    ISettingsCoreService coreService = superResolutionLayout.mSettingsCoreService;
                    if (coreService == null) {
                        Log.e(superResolutionTag, "Could not set property. Settings not bound to core service");
                    } else {
                        coreService.setSuperResolutionModeSetting(mode);
                    }
                } catch (RemoteException e) {
                    Log.e(superResolutionTag, "Remote exception while setting super resolution mode", e);
                }
                // The log, metric and refresh run whether or not the service call went through.
                Log.i(superResolutionTag, "Toggling Super Resolution Setting to : "
                        + Boolean.toString(!switchState));
                MinervaMetricHelper.recordChangeMetric(superResolutionLayout.mContext,
                        "po28gwd8", "cmoa/2/06330400", !switchState ? "OFF" : "ON",
                        !switchState ? "ON" : "OFF", "displaySelectionType",
                        "super_resolution_mode_key", "displaySelectionCounter");
                superResolutionLayout.mLayoutGetter.refreshView();
                break;
            }
            case 16: {
                HdmiInputPassThroughModeLayout passThroughLayout = mHdmiInputPassThroughModeLayout;
                String passThroughTag = HdmiInputPassThroughModeLayout.TAG;
                boolean switchState = aSwitch.getSwitchState();
                String mode = !switchState ? "enabled" : "disabled";
                try {
                    ISettingsCoreService coreService = passThroughLayout.mSettingsCoreService;
                    if (coreService == null) {
                        Log.e(passThroughTag,
                                "mSettingsCoreService is null; Unable to set HDMI pass through property");
                    } else {
                        coreService.setHdmiPassThroughModeSetting(mode);
                    }
                } catch (RemoteException e) {
                    Log.e(passThroughTag, "Remote exception while setting hdmi pass through mode", e);
                }
                Log.i(passThroughTag, "Toggling Hdmi pass through mode Setting to : "
                        + Boolean.toString(!switchState));
                MinervaMetricHelper.recordChangeMetric(passThroughLayout.mContext,
                        "po28gwd8", "cmoa/2/06330400", !switchState ? "OFF" : "ON",
                        !switchState ? "ON" : "OFF", "displaySelectionType",
                        "hdmi_pass_through_mode_key", "displaySelectionCounter");
                passThroughLayout.mLayoutGetter.refreshView();
                break;
            }
            case 750:
                mMatterCastingLayout.onSwitchSelected(aSwitch);
                break;
        }
    }

    /**
     * Every header click records a counter metric. For the video resolution, HDR, color depth and
     * color format headers, the first child is read as their selection group. Its title is sent as
     * currentSettingValue in an appear event, under the key from replaceKeySuffix; any other child
     * type is skipped.
     */
    @Override
    public final void onHeaderClicked(Layout.Header header) {
        super.onHeaderClicked(header);
        UtilsCallbacks.recordCounterMetric(
                "displayKey", header.mMetricName, getApplicationContext(),
                "po28gwd8", "1vbi/2/06330400",
                "displayCounter");
        switch(header.mMetricName) {
            case "video_resolution_key":
            case "hdr_setting_key":
            case "color_depth_key":
            case "color_format_key":
                Layout.LayoutTreeNode child = header.mChildren.get(0);
                if (child instanceof Layout.SelectionGroup) {
                    Layout.SelectionGroup group = (Layout.SelectionGroup) child;
                    String headerName = header.mMetricName;
                    CevicheMetricsHelper metricsHelper = mCevicheMetricsHelper;
                    String title = group.getTitle();
                    SettingsEventProps.BaseBuilder propsBuilder = SettingsEventProps.getInputEventPropsBuilder(
                            CevicheMetricsHelper.getOptionNameForSelectionGroup(headerName));
                    propsBuilder.updateEventProps("currentSettingValue", title);
                    metricsHelper.mCevicheMetrics.trackAppearEvent(propsBuilder,
                            CevicheMetricsHelper.replaceKeySuffix(headerName));
                }
                break;
            default:
                break;
        }
    }

}
