/*
 * Drives the controllers and Bluetooth devices settings screen. A tree of Layout getters is
 * rebuilt on demand from the paired device map and the discovered device list. User clicks, key
 * presses and IDeviceConnectivityCallback events move a small mState machine between idle,
 * discovery, pairing, connecting, disconnecting and unpairing. mConnectivityManager is fetched in
 * onStart, so onResume, onPause and every callback rely on onStart having run first, and onStop
 * releases it through cleanUp. Paired lists arrive through mPairedDeviceCallBack and scan, pair
 * and connect outcomes through ConnectivityCallback; both end by refreshing the affected getters.
 * When Auracast is supported, connect and pair results also pass through processConnectSuccess,
 * which can prompt to start, stop or join a broadcast stream.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.auracastmanager.AuracastManager;
import com.amazon.auracastmanager.LeAuracastData;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.karma.Contract;
import com.amazon.tv.karma.Karma;
import com.amazon.tv.karma.RoutingAppException;
import com.amazon.tv.karma.UnsupportedAlexaExperienceException;
import com.amazon.tv.parentalcontrols.sdk.PCONPermissionsReceiver;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.connectivity.ConnectivityManagerFactory;
import com.amazon.tv.settings.v2.connectivity.CsmDevice;
import com.amazon.tv.settings.v2.connectivity.IConnectivityManager;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.connectivity.IDeviceConnectivityCallback;
import com.amazon.tv.settings.v2.connectivity.PairedDeviceGetter;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.Auracast.SamplingFrequencyManager;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.RemoteDetailsFragment;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.SimpleProgressFragment;
import com.amazon.tv.settings.v2.tv.devices.DeviceInfoDialogFactory;
import com.amazon.tv.settings.v2.tv.notification.ToastNotificationModel;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.util.TextDelimiter;
import com.amazon.tv.util.UserLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.amazon.tv.UnhandledException;

public class ControllersAndBluetoothActivity extends SettingsLayoutActivity {
    public static final String TAG = Utils.getSafeTag("ControllersBTAct");
    /**
     * Group ids 0 and -1 mean a device belongs to no coordinated set. In processConnectSuccess two
     * devices whose ids match still count as separate when the id is in this set. For example, two
     * unrelated speakers that both report 0 are treated as different groups and can trigger the
     * start-streaming prompt.
     */
    public static final Set<Long> INVALID_CSIS_GROUP_IDS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(0L, -1L)));
    /**
     * Intent actions that open the root header built in createLayout, which hands this list to
     * intentActions.
     */
    public static final List<String> CONTROLLERS_AND_BLUETOOTH_DEVICES_INTENT_ACTIONS =
            Collections.unmodifiableList(new ArrayList<String>() {{
                add("com.amazon.device.settings.action.CONTROLLERS");
                add("android.settings.CONTROLLERS_SETTINGS");
            }});
    /**
     * When the launching intent carries one of these actions, onResume switches mState to
     * DISCOVERING_DEVICES, unless pairing is already in progress, so the screen opens straight
     * into a scan.
     */
    public static final List<String> SUPPORTED_ADD_DEVICE_DEEPLINK_ACTIONS =
            Arrays.asList(
                    "com.amazon.device.settings.action.DISCOVER_HURLEY",
                    "com.amazon.device.settings.action.DISCOVER_GAMEPAD",
                    "com.amazon.device.settings.action.DISCOVER_INPUT_DEVICE",
                    "com.amazon.device.settings.action.DISCOVER_MOBILE_DEVICE");

    // Values of mState
    private static final int IDLE = 1;
    private static final int UNPAIRING = 2;
    private static final int CONNECTING = 3;
    private static final int DISCONNECTING = 4;
    private static final int DISCOVERING_DEVICES = 5;
    private static final int PAIRING = 6;
    /**
     * Set by onPairedDeviceUpdated when a device that is not yet in the paired map comes online.
     * onPairSuccess then returns to IDLE instead of backing out of a discovery header, and
     * mPairedDeviceCallBack still applies list updates in this state.
     */
    private static final int FINDMY_OOBE = 7;

    /**
     * Replaced with a new instance each time the remotes details pane of the multi-model layout is
     * created, so it always refers to the most recently built pane.
     */
    public SimpleProgressFragment mAddRemoteHelperFragment;
    /**
     * Assigned only in onCreate and only when Auracast is supported, otherwise it stays null.
     * Callers therefore gate on BluetoothUtils.isAuracastSupported before they use it, and onKeyUp
     * also checks it for null.
     */
    public AuracastHelper mAuracastHelper;
    /**
     * Set in onStart from the shared layout manager instance. mAuracastLayoutGetter and
     * onSwitchClicked dereference it, so they depend on onStart having run with Auracast
     * supported.
     */
    public AuracastLayoutManager mAuracastManager;
    /**
     * Obtained fresh in every onStart and cleaned up in onStop. Nearly every state transition in
     * this class calls it, so no work may reach it before onStart.
     */
    public IConnectivityManager mConnectivityManager;
    public Context mContext;
    /**
     * Holds the start-streaming and stop-streaming prompts from processConnectSuccess. Its
     * isShowing check keeps a second prompt from stacking on top of one already open.
     */
    public AlertDialog mDialog;
    /**
     * Holds the dialog opened by startAuracastDialog. onPairedDeviceUpdated cancels it, together
     * with mDialog, when an audio device reports offline, so a prompt about a gone device does not
     * linger.
     */
    public AlertDialog mDialogClassic;
    public AlertDialog mDialogHearingAidCompatibility;
    public EchoDevicesIngressLayout mEchoDevicesIngressLayout;
    /**
     * Single-thread executor for the stop-stream-then-unpair work in handleAction, so those tasks
     * run one at a time in order, off the UI thread. onDestroy shuts it down.
     */
    public ExecutorService mExecutorService;
    public Handler mHandler;
    public HearingAidLayout mHearingAidLayout;
    /**
     * True while the unpair confirmation is shown in RemoteDetailsFragment. The paired-device
     * getters read it through a lambda when they build rows. Action clicks, header clicks, back
     * presses and DPAD up or down reset it to false.
     */
    public boolean mIsConfirmingUnpair;
    /**
     * Records whether a scan is active. When unpairing is cancelled, onBackPressed and onPause use
     * it to return to DISCOVERING_DEVICES rather than IDLE.
     */
    public boolean mIsDiscoveringDevices;
    public boolean mIsMmFTVDevice;
    public boolean mIsRseDeviceWithoutAlexa;
    /**
     * Device whose connect or pair result arrived while the window had no focus.
     * onWindowFocusChanged replays it through processConnectSuccess once focus returns and the
     * replay flag is set, then clears it.
     */
    public IDevice mLastDeviceConnected;
    /**
     * Chosen in onCreate per device model. startDeviceDiscovery starts its animation only for
     * remote discovery, and stopDiscoveringDevices always stops it.
     */
    public ILoadingUIInterface mLoadingUIInterface;
    /**
     * Text for the cancel-discovery row under the pair-remote header. mUpdateSearchUICallback
     * writes it, and mSearchingRemoteTitleGetter reads it each time the row binds.
     */
    public String mSearchingTitle;
    public boolean mShouldAnnounceSearchingTitle;
    /**
     * Current step of the connection flow, one of the constants above. Lifecycle methods,
     * callbacks and key handling all read and write it, and UI-thread runnables set most
     * transitions.
     */
    public int mState;
    public final ConnectivityCallback mConnectivityCallback = new ConnectivityCallback();
    /**
     * Set only by onPairSuccess when an audio-sync activity was launched and a stop-stream prompt
     * applies. onWindowFocusChanged replays mLastDeviceConnected only while this is true, and
     * processConnectSuccess clears it once it runs with focus.
     */
    public boolean mShowAuracastDialogFlag = false;

    /**
     * Lets the cancel-discovery action read the current search title lazily. After mSearchingTitle
     * changes, refreshView must be called so the row rebinds with the new text.
     */
    public final Layout.StringGetter mSearchingRemoteTitleGetter = new Layout.StringGetter() {
        @Override
        public final String get() {
            return mSearchingTitle;
        }
    };

    public final Layout.BooleanGetter mShouldAnnounceSearchingTitleGetter =
            new Layout.BooleanGetter() {
                @Override
                public final boolean get() {
                    return mShouldAnnounceSearchingTitle;
                }
            };

    /**
     * Receives search text from FTVLoadingUIHandler. A null title keeps the previous text but
     * still updates the announce flag. Calls that arrive after the activity starts finishing are
     * dropped, so views being torn down are not refreshed.
     */
    public final FTVLoadingUIHandler.IUpdateSearchUICallback mUpdateSearchUICallback = new FTVLoadingUIHandler.IUpdateSearchUICallback() {
        @Override
        public void updateSearchUI(String title, boolean announce) {
            if (isFinishing()) {
                return;
            }
            if (title != null) {
                mSearchingTitle = title;
            }
            mShouldAnnounceSearchingTitle = announce;
            mSearchingRemoteTitleGetter.refreshView();
            mShouldAnnounceSearchingTitleGetter.refreshView();
        }
    };

    /**
     * Paired devices keyed by address, holding main devices only: updatePairedDevice removes any
     * entry whose device has become a sub device. With Auracast,
     * mAuracastHelper.mPairedMainDeviceMap is assigned this same object, so both see every change.
     */
    public final HashMap<String, IDevice> mPairedDeviceMap = new HashMap<>();
    /**
     * Replaced as a whole by onDiscoveredDevicesUpdated rather than edited in place, so references
     * taken before an update can be stale. Cancel-discovery layouts receive the list object
     * current when their getter runs.
     */
    public List<IDevice> mDiscoveredDevices = new ArrayList<>();

    /**
     * Applies paired-device lists and single-device updates from PairedDeviceGetter, keeping
     * mPairedDeviceMap, the Auracast maps and the paired layouts in step.
     */
    public final PairedDeviceGetter.PairedDeviceCallBack mPairedDeviceCallBack = new PairedDeviceGetter.PairedDeviceCallBack() {
        @Override
        public final void onPairedDeviceListUpdated(ArrayList deviceList) {
            Log.i(TAG, "onPairedDeviceListUpdated" + mState);
            // Full lists are applied only when idle, in FINDMY_OOBE, or on the paired-list screen
            // that also scans. During connect, pair, unpair or an ordinary discovery the list is
            // skipped, and rows keep their content until a later update.
            if (mState == IDLE || mState == FINDMY_OOBE || isDiscoverySupportedInPairedListScreen()) {
                // The Auracast all-device map keeps every reported device, sub devices included.
                // mPairedDeviceMap, filled through updatePairedDevice, keeps only main devices.
                if (BluetoothUtils.isAuracastSupported(mContext)) {
                    Map<String, IDevice> pairedAllDeviceMap = mAuracastHelper.mPairedAllDeviceMap;
                    pairedAllDeviceMap.clear();
                    for (IDevice device : (ArrayList<IDevice>) deviceList) {
                        pairedAllDeviceMap.put(device.getAddress(), device);
                    }
                }
                // Cleared before refilling so that devices missing from the new list drop out
                // instead of lingering.
                mPairedDeviceMap.clear();
                for (IDevice device : (ArrayList<IDevice>) deviceList) {
                    updatePairedDevice(device);
                }
                refreshPairedDevicesLayout();
            }

            // On multi-model devices the details pane is refreshed as well. When a
            // SimpleProgressFragment shows a selected device, the discovered list for that
            // device's category is re-rendered.
            if (mIsMmFTVDevice) {
                runOnUiThread(new ShowAddRemoteHelpRunnable(ControllersAndBluetoothActivity.this));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment detailsFragment = mSettingsLayoutFragment.mDetailsFragment;
                        if (detailsFragment instanceof SimpleProgressFragment) {
                            IDevice device = ((SimpleProgressFragment) detailsFragment).mDevice;
                            if (device == null) {
                                return;
                            }
                            refreshDiscoveryView(device.getDeviceCategory());
                        }
                    }
                });
            }
        }

        @Override
        public final void onPairedDeviceUpdated(final CsmDevice device) {
            Log.i(TAG, "onPairedDeviceUpdated");

            // A device that comes online before onPairSuccess is treated as a fresh pairing
            if (!mPairedDeviceMap.containsKey(device.getAddress()) && device.isDeviceOnline()) {
                // Marks the flow so that onPairSuccess finishes in IDLE rather than treating this
                // as a pairing started from a discovery header.
                mState = FINDMY_OOBE;
                mConnectivityCallback.onPairSuccess(device);
            }

            // An online audio device, or any mobile device, goes through processConnectSuccess and
            // may get a stream prompt. Any other AUDIO-category update cancels open stream dialogs
            // so they do not outlive the connection they were about.
            if (BluetoothUtils.isAuracastSupported(mContext)) {
                if ((device.isDeviceOnline() && AuracastHelper.isAudioDevice(device))
                        || device.getDeviceCategory() == IDevice.DeviceCategory.MOBILE) {
                    processConnectSuccess(findViewById(android.R.id.content), device);
                } else if (device.getDeviceCategory() == IDevice.DeviceCategory.AUDIO) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.cancel();
                    }
                    if (mDialogClassic != null && mDialogClassic.isShowing()) {
                        mDialogClassic.cancel();
                    }
                }
            }

            // The map and rows are updated after the Auracast handling, so prompts decided above
            // use the map as it was before this update.
            updatePairedDevice(device);
            refreshPairedDevicesLayout();
            runOnUiThread(new LeaveOfflineGroupPageRunnable(ControllersAndBluetoothActivity.this, device));
            // The open details pane is refreshed only when it shows this same device and is still
            // attached with a view. Updates for other devices leave it alone.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment detailsFragment = mSettingsLayoutFragment.mDetailsFragment;
                    if (detailsFragment instanceof RemoteDetailsFragment) {
                        final RemoteDetailsFragment fragment = (RemoteDetailsFragment) detailsFragment;
                        if (fragment.isAdded() && fragment.getView() != null && device.equals(fragment.mDevice)) {
                            fragment.update();
                        }
                    }
                }
            });
        }
    };

    /**
     * Layout for multi-model devices: one header, node 4000, with a reload button that restarts
     * discovery, and a details pane showing help views. getDeviceDiscoveryCategory maps 4000 to
     * FIRE_TV_REMOTE only on these devices, so opening this header starts a remote scan.
     */
    public final Layout.LayoutGetter mMmFireTvRemotesLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            View.OnClickListener reloadListener = new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    startDeviceDiscovery();
                }
            };
            Layout.DetailsProvider addRemoteDetailsProvider =
                    new Layout.DetailsProvider() {
                        @Override
                        public final Fragment createFragment(final Layout.LayoutTreeNode node, final int nodeId) {
                            // Builds the help text from the FIRE_TV_REMOTE search string after
                            // delimiter replacement, then parses it as HTML for the progress
                            // fragment.
                            Spanned detailText =
                                    Html.fromHtml(
                                            TextDelimiter.performReplacements(
                                                            DeviceLayoutCreator.getSearchTextId(
                                                                    IDevice.DeviceCategory.FIRE_TV_REMOTE))
                                                    .toString());
                            mAddRemoteHelperFragment = new SimpleProgressFragment();
                            mAddRemoteHelperFragment.setRemoteTitle(R.string.add_new_remote_title);
                            mAddRemoteHelperFragment.setTitle(detailText);
                            mAddRemoteHelperFragment.mDisplayAddRemoteHelpViews = true;
                            mAddRemoteHelperFragment.mAddRemoteImageSource = R.drawable.remote_searching;
                            return mAddRemoteHelperFragment;
                        }
                    };
            Resources resources = mContext.getResources();
            Layout.Header.Builder remotesBuilder =
                    new Layout.Header.Builder(4000, resources, "amazon_fire_tv_remotes_key");
            remotesBuilder.title(R.string.mm_ftv_remotes_setting_title);
            Layout.Header.Builder remotesDetailsBuilder =
                    (Layout.Header.Builder) remotesBuilder.detailsPane(addRemoteDetailsProvider);
            remotesDetailsBuilder.intentAction("com.amazon.device.settings.action.HURLEY");
            Layout.Header reloadHeader = remotesDetailsBuilder.mHeader;
            reloadHeader.mShowReload = true;
            reloadHeader.mReloadListener = reloadListener;
            Layout.Header mmFireTvRemotesHeader =
                    ((Layout.Header.Builder) remotesDetailsBuilder.enableCevicheEvents(true)).mHeader;
            // Paired remotes come first, then discovered ones, all under the same header, so the
            // screen lists and scans at once.
            mmFireTvRemotesHeader.add(mPairedFireTvRemotesLayoutGetter);
            mmFireTvRemotesHeader.add(mDiscoveredFireTvRemotesLayoutGetter);
            Layout layout = new Layout();
            // The header sits at the root of the returned Layout, so its parent link is cleared.
            // Every getter below closes the same way.
            mmFireTvRemotesHeader.mParent = null;
            layout.mChildren.add(mmFireTvRemotesHeader);
            return layout;
        }
    };

    /**
     * Passes a fresh copy of the map values, so later map changes do not affect a list being
     * built. The lambda lets rows check mIsConfirmingUnpair at build time. The other paired-device
     * getters follow the same pattern with their own category.
     */
    public final Layout.LayoutGetter mPairedFireTvRemotesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createPairedDeviceLayout(
                            new ArrayList<IDevice>(mPairedDeviceMap.values()),
                            IDevice.DeviceCategory.FIRE_TV_REMOTE,
                            getResources(),
                            createRseSettingsActionHandlerMap(ControllersAndBluetoothActivity.this),
                            () -> mIsConfirmingUnpair);
                }
            };

    /**
     * Builds rows from whatever mDiscoveredDevices refers to at call time, filtered to one
     * category. refreshDiscoveryView re-runs it when scan results change.
     */
    public final Layout.LayoutGetter mDiscoveredFireTvRemotesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createDiscoveredDeviceLayout(
                            mDiscoveredDevices,
                            IDevice.DeviceCategory.FIRE_TV_REMOTE,
                            getResources(),
                            mContext.getPackageManager());
                }
            };

    /**
     * Remotes section for non-multi-model devices. On a smart TV that is not an RSE device without
     * Alexa, it asks Karma for the Alexa experience to pick the title and description; every other
     * device uses the generic strings.
     */
    public final Layout.LayoutGetter mFireTvRemotesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    final Resources resources = mContext.getResources();
                    final String title;
                    final String description;
                    if (Utils.isSmartTv(mContext) && !mIsRseDeviceWithoutAlexa) {
                        Karma karma = Karma.getInstance(mContext);
                        Contract.AlexaExperience alexaExperience = Contract.AlexaExperience.UNKNOWN;
                        // Either exception leaves the experience at UNKNOWN, and the code below
                        // then falls back to the without-Alexa strings.
                        try {
                            alexaExperience = karma.getAlexaExperience();
                        } catch (UnsupportedAlexaExperienceException e) {
                            Log.e(Utils.TAG, "Error fetching alexa experience " + e);
                        } catch (RoutingAppException e) {
                            Log.e(Utils.TAG, "Error fetching alexa experience " + e);
                        }
                        boolean isAlexaCapable;
                        // Only FULL counts as Alexa capable. For example, any other known
                        // experience value selects the without-Alexa strings, and first-party
                        // smart TVs get their own title variant in both branches.
                        if (alexaExperience != Contract.AlexaExperience.UNKNOWN) {
                            isAlexaCapable = alexaExperience == Contract.AlexaExperience.FULL;
                        } else {
                            Log.e(Utils.TAG, "Error fetching alexa experience from RoutingService, defaulting to false");
                            isAlexaCapable = false;
                        }

                        if (isAlexaCapable) {
                            title = getString(DeviceInfo.getInstance().is1PSmartTV()
                                    ? R.string.remote_control_settings_pref_smart_tv_first_party
                                    : R.string.remote_control_settings_pref_smart_tv);
                            description = getString(R.string.remote_control_settings_details_smart_tv);
                        } else {
                            title = getString(DeviceInfo.getInstance().is1PSmartTV()
                                    ? R.string.remote_control_settings_pref_smart_tv_first_party_without_alexa
                                    : R.string.remote_control_settings_pref_smart_tv_without_alexa);
                            description = getString(R.string.remote_control_settings_details_smart_tv_without_alexa);
                        }
                    } else {
                        title = getString(R.string.remote_control_settings_pref);
                        description = getString(R.string.remote_control_settings_details);
                    }

                    // Node 1000 is the pair-remote header; getDeviceDiscoveryCategory maps it to
                    // FIRE_TV_REMOTE, so clicking it starts a remote scan. Below it sit the
                    // discovered remotes and a cancel row.
                    Layout.Header.Builder pairRemoteBuilder =
                            new Layout.Header.Builder(1000, resources, "add_new_remote_key");
                    pairRemoteBuilder.title(R.string.pair_remote_pref);
                    Layout.Header.Builder pairRemoteDetailsBuilder =
                            (Layout.Header.Builder) ((Layout.Header.Builder) pairRemoteBuilder.enableCevicheEvents(true))
                                    .detailsPane(R.string.pair_remote_description);
                    pairRemoteDetailsBuilder.intentAction("com.amazon.device.settings.action.DISCOVER_HURLEY");
                    Layout.Header pairNewRemoteHeader = pairRemoteDetailsBuilder.mHeader;
                    pairNewRemoteHeader.add(mDiscoveredFireTvRemotesLayoutGetter);
                    Layout.DetailsProvider searchingDetailsProvider = new Layout.DetailsProvider() {
                        @Override
                        public final Fragment createFragment(final Layout.LayoutTreeNode node, final int nodeId) {
                            return new SimpleProgressFragment();
                        }
                    };
                    // The cancel row takes its title and accessibility announcement from the two
                    // getters fed by mUpdateSearchUICallback, so search text changes show without
                    // rebuilding the layout.
                    Layout.Action.Builder cancelDiscoveryBuilder =
                            new Layout.Action.Builder(resources, -1, 100, "cancel_remotes_discovery_key");
                    Layout.Action cancelDiscoveryAction = cancelDiscoveryBuilder.mAction;
                    cancelDiscoveryAction.mAppearance.mTittleGetter = mSearchingRemoteTitleGetter;
                    cancelDiscoveryAction.mAnnounceForAccessibility = mShouldAnnounceSearchingTitleGetter;
                    Layout.Action.Builder cancelDiscoveryDetailsBuilder =
                            (Layout.Action.Builder) cancelDiscoveryBuilder.detailsPane(searchingDetailsProvider);
                    cancelDiscoveryDetailsBuilder.enabled(DeviceLayoutCreator.mSearchingLayoutBooleanGetter, false, false);
                    pairNewRemoteHeader.add(cancelDiscoveryDetailsBuilder.mAction);
                    Layout.Header.Builder amazonFireTvRemotesBuilder =
                            new Layout.Header.Builder(4000, resources, "amazon_fire_tv_remotes_key");
                    amazonFireTvRemotesBuilder.title(title);
                    Layout.Header.Builder amazonFireTvRemotesDetailsBuilder =
                            (Layout.Header.Builder) amazonFireTvRemotesBuilder.detailsPane(description);
                    amazonFireTvRemotesDetailsBuilder.intentAction("com.amazon.device.settings.action.HURLEY");
                    Layout.Header amazonFireTvRemotesHeader =
                            ((Layout.Header.Builder) amazonFireTvRemotesDetailsBuilder.enableCevicheEvents(true)).mHeader;
                    // Paired remotes are added before the pair-new header, so the paired rows
                    // appear above it.
                    amazonFireTvRemotesHeader.add(mPairedFireTvRemotesLayoutGetter);
                    pairNewRemoteHeader.mParent = amazonFireTvRemotesHeader;
                    amazonFireTvRemotesHeader.mChildren.add(pairNewRemoteHeader);
                    Layout layout = new Layout();
                    amazonFireTvRemotesHeader.mParent = null;
                    layout.mChildren.add(amazonFireTvRemotesHeader);
                    return layout;
                }
            };

    public final Layout.LayoutGetter mPairedGameControllersLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createPairedDeviceLayout(
                            new ArrayList<IDevice>(mPairedDeviceMap.values()),
                            IDevice.DeviceCategory.GAMEPAD,
                            getResources(),
                            createRseSettingsActionHandlerMap(ControllersAndBluetoothActivity.this),
                            () -> mIsConfirmingUnpair);
                }
            };

    public final Layout.LayoutGetter mDiscoveredGameControllersLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createDiscoveredDeviceLayout(
                            mDiscoveredDevices,
                            IDevice.DeviceCategory.GAMEPAD,
                            getResources(),
                            mContext.getPackageManager());
                }
            };

    public final Layout.LayoutGetter mPairedAudioDevicesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createPairedDeviceLayout(
                            new ArrayList<IDevice>(mPairedDeviceMap.values()),
                            IDevice.DeviceCategory.AUDIO,
                            getResources(),
                            createRseSettingsActionHandlerMap(ControllersAndBluetoothActivity.this),
                            () -> mIsConfirmingUnpair);
                }
            };

    public final Layout.LayoutGetter mDiscoveredAudioDevicesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createDiscoveredDeviceLayout(
                            mDiscoveredDevices,
                            IDevice.DeviceCategory.AUDIO,
                            getResources(),
                            mContext.getPackageManager());
                }
            };

    /**
     * Audio section, added by createLayout only when Auracast is supported. Node 3500 maps to
     * AUDIO discovery. Its cancel row is built with the AURACAST category while the discovered
     * rows use AUDIO.
     */
    public final Layout.LayoutGetter mAudioDeviceLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    Resources resources = mContext.getResources();
                    Layout.Header.Builder pairAudioDeviceBuilder =
                            new Layout.Header.Builder(3500, resources, "new_audio_device_key");
                    pairAudioDeviceBuilder.title(R.string.pair_audio_device_pref);
                    Layout.Header.Builder pairAudioDeviceDetailsBuilder =
                            (Layout.Header.Builder) ((Layout.Header.Builder) pairAudioDeviceBuilder.enableCevicheEvents(true))
                                    .detailsPane(R.string.pair_audio_device_description);
                    pairAudioDeviceDetailsBuilder.intentAction("com.amazon.device.settings.action.DISCOVER_AUDIO_DEVICE");
                    Layout.Header pairNewAudioDeviceHeader = pairAudioDeviceDetailsBuilder.mHeader;
                    pairNewAudioDeviceHeader.add(mDiscoveredAudioDevicesLayoutGetter);
                    pairNewAudioDeviceHeader.add(DeviceLayoutCreator.createCancelDiscoverLayout(mDiscoveredDevices,
                            IDevice.DeviceCategory.AURACAST, resources, "cancel_audio_device_discovery_key"));
                    Layout.Header.Builder audioDevicesBuilder =
                            new Layout.Header.Builder(6001, resources, "_audio_devices_and_features_key");
                    audioDevicesBuilder.title(R.string.audio_devices_title);
                    Layout.Header.Builder audioDevicesDetailsBuilder =
                            (Layout.Header.Builder) ((Layout.Header.Builder) audioDevicesBuilder.enableCevicheEvents(true))
                                    .detailsPane(R.string.audio_devices_details);
                    audioDevicesDetailsBuilder.intentAction("com.amazon.device.settings.action.AUDIO_DEVICES");
                    Layout.Header audioDevicesHeader = audioDevicesDetailsBuilder.mHeader;
                    // The container, node 6001, lists the broadcast option first, then paired
                    // audio devices, then the pair-new header.
                    audioDevicesHeader.add(mAuracastLayoutGetter);
                    audioDevicesHeader.add(mPairedAudioDevicesLayoutGetter);
                    pairNewAudioDeviceHeader.mParent = audioDevicesHeader;
                    audioDevicesHeader.mChildren.add(pairNewAudioDeviceHeader);
                    Layout layout = new Layout();
                    audioDevicesHeader.mParent = null;
                    layout.mChildren.add(audioDevicesHeader);
                    return layout;
                }
            };

    /**
     * Game controller section: node 2000 maps to GAMEPAD discovery and sits under container 4001,
     * whose details text switches for smart TVs in the same way as the remotes section.
     */
    public final Layout.LayoutGetter mGameControllersLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    Resources resources = mContext.getResources();
                    final int detailTextId = Utils.isSmartTv(mContext) && !mIsRseDeviceWithoutAlexa
                            ? R.string.remote_game_controllers_settings_details_smart_tv
                            : R.string.remote_game_controllers_settings_details;
                    Layout.Header.Builder pairGameControllerBuilder =
                            new Layout.Header.Builder(2000, resources, "add_new_game_controller_key");
                    pairGameControllerBuilder.title(R.string.pair_game_controller_pref);
                    Layout.Header.Builder pairGameControllerDetailsBuilder =
                            (Layout.Header.Builder) ((Layout.Header.Builder) pairGameControllerBuilder.enableCevicheEvents(true))
                                    .detailsPane(R.string.pair_game_controller_description);
                    pairGameControllerDetailsBuilder.intentAction("com.amazon.device.settings.action.DISCOVER_GAMEPAD");
                    Layout.Header pairNewGameControllerHeader = pairGameControllerDetailsBuilder.mHeader;
                    pairNewGameControllerHeader.add(mDiscoveredGameControllersLayoutGetter);
                    pairNewGameControllerHeader.add(DeviceLayoutCreator.createCancelDiscoverLayout(mDiscoveredDevices,
                            IDevice.DeviceCategory.GAMEPAD, resources, "cancel_game_controller_discovery_key"));
                    Layout.Header.Builder gameControllersBuilder =
                            new Layout.Header.Builder(4001, resources, "game_controllers_key");
                    gameControllersBuilder.title(R.string.remote_game_controllers_settings_pref);
                    Layout.Header.Builder gameControllersDetailsBuilder =
                            (Layout.Header.Builder) gameControllersBuilder.detailsPane(getString(detailTextId));
                    gameControllersDetailsBuilder.intentAction("com.amazon.device.settings.action.GAMEPADS");
                    Layout.Header gameControllersHeader =
                            ((Layout.Header.Builder) gameControllersDetailsBuilder.enableCevicheEvents(true)).mHeader;
                    gameControllersHeader.add(mPairedGameControllersLayoutGetter);
                    pairNewGameControllerHeader.mParent = gameControllersHeader;
                    gameControllersHeader.mChildren.add(pairNewGameControllerHeader);
                    Layout layout = new Layout();
                    gameControllersHeader.mParent = null;
                    layout.mChildren.add(gameControllersHeader);
                    return layout;
                }
            };

    public final Layout.LayoutGetter mPairedMobileDevicesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createPairedDeviceLayout(
                            new ArrayList<IDevice>(mPairedDeviceMap.values()),
                            IDevice.DeviceCategory.MOBILE,
                            getResources(),
                            createRseSettingsActionHandlerMap(ControllersAndBluetoothActivity.this),
                            () -> mIsConfirmingUnpair);
                }
            };

    public final Layout.LayoutGetter mDiscoveredMobileDevicesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createDiscoveredDeviceLayout(
                            mDiscoveredDevices,
                            IDevice.DeviceCategory.MOBILE,
                            getResources(),
                            mContext.getPackageManager());
                }
            };

    /**
     * Returns an empty Layout when the system feature for A2DP sink is absent, so the mobile
     * section disappears entirely. Node 2500 maps to MOBILE discovery.
     */
    public final Layout.LayoutGetter mMobileDevicesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    final boolean isA2dpSinkEnabled =
                            getPackageManager().hasSystemFeature("com.amazon.device.a2dp_sink.enabled");
                    if (!isA2dpSinkEnabled) {
                        return new Layout();
                    }
                    final Resources resources = getResources();
                    Layout.Header.Builder addMobileDevice =
                            new Layout.Header.Builder(2500, resources, "add_mobile_device_key");
                    addMobileDevice.title(R.string.pair_mobile_device_pref);
                    addMobileDevice = (Layout.Header.Builder) addMobileDevice.detailsPane(R.string.pair_mobile_device_description);
                    addMobileDevice.intentAction("com.amazon.device.settings.action.DISCOVER_MOBILE_DEVICE");
                    Layout.Header addMobileDeviceHeader = addMobileDevice.mHeader;
                    addMobileDeviceHeader.add(mDiscoveredMobileDevicesLayoutGetter);
                    addMobileDeviceHeader.add(DeviceLayoutCreator.createCancelDiscoverLayout(mDiscoveredDevices,
                            IDevice.DeviceCategory.MOBILE, resources, "cancel_mobile_discovery_key"));
                    Layout.Header.Builder mobileDeviceSettingsBuilder =
                            new Layout.Header.Builder(-1, resources, "mobile_devices_key");
                    mobileDeviceSettingsBuilder.title(R.string.mobile_device_settings_pref);
                    Layout.Header.Builder mobileDeviceSettingsDetailsBuilder =
                            (Layout.Header.Builder) mobileDeviceSettingsBuilder.detailsPane(R.string.mobile_device_settings_details);
                    mobileDeviceSettingsDetailsBuilder.intentAction("com.amazon.device.settings.action.MOBILE_DEVICES");
                    Layout.Header mobileDeviceSettings = mobileDeviceSettingsDetailsBuilder.mHeader;
                    mobileDeviceSettings.add(mPairedMobileDevicesLayoutGetter);
                    addMobileDeviceHeader.mParent = mobileDeviceSettings;
                    mobileDeviceSettings.mChildren.add(addMobileDeviceHeader);
                    Layout layout = new Layout();
                    mobileDeviceSettings.mParent = null;
                    layout.mChildren.add(mobileDeviceSettings);
                    return layout;
                }
            };

    public final Layout.LayoutGetter mPairedOtherBluetoothDevicesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createPairedDeviceLayout(
                            new ArrayList<IDevice>(mPairedDeviceMap.values()),
                            IDevice.DeviceCategory.OTHER,
                            getResources(),
                            createRseSettingsActionHandlerMap(ControllersAndBluetoothActivity.this),
                            () -> mIsConfirmingUnpair);
                }
            };

    /**
     * Broadcast section, node 6000: a switch, node 20000, that onSwitchClicked routes to
     * onAuracastClicked, followed by the manager's own layout. It reads mAuracastManager, so it
     * must not run before onStart has set it.
     */
    public final Layout.LayoutGetter mAuracastLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    Log.i(TAG, "mAuracastLayoutGetter");
                    Resources resources = getResources();
                    Layout.Header.Builder auracastHeaderBuilder =
                            new Layout.Header.Builder(6000, resources, "_auracast_option_key");
                    auracastHeaderBuilder.title(R.string.auracast_app_title);
                    Layout.Header auracastHeader =
                            ((Layout.Header.Builder) auracastHeaderBuilder.detailsPane(R.string.auracast_app_details)).mHeader;
                    Layout.Switch.Builder auracastSwitchBuilder =
                            new Layout.Switch.Builder(20000, resources, "_auracast_toggle_key");
                    auracastSwitchBuilder.title(R.string.auracast_title);
                    Layout.Switch.Builder auracastSwitchDetailsBuilder =
                            (Layout.Switch.Builder) auracastSwitchBuilder.detailsPane(R.string.auracast_details);
                    auracastSwitchDetailsBuilder.switchState(mAuracastManager.getAuracastBooleanGetter());
                    auracastHeader.add(auracastSwitchDetailsBuilder.mSwitch);
                    auracastHeader.add(mAuracastManager.getAuracastLayoutGetter());
                    Layout layout = new Layout();
                    auracastHeader.mParent = null;
                    layout.mChildren.add(auracastHeader);
                    return layout;
                }
            };

    public final Layout.LayoutGetter mDiscoveredOtherBluetoothDevicesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    return DeviceLayoutCreator.createDiscoveredDeviceLayout(
                            mDiscoveredDevices,
                            IDevice.DeviceCategory.OTHER,
                            getResources(),
                            mContext.getPackageManager());
                }
            };

    /**
     * Other-devices section: node 3000 maps to OTHER discovery and sits under container 4002. When
     * Auracast is supported, the details text switches to the variant for that case, since audio
     * devices have their own section.
     */
    public final Layout.LayoutGetter mOtherBluetoothDevicesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    DeviceInfo.getInstance();
                    final Resources resources = getResources();
                    Layout.Header.Builder pairNewInputDeviceBuilder =
                            new Layout.Header.Builder(3000, resources, "add_other_bluetooth_device_key");
                    pairNewInputDeviceBuilder.title(R.string.pair_input_device_pref);
                    pairNewInputDeviceBuilder =
                            (Layout.Header.Builder) pairNewInputDeviceBuilder.detailsPane(R.string.pair_input_device_description);
                    pairNewInputDeviceBuilder.intentAction("com.amazon.device.settings.action.DISCOVER_INPUT_DEVICE");
                    Layout.Header pairNewInputDeviceHeader =
                            ((Layout.Header.Builder) pairNewInputDeviceBuilder.enableCevicheEvents(true)).mHeader;
                    pairNewInputDeviceHeader.add(mDiscoveredOtherBluetoothDevicesLayoutGetter);
                    pairNewInputDeviceHeader.add(DeviceLayoutCreator.createCancelDiscoverLayout(mDiscoveredDevices,
                            IDevice.DeviceCategory.OTHER, resources, "cancel_other_bluetooth_discovery_key"));
                    Layout.Header.Builder inputDevicesBuilder =
                            new Layout.Header.Builder(4002, resources, "other_bluetooth_devices_key");
                    inputDevicesBuilder.title(R.string.input_device_settings_pref);
                    Layout.Header.Builder inputDevicesDetailsBuilder =
                            (Layout.Header.Builder) inputDevicesBuilder.detailsPane(BluetoothUtils.isAuracastSupported(mContext)
                                    ? R.string.input_device_settings_details_no_audio
                                    : R.string.input_device_settings_details);
                    inputDevicesDetailsBuilder.intentAction("com.amazon.device.settings.action.INPUT_DEVICES");
                    Layout.Header inputDevicesHeader =
                            ((Layout.Header.Builder) inputDevicesDetailsBuilder.enableCevicheEvents(true)).mHeader;
                    inputDevicesHeader.add(mPairedOtherBluetoothDevicesLayoutGetter);
                    pairNewInputDeviceHeader.mParent = inputDevicesHeader;
                    inputDevicesHeader.mChildren.add(pairNewInputDeviceHeader);
                    Layout layout = new Layout();
                    inputDevicesHeader.mParent = null;
                    layout.mChildren.add(inputDevicesHeader);
                    return layout;
                }
            };

    /**
     * A single status row with help text. onStatusClicked handles taps on it.
     */
    public final Layout.LayoutGetter mHowToConnectBluetoothAccessoriesLayoutGetter =
            new Layout.LayoutGetter() {
                @Override
                public final Layout get() {
                    final Resources resources = getResources();
                    Layout.Status.Builder howToConnectBluetoothAccessories =
                            new Layout.Status.Builder(resources, "how_to_connect_bluetooth_accessories");
                    howToConnectBluetoothAccessories.title(R.string.bluetooth_help_title);
                    Layout.Status status = ((Layout.Status.Builder) howToConnectBluetoothAccessories.detailsPane(
                            resources.getString(R.string.how_to_connect_bluetooth_accessories))).mStatus;
                    Layout layout = new Layout();
                    layout.add(status);
                    return layout;
                }
            };

    /**
     * Navigation is blocked while the broadcast test audio plays and restored when it completes.
     */
    public final TestAuracastAudio.Listener mAudioCompleteListener = new TestAuracastAudio.Listener() {
        @Override
        public void onAudioPlayStart() {
            disableNavigation();
        }

        @Override
        public void onAudioPlayComplete() {
            enableNavigation();
        }
    };

    /**
     * On RSE devices the paired device rows forward their actions as key presses; elsewhere no map is used.
     */
    public static HashMap<String, View.OnTouchListener> createRseSettingsActionHandlerMap(
            final ControllersAndBluetoothActivity activity) {
        // On RSE devices a touch on a paired row is turned into a key-up: UNPAIR sends MENU, which
        // onKeyUp turns into the unpair confirmation; TOGGLE_CONNECT and AUXILIARY_MESSAGE send
        // DPAD_CENTER, which confirms a pending unpair or toggles the connection. Elsewhere the
        // method returns null.
        HashMap<String, View.OnTouchListener> settingsActionHandlerMap;
        if (!DeviceConfig.isRseDevice(activity.getApplicationContext())) {
            settingsActionHandlerMap = null;
        } else {
            settingsActionHandlerMap = new HashMap<>();
            settingsActionHandlerMap.put("UNPAIR", createKeyUpHandler(activity, KeyEvent.KEYCODE_MENU));
            settingsActionHandlerMap.put("TOGGLE_CONNECT", createKeyUpHandler(activity, KeyEvent.KEYCODE_DPAD_CENTER));
            settingsActionHandlerMap.put("AUXILIARY_MESSAGE", createKeyUpHandler(activity, KeyEvent.KEYCODE_DPAD_CENTER));
        }
        return settingsActionHandlerMap;
    }

    private static View.OnTouchListener createKeyUpHandler(final ControllersAndBluetoothActivity activity,
            final int keyCode) {
        return new KeyUpTouchListener(activity, keyCode);
    }

    /**
     * Disconnects the map's current entry for the device's address rather than the object passed
     * in, and only when that entry is online. Dialog buttons and cancel listeners use it to drop a
     * device the user declined to stream to.
     */
    public static void disconnectPairedDevice(ControllersAndBluetoothActivity activity, IDevice device) {
        IConnectivityManager connectivityManager = activity.mConnectivityManager;
        if (connectivityManager != null && device != null) {
            Log.i(TAG, "Disconnecting device: " + device.getAddress());
            final IDevice devForDisc = activity.mPairedDeviceMap.get(device.getAddress());
            if (devForDisc != null && devForDisc.isDeviceOnline()) {
                activity.mConnectivityManager.disconnectDevice(devForDisc);
            } else {
                Log.e(TAG, "Cannot disconnect device");
            }
        } else {
            Log.e(TAG, "mConnectivityManager is null or device is null; cannot disconnect device");
        }
    }

    /**
     * The order of add calls sets the on-screen order of sections. Multi-model devices show only
     * the remotes header. Other devices show remotes, optional audio, game controllers, mobile,
     * optional Echo link, optional hearing aids, other devices and an optional help row.
     */
    @Override
    public final Layout createLayout() {
        final Resources resources = getResources();
        Layout.Header.Builder controllersAndBluetoothDevicesBuilder =
                new Layout.Header.Builder(-1, resources, "controllers_and_bluetooth_devices_key");
        controllersAndBluetoothDevicesBuilder.icon(R.drawable.icon_controllers);
        controllersAndBluetoothDevicesBuilder.title(R.string.controllers_and_bluetooth_devices_card);
        controllersAndBluetoothDevicesBuilder.intentActions(CONTROLLERS_AND_BLUETOOTH_DEVICES_INTENT_ACTIONS);
        Layout.Header controllersAndBluetoothDevicesHeader =
                ((Layout.Header.Builder) controllersAndBluetoothDevicesBuilder.enableCevicheEvents(true)).mHeader;
        if (mIsMmFTVDevice) {
            controllersAndBluetoothDevicesHeader.add(mMmFireTvRemotesLayoutGetter);
        } else {
            controllersAndBluetoothDevicesHeader.add(mFireTvRemotesLayoutGetter);
            if (BluetoothUtils.isAuracastSupported(mContext)) {
                controllersAndBluetoothDevicesHeader.add(mAudioDeviceLayoutGetter);
            }
            controllersAndBluetoothDevicesHeader.add(mGameControllersLayoutGetter);
            controllersAndBluetoothDevicesHeader.add(mMobileDevicesLayoutGetter);
            // The secure setting defaults to 0 when absent, so the Echo link appears only when it
            // is explicitly 1. This reads through mEchoDevicesIngressLayout, which onCreate builds
            // before super.onCreate.
            if (Settings.Secure.getInt(
                    mEchoDevicesIngressLayout.mContext.getContentResolver(),
                    "echo_devices_link_setting_enabled",
                    0)
            == 1) {
                controllersAndBluetoothDevicesHeader.add(mEchoDevicesIngressLayout.mLayoutGetter);
            }
            if (mHearingAidLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(
                Capability.HEARING_AID_SUPPORT)) {
                controllersAndBluetoothDevicesHeader.add(mHearingAidLayout.mLayoutGetter);
            }
            controllersAndBluetoothDevicesHeader.add(mOtherBluetoothDevicesLayoutGetter);
            if (getPackageManager().hasSystemFeature("com.amazon.device.bluetooth.guide")) {
                controllersAndBluetoothDevicesHeader.add(mHowToConnectBluetoothAccessoriesLayoutGetter);
            }
        }

        Layout layout = new Layout();
        layout.add(controllersAndBluetoothDevicesHeader);
        return layout;
    }

    /**
     * Maps a pair-new header's node id to the category to scan for; a null return means the header
     * is not a discovery screen. For example, container 4000 returns FIRE_TV_REMOTE on multi-model
     * devices but null elsewhere, while 1000 returns it everywhere. startDeviceDiscovery,
     * onBackPressed, onHeaderClicked and onPairSuccess all branch on this result.
     */
    public final IDevice.DeviceCategory getDeviceDiscoveryCategory(final Layout.Header header) {
        if (header == null) {
            return null;
        }
        int headerId = header.mNodeId;
        if (mIsMmFTVDevice && headerId == 4000) {
            return IDevice.DeviceCategory.FIRE_TV_REMOTE;
        }
        switch (headerId) {
            case 1000:
                return IDevice.DeviceCategory.FIRE_TV_REMOTE;
            case 2000:
                return IDevice.DeviceCategory.GAMEPAD;
            case 2500:
                return IDevice.DeviceCategory.MOBILE;
            case 3000:
                return IDevice.DeviceCategory.OTHER;
            case 3500:
                return IDevice.DeviceCategory.AUDIO;
            default:
                return null;
        }
    }

    /**
     * Handles action 300, which unpairs, and 460, where every id other than 300 disconnects. The
     * device comes from the paired map by the DEVICE_ADDRESS_KEY address, and a missing bundle or
     * unknown address aborts.
     */
    public final void handleAction(final Layout.Action action) {
        final BaseBundle data = action.mActionData;
        if (data == null) {
            Log.e(TAG, "data bundle is null; unpair action failed");
            return;
        }
        // extract the device address and get the device
        final String address = data.getString("DEVICE_ADDRESS_KEY");
        final IDevice device = mPairedDeviceMap.get(address);
        if (device == null) {
            Log.e(TAG, "device not found in paired device list; returning");
            return;
        }
        final int actionId = action.mActionId;
        Log.i(TAG, "handleAction " + actionId);
        if (BluetoothUtils.isAuracastSupported(mContext)) {
            // For a broadcast-compatible device with auto-join while a stream is live, the stream
            // is stopped first. That work and the unpair or disconnect run on mExecutorService,
            // and the early return stops the synchronous path below from also running.
            if (AuracastHelper.isDeviceAuracastCompatible(device) && mAuracastHelper.isAutoJoinEnabled(address)) {
                if (mAuracastHelper.isAuracastStreaming()) {
                    CompletableFuture.runAsync(() -> {
                        mAuracastHelper.stopAuracastWhenModifyIsInProgress(mAuracastHelper.mAuracastData.getAuracastId());
                        // The device is looked up again inside the task because the map may have
                        // changed while the stream was stopping; if it is gone, nothing is done.
                        final IDevice pairedDevice = mPairedDeviceMap.get(address);
                        if (pairedDevice == null) {
                            return;
                        }
                        if (actionId == 300) {
                            mConnectivityManager.unpairDevice(pairedDevice);
                        } else {
                            mConnectivityManager.disconnectDevice(pairedDevice);
                        }
                    }, mExecutorService).exceptionally((ex) -> {
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "Exception: " + ex);
                        }
                        return null;
                    });
                    return;
                }
                // With no live stream, an unpair first removes the address from the broadcast
                // group when the service is connected, then falls through to the normal unpair
                // below.
                if (actionId == 300) {
                    Log.i(AuracastHelper.TAG, "removeFromAuracastGroup");
                    AuracastManager auracastManager = mAuracastHelper.mAuracastManager;
                    if (auracastManager != null && AuracastHelper.mIsServiceConnected) {
                        auracastManager.removeFromAuracastGroup(address);
                    } else {
                        Log.e(AuracastHelper.TAG, "AuracastManager is not initialized");
                    }
                }
            }
        }
        if (actionId == 300) {
            mConnectivityManager.unpairDevice(device);
        } else {
            mConnectivityManager.disconnectDevice(device);
        }
    }

    /**
     * True only on a multi-model device opened with the HURLEY action. On that screen the paired
     * list and discovery share one page, which changes how pair, scan and unpair completions
     * finish.
     */
    public final boolean isDiscoverySupportedInPairedListScreen() {
        Intent intent = getIntent();
        if (mIsMmFTVDevice && intent != null) {
            return "com.amazon.device.settings.action.HURLEY".equals(intent.getAction());
        }
        return false;
    }

    /**
     * Counts paired devices in one category and stores the count as a header metric property. For
     * example, with two remotes and one gamepad, GAMEPAD gives number_of_gamecontrollers = "1".
     * Categories without a case get an empty map.
     */
    public final void loadHeaderProperties(
            final Layout.Header header, final IDevice.DeviceCategory deviceCategory) {
        int numberOfDevices = 0;
        for (IDevice device : mPairedDeviceMap.values()) {
            if (device.getDeviceCategory() == deviceCategory) {
                numberOfDevices++;
            }
        }
        final HashMap<String, String> cevicheProperties = new HashMap<>();
        switch (deviceCategory) {
            case FIRE_TV_REMOTE:
                cevicheProperties.put("number_of_remote_controllers", String.valueOf(numberOfDevices));
                break;
            case GAMEPAD:
                cevicheProperties.put("number_of_gamecontrollers", String.valueOf(numberOfDevices));
                break;
            case OTHER:
                cevicheProperties.put("number_of_bluetooth_devices", String.valueOf(numberOfDevices));
                break;
            default:
                break;
        }
        header.mCevicheProperties = cevicheProperties;
    }

    /**
     * Resets unpair confirmation and refreshes the details pane before dispatching on the action
     * id. The second switch handles broadcast actions only when supported, and the metric is
     * recorded for every action, including unhandled ids.
     */
    @Override
    public final void onActionClicked(Layout.Action action) {
        mIsConfirmingUnpair = false;
        super.onActionClicked(action);
        refreshDetailsPane();
        int actionId = action.mActionId;
        Log.d(TAG, "onActionClicked: action" + actionId);
        switch (actionId) {
            // Action 10 hands control to the hearing aid connectivity manager; 11 opens the
            // external Echo devices settings activity, but only when the platform resolves it.
            case 10: {
                Log.i(HearingAidLayout.TAG, "Hearing aid action clicked");
                mHearingAidLayout.mConnectivityManager.initiateDeviceApplication();
                break;
            }
            case 11: {
                Log.i(EchoDevicesIngressLayout.TAG, "Echo devices action clicked");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.amazon.ftvspatial", "com.amazon.ftvspatial.SettingsActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Context echoContext = mEchoDevicesIngressLayout.mContext;
                if (echoContext.getPackageManager().resolveActivity(intent, 0) != null) {
                    echoContext.startActivity(intent);
                } else {
                    Log.e(EchoDevicesIngressLayout.TAG, "Echo Devices app not found: com.amazon.ftvspatial");
                }
                break;
            }
            // Action 100 behaves exactly like the back key, which also cancels any running scan or
            // pairing through the mState switch.
            case 100:
                onBackPressed();
                break;
            case 200:
                // Pairing starts only when the details pane is a SimpleProgressFragment with a
                // selected device. The click metric is emitted for headers 1000, 2000 and 3000, so
                // pairs from the mobile or audio headers send none.
                if (mSettingsLayoutFragment.mDetailsFragment instanceof SimpleProgressFragment) {
                    Log.d(TAG, "onActionClicked: PAIR_ACTION on SimpleProgressFragment");
                    IDevice device = ((SimpleProgressFragment) mSettingsLayoutFragment.mDetailsFragment).mDevice;
                    if (device != null) {
                        mConnectivityManager.pairDevice(device);

                        // CEVICHE EVENT Metrics
                        int headerId = getHeader().mNodeId;
                        CevicheMetricsHelper cevicheMetricsHelper = mCevicheMetricsHelper;
                        switch (headerId) {
                            case 1000:
                                cevicheMetricsHelper.emitActionClickEvent("pair_remote_key",
                                        getHeader().mMetricName);
                                break;
                            case 2000:
                                cevicheMetricsHelper.emitActionClickEvent("pair_game_controller_key",
                                        getHeader().mMetricName);
                                break;
                            case 3000:
                                cevicheMetricsHelper.emitActionClickEvent("pair_other_bluetooth_devices_key",
                                        getHeader().mMetricName);
                                break;
                            default:
                                break;
                        }
                    } else {
                        Log.wtf(TAG, "no device is selected to pair");
                    }
                }
                break;
            case 300:
            case 460:
                handleAction(action);
                break;
            // Action 400 starts a firmware update for the paired device named in the bundle. A
            // missing bundle or an unknown address stops it with a log.
            case 400: {
                final BaseBundle updateData = action.mActionData;
                if (updateData == null) {
                    Log.e(TAG, "data bundle is null; update action failed");
                    break;
                }
                final IDevice updateDevice = mPairedDeviceMap.get(updateData.getString("DEVICE_ADDRESS_KEY"));
                if (updateDevice == null) {
                    Log.e(TAG, "device to update not found in paired device list; returning");
                    break;
                }
                Log.i(TAG, "updating device");
                mConnectivityManager.updateDeviceFirmware(updateDevice);
                break;
            }
            // Action 470 connects the paired device named in the bundle. It is the explicit
            // counterpart to the disconnect path that handleAction takes for 460.
            case 470: {
                final BaseBundle connectData = action.mActionData;
                if (connectData == null) {
                    Log.e(TAG, "data bundle is null; unpair action failed");
                    break;
                }
                final IDevice connectDevice = mPairedDeviceMap.get(connectData.getString("DEVICE_ADDRESS_KEY"));
                if (connectDevice == null) {
                    Log.e(TAG, "device to connect not found in paired device list; returning");
                    break;
                }
                Log.i(TAG, "connecting device");
                mConnectivityManager.connectDevice(connectDevice);
                break;
            }
            // On multi-model devices, 500 and 600 open the shortcut assignment screen for button 1
            // or 2 of the remote given by REMOTE_IDENTIFIER. Without that identifier the screen is
            // not launched.
            case 500:
            case 600:
                if (mIsMmFTVDevice) {
                    Intent mmFtvSettingIntent = new Intent("com.amazon.customizableshortcut.FULL_SCREEN");
                    if (actionId == 500) {
                        mmFtvSettingIntent.putExtra("BUTTON_TYPE", "KEYCODE_BUTTON_1");
                    } else {
                        mmFtvSettingIntent.putExtra("BUTTON_TYPE", "KEYCODE_BUTTON_2");
                    }
                    final BaseBundle data = action.mActionData;
                    if (data == null) {
                        Log.e(TAG, "no DSN bundle provided; shortcut assignment activity not launched");
                        break;
                    }
                    String remoteId = data.getString("REMOTE_IDENTIFIER");
                    if (remoteId == null) {
                        Log.e(TAG, "no DSN provided; shortcut assignment activity not launched");
                        break;
                    }
                    mmFtvSettingIntent.putExtra("REMOTE_IDENTIFIER", remoteId);
                    startActivity(mmFtvSettingIntent);
                }
                break;
            default:
                break;
        }
        // Update Auracast Option list
        if (BluetoothUtils.isAuracastSupported(mContext)) {
            switch (actionId) {
                // Flips auto-join for the device: if it is currently enabled, autoJoinAuracast
                // receives false, and the reverse. The paired rows are then rebuilt to show the
                // new state.
                case 450: {
                    final BaseBundle connectData = action.mActionData;
                    if (connectData == null) {
                        Log.e(TAG, "data bundle is null; unpair action failed");
                        break;
                    }
                    final String deviceAddress = connectData.getString("DEVICE_ADDRESS_KEY");
                    final IDevice autoJoinDevice = mPairedDeviceMap.get(deviceAddress);
                    connectData.getString("AUTO_JOIN_KEY");
                    if (autoJoinDevice == null) {
                        Log.e(TAG, "device to autojoin not found in paired device list; returning");
                        break;
                    }
                    boolean isAutoJoinSet = mAuracastHelper.isAutoJoinEnabled(deviceAddress);
                    mAuracastHelper.autoJoinAuracast(autoJoinDevice, !isAutoJoinSet);
                    refreshPairedDevicesLayout();
                    break;
                }
                // 650 and 660 open wizards prefilled with the current broadcast name or code, and
                // 670 plays test audio while mAudioCompleteListener blocks navigation.
                case 650: {
                    View view = findViewById(android.R.id.content);
                    LeAuracastData auracastData = AuracastLayoutManager.mAuracastHelper.mAuracastData;
                    new AuracastNameConfigurator(view, mAuracastManager.mNameConfiguratorListener,
                            auracastData.getAuracastName()).mWizardForm.showWizard();
                    mAuracastManager.mAuracastLayoutGetter.refreshView();
                    break;
                }
                case 660: {
                    View view = findViewById(android.R.id.content);
                    LeAuracastData auracastData = AuracastLayoutManager.mAuracastHelper.mAuracastData;
                    new AuracastCodeConfigurator(view, mAuracastManager.mCodeConfiguratorListener,
                            auracastData.getAuracastCode()).mWizardForm.showWizard();
                    mAuracastManager.mAuracastLayoutGetter.refreshView();
                    break;
                }
                case 670: {
                    View view = findViewById(android.R.id.content);
                    new TestAuracastAudio(view.getContext(), mAudioCompleteListener);
                    break;
                }
                default:
                    break;
            }
        }
        recordMetric(action.mMetricName);
    }

    /**
     * Undoes whatever mState is in progress before the screen pops. Unpairing returns to
     * DISCOVERING_DEVICES when a scan was running; connecting, disconnecting and pairing go to
     * IDLE. A discovery state is ended only when the current header is a discovery header,
     * otherwise mState stays unchanged.
     */
    @Override
    public final void onBackPressed() {
        mIsConfirmingUnpair = false;
        switch (mState) {
            case UNPAIRING:
                Log.i(TAG, "stopping unpairing");
                mConnectivityManager.stopUnpairing();
                mState = mIsDiscoveringDevices ? DISCOVERING_DEVICES : IDLE;
                enableNavigation();
                break;
            case CONNECTING:
            case DISCONNECTING:
                mConnectivityManager.stopConnecting();
                mState = IDLE;
                enableNavigation();
                break;
            case DISCOVERING_DEVICES:
                if (getDeviceDiscoveryCategory(getHeader()) != null) {
                    stopDiscoveringDevices(true);
                    mState = IDLE;
                }
                break;
            case PAIRING:
                Log.i(TAG, "stopping pairing");
                mConnectivityManager.stopPairing();
                stopDiscoveringDevices(true);
                enableNavigation();
                mState = IDLE;
                break;
            default:
                break;
        }
        // Make sure to always record the metric BEFORE super.onBackPressed() is called
        final Layout.Header curNode = getHeader();
        // Metric properties are attached to the container being left. For example, leaving 4001
        // with two paired gamepads sets number_of_gamecontrollers to "2". Audio container 6001 is
        // counted with the OTHER category.
        switch (curNode.mNodeId) {
            case 4000:
                loadHeaderProperties(curNode, IDevice.DeviceCategory.FIRE_TV_REMOTE);
                break;
            case 4001:
                loadHeaderProperties(curNode, IDevice.DeviceCategory.GAMEPAD);
                break;
            case 4002:
            case 6001:
                loadHeaderProperties(curNode, IDevice.DeviceCategory.OTHER);
                break;
            default:
                break;
        }
        super.onBackPressed();
    }

    /**
     * Sets device flags, the Auracast helper, the loading UI and the hearing aid and Echo layouts
     * before super.onCreate, because createLayout reads them. The no-argument Handler binds to the
     * thread running onCreate, the main thread, and refreshPairedDevicesLayout posts to it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        PCONPermissionsReceiver.sRequestIdToActionMap.put("pcon_controllers_bluetooth_settings",
                "com.amazon.tv.settings.action.CONTROLLERS_BLUETOOTH_SETTINGS");
        if (com.amazon.tv.parentalcontrols.sdk.Utils.checkParentalControls(
                getApplicationContext(), getIntent(), "pcon_controllers_bluetooth_settings")) {
            // Parental controls restrict access to this screen.
            finish();
        }
        mContext = getApplicationContext();
        mIsMmFTVDevice = DeviceInfo.getInstance().isMultiModelFTVDevice();
        boolean isRseDevice = DeviceConfig.isRseDevice(mContext);
        boolean isAlexaSupported = Utils.isAlexaSupported(mContext, UserLocationManager.getPreferredMarketplace());
        // Only RSE devices where Alexa is not supported for the preferred marketplace get true;
        // the remotes and game controller sections then use the generic strings.
        mIsRseDeviceWithoutAlexa = isRseDevice && !isAlexaSupported;
        mState = IDLE;
        if (BluetoothUtils.isAuracastSupported(mContext)) {
            mAuracastHelper = AuracastHelper.getAuracastHelperInstance(mContext);
        }

        mHandler = new Handler();
        mExecutorService = Executors.newSingleThreadExecutor();
        if (mIsMmFTVDevice) {
            mLoadingUIInterface = new MmFTVLoadingUIHandler(this);
        } else {
            mLoadingUIInterface = new FTVLoadingUIHandler(this, mUpdateSearchUICallback, mHandler);
        }
        mHearingAidLayout =
                new HearingAidLayout(getApplicationContext(), DeviceInfo.getInstance(), null);
        mEchoDevicesIngressLayout =
                new EchoDevicesIngressLayout(getApplicationContext());
        recordMetric("controllers_and_bluetooth_devices_key");
        super.onCreate(savedInstanceState);
    }

    /**
     * shutdown lets an already queued stop-and-unpair task finish but accepts no new ones.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
    }

    /**
     * Opening a pair-new header, any header with a discovery category, starts a scan for that
     * category right away.
     */
    @Override
    public final void onHeaderClicked(final Layout.Header currentHeader) {
        mIsConfirmingUnpair = false;
        super.onHeaderClicked(currentHeader);
        if (getDeviceDiscoveryCategory(currentHeader) != null) {
            startDeviceDiscovery();
        }
        refreshDetailsPane();

        recordMetric(currentHeader.mMetricName);
    }

    /**
     * Acts only in IDLE with a RemoteDetailsFragment open. Every key still reaches super unless a
     * branch returns true. matches(event.getDevice()) tells whether the key came from the device
     * on screen, and unpairing the remote in use is refused with an error.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Key pressed: " + keyCode);
        }
        if (mState == IDLE) {
            Fragment detailsFragment = mSettingsLayoutFragment.mDetailsFragment;
            if (detailsFragment instanceof RemoteDetailsFragment) {
                final RemoteDetailsFragment fragment = (RemoteDetailsFragment) detailsFragment;
                final IDevice device = fragment.mDevice;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Re-enable up/down navigation
                        mIsConfirmingUnpair = false;
                        break;
                    // DPAD_CENTER is handled in priority order: confirm a visible unpair prompt
                    // (its message tagged 100), else start a firmware update, else toggle the
                    // connection, else open the shortcuts screen for ringable devices. Only the
                    // first three consume the key.
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        final boolean matches = device.matches(event.getDevice());
                        View auxiliaryMessage = fragment.mAuxiliaryMessage;
                        boolean isUnpairConfirmationVisible = auxiliaryMessage != null
                                && auxiliaryMessage.getVisibility() == View.VISIBLE
                                && fragment.mAuxiliaryMessage.getTag().equals(Integer.valueOf(100));
                        if (isUnpairConfirmationVisible) {
                            if (matches) {
                                fragment.showErrorForUnpairDenied();
                            } else {
                                mConnectivityManager.unpairDevice(device);
                            }
                            mIsConfirmingUnpair = false;
                            return true;
                        }
                        if (device.isUpdatable()) {
                            mConnectivityManager.updateDeviceFirmware(device);
                            return true;
                        }
                        // Connect toggling is skipped for audio devices when Auracast is
                        // supported, so those devices fall through to the later checks.
                        if (device.canChangeConnectionStateViaUi()
                                && !(BluetoothUtils.isAuracastSupported(mContext) && mAuracastHelper != null
                                        && AuracastHelper.isAudioDevice(device))) {
                            if (!device.isDeviceOnline()) {
                                mConnectivityManager.connectDevice(device);
                            } else {
                                mConnectivityManager.disconnectDevice(device);
                            }
                            return true;
                        }
                        if (device.isRingableDevice()) {
                            Context context = getApplicationContext();
                            boolean shortcutIngressSupported = false;
                            try {
                                // The shortcuts screen opens only when another package's meta-data
                                // sets the ingress flag to true. A missing package or missing
                                // meta-data leaves it false.
                                BaseBundle appMetaData = context.getPackageManager()
                                        .getApplicationInfo("com.amazon.vizzini", PackageManager.GET_META_DATA).metaData;
                                if (appMetaData != null) {
                                    shortcutIngressSupported = appMetaData.getBoolean(
                                            "com.amazon.customizableshortcut.settings.ingress.supported");
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.e(Utils.TAG, "Vizzini package not found; " +
                                        "customizable shortcuts ingress not supported");
                            }
                            if (shortcutIngressSupported) {
                                Intent intent = new Intent(getApplicationContext(), CustomizableButtonsActivity.class);
                                intent.putExtra("CUSTOMIZABLE_SHORTCUT_DSN_KEY", device.getDsn());
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    // MENU arms the unpair confirmation: it hides unpair, update and connect
                    // controls and shows the auxiliary message. A pane with mSingleDevice set
                    // swallows the key, and the remote being pressed cannot be unpaired.
                    case KeyEvent.KEYCODE_MENU:
                        if (device.supportsUnpairing()) {
                            if (fragment.mSingleDevice) {
                                return true;
                            }
                            if (device.matches(event.getDevice())) {
                                fragment.showErrorForUnpairDenied();
                                return true;
                            }
                            mIsConfirmingUnpair = true;
                            fragment.update();
                            fragment.mUnpair.setVisibility(View.GONE);
                            View auxiliaryMessage = fragment.mAuxiliaryMessage;
                            if (auxiliaryMessage != null) {
                                auxiliaryMessage.setVisibility(View.VISIBLE);
                            }
                            fragment.mUpdate.setVisibility(View.GONE);
                            fragment.mToggleConnect.setVisibility(View.GONE);
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X: {
                        final Dialog deviceInfoDialog = DeviceInfoDialogFactory.createDialog(this, device);
                        if (deviceInfoDialog != null) {
                            deviceInfoDialog.show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Unregisters connectivity updates and cancels the active operation for each state. PAIRING
     * keeps the registration and only stops retries, so the pair result still arrives; onStop then
     * stops the pairing.
     */
    @Override
    public final void onPause() {
        super.onPause();

        switch (mState) {
            case IDLE:
                mConnectivityManager.unregisterFromUpdates(mConnectivityCallback);
                break;
            case UNPAIRING:
                Log.i(TAG, "stopping unpairing");
                mConnectivityManager.stopUnpairing();
                mState = mIsDiscoveringDevices ? DISCOVERING_DEVICES : IDLE;
                enableNavigation();
                mConnectivityManager.unregisterFromUpdates(mConnectivityCallback);
                break;
            case CONNECTING:
            case DISCONNECTING:
                mConnectivityManager.stopConnecting();
                mState = IDLE;
                enableNavigation();
                mConnectivityManager.unregisterFromUpdates(mConnectivityCallback);
                break;
            case DISCOVERING_DEVICES:
                stopDiscoveringDevices(true);
                mConnectivityManager.unregisterFromUpdates(mConnectivityCallback);
                break;
            case PAIRING:
                mConnectivityManager.preventRetries();
                break;
            default:
                break;
        }
    }

    /**
     * Registers for paired-list updates on every resume. An add-device deeplink forces a scan
     * unless pairing is under way. In IDLE it also re-registers for updates and requests the
     * paired list, which comes back through mPairedDeviceCallBack.
     */
    @Override
    public final void onResume() {
        super.onResume();
        mConnectivityManager.registerForPairedDeviceUpdates(mPairedDeviceCallBack);
        Intent intent = getIntent();

        boolean isAddDeviceDeeplink;
        if (intent == null) {
            isAddDeviceDeeplink = false;
        } else {
            String action = intent.getAction();
            isAddDeviceDeeplink = SUPPORTED_ADD_DEVICE_DEEPLINK_ACTIONS.contains(action);
        }

        if (isAddDeviceDeeplink && mState != PAIRING) {
            mState = DISCOVERING_DEVICES;
        }

        switch (mState) {
            case IDLE:
                mConnectivityManager.registerForUpdates(mConnectivityCallback);
                mConnectivityManager.getPairedDeviceList();
                // On the combined paired-list screen, discovery restarts with each resume, since
                // onPause stopped it.
                if (isDiscoverySupportedInPairedListScreen()) {
                    startDeviceDiscovery();
                }
                break;
            case DISCOVERING_DEVICES:
                startDeviceDiscovery();
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onRightIconClicked(Layout.LayoutRow row) {
        final Layout.LayoutTreeNode node = row.mNode;
        // The right icon on node 5000 stops and clears any scan, returns to IDLE and then opens
        // the header. Any other row reports the negation of its enabled state.
        if (node instanceof Layout.Header && ((Layout.Header) node).mNodeId == 5000) {
            stopDiscoveringDevices(true);
            mState = IDLE;
            if (node instanceof Layout.Header) {
                mSettingsLayoutFragment.processHeaderClick(this, row);
            }
            return true;
        }
        return !row.isEnabled();
    }

    /**
     * Indices 0, 1 and 2 are the three sampling-frequency choices named in the logs, and each
     * passes its index to mAuracastManager unchanged. Other indices are only logged.
     */
    @Override
    public final void onSelectionItemClicked(Layout.SelectionGroup selectionGroup, int selectedItemIndex) {
        super.onSelectionItemClicked(selectionGroup, selectedItemIndex);
        Log.i(TAG, "onSelectionItemClicked: itemId = " + selectedItemIndex);
        if (BluetoothUtils.isAuracastSupported(mContext)) {
            switch (selectedItemIndex) {
                case 0:
                    Log.i(TAG, "onSelectionItemClicked: Selected 24 kHz");
                    mAuracastManager.handleSamplingFrequencySelection(selectedItemIndex);
                    break;
                case 1:
                    Log.i(TAG, "onSelectionItemClicked: Selected 32 kHz");
                    mAuracastManager.handleSamplingFrequencySelection(selectedItemIndex);
                    break;
                case 2:
                    Log.i(TAG, "onSelectionItemClicked: Selected 48 kHz");
                    mAuracastManager.handleSamplingFrequencySelection(selectedItemIndex);
                    break;
                default:
                    Log.d(TAG, "onSelectionItemClicked: Unhandled itemId = " + selectedItemIndex);
                    break;
            }
        }
    }

    /**
     * Marks the screen as in the foreground through a global setting that onStop resets to 0. It
     * fetches a new connectivity manager and shares it with the hearing aid layout and, when
     * Auracast is supported, with the Auracast helper.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Log.d(TAG, "Set Global Setting is_controllers_and_bluetooth_activity_in_foreground to 1 as ControllersAndBluetoothActivity has started.");
        Settings.Global.putInt(mContext.getContentResolver(), "is_controllers_and_bluetooth_activity_in_foreground", 1);
        mConnectivityManager = ConnectivityManagerFactory.getConnectivityManager(this);
        mHearingAidLayout.mConnectivityManager = mConnectivityManager;
        SettingsApplication.mIsBtSettingsActive = true;

        // Wires the Auracast layout manager's static state: helper, context and frequency layout.
        // It also points the helper's event callback at the manager before init runs.
        if (BluetoothUtils.isAuracastSupported(mContext)) {
            mAuracastManager = AuracastLayoutManager.getAuracastManagerInstance();
            Log.i(AuracastLayoutManager.TAG, "init");
            AuracastHelper layoutAuracastHelper = AuracastHelper.getAuracastHelperInstance(mContext);
            AuracastLayoutManager.mAuracastHelper = layoutAuracastHelper;
            Log.i(AuracastHelper.TAG, "setAuracastEventCallback");
            layoutAuracastHelper.mAppCallback = mAuracastManager;
            AuracastLayoutManager.mContext = mContext;
            AuracastLayoutManager.mPreferredSamplingFrequencySettingLayout =
                    new PreferredSamplingFrequencySettingLayout(mContext);
            mAuracastHelper.mConnectivityManager = mConnectivityManager;
            mAuracastHelper.init();
        }
    }

    /**
     * Scrolls to the row by its title, then replays a synthetic DPAD_CENTER key-up through
     * onKeyUp, so a tap follows the same rules as a remote button press.
     */
    @Override
    public final void onStatusClicked(Layout.Status status) {
        String nodeTitle = status.getTitle();
        scrollToItem(nodeTitle);
        onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));

        recordMetric(status.mMetricName);
    }

    /**
     * Pairing interrupted by leaving the screen is stopped and left in DISCOVERING_DEVICES, so the
     * next onResume restarts the scan instead of idling. For example, PAIRING becomes
     * DISCOVERING_DEVICES here, then onResume calls startDeviceDiscovery.
     */
    @Override
    public final void onStop() {
        super.onStop();

        Log.d(TAG, "Set Global Setting is_controllers_and_bluetooth_activity_in_foreground to 0 as ControllersAndBluetoothActivity has stopped.");
        Settings.Global.putInt(mContext.getContentResolver(), "is_controllers_and_bluetooth_activity_in_foreground", 0);

        if (mState == PAIRING) {
            Log.i(TAG, "stopping pairing");
            mConnectivityManager.stopPairing();
            stopDiscoveringDevices(true);
            enableNavigation();
            mState = DISCOVERING_DEVICES;
        }
        if (BluetoothUtils.isAuracastSupported(mContext)) {
            AuracastHelper layoutAuracastHelper = AuracastLayoutManager.mAuracastHelper;
            if (layoutAuracastHelper != null) {
                layoutAuracastHelper.unregisterAuracastEventCallback();
            }
        }
        // Called in every stop; onStart always obtains a fresh manager before it is used again.
        mConnectivityManager.cleanUp();
        SettingsApplication.mIsBtSettingsActive = false;
    }

    /**
     * Routes broadcast switches by node id: 20000 is the main toggle, 20001 encryption and 20003
     * hearing aid compatibility. Everything is ignored when Auracast is unsupported.
     */
    @Override
    public final void onSwitchClicked(final Layout.Switch mySwitch) {
        super.onSwitchClicked(mySwitch);
        if (!BluetoothUtils.isAuracastSupported(mContext)) {
            return;
        }
        switch (mySwitch.mNodeId) {
            case 20000:
                onAuracastClicked(mySwitch);
                break;
            case 20001:
                mAuracastManager.toggleEncryption(mySwitch);
                break;
            case 20003:
                mAuracastManager.toggleHearingAidCompatibility(mySwitch);
                break;
            default:
                break;
        }
    }

    /**
     * isChecked is the state being requested, the opposite of the switch's current state. Turning
     * on first checks connected devices: a plain audio, hearing aid or mobile device, or a
     * compatible device without auto-join, opens a prompt and returns, so the switch is not
     * toggled yet.
     */
    private void onAuracastClicked(final Layout.Switch auracastSwitch) {
        boolean isChecked = !auracastSwitch.getSwitchState();
        if (isChecked) {
            // Turning broadcast on resets the manual sampling-frequency preference to 0.
            SamplingFrequencyManager.getInstance(mContext).mSettingsHelper
                    .putInt(0, "auracast_user_manually_set_preference");
            ArrayList<IDevice> connectedDeviceList = mAuracastHelper.getConnectedAudioDeviceList();
            ArrayList<IDevice> connectedMobileDevices = new ArrayList<>();
            for (Map.Entry<String, IDevice> entry : mAuracastHelper.mPairedMainDeviceMap.entrySet()) {
                if (entry.getValue().isDeviceOnline()
                        && entry.getValue().getDeviceCategory() == IDevice.DeviceCategory.MOBILE) {
                    connectedMobileDevices.add(entry.getValue());
                }
            }
            connectedDeviceList.addAll(connectedMobileDevices);
            List<IDevice.DeviceCategory> onlyLeAudioDevices = Collections.unmodifiableList(
                    new ArrayList<>(Arrays.asList(IDevice.DeviceCategory.AUDIO,
                            IDevice.DeviceCategory.HEARING_AID, IDevice.DeviceCategory.MOBILE)));
            // Only the first device that matches either rule gets a prompt. For example, with a
            // connected AUDIO speaker first in the list, the non-enroll dialog opens and later
            // devices are not checked.
            for (IDevice device : connectedDeviceList) {
                if (onlyLeAudioDevices.contains(device.getDeviceCategory())) {
                    startAuracastDialog(device, device.getDeviceCategory(), false);
                    return;
                }
                if (AuracastHelper.isDeviceAuracastCompatible(device)
                        && !mAuracastHelper.isAutoJoinEnabled(device.getAddress())) {
                    startAuracastDialog(device, device.getDeviceCategory(), true);
                    return;
                }
            }
        }

        DialogInterface.OnClickListener onClickCancel = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }
        };
        DialogInterface.OnClickListener onClickAccept = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                mAuracastManager.toggleAuracast(auracastSwitch);
            }
        };
        // The first enable shows an explanation dialog. The flag is written to 1 before showing,
        // so the dialog appears once even if dismissed; cancel goes back, and accept toggles the
        // switch.
        boolean isFirstTime =
                new GlobalSettingsHelper(AuracastHelper.mContext).getInt(0, "first_time_auracast_setting") == 0;
        if (isFirstTime && isChecked) {
            new GlobalSettingsHelper(AuracastHelper.mContext).putInt(1, "first_time_auracast_setting");
            AuracastLayoutManager.showAlertDialog(findViewById(android.R.id.content),
                    mContext.getString(R.string.automatically_join_auracast_dialog_title),
                    mContext.getString(R.string.automatically_join_auracast_dialog_message),
                    mContext.getString(R.string.automatically_join_auracast_dialog_pos_button),
                    mContext.getString(R.string.automatically_join_auracast_dialog_neg_button),
                    onClickCancel, onClickAccept, null);
        } else {
            mAuracastManager.toggleAuracast(auracastSwitch);
        }
    }

    /**
     * Replays a connect result deferred for lack of focus, but only while the flag set by
     * onPairSuccess is true. mLastDeviceConnected is cleared so it is replayed once.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (BluetoothUtils.isAuracastSupported(mContext) && hasFocus && mShowAuracastDialogFlag) {
            if (mLastDeviceConnected != null) {
                processConnectSuccess(findViewById(android.R.id.content), mLastDeviceConnected);
                mLastDeviceConnected = null;
            }
        }
    }

    /**
     * Sets mState to IDLE and defers to onWindowFocusChanged without focus. With no live stream it
     * may offer the hearing aid compatibility setting and a start-streaming prompt. With a live
     * stream it may offer compatibility and then a stop, join or disconnect prompt.
     */
    public final void processConnectSuccess(final View view, final IDevice device) {
        if (device == null || view == null) {
            return;
        }
        Log.d(TAG, "processConnectSuccess: " + device.getDeviceCategory());
        mState = IDLE;
        if (!hasWindowFocus()) {
            mLastDeviceConnected = device;
            return;
        }
        mShowAuracastDialogFlag = false;
        if (!mAuracastHelper.isAuracastStreaming()) {
            // Check for connection of compatibility device and show the dialog if applicable
            if (device.getDeviceCategory() == IDevice.DeviceCategory.AURACAST_HEARING_AID) {
                if (!AuracastHelper.isHearingAidCompatibilityEnabled()) {
                    showHearingAidCompatibilityDialog(view, device);
                }
            }
            // Check for eligible audio device to attempt new Auracast stream.
            ArrayList<IDevice> connectedAudioDeviceList = mAuracastHelper.getConnectedAudioDeviceList();
            // Looks for another connected compatible audio device not in this device's set, ids in
            // INVALID_CSIS_GROUP_IDS counting as no set. For example, earbuds in group 5 already
            // connected plus a new speaker in group 0 triggers the prompt; the second earbud of
            // group 5 does not.
            for (final IDevice dev : connectedAudioDeviceList) {
                if (dev != device && !device.isSubDevice() && AuracastHelper.isDeviceAuracastCompatible(dev)
                        && AuracastHelper.isDeviceAuracastCompatible(device)
                        && (dev.getCsisGroupId() != device.getCsisGroupId()
                                || INVALID_CSIS_GROUP_IDS.contains(dev.getCsisGroupId()))
                        && !dev.getAddress().equals(device.getAddress())) {
                    // An open prompt wins and this one is dropped. Start begins streaming; decline
                    // or cancel disconnects the other device, dev, not the one that just
                    // connected.
                    if (mDialog != null && mDialog.isShowing()) {
                        return;
                    }
                    DialogInterface.OnClickListener onClickStart = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mAuracastHelper.startAuracast();
                        }
                    };
                    DialogInterface.OnClickListener onClickDisc = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            disconnectPairedDevice(ControllersAndBluetoothActivity.this, dev);
                        }
                    };
                    DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            disconnectPairedDevice(ControllersAndBluetoothActivity.this, dev);
                        }
                    };
                    mDialog = AuracastLayoutManager.showAlertDialog(
                            view,
                            mContext.getString(R.string.start_auracast_streaming_dialog_title),
                            mContext.getString(R.string.start_auracast_streaming_dialog_message),
                            mContext.getString(R.string.start_auracast_streaming_dialog_pos_button),
                            mContext.getString(R.string.start_auracast_streaming_dialog_neg_button),
                            onClickStart,
                            onClickDisc,
                            onCancel);
                    return;
                }
            }
            return;
        }
        // Check for connection of compatibility device and show the dialog if applicable
        if (AuracastHelper.isDeviceAuracastCompatible(device)
                && device.getDeviceCategory() == IDevice.DeviceCategory.AURACAST_HEARING_AID) {
            if (!AuracastHelper.isHearingAidCompatibilityEnabled() && !device.isSubDevice()) {
                showHearingAidCompatibilityDialog(view, device);
            }
        }
        if (shouldShowStopAuracastPrompt(device)) {
            Log.d(TAG, "showStopStreamingAuracastDialog: " + device);
            if (mDialog != null && mDialog.isShowing()) {
                return;
            }
            DialogInterface.OnClickListener onClickEnroll = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mAuracastHelper.autoJoinAuracast(device, true);
                    refreshPairedDevicesLayout();
                }
            };
            DialogInterface.OnClickListener onClickStopStreaming = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mAuracastHelper.stopAuracastWhenModifyIsInProgress(mAuracastHelper.mAuracastData.getAuracastId());
                }
            };
            DialogInterface.OnClickListener onClickDisc = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    disconnectPairedDevice(ControllersAndBluetoothActivity.this, device);
                }
            };
            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    disconnectPairedDevice(ControllersAndBluetoothActivity.this, device);
                }
            };

            // Picks the message and positive action: mobile devices and incompatible devices are
            // offered stopping the stream, and a compatible device without auto-join is offered
            // enrolment. A compatible device with auto-join gets no listener, so no dialog.
            int optionalStringId = 0;
            int buttonType;
            DialogInterface.OnClickListener onClickListener;
            if (device.getDeviceCategory() == IDevice.DeviceCategory.MOBILE) {
                optionalStringId = R.string.stop_auracast_streaming_dialog_mobile_message;
                buttonType = R.string.stop_auracast_streaming_dialog_classic_pos_button;
                onClickListener = onClickStopStreaming;
            } else if (AuracastHelper.isDeviceAuracastCompatible(device)) {
                if (AuracastHelper.isDeviceAuracastCompatible(device)
                        && !mAuracastHelper.isAutoJoinEnabled(device.getAddress())) {
                    optionalStringId = R.string.stop_auracast_streaming_noautojoin_dialog_message;
                    onClickListener = onClickEnroll;
                    buttonType = R.string.stop_auracast_streaming_dialog_le_audio_pos_button;
                } else {
                    onClickListener = null;
                    buttonType = 0;
                }
            } else {
                optionalStringId = R.string.stop_auracast_streaming_dialog_message;
                buttonType = R.string.stop_auracast_streaming_dialog_classic_pos_button;
                onClickListener = onClickStopStreaming;
            }

            if (optionalStringId != 0 && buttonType != 0 && onClickListener != null) {
                // Lists names of online broadcast devices with auto-join, joined with ", ", for
                // example "Left, Right". The sub-message and the list are appended only when at
                // least one name was found.
                String connectedAuracastDevicesList = "";
                for (Map.Entry<String, IDevice> entry : mAuracastHelper.mPairedMainDeviceMap.entrySet()) {
                    if (entry.getValue().isDeviceOnline()
                            && (entry.getValue().getDeviceCategory() == IDevice.DeviceCategory.AURACAST
                                    || entry.getValue().getDeviceCategory() == IDevice.DeviceCategory.AURACAST_HEARING_AID)
                            && mAuracastHelper.isAutoJoinEnabled(entry.getKey())) {
                        if (!connectedAuracastDevicesList.isEmpty()) {
                            connectedAuracastDevicesList += ", ";
                        }
                        connectedAuracastDevicesList += entry.getValue().getName();
                    }
                }
                connectedAuracastDevicesList = connectedAuracastDevicesList.replaceAll(", $", "");
                String messageString = mContext.getString(optionalStringId);
                if (connectedAuracastDevicesList != "") {
                    messageString += mContext.getString(
                            R.string.stop_auracast_streaming_dialog_sub_message) + " " + connectedAuracastDevicesList;
                }

                mDialog = AuracastLayoutManager.showAlertDialog(view,
                        mContext.getString(R.string.stop_auracast_streaming_dialog_title),
                        device.getName() + " " + messageString,
                        mContext.getString(buttonType),
                        mContext.getString(R.string.stop_auracast_streaming_dialog_neg_button),
                        onClickListener, onClickDisc, onCancel);
            }
        }
    }

    /**
     * A metric starting with a category's name is counted per category, the key being the text
     * after the name and one separator character. For example, "GAMEPAD_pair" gives
     * deviceCategoryKey "pair". Any other metric goes to the user counter whole.
     */
    public final void recordMetric(final String metric) {
        for (IDevice.DeviceCategory category : IDevice.DeviceCategory.values()) {
            // Math.min keeps substring inside the metric: a metric shorter than a category name is
            // compared whole and cannot match that category unless equal to it.
            int prefixLength = Math.min(category.toString().length(), metric.length());
            if (metric.substring(0, prefixLength).equals(category.toString())) {
                ArrayList<Pair<String, String>> properties = new ArrayList<>();
                properties.add(Pair.create("deviceCategoryKey", metric.substring(prefixLength + 1)));
                properties.add(Pair.create("deviceCategory", category.toString()));
                MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "bbz8aora", "mtax/2/02330400",
                        "deviceCategoryCounter", properties);
                return;
            }
        }
        ArrayList<Pair<String, String>> properties = new ArrayList<>();
        properties.add(Pair.create("controllerUserKey", metric));
        MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "bbz8aora", "oxap/2/02330400",
                "controllerUserCounter", properties);
    }

    /**
     * Rebuilds only the discovered-device getter for the given category, then the details pane.
     * Categories without a case, and null, change nothing in the rows.
     */
    public final void refreshDiscoveryView(final IDevice.DeviceCategory deviceCategory) {
        if (deviceCategory == null) {
            return;
        }
        switch (deviceCategory) {
            case FIRE_TV_REMOTE:
                mDiscoveredFireTvRemotesLayoutGetter.refreshView();
                break;
            case GAMEPAD:
                mDiscoveredGameControllersLayoutGetter.refreshView();
                break;
            case MOBILE:
                mDiscoveredMobileDevicesLayoutGetter.refreshView();
                break;
            case OTHER:
                mDiscoveredOtherBluetoothDevicesLayoutGetter.refreshView();
                break;
            case AUDIO:
                mDiscoveredAudioDevicesLayoutGetter.refreshView();
                break;
            default:
                break;
        }
        refreshDetailsPane();
    }

    /**
     * Refreshes every paired getter, plus the audio getters when Auracast is supported. It then
     * posts to mHandler to refresh the details pane and every getter directly under the current
     * header, skipping that step once the activity is finishing or destroyed.
     */
    public final void refreshPairedDevicesLayout() {
        mPairedFireTvRemotesLayoutGetter.refreshView();
        mPairedGameControllersLayoutGetter.refreshView();
        mPairedMobileDevicesLayoutGetter.refreshView();
        mPairedOtherBluetoothDevicesLayoutGetter.refreshView();
        if (BluetoothUtils.isAuracastSupported(mContext)) {
            mAudioDeviceLayoutGetter.refreshView();
            mPairedAudioDevicesLayoutGetter.refreshView();
        }
        mHandler.post(new Runnable() {
            @Override
            public final void run() {
                refreshDetailsPane();
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Layout.LayoutTreeBranch root = getHeader();
                if (root != null) {
                    for (Layout.LayoutTreeNode node : root.mChildren) {
                        if (node instanceof Layout.LayoutGetter) {
                            ((Layout.LayoutGetter) node).refreshView();
                        }
                    }
                }
            }
        });
    }

    /**
     * Finds the first entry whose address equals the device's, removes it, and redraws using the
     * current header's category. An address not in the list only logs.
     */
    public final void removeFromDiscoveredDevicesList(final IDevice device) {
        int deviceIndex = 0;
        final int size = mDiscoveredDevices.size();
        for (; deviceIndex < size; deviceIndex++) {
            if (mDiscoveredDevices.get(deviceIndex).getAddress().equals(device.getAddress())) {
                break;
            }
        }
        if (deviceIndex == size) {
            Log.e(TAG, "device to be removed is not in the discovered devices list");
            return;
        }

        mDiscoveredDevices.remove(deviceIndex);
        refreshDiscoveryView(getDeviceDiscoveryCategory(getHeader()));
    }

    /**
     * Settings cards change only when the first IR blaster device is paired or the last one is unpaired.
     */
    public final boolean shouldInvalidateSettingsCards(final IDevice currentDevice, final boolean isPair) {
        // Pair callers add the device to the map first, so a count of 1 means it is the only IR
        // blaster. Unpair callers remove it first, so no remaining IR blaster means it was the
        // last. For example, unpairing one of two IR remotes returns false.
        if (isPair && !currentDevice.hasIrBlaster()) {
            return false;
        }
        ArrayList<IDevice> pairedDevices = new ArrayList<>(mPairedDeviceMap.values());
        if (!isPair) {
            for (IDevice device : pairedDevices) {
                if (device.hasIrBlaster()) {
                    return false;
                }
            }
            return true;
        }
        int irBlasterCount = 0;
        for (IDevice device : pairedDevices) {
            if (device.hasIrBlaster()) {
                irBlasterCount++;
            }
        }
        return irBlasterCount == 1;
    }

    /**
     * Prompts only while a stream is live: always for mobile devices and devices that are not
     * broadcast compatible, and for compatible main devices without auto-join. Compatible devices
     * with auto-join, and compatible sub devices, get no prompt.
     */
    public final boolean shouldShowStopAuracastPrompt(IDevice device) {
        if (!BluetoothUtils.isAuracastSupported(mContext)) {
            return false;
        }
        if (!mAuracastHelper.isAuracastStreaming()) {
            return false;
        }
        if (device.getDeviceCategory() == IDevice.DeviceCategory.MOBILE) {
            return true;
        }
        if (AuracastHelper.isDeviceAuracastCompatible(device)) {
            if (AuracastHelper.isDeviceAuracastCompatible(device)
                    && !mAuracastHelper.isAutoJoinEnabled(device.getAddress())
                    && !device.isSubDevice()) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Skipped while one is already open. Enabling restarts a live stream, flagged as a
     * compatibility change, or else writes the setting directly. Declining or cancelling
     * disconnects the hearing aid.
     */
    public final void showHearingAidCompatibilityDialog(final View view, final IDevice device) {
        if (mDialogHearingAidCompatibility != null && mDialogHearingAidCompatibility.isShowing()) {
            return;
        }
        DialogInterface.OnClickListener onClickEnable = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                SamplingFrequencyManager.getInstance(mContext).onHearingAidToggled(true);
                if (mAuracastHelper.isAuracastStreaming()) {
                    mAuracastHelper.isModifyCompatibilityInProgress.set(true);
                    mAuracastHelper.newHearingAidCompatibility = true;
                    mAuracastHelper.stopAuracastWhenModifyIsInProgress(mAuracastHelper.mAuracastData.getAuracastId());
                } else {
                    new GlobalSettingsHelper(AuracastHelper.mContext).putInt(1, "hearing_aid_setting");
                }
            }
        };
        DialogInterface.OnClickListener onClickDisable = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                disconnectPairedDevice(ControllersAndBluetoothActivity.this, device);
            }
        };
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                disconnectPairedDevice(ControllersAndBluetoothActivity.this, device);
            }
        };
        mDialogHearingAidCompatibility = AuracastLayoutManager.showAlertDialog(view,
                mContext.getString(R.string.hearing_aid_compatibility_dialog_title),
                mContext.getString(R.string.hearing_aid_compatibility_dialog_message),
                mContext.getString(R.string.hearing_aid_compatibility_dialog_pos_button),
                mContext.getString(R.string.hearing_aid_compatibility_dialog_neg_button),
                onClickEnable, onClickDisable, onCancel);
    }

    /**
     * Enrol sets auto-join, refreshes the rows and starts streaming. The other path disconnects
     * the device and then starts streaming. The negative button keeps the connection and leaves
     * the switch off.
     */
    public final void startAuracastDialog(final IDevice device, IDevice.DeviceCategory deviceCategory,
            boolean isLookingForEnroll) {
        findViewById(android.R.id.content).getContext();
        DialogInterface.OnClickListener onClickEnroll = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                mAuracastHelper.autoJoinAuracast(device, true);
                refreshPairedDevicesLayout();
                mAuracastHelper.startAuracast();
            }
        };

        DialogInterface.OnClickListener onClickBasedOnCategory = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                disconnectPairedDevice(ControllersAndBluetoothActivity.this, device);
                mAuracastHelper.startAuracast();
            }
        };
        DialogInterface.OnClickListener onClickNegative = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                // Leaves the current connection as it is
            }
        };
        int optionalStringId;
        int posButtonId;
        DialogInterface.OnClickListener currListener;
        if (isLookingForEnroll) {
            optionalStringId = R.string.start_auracast_streaming_no_autojoin_dialog_message;
            posButtonId = R.string.start_auracast_streaming_dialog_le_audio_pos_button;
            currListener = onClickEnroll;
        } else {
            // Mobile devices get their own message; every other category in this path gets the
            // classic one.
            optionalStringId = deviceCategory == IDevice.DeviceCategory.MOBILE
                    ? R.string.start_auracast_streaming_mobile_message
                    : R.string.start_auracast_streaming_classic_dialog_message;
            posButtonId = R.string.start_auracast_streaming_dialog_pos_button;
            currListener = onClickBasedOnCategory;
        }

        mDialogClassic = AuracastLayoutManager.showAlertDialog(findViewById(android.R.id.content),
                mContext.getString(R.string.start_auracast_streaming_dialog_title),
                device.getName() + " " + mContext.getString(optionalStringId),
                mContext.getString(posButtonId),
                mContext.getString(R.string.start_auracast_streaming_dialog_neg_button),
                currListener, onClickNegative, null);
    }

    /**
     * Scans for the current header's category. With no category, the error is reported and the
     * screen backs out. Updates are registered before discovery starts, so early results reach
     * onDiscoveredDevicesUpdated; the loading animation runs only for remotes.
     */
    public final void startDeviceDiscovery() {
        IDevice.DeviceCategory deviceCategory = getDeviceDiscoveryCategory(getHeader());
        if (deviceCategory == null) {
            UnhandledException.onException(
                    TAG,
                    new IllegalStateException(
                            "deviceCategory is null! this should NOT happen while in"
                                    + " DISCOVERING_DEVICES state"));
            onBackPressed();
            return;
        }
        mState = DISCOVERING_DEVICES;
        mIsDiscoveringDevices = true;
        if (deviceCategory == IDevice.DeviceCategory.FIRE_TV_REMOTE) {
            mLoadingUIInterface.startLoading(); // Starting to load the search animation
        }
        mConnectivityManager.registerForUpdates(mConnectivityCallback);
        mConnectivityManager.startDiscovery(deviceCategory);
        Log.i(TAG, "device discovery started for " + deviceCategory.name());
    }

    /**
     * Passing false keeps found devices on screen, which the combined paired-list screen uses
     * after a pair or a scan completes. Passing true empties the list for the next scan.
     */
    public final void stopDiscoveringDevices(final boolean shouldClearDiscoveredDevices) {
        mIsDiscoveringDevices = false;
        mConnectivityManager.stopDiscovery();
        mLoadingUIInterface.stopLoading();
        Log.i(TAG, "device discovery stopped");
        if (shouldClearDiscoveredDevices) {
            mDiscoveredDevices.clear();
        }
    }

    /**
     * Removes the address first, then re-adds only main devices, so a device that became a sub
     * device disappears from the paired rows. With Auracast, the helper's main-device map is
     * pointed at this same map again.
     */
    public final void updatePairedDevice(IDevice device) {
        Log.i(TAG, "updatePairedDevice" + device.getAddress() + " subbdevice" + device.isSubDevice());
        if (mPairedDeviceMap.containsKey(device.getAddress())) {
            mPairedDeviceMap.remove(device.getAddress());
        }
        if (!device.isSubDevice()) {
            Log.i(TAG, "updatePairedDevice device is main device, add to paired list" + device.getAddress());
            mPairedDeviceMap.put(device.getAddress(), device);
        }
        if (BluetoothUtils.isAuracastSupported(mContext)) {
            mAuracastHelper.mPairedMainDeviceMap = mPairedDeviceMap;
        }
    }

    /**
     * Receives connectivity events. UI work is wrapped in runOnUiThread, which runs at once on the
     * UI thread and posts otherwise. Several success and failure handlers update the paired map
     * before that hop.
     */
    public final class ConnectivityCallback implements IDeviceConnectivityCallback {
        public final Runnable mRestoreNavigationRunnable =
                new Runnable() {
                    @Override
                    public final void run() {
                        restoreNavigation();
                    }
                };

        /**
         * Re-enables navigation after an operation. An unpair on the combined paired-list screen
         * returns to DISCOVERING_DEVICES or IDLE and then backs out; every other case settles in
         * IDLE and rebuilds the paired rows.
         */
        private void restoreNavigation() {
            final ControllersAndBluetoothActivity activity = getOuterActivity();
            activity.enableNavigation();
            if (activity.mState == UNPAIRING && activity.isDiscoverySupportedInPairedListScreen()) {
                activity.mState = activity.mIsDiscoveringDevices ? DISCOVERING_DEVICES : IDLE;
                activity.onBackPressed();
            } else {
                activity.mState = IDLE;
                activity.refreshPairedDevicesLayout();
            }
        }

        /**
         * Shows a failure toast whose icon depends on category and voice support, refreshes the
         * device entry and restores navigation, all on the UI thread.
         */
        @Override
        public final void onConnectFail(final IDevice device) {
            Log.e(TAG, "Connect failed for: " + device);
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    final Context context = getOuterActivity();
                    Log.w(TAG, "Oops!!! Unable to connect to device. " + device);
                    final int imageResourceId;
                    switch (device.getDeviceCategory()) {
                        case FIRE_TV_REMOTE:
                            imageResourceId =
                                    device.isVoiceEnabled()
                                            ? R.drawable.generic_remote_icon
                                            : R.drawable.inigo_115;
                            break;
                        case GAMEPAD:
                            imageResourceId = R.drawable.thunder_115;
                            break;
                        default:
                            imageResourceId = R.drawable.ic_settings_bluetooth2;
                    }
                    Utils.publishNotification(
                            new ToastNotificationModel(
                                    context.getString(R.string.connecting_failed_title_overlay),
                                    String.format(
                                            context.getString(R.string.connecting_failed_message_overlay),
                                            device.getName()),
                                    2,
                                    "ControllersAndBTNotification",
                                    imageResourceId,
                                    2),
                            context.getApplicationContext());
                    updatePairedDevice(device);
                    restoreNavigation();
                }
            });
        }

        /**
         * Blocks navigation and sets CONNECTING, so back and pause can cancel through
         * stopConnecting, and shows progress when a remote details pane is open.
         */
        @Override
        public final void onConnectStarted(final IDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    disableNavigation();
                    mState = CONNECTING;
                    Fragment detailsFragment = mSettingsLayoutFragment.mDetailsFragment;
                    if (detailsFragment instanceof RemoteDetailsFragment) {
                        ((RemoteDetailsFragment) detailsFragment)
                                .showProgress(R.string.remote_control_progress_connecting);
                    }
                }
            });
        }

        /**
         * Runs processConnectSuccess for online audio devices and mobile devices before the map is
         * updated, then restores navigation on the UI thread.
         */
        @Override
        public final void onConnectSuccess(final IDevice device) {
            Log.i(TAG, "onConnectSuccess: " + device);
            if (BluetoothUtils.isAuracastSupported(mContext)) {
                if ((device.isDeviceOnline() && AuracastHelper.isAudioDevice(device))
                        || device.getDeviceCategory() == IDevice.DeviceCategory.MOBILE) {
                    processConnectSuccess(findViewById(android.R.id.content), device);
                }
            }
            updatePairedDevice(device);
            runOnUiThread(mRestoreNavigationRunnable);
        }

        @Override
        public final void onDisconnectFail(final IDevice device) {
            Log.e(TAG, "Disconnect failed for: " + device);
            updatePairedDevice(device);
            runOnUiThread(mRestoreNavigationRunnable);
        }

        @Override
        public final void onDisconnectStarted(final IDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    disableNavigation();
                    mState = DISCONNECTING;
                    Fragment detailsFragment = mSettingsLayoutFragment.mDetailsFragment;
                    if (detailsFragment instanceof RemoteDetailsFragment && detailsFragment.isAdded()
                            && detailsFragment.getView() != null) {
                        ((RemoteDetailsFragment) detailsFragment)
                                .showProgress(R.string.remote_control_progress_disconnecting);
                    }
                }
            });
        }

        @Override
        public final void onDisconnectSuccess(final IDevice device) {
            updatePairedDevice(device);
            runOnUiThread(mRestoreNavigationRunnable);
        }

        /**
         * Ignored unless scanning. On newer builds, already paired addresses are dropped: for
         * example, a scan returning A and B with A paired leaves only B. Older builds take the
         * list as given.
         */
        @Override
        public final void onDiscoveredDevicesUpdated(final IDevice.DeviceCategory deviceCategory, final List devices) {
            Log.i(TAG, "discovered device list updated");
            if (mState == DISCOVERING_DEVICES) {
                if (Utils.isBuildVersion34orLater()) {
                    ArrayList<IDevice> unpairedDevices = new ArrayList<>();
                    for (IDevice device : (List<IDevice>) devices) {
                        if (!mPairedDeviceMap.containsKey(device.getAddress())) {
                            unpairedDevices.add(device);
                        }
                    }
                    mDiscoveredDevices = unpairedDevices;
                } else {
                    mDiscoveredDevices = devices;
                }
                runOnUiThread(new DiscoveryRefreshRunnable(ControllersAndBluetoothActivity.this, deviceCategory));
            }
        }

        /**
         * Removes the device from discovered results and, if present, from the paired map,
         * re-enables navigation and starts a new scan of the current header's category.
         */
        @Override
        public final void onPairFail(final IDevice device) {
            Log.e(TAG, "pairing failed !!!");
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    final Context context = getOuterActivity();
                    Log.w(TAG, "Oops!!! Unable to pair device. " + device);
                    final int imageResourceId;
                    switch (device.getDeviceCategory()) {
                        case FIRE_TV_REMOTE:
                            imageResourceId =
                                    device.isVoiceEnabled()
                                            ? R.drawable.generic_remote_icon
                                            : R.drawable.inigo_115;
                            break;
                        case GAMEPAD:
                            imageResourceId = R.drawable.thunder_115;
                            break;
                        default:
                            imageResourceId = R.drawable.ic_settings_bluetooth2;
                    }
                    Utils.publishNotification(
                            new ToastNotificationModel(
                                    context.getString(R.string.pairing_failed_title),
                                    String.format(
                                            context.getString(R.string.pairing_failed_message),
                                            device.getName()),
                                    2,
                                    "ControllersAndBTNotification",
                                    imageResourceId,
                                    2),
                            context.getApplicationContext());
                    removeFromDiscoveredDevicesList(device);
                    if (mPairedDeviceMap.remove(device.getAddress()) != null) {
                        refreshPairedDevicesLayout();
                    }
                    enableNavigation();
                    startDeviceDiscovery();
                }
            });
        }

        /**
         * The title and PAIRING state are set only when a SimpleProgressFragment is showing;
         * otherwise mState keeps its previous value.
         */
        @Override
        public final void onPairStarted(final IDevice device) {
            Log.i(TAG, "pairing started");
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Fragment detailsFragment = mSettingsLayoutFragment.mDetailsFragment;
                    if (detailsFragment instanceof SimpleProgressFragment) {
                        SimpleProgressFragment fragment = (SimpleProgressFragment) detailsFragment;
                        final int titleId;
                        switch (device.getDeviceCategory()) {
                            case FIRE_TV_REMOTE:
                                titleId = R.string.pair_searching_remote_found;
                                break;
                            case GAMEPAD:
                                titleId = R.string.pair_pairing_thunder;
                                break;
                            default:
                                titleId = R.string.pair_pairing_input_device;
                        }
                        fragment.setTitle(titleId);
                        fragment.setDescription("", null);
                        disableNavigation();
                        mState = PAIRING;
                    }
                }
            });
        }

        /**
         * On the UI thread it shows device info, records the device and refreshes settings cards
         * for the first IR blaster. It then picks the next state: the combined screen stops
         * scanning and idles, FINDMY_OOBE idles, and otherwise onBackPressed leaves the discovery
         * header.
         */
        @Override
        public final void onPairSuccess(final IDevice device) {
            Log.i(TAG, "Pairing succeeded !!!");
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    final ControllersAndBluetoothActivity currentActivity = getOuterActivity();
                    final Dialog deviceInfoDialog =
                            DeviceInfoDialogFactory.createDialog(currentActivity, device);
                    if (deviceInfoDialog != null) {
                        deviceInfoDialog.show();
                    }
                    enableNavigation();
                    updatePairedDevice(device);
                    if (shouldInvalidateSettingsCards(device, true)) {
                        Settings.Global.putInt(getContentResolver(), "show_dc_settings", 1);
                        Log.i(TAG, "Newly paired 413. Refreshing settings cards.");
                        com.amazon.tv.settings.v2.Utils.startLuckyLOnBoardingIfNecessary(currentActivity,
                                Arrays.asList(device.getAddress()));
                        sendBroadcast(new Intent("com.amazon.tv.settings.REFRESH_SETTINGS_CARD"),
                                "com.amazon.firecard.permission.PRODUCER_CALLBACK_ACCESS");
                    }
                    if (isDiscoverySupportedInPairedListScreen()) {
                        removeFromDiscoveredDevicesList(device);
                        refreshPairedDevicesLayout();
                        stopDiscoveringDevices(false);
                        mState = IDLE;
                    } else if (mState == FINDMY_OOBE) {
                        mState = IDLE;
                    } else {
                        mState = DISCOVERING_DEVICES;
                        if (getDeviceDiscoveryCategory(getHeader()) != null) {
                            onBackPressed();
                        } else {
                            mState = IDLE;
                        }
                    }
                    FindMyOOBEActivity.launchIfApplicable(currentActivity, device, false);
                }
            });

            // Runs on the callback thread after the UI work is posted. On non-RSE smart TVs that
            // can resolve the sync activity, a bonded loudspeaker or hi-fi device launches audio
            // sync and arms a deferred stop-stream prompt for when focus returns. Other device
            // classes return.
            PackageManager pm = getApplicationContext().getPackageManager();
            if (Utils.isSmartTv(getApplicationContext())
                    && !DeviceConfig.isRseDevice(getApplicationContext())) {
                Intent intent = new Intent();
                intent.setClassName("com.amazon.tv.quicksettings",
                        "com.amazon.tv.quicksettings.bluetooth.BluetoothDelaySyncActivity");
                if (pm.resolveActivity(intent, 0) == null) {
                    Log.d(TAG, "sendAudioDelaySyncIntent: Bluetooth Audio Delay sync not supported on this device. Ignoring.");
                } else {
                    String addr = device.getAddress();
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null && adapter.isEnabled()) {
                        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                        if (bondedDevices != null && bondedDevices.size() != 0) {
                            for (BluetoothDevice btDevice : bondedDevices) {
                                if (btDevice.getAddress().equalsIgnoreCase(addr)) {
                                    int deviceClass = btDevice.getBluetoothClass().getDeviceClass();
                                    if (deviceClass != BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                                            && deviceClass != BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) {
                                        return;
                                    }
                                    Log.d(TAG, "Non-Headphone audio device paired on SmartTV device with auto sync delay support.");
                                    startActivity(new Intent("com.amazon.device.settings.action.BLUETOOTH_SYNC"));
                                    if (shouldShowStopAuracastPrompt(device)) {
                                        mLastDeviceConnected = device;
                                        mShowAuracastDialogFlag = true;
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "sendAudioDelaySyncIntent: Only supported on non-RSE SmartTV devices. Ignoring.");
            }
        }

        /**
         * On the combined paired-list screen results stay visible and the state returns to IDLE;
         * anywhere else the screen backs out, which stops and clears the scan.
         */
        @Override
        public final void onScanComplete() {
            Log.i(TAG, "device discovery completed");
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (isDiscoverySupportedInPairedListScreen()) {
                                stopDiscoveringDevices(false);
                                mState = IDLE;
                            } else {
                                onBackPressed();
                            }
                        }
                    });
        }

        @Override
        public final void onUnpairFail(final IDevice device) {
            Log.e(TAG, "Unpair failed for: " + device);
            runOnUiThread(mRestoreNavigationRunnable);
        }

        /**
         * Sets UNPAIRING so back or pause can cancel through stopUnpairing, and shows unpair
         * progress in an open remote details pane.
         */
        @Override
        public final void onUnpairStarted() {
            Log.i(TAG, "unpair started");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableNavigation();
                    mState = UNPAIRING;
                    Fragment detailsFragment = mSettingsLayoutFragment.mDetailsFragment;
                    if (detailsFragment instanceof RemoteDetailsFragment) {
                        ((RemoteDetailsFragment) detailsFragment)
                                .showProgress(R.string.remote_control_progress_unpairing);
                    }
                }
            });
        }

        /**
         * The device leaves the map before the settings-card check, which relies on that order.
         * Afterwards navigation is restored and, on node 5000, the screen backs out.
         */
        @Override
        public final void onUnpairSuccess(final IDevice device) {
            Log.i(TAG, "unpairing succeeded !!!");
            mPairedDeviceMap.remove(device.getAddress());
            if (shouldInvalidateSettingsCards(device, false)) {
                Settings.Global.putInt(getContentResolver(), "show_dc_settings", 0);
                Log.i(TAG, "Last 413 to be un-paired. Refreshing settings cards.");
                sendBroadcast(new Intent("com.amazon.tv.settings.REFRESH_SETTINGS_CARD"),
                        "com.amazon.firecard.permission.PRODUCER_CALLBACK_ACCESS");
            }
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public final void run() {
                            restoreNavigation();
                            if (getHeader().mNodeId == 5000) {
                                onBackPressed();
                            }
                        }
                    });
        }

        private ControllersAndBluetoothActivity getOuterActivity() {
            return ControllersAndBluetoothActivity.this;
        }
    }
}
