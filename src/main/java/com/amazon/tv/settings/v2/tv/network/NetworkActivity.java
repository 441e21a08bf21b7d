/*
 * Runs the network settings screen: it builds a tree of lazily evaluated layout getters for the
 * Ethernet, Wi‑Fi list, WPS, Wi‑Fi locker, Wi‑Fi toggle and power-related rows, and it handles row
 * clicks, switch clicks, remote keys and system broadcasts. NetworkHandler reports connectivity,
 * RSSI, scan-result and internet changes through listeners. Those listeners update the state of
 * individual access points and call refreshWifiListLayoutGetter so the rows are rebuilt. The Wi‑Fi
 * list can only be built once the settings core service has bound in onStart, and every rebuild
 * refills the map that click handling uses to find access points. Shared flags (mForgetState,
 * mWifiAPState, mIsScanning) decide what the getters return and whether a refresh runs at all.
 * Helpers are created before super.onCreate, network listening starts in onResume and stops in
 * onPause, and the service is unbound in onStop.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.network.NetworkManager;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.connectivity.CsmDevice;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.connectivity.PairedDeviceGetter;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.EthernetConfigurator;
import com.amazon.tv.settings.v2.tv.network.details.EthernetDetailsFragment;
import com.amazon.tv.settings.v2.tv.network.details.WifiDetailsFragment;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiAccessPoint;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiSecurity;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiToggleManager;
import com.amazon.tv.settings.v2.tv.network.wifi.configurator.AbstractWifiConfigurator;
import com.amazon.tv.settings.v2.util.CredentialLockerUtility;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.wifi.AddWifiConfigurator;
import com.amazon.tv.settings.v2.wifi.Scanner;
import com.amazon.tv.settings.v2.wifi.Summary;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.metrics.MetricsReporter;
import com.amazon.tv.sysappsinternal.EthernetSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.WifiConfigurationHelper;
import com.android.server.power.AmazonPowerManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements NonMemberModeQueryCallback so that the asynchronous check started in onCreate can
 * report back through onNonMemberStatusAvailable.
 */
public class NetworkActivity extends SettingsLayoutActivity implements NonMemberModeQueryCallback {
    /**
     * Time the Wi‑Fi list stays locked after a configurator submit before
     * mEnableNavigationRunnable shows the error dialog: 60 seconds, which is 60000 ms for
     * postDelayed.
     */
    private static final long ENABLE_NAVIGATION_DELAY_TIME_IN_MILLIS = TimeUnit.SECONDS.toMillis(60);
    static final String TAG = Utils.getSafeTag("NetworkActivity");
    /**
     * Actions that the root header claims through intentActions in createLayout. The double-brace
     * list is wrapped as unmodifiable, so this shared static cannot be changed at runtime.
     */
    private static final List<String> NETWORK_INTENT_ACTIONS =
            Collections.unmodifiableList(new ArrayList<String>() {
                {
                    add("com.amazon.device.settings.action.ADD_NETWORK");
                    add("android.settings.ETHERNET_SETTINGS");
                    add("android.settings.WIFI_SETTINGS");
                    add("android.settings.WIRELESS_SETTINGS");
                    add("android.settings.WIFI_DISPLAY_SETTINGS");
                    add("android.settings.PICK_WIFI_NETWORK");
                    add("com.android.settings.wifi.WifiSettings");
                    add("android.net.wifi.PICK_WIFI_NETWORK");
                    add("com.android.net.wifi.SETUP_WIFI_NETWORK");
                }
            });
    /**
     * Shared static intents for the WPS push-button and PIN rows. Every rebuild of
     * mWifiOptionsLayoutGetter passes these same two instances to Layout.Action.Builder, and
     * nothing in this class modifies them.
     */
    private static final Intent WPS_PBC_INTENT =
            new Intent("com.amazon.device.settings.action.WPS_PBC");
    private static final Intent WPS_PIN_INTENT =
            new Intent("com.amazon.device.settings.action.WPS_PIN");
    private AmazonPowerManager mAmazonPowerManager;
    private BasicWifiTroubleshootingLayout mBasicWifiTroubleshootingLayout;
    private boolean mConnectedToWPA3Network;
    private DeviceInfo mDeviceInfo;
    private EthernetSettings mEthernetSettings;
    /**
     * Id of the last focused row, recorded in onActionFocused. handleConnectivityChange rebuilds
     * the whole layout when this is 10, the same number the Ethernet action rows are built with.
     */
    private int mFocusedNodeId;
    /**
     * Most recent launch intent, replaced in onNewIntent. In the NSA reconnect flow,
     * WifiListLayoutGetter reads the "networkId" extra from it.
     */
    private Intent mIntent;
    /**
     * Set to true, never back to false, by mPairedDeviceCallBack. The value is passed into every
     * Ethernet and Wi‑Fi details fragment when that fragment is created.
     */
    boolean mIsGameControllerConnected;
    private boolean mIsNonMemberMode;
    /**
     * Set by checkIfNsaReconnectFlow and cleared by the first Wi‑Fi list build that reads it, so
     * the configurator is posted only once per intent. onStop also clears it.
     */
    private boolean mIsNsaReconnectFlow;
    boolean mIsRemoteConnected;
    /**
     * True from a rescan click until onWifiListChange reports new results. While it is true, both
     * Wi‑Fi list getters return empty layouts and the scan row shows a status instead of the
     * rescan action.
     */
    private boolean mIsScanning;
    private NetworkCapabilityLayout mNetworkCapabilityLayout;
    NetworkHandler mNetworkHandler;
    private NetworkManager mNetworkManager;
    private PairedDeviceGetter mPairedDeviceGetter;
    private Layout.Header mRootHeader;
    /**
     * SSID of the last clicked access point. On newer SDKs a DISCONNECTED broadcast uses it to
     * find the network whose failed attempt may need the password prompt again.
     */
    private String mSelectedSsid;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. WifiListLayoutGetter
     * returns an empty list while it is null, and showNetworkStatusActivity only logs a warning in
     * that case.
     */
    private ISettingsCoreService mSettingsCoreService;
    /**
     * Read by mConfiguratorSubmitListener.isListenerReady. It is cleared after the locker dialog
     * has been shown and whenever a refresh finds a WPA3 connection.
     */
    boolean mShouldShowWifiLockerDialog;
    /**
     * Most recently posted NSA runnable, kept so that a newer post or onStop can remove it from
     * mMainHandler by reference.
     */
    private ShowNSAWifiConfiguratorRunnable mShowNSAWifiConfiguratorRunnable;
    private WakeOnNetworkLayout mWakeOnNetworkLayout;
    private WifiConfigurationHelper mWifiConfigurationHelper;
    WifiToggleManager mWifiToggleManager;
    /**
     * Metric properties collected as a side effect of building layouts. onBackPressed attaches
     * them to the root header when leaving from it.
     */
    private HashMap<String, String> mProperties = new HashMap<>();
    boolean mIsRse = false;
    /**
     * CONFIRM means the menu key has armed forgetting: the next click on a Wi‑Fi row forgets
     * instead of connecting, and the Ethernet section shows the confirm row. onResume, onPause and
     * every forget reset it to DEFAULT.
     */
    FORGET_STATE mForgetState = FORGET_STATE.DEFAULT;
    /**
     * CONNECTING while list navigation is locked for a connection attempt.
     * refreshWifiListLayoutGetter skips all rebuilds in this state, so the list does not change
     * under the user.
     */
    private WIFI_AP_STATE mWifiAPState = WIFI_AP_STATE.DEFAULT;
    /**
     * Main-looper handler for the delayed navigation runnable and the NSA configurator runnable,
     * so that both can be cancelled later with removeCallbacks.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Answer to the confirmed-internet query started when Wi‑Fi reaches CONNECTED. Only a positive
     * result rebuilds the list, so the row can drop its no-internet summary. onPause cancels the
     * query.
     */
    private NetworkManager.CurrentInternetStateQueryCallback
            mCurrentInternetStateQueryCallback = new NetworkManager.CurrentInternetStateQueryCallback() {
        public final void onResult(boolean isAvailable) {
            Log.i(NetworkActivity.TAG, "isInternetAvailable - " + isAvailable);
            if (isAvailable) {
                NetworkActivity.this.refreshWifiListLayoutGetter();
            }
        }
    };
    /**
     * Runs only if nothing unlocks the list within the delay, because enableWifiListNavigation
     * removes this runnable first. It shows an error dialog, and dismissing that dialog is what
     * unlocks navigation.
     */
    private final Runnable mEnableNavigationRunnable = new Runnable() {
        public final void run() {
            Log.i(NetworkActivity.TAG, "Enable Navigation Runnable, enabling navigation");
            new AlertDialog.Builder(NetworkActivity.this)
                    .setTitle(R.string.wifi_error_title)
                    .setMessage(R.string.wifi_error_description)
                    .setNeutralButton(R.string.ok, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public final void onDismiss(DialogInterface dialogInterface) {
                            NetworkActivity.this.enableWifiListNavigation();
                        }
                    }).create().show();
        }
    };
    /**
     * Links the Wi‑Fi configurator to the locker prompt. The configurator may ask only while
     * mShouldShowWifiLockerDialog is set, and onSubmit shows the dialog, which passes the user's
     * yes or no to the configurator's callback.
     */
    private final AbstractWifiConfigurator.ConfiguratorSubmitListener mConfiguratorSubmitListener =
            new AbstractWifiConfigurator.ConfiguratorSubmitListener() {
        public final boolean isListenerReady() {
            return NetworkActivity.this.mShouldShowWifiLockerDialog;
        }

        public final void onSubmit(AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback configuratorSubmitListenerCallback) {
            NetworkActivity.this.showWifiLockerDialog(configuratorSubmitListenerCallback);
        }
    };
    /**
     * Access points keyed by getSSIDAndWifiSecurityHashCode. WifiListLayoutGetter clears it on
     * every build, so a lookup only finds rows from whichever list, short or long, was built last.
     */
    private HashMap<Integer, WifiAccessPoint> mWifiAccessPointHashMap = new HashMap<>();
    String mFocusedNodeTitle = "";
    /**
     * When the service connects, the list is rebuilt because list builds return nothing while
     * mSettingsCoreService is null.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName,
                IBinder iBinder) {
            Log.i(NetworkActivity.TAG, "Connected to settings core service");
            NetworkActivity.this.mSettingsCoreService = ISettingsCoreService.Stub.asInterface(iBinder);
            com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate.getInstance(getApplicationContext())
                    .mSettingsCoreService = NetworkActivity.this.mSettingsCoreService;
            NetworkActivity.this.refreshWifiListLayoutGetter();
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            Log.i(NetworkActivity.TAG, "Disconnected from settings core service");
            NetworkActivity.this.mSettingsCoreService = null;
        }
    };
    /**
     * Root section order: a plugged Ethernet cable wins over Wi‑Fi, Wi‑Fi enabled wins over a
     * merely enabled Ethernet interface, and if none of these holds, no connection section is
     * shown. The toggle, the eco-design rows and the troubleshooting row are then appended.
     */
    private final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        public final Layout get() {
            NetworkActivity.this.setLeftPaneTitle();
            Layout layout = new Layout();
            if (NetworkActivity.this.mEthernetSettings.isEthernetPluggedIn()) {
                Log.i(NetworkActivity.TAG, "Ethernet is connected, only showing ethernet configure setting.");
                layout.add(NetworkActivity.this.mEthernetLayoutGetter);
            } else if (NetworkActivity.this.mWifiToggleManager.mNetworkHandler.mWifiManager.isWifiEnabled()) {
                Log.i(NetworkActivity.TAG, "Wifi is enabled, showing WiFi related settings.");
                layout.add(NetworkActivity.this.mWifiOptionsLayoutGetter);
            } else if (com.amazon.tv.settings.v2.Utils.isEthernetInterfaceEnabled()) {
                Log.i(NetworkActivity.TAG, "Showing ethernet related settings.");
                // In this branch no cable is plugged and Wi‑Fi is off, so the metric records no
                // connection.
                NetworkActivity.this.mProperties.put("network_conected", "false");
                layout.add(NetworkActivity.this.mEthernetLayoutGetter);
            }
            if (NetworkActivity.shouldShowWifiToggleOption()) {
                layout.add(NetworkActivity.this.mWifiToggleLayoutGetter);
            }
            if (NetworkActivity.this.mWakeOnNetworkLayout.mDeviceInfo.isEcoDesignSupported()) {
                layout.add(NetworkActivity.this.mWakeOnNetworkLayout.mLayoutGetter);
            }
            if (NetworkActivity.this.mNetworkCapabilityLayout.mDeviceInfo.isEcoDesignSupported()) {
                layout.add(NetworkActivity.this.mNetworkCapabilityLayout.mLayoutGetter);
            }
            layout.add(NetworkActivity.this.mBasicWifiTroubleshootingLayout.mLayoutGetter);
            return layout;
        }
    };

    /**
     * The Wi‑Fi options show the access-point lists, the WPS rows, join-other, Ethernet status
     * and, in some cases, the locker switch. Each WPS details string is chosen by whether WPA3 SAE
     * is supported.
     */
    private final Layout.LayoutGetter mWifiOptionsLayoutGetter = new Layout.LayoutGetter() {
        public final Layout get() {
            Resources resources = NetworkActivity.this.getResources();
            Layout layout = new Layout();
            Context applicationContext = SettingsApplication.getInstance().getApplicationContext();
            layout.add(NetworkActivity.this.mWifiLayoutGetter);
            layout.add(((Layout.Action.Builder) new Layout.Action.Builder(resources, WPS_PBC_INTENT, "wps_button_join_key").title(
                    R.string.bueller_wps_pbc_title).detailsPane(Utils.isWpa3SaeSupported(applicationContext) ?
                    R.string.network_wps_pbc_details :
                    R.string.network_wps_pbc_details_wpa3_unsupported)).mAction);
            layout.add(((Layout.Action.Builder) new Layout.Action.Builder(resources, WPS_PIN_INTENT, "wps_pin_join_key").title(
                    R.string.bueller_wps_pin_title).detailsPane(Utils.isWpa3SaeSupported(applicationContext) ?
                    R.string.network_wps_display_details :
                    R.string.network_wps_display_details_wpa3_unsupported)).mAction);
            // Action id 3 opens AddWifiConfigurator in onActionClicked.
            layout.add(((Layout.Action.Builder) new Layout.Action.Builder(3, resources, "join_other_network_key").title(
                    R.string.bueller_add_network_settings_title).detailsPane(R.string.network_add_details)).mAction);
            layout.add(NetworkActivity.this.mConfigureNetworkLayoutGetter);
            // The locker switch (id 6) is hidden while mIsNonMemberMode holds. That flag starts
            // true wherever non-member mode is supported and stays true until the status check
            // reports a member. The switch is also hidden once a WPA3 connection has been seen.
            if (!NetworkActivity.this.mIsNonMemberMode && !NetworkActivity.this.mConnectedToWPA3Network) {
                layout.add(((Layout.Switch.Builder) new Layout.Switch.Builder(resources, 6, "wifi_locker_key").title(
                        R.string.wifi_locker_title).switchState(NetworkActivity.this.mWifiLockerBooleanGetter).detailsPane(R.string.wifi_locker_detail)).mSwitch);
            }
            return layout;
        }
    };

    /**
     * In the CONFIRM state this returns the confirm-forget row, whose action id 5 clears the
     * static IP in onActionClicked. In any other state it returns the configure row with action id
     * 4.
     */
    private final Layout.LayoutGetter mEthernetLayoutGetter = new Layout.LayoutGetter() {
        public final Layout get() {
            if (Log.isLoggable(NetworkActivity.TAG, Log.DEBUG)) {
                Log.d(NetworkActivity.TAG, "Getting layout when ethernet connected: FORGET_STATE: " + NetworkActivity.this.mForgetState.name());
            }
            // Ordinal 1 is FORGET_STATE.CONFIRM.
            switch (NetworkActivity.this.mForgetState.ordinal()) {
                case 1:
                    Resources resources = NetworkActivity.this.getResources();
                    return new Layout().add(((Layout.Action.Builder) ((Layout.Action.Builder) new Layout.Action.Builder(resources, 10,
                            5, "ethernet_confirm_forget_key")
                            .title(R.string.bueller_ethernet_static_settings_title)
                            .enableCevicheEvents(true))
                            .detailsPane(NetworkActivity.this.mEthernetDetailsProvider)).mAction);
                default:
                    return new Layout().add(NetworkActivity.this.mEthernetConfigureNetworkLayoutGetter);
            }
        }
    };
    /**
     * The title comes from getEthernetSettingsTitle, which also writes connection metrics into
     * mProperties on every build.
     */
    private final Layout.LayoutGetter mEthernetConfigureNetworkLayoutGetter =
            new Layout.LayoutGetter() {
        public final Layout get() {
            Resources resources = NetworkActivity.this.getResources();
            return new Layout().add(((Layout.Action.Builder) ((Layout.Action.Builder) new Layout.Action.Builder(resources, 10, 4, "configure_network_key")
                    .title(NetworkActivity.this.getEthernetSettingsTitle())
                    .enableCevicheEvents(true))
                    .detailsPane(NetworkActivity.this.mEthernetDetailsProvider)).mAction);
        }
    };
    /**
     * Returns an empty layout during a scan. Otherwise it holds the short list (at most three
     * rows) and a "see all" header, built with id 1, that nests the full list and the scan row.
     * refreshWifiListLayoutGetter and handleConnectivityChange test the cursor against that id 1.
     */
    private final Layout.LayoutGetter mWifiLayoutGetter = new Layout.LayoutGetter() {
        public final Layout get() {
            if (NetworkActivity.this.mIsScanning) {
                Log.i(NetworkActivity.TAG, "Scanning for networks, return empty wifi layout getter.");
                return new Layout();
            }
            return new Layout().add(NetworkActivity.this.mShortWifiListLayoutGetter)
                    .add(((Layout.Header.Builder) ((Layout.Header.Builder) new Layout.Header.Builder(NetworkActivity.this.getResources(), "see_all_networks_key", 1)
                            .title(R.string.bueller_see_all_networks_title)
                            .detailsPane(R.string.network_see_all_networks_detail))
                            .enableCevicheEvents(true)).mHeader
                            .add(NetworkActivity.this.mLongWifiListLayoutGetter).add(NetworkActivity.this.mScanLayoutGetter));
        }
    };
    /**
     * The same getter class is used twice: the true flag caps the short list at three rows, and
     * the false flag lists every access point.
     */
    private final Layout.LayoutGetter mShortWifiListLayoutGetter = new WifiListLayoutGetter(true);
    private final Layout.LayoutGetter mLongWifiListLayoutGetter = new WifiListLayoutGetter(false);
    /**
     * Shows a non-clickable status while mIsScanning is set, otherwise the rescan action with id
     * 2. onActionClicked refreshes only this getter after setting the flag, so the row flips right
     * away.
     */
    private final Layout.LayoutGetter mScanLayoutGetter = new Layout.LayoutGetter() {
        public final Layout get() {
            Resources resources = NetworkActivity.this.getResources();
            Log.i(NetworkActivity.TAG, "Getting Scan layout: isScanning: " + NetworkActivity.this.mIsScanning);
            if (NetworkActivity.this.mIsScanning) {
                return new Layout()
                        .add(((Layout.Status.Builder) new Layout.Status.Builder(resources, "scanning_key")
                                .title(R.string.bueller_scanning_network_settings_title)
                                .detailsPane(R.string.network_rescan_details)).mStatus);
            }
            return new Layout().add(((Layout.Action.Builder) ((Layout.Action.Builder)
                    new Layout.Action.Builder(2, resources,
                            "rescan_key")
                            .title(R.string.bueller_rescan_network_settings_title)
                            .detailsPane(R.string.network_rescan_details))
                            .enableCevicheEvents(true))
                    .mAction);
        }
    };
    /**
     * The Ethernet status row appears only when both the device info and the system config report
     * Ethernet support. Otherwise the getter adds nothing.
     */
    private final Layout.LayoutGetter mConfigureNetworkLayoutGetter =
            new Layout.LayoutGetter() {
        public final Layout get() {
            if (DeviceInfo.getInstance().hasEthernetSupport() && DeviceConfig.getSystemConfig(NetworkActivity.this.getApplicationContext()).supportEthernet) {
                return new Layout()
                        .add(((Layout.Status.Builder) new Layout.Status.Builder(NetworkActivity.this.getResources(), "configure_network_key")
                                .title(R.string.bueller_ethernet_settings_title)
                                .detailsPane(NetworkActivity.this.mEthernetDetailsProvider)).mStatus);
            }
            Log.i(NetworkActivity.TAG, "Ethernet not Supported: returning empty layout for ethernet.");
            return new Layout();
        }
    };
    /**
     * The fragment captures the internet, forget-confirm and paired-device flags at the moment it
     * is created, so a state change shows up only after the details pane is rebuilt.
     */
    private final Layout.DetailsProvider mEthernetDetailsProvider = new Layout.DetailsProvider() {
        public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int index) {
            return EthernetDetailsFragment.newInstance(NetworkActivity.this.mNetworkHandler.mIsInternetUp, NetworkActivity.this.mForgetState == FORGET_STATE.CONFIRM, NetworkActivity.this.mIsGameControllerConnected, NetworkActivity.this.mIsRemoteConnected);
        }
    };
    /**
     * onSubmit locks the list and restarts the 60 s timer, removing any pending copy first so only
     * one timer exists. onCancel unlocks the list, which also cancels the timer, and rebuilds it.
     */
    private final AbstractWifiConfigurator.ConfiguratorListener mConfiguratorListener =
            new AbstractWifiConfigurator.ConfiguratorListener() {
        public final void onSubmit() {
            NetworkActivity.this.disableWifiListNavigation();
            NetworkActivity.this.mMainHandler.removeCallbacks(NetworkActivity.this.mEnableNavigationRunnable);
            NetworkActivity.this.mMainHandler.postDelayed(NetworkActivity.this.mEnableNavigationRunnable, ENABLE_NAVIGATION_DELAY_TIME_IN_MILLIS);
        }

        public final void onCancel() {
            NetworkActivity.this.enableWifiListNavigation();
            NetworkActivity.this.refreshWifiListLayoutGetter();
        }
    };
    private final NetworkHandler.InternetListener mInternetListener =
            new NetworkHandler.InternetListener() {
        public final void onInternetChange() {
            NetworkActivity.this.refreshWifiListLayoutGetter();
        }
    };
    private final NetworkHandler.ConnectivityListener mConnectivityListener =
            new NetworkHandler.ConnectivityListener() {
        // Maps the broadcast action to an internal type (0 state change, 1 RSSI, 2 connectivity)
        // and dispatches on it. Actions that match none of the three strings are ignored.
        public final void onConnectivityChange(Intent intent) {
            String action = intent.getAction();
            Log.i(NetworkActivity.TAG, "ConnectivityChange: Intent Action:" + action);
            int actionType = -1;
            switch (action.hashCode()) {
                case -1172645946:
                    if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        actionType = 2;
                    }
                    break;
                case -385684331:
                    if (action.equals("android.net.wifi.RSSI_CHANGED")) {
                        actionType = 1;
                    }
                    break;
                case -343630553:
                    if (action.equals("android.net.wifi.STATE_CHANGE")) {
                        actionType = 0;
                    }
                    break;
                default:
                    break;
            }
            switch (actionType) {
                case 0:
                    NetworkActivity.this.handleNetworkStateChanged(intent);
                    return;
                case 1:
                    NetworkActivity.this.handleRssiChanged(intent);
                    return;
                case 2:
                    NetworkActivity.this.handleConnectivityChange();
                    return;
                default:
                    return;
            }
        }

        // New scan results are ignored while the activity is finishing or while a keyboard is
        // accepting text, so a rebuild does not disturb typing in a configurator. In that case
        // mIsScanning also stays set until the next delivery.
        public final void onWifiListChange() {
            if (!NetworkActivity.this.isFinishing()) {
                if (!NetworkActivity.this.isTextInputAccepting()) {
                    NetworkActivity.this.mIsScanning = false;
                    NetworkActivity.this.refreshWifiListLayoutGetter();
                }
            }
        }
    };
    /**
     * Reads the stored locker state on every call, so refreshView on this getter shows changes
     * made by the switch handler.
     */
    final Layout.BooleanGetter mWifiLockerBooleanGetter = new Layout.BooleanGetter() {
        public final boolean get() {
            return CredentialLockerUtility.isCredentialLockerEnabled(NetworkActivity.this.getApplicationContext());
        }
    };
    /**
     * One-shot pairing check: a gamepad sets the controller flag and any other category sets the
     * remote flag. After the first list it unregisters the receiver, destroys loader 100 and drops
     * the callback, so later pairings are not seen.
     */
    private final PairedDeviceGetter.PairedDeviceCallBack mPairedDeviceCallBack = new PairedDeviceGetter.PairedDeviceCallBack() {
        public final void onPairedDeviceListUpdated(ArrayList list) {
            for (IDevice next : (List<IDevice>) list) {
                if (next.getDeviceCategory() == IDevice.DeviceCategory.GAMEPAD) {
                    NetworkActivity.this.mIsGameControllerConnected = true;
                } else {
                    NetworkActivity.this.mIsRemoteConnected = true;
                }
            }
            PairedDeviceGetter pairedDeviceGetter = NetworkActivity.this.mPairedDeviceGetter;
            pairedDeviceGetter.mAppContext.unregisterReceiver(pairedDeviceGetter.mUpdateReceiver);
            pairedDeviceGetter.mLoaderManager.destroyLoader(100);
            pairedDeviceGetter.mCallBack = null;
        }

        public final void onPairedDeviceUpdated(CsmDevice csmDevice) {
        }
    };
    /**
     * The Wi‑Fi toggle switch uses id 7. Its details text changes when an Ethernet cable is
     * plugged in.
     */
    private final Layout.LayoutGetter mWifiToggleLayoutGetter = new Layout.LayoutGetter() {
        public final Layout get() {
            Layout layout = new Layout();
            Resources resources = NetworkActivity.this.getResources();
            int detailsResId = NetworkActivity.this.mEthernetSettings.isEthernetPluggedIn() ?
                    R.string.wifi_toggle_detail_ethernet_connected :
                    R.string.wifi_toggle_detail;
            layout.add(((Layout.Switch.Builder) new Layout.Switch.Builder(resources, 7, "wifi_toggle_option_key")
                    .title(R.string.wifi_toggle_title)
                    .switchState(NetworkActivity.this.mWifiToggleBooleanGetter)
                    .detailsPane(detailsResId)).mSwitch);
            return layout;
        }
    };
    /**
     * Reports the live radio state rather than the switch's stored value. That is why case 7 in
     * onSwitchClicked compares the two before acting.
     */
    private final Layout.BooleanGetter mWifiToggleBooleanGetter = new Layout.BooleanGetter() {
        public final boolean get() {
            return NetworkActivity.this.mWifiToggleManager.mNetworkHandler.mWifiManager.isWifiEnabled();
        }
    };

    /**
     * Ordinals matter: the code switches on ordinal(), where 1 means CONFIRM.
     */
    enum FORGET_STATE {
        DEFAULT,
        CONFIRM
    }

    /**
     * Ordinals matter: the code switches on ordinal(), where 1 means CONNECTING.
     */
    enum WIFI_AP_STATE {
        DEFAULT,
        CONNECTING
    }

    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle bundle) {
        // The NSA check runs first so that the first Wi‑Fi list build can consume the flag.
        this.mIntent = getIntent();
        checkIfNsaReconnectFlow(this.mIntent);
        // A single-thread executor is handed to NetworkHandler, so its background work runs one
        // task at a time.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        this.mNetworkHandler = new NetworkHandler(this, this.mConnectivityListener, this.mInternetListener, executorService, null);
        this.mNetworkManager = SettingsApplication.getInstance().mNetworkManager;
        this.mDeviceInfo = DeviceInfo.getInstance();
        this.mEthernetSettings = FireTvSysappsLibFactory.getInstance("defaultImpl").createEthernetSettings(getApplicationContext());
        this.mWifiConfigurationHelper = FireTvSysappsLibFactory.getInstance("defaultImpl").createWifiConfigurationHelper();
        this.mWifiToggleManager = new WifiToggleManager(this.mNetworkHandler);
        this.mAmazonPowerManager = (AmazonPowerManager) getSystemService("amazonpowermanagerservice");
        this.mNetworkCapabilityLayout = new NetworkCapabilityLayout(this, this.mWifiToggleManager, this.mDeviceInfo, this.mEthernetSettings, this.mNetworkHandler);
        this.mWakeOnNetworkLayout = new WakeOnNetworkLayout(this, this.mDeviceInfo, this.mAmazonPowerManager, this.mNetworkHandler);
        this.mIsRse = DeviceConfig.isRseDevice(getApplicationContext());
        this.mBasicWifiTroubleshootingLayout = new BasicWifiTroubleshootingLayout(this, this.mDeviceInfo);
        // The base class is created only after all helpers exist, so anything it does during
        // creation can already use them. mSettingsLayoutFragment is read only after this call.
        super.onCreate(bundle);
        this.mPairedDeviceGetter = new PairedDeviceGetter(getApplicationContext(), getLoaderManager());
        // Registers the one-shot pairing callback, then requests the current device list.
        this.mPairedDeviceGetter.registerForDeviceUpdates(this.mPairedDeviceCallBack);
        this.mPairedDeviceGetter.getDevices();
        // The screen is kept on while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Non-member mode is assumed first. onNonMemberStatusAvailable clears it later only when
        // the check reports a member.
        if (Utils.isNonMemberModeSupported()) {
            this.mIsNonMemberMode = true;
            Utils.checkNonMemberMode(getApplicationContext(), this);
        }
        if (Utils.isFfsSupported(getApplicationContext())) {
            Log.i(TAG, "updateWifiLockerState: fetching credential locker status");
            // The locker lookup runs on its own HandlerThread, and only the metric post returns to
            // the main looper.
            HandlerThread handlerThread = new HandlerThread("networkactivity_backgroundthread");
            handlerThread.start();
            Handler fetchWifiLockerHandler = new Handler(handlerThread.getLooper());
            fetchWifiLockerHandler.post(new Runnable() {
                public final void run() {
                    boolean isCredentialLockerAllowed = true;
                    // Below API 23 the locker is never treated as allowed, and
                    // CredentialLockerUtility is not asked.
                    if (Build.VERSION.SDK_INT < 23) {
                        isCredentialLockerAllowed = false;
                    }
                    if (isCredentialLockerAllowed) {
                        isCredentialLockerAllowed = CredentialLockerUtility.isCredentialLockerAllowed(NetworkActivity.this.getApplicationContext());
                    }
                    // Only when the locker is allowed but not enabled is a counter metric posted
                    // back to the main thread.
                    if (isCredentialLockerAllowed && !CredentialLockerUtility.isCredentialLockerEnabled(NetworkActivity.this.getApplicationContext())) {
                        Log.i(NetworkActivity.TAG, "WifiLocker disabled, updating DB");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public final void run() {
                                MetricsReporter.logCounterMetric(NetworkActivity.this.getApplicationContext(), "unchecked_getenabled");
                                Log.i(NetworkActivity.TAG, "WifiLocker stays disabled");
                            }
                        });
                    }
                }
            });
            // Then whether to ask about the locker on the next new network is fetched; the thread
            // ends when that is done.
            fetchWifiLockerHandler.post(new WifiLockerFetchRunnable(this, fetchWifiLockerHandler));
        }
        // These appear-events need mSettingsLayoutFragment, so they must come after
        // super.onCreate. The toggle event follows the same condition that adds the toggle row.
        this.mCevicheMetricsHelper.emitSwitchAppearEvent("wifi_locker_key", this.mWifiLockerBooleanGetter.get(),
                this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
        if (shouldShowWifiToggleOption()) {
            this.mCevicheMetricsHelper.emitSwitchAppearEvent("wifi_toggle_option_key", this.mWifiToggleBooleanGetter.get(),
                    this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
        }
    }

    public void onStart() {
        super.onStart();
        // Flag 1 is Context.BIND_AUTO_CREATE. The binding is paired with unbindService in onStop.
        bindService(Utils.createCoreServiceIntent(), this.mServiceConnection, 1);
    }

    public final Layout createLayout() {
        // The root header lists mLayoutGetter as its only child, so the whole content tree is
        // built lazily under it.
        this.mRootHeader = ((Layout.Header.Builder) ((Layout.Header.Builder) new Layout.Header.Builder(getResources(), "network_key")
                .icon(R.drawable.icon_network)
                .title(getString(R.string.network_card))
                .detailsPane(R.string.network_settings_details))
                .intentActions(NETWORK_INTENT_ACTIONS)
                .enableCevicheEvents(true)).mHeader.add(this.mLayoutGetter);
        return new Layout().add(this.mRootHeader);
    }

    public void setLeftPaneTitle() {
        // Uses the plain card title when any active network exists. Otherwise the title is
        // formatted into the network_not_connected string.
        setLeftPaneTitle(this.mNetworkHandler.mConnectivityManager.getActiveNetworkInfo() != null ?
                getString(R.string.network_card) :
                String.format(getString(R.string.network_not_connected), getString(R.string.network_card)));
    }

    public final View.OnTouchListener createTouchListenerForKey(final int keyCode) {
        // Touch events on a details-pane view are replayed as key events for keyCode, so a touch
        // goes through the same menu and play/pause handling as the remote. Only ACTION_DOWN (0)
        // is reported as consumed.
        return new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == 0) {
                    NetworkActivity.this.onKeyUp(keyCode, new KeyEvent(0, keyCode));
                } else if (motionEvent.getAction() == 1) {
                    NetworkActivity.this.onKeyDown(keyCode, new KeyEvent(1, keyCode));
                }
                return motionEvent.getAction() == 0;
            }
        };
    }

    /**
     * Locking navigation also sets CONNECTING, which makes refreshWifiListLayoutGetter ignore
     * refreshes until the list is unlocked.
     */
    public void disableWifiListNavigation() {
        this.mSettingsLayoutFragment.disableNavigation();
        this.mWifiAPState = WIFI_AP_STATE.CONNECTING;
    }

    public void enableWifiListNavigation() {
        // The pending timeout is removed first, so the error dialog cannot appear after the list
        // is already unlocked.
        cancelDelayedRunnableToEnabledNavigation();
        this.mSettingsLayoutFragment.enableNavigation();
        this.mWifiAPState = WIFI_AP_STATE.DEFAULT;
    }

    private void selectFirstNode() {
        this.mSettingsLayoutFragment.mListView.setSelectedPositionSmooth(0);
    }

    /** The locker fetch ran on its own thread; once it is done that thread is let go. */
    static void onWifiLockerFetchCompleted(Handler fetchWifiLockerHandler) {
        fetchWifiLockerHandler.getLooper().quitSafely();
    }

    private void cancelDelayedRunnableToEnabledNavigation() {
        this.mMainHandler.removeCallbacks(this.mEnableNavigationRunnable);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so its extras drive the next NSA reconnect check.
        this.mIntent = intent;
        checkIfNsaReconnectFlow(this.mIntent);
    }

    public void onResume() {
        super.onResume();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OnResume");
        }
        // Forget confirmation is never carried across a pause. The list is unlocked and rebuilt
        // before listening restarts with the current Wi‑Fi state.
        this.mForgetState = FORGET_STATE.DEFAULT;
        enableWifiListNavigation();
        refreshWifiListLayoutGetter();
        this.mNetworkHandler.start(this.mWifiToggleManager.mNetworkHandler.mWifiManager.isWifiEnabled());
    }

    public void onPause() {
        super.onPause();
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OnPause");
        }
        NetworkHandler networkHandler = this.mNetworkHandler;
        // Guarded by mIsStarted, so a second pause only logs. Calling unregisterReceiver twice
        // would throw IllegalArgumentException.
        if (!networkHandler.mIsStarted) {
            Log.w(NetworkHandler.TAG, "Already stopped");
        } else {
            // Stops NetworkHandler: scanning is handed back to WifiManager, the last internet
            // state is checked, listening stops, the pending query is cancelled and all three
            // receivers are unregistered before the flag is cleared.
            networkHandler.mWifiScannerController.allowWifiManagerScanning();
            networkHandler.checkLastKnownInternet();
            networkHandler.stopListeningToNetwork();
            networkHandler.mNetworkManager.cancelGetCurrentInternetConnectivity(networkHandler.mCurrentInternetStateQueryCallback);
            networkHandler.mContext.unregisterReceiver(networkHandler.mConnectivityChangeReceiver);
            networkHandler.mContext.unregisterReceiver(networkHandler.mWifiListChangeReceiver);
            networkHandler.mContext.unregisterReceiver(networkHandler.mWifiStateReceiver);
            networkHandler.mIsStarted = false;
        }
        // This activity's own confirmed-internet query is cancelled separately, so no refresh
        // arrives after the pause.
        this.mNetworkManager.cancelGetCurrentInternetConnectivity(this.mCurrentInternetStateQueryCallback);
        this.mForgetState = FORGET_STATE.DEFAULT;
        enableWifiListNavigation();
    }

    public void onStop() {
        super.onStop();
        // Clears the NSA flag and any configurator not yet shown, so a later restart does not
        // reopen it without a new intent.
        this.mIsNsaReconnectFlow = false;
        this.mMainHandler.removeCallbacks(this.mShowNSAWifiConfiguratorRunnable);
        unbindService(this.mServiceConnection);
    }

    /**
     * Returns the security of the first access point whose SSID matches. If one SSID is seen with
     * several security types, the earlier entry wins. Returns null for a null or unknown SSID, and
     * rereads the list from NetworkHandler on every call.
     */
    private WifiSecurity getWifiSecurity(String ssid) {
        if (ssid == null) {
            Log.w(TAG, "getWifiSecurity ssid is null");
            return null;
        }
        for (WifiAccessPoint next : this.mNetworkHandler.getWifiAccessPoints(this.mSettingsCoreService)) {
            if (ssid.equals(next.mSSID)) {
                return next.mSecurity;
            }
        }
        return null;
    }

    public final void onActionFocused(Layout.LayoutRow layoutRow) {
        // The title and id of the focused row are kept. handleConnectivityChange uses the id.
        this.mFocusedNodeTitle = layoutRow.mNode.getTitle();
        this.mFocusedNodeId = layoutRow.mNode.getId();
    }

    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);
        int actionId = action.mActionId;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "OnActionClicked: " + String.valueOf(actionId));
        }
        switch (actionId) {
            // Action id -2 marks rows that carry their own intent. A missing target activity is
            // logged, not thrown.
            case -2:
                Intent intent = action.mIntent;
                if (intent != null) {
                    try {
                        populateParentScreeDetails(intent);
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Intent for Action Id: " + actionId + " not found:", e);
                        return;
                    }
                } else {
                    Log.e(TAG, "Null intent for: " + String.valueOf(actionId));
                    return;
                }
            case 11:
                this.mBasicWifiTroubleshootingLayout.handleWifiTroubleshootAction();
                return;
            // The Ethernet configurator wizard opens only while a cable is plugged in. Otherwise
            // the click does nothing.
            case 4:
                if (this.mEthernetSettings.isEthernetPluggedIn()) {
                    View contentView = findViewById(android.R.id.content);
                    new EthernetConfigurator(contentView, this.mSettingsCoreService).mWizardForm.showWizard();
                    return;
                }
                return;
            case 5:
                Log.i(TAG, "Forgetting ethernet static configured network");
                // After the static IP is cleared, the state returns to DEFAULT and the Ethernet
                // section is rebuilt without the confirm row.
                this.mEthernetSettings.forgetStaticIpConfiguration();
                this.mForgetState = FORGET_STATE.DEFAULT;
                this.mEthernetLayoutGetter.refreshView();
                return;
            case 2:
                // mIsScanning is set before the scan row is refreshed so it shows the scanning
                // status. mRequestedUpdate is set, and message 1 is sent only when none is queued,
                // so repeated clicks produce one scan.
                this.mIsScanning = true;
                this.mScanLayoutGetter.refreshView();
                Scanner scanner = this.mNetworkHandler.mScanner;
                scanner.mRequestedUpdate = true;
                if (!scanner.hasMessages(1)) {
                    scanner.sendEmptyMessage(1);
                }
                if (Log.isLoggable(Scanner.TAG, Log.VERBOSE)) {
                    Log.v(Scanner.TAG, "Wifi Scanner force scan once");
                }
                return;
            case 3:
                // Id 3: the add-network configurator runs over the content view with
                // NetworkHandler's context and scanner controller.
                NetworkHandler networkHandler = this.mNetworkHandler;
                View addNetworkView = findViewById(android.R.id.content);
                new AddWifiConfigurator(networkHandler.mContext, addNetworkView, networkHandler.mWifiScannerController).run();
                return;
            case 1:
                // Row data holds the SSID and security that WifiListLayoutGetter put in the
                // bundle. A row from a stale list may miss the current map, so the list is rebuilt
                // instead.
                Bundle bundle = action.mActionData;
                WifiAccessPoint wifiAccessPoint =
                        getWifiAccessPoint(bundle.getString("ssid_action_bundle_key"),
                        (WifiSecurity) bundle.getSerializable("wifi_security_action_bundle_key"));
                if (wifiAccessPoint == null) {
                    Log.wtf(TAG, "Handle WifiAccessPoint Action: SSID not found");
                    refreshWifiListLayoutGetter();
                    return;
                }
                this.mSelectedSsid = wifiAccessPoint.mSSID;
                boolean isConnected = wifiAccessPoint.isConnected();
                // In CONFIRM state, a click forgets the network. When the forgotten network was
                // the connected one, the internet check runs again.
                switch (this.mForgetState.ordinal()) {
                    case 1:
                        this.mCevicheMetricsHelper.emitActionClickEvent(action.getMetricName(), "forgetting_network",
                                this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                        forgetNetwork(wifiAccessPoint);
                        if (isConnected) {
                            this.mNetworkHandler.checkCurrentInternet();
                            return;
                        }
                        return;
                    default:
                        // Clicking the already connected network does nothing.
                        if (isConnected) {
                            return;
                        }
                        // Networks out of range only get an alert and are never attempted.
                        if (wifiAccessPoint.isOutOfRange()) {
                            Log.w(TAG, "Handle Wifi Access Point Action: Wifi is not in range");
                            this.mCevicheMetricsHelper.emitActionClickEvent(action.getMetricName(), "connection_attempt_to_out_of_range_network",
                                    this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                            new AlertDialog.Builder(this).setTitle(R.string.wifi_error_title).setMessage(R.string.wifi_not_in_range_alert).setNeutralButton(R.string.ok, null).create().show();
                            return;
                        }
                        // Saved networks connect by network id. Open networks connect with a fresh
                        // configuration. Secured unsaved networks open the configurator, whose
                        // submit and cancel go through mConfiguratorListener.
                        if (wifiAccessPoint.isConfigured()) {
                            Log.i(TAG, "Handle Wifi Access Point Action: Connecting to saved network");
                            this.mCevicheMetricsHelper.emitActionClickEvent(action.getMetricName(), "connecting_network",
                                    this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                            NetworkHandler savedNetworkHandler = this.mNetworkHandler;
                            int networkId = wifiAccessPoint.mNetworkId;
                            savedNetworkHandler.mWifiHelper.connectToNetwork(networkId, null);
                        } else if (wifiAccessPoint.mSecurity == WifiSecurity.NONE) {
                            Log.i(TAG, "Handle Wifi Access Point Action: Connecting to open network");
                            this.mCevicheMetricsHelper.emitActionClickEvent(action.getMetricName(), "connecting_network",
                                    this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                            NetworkHandler openNetworkHandler = this.mNetworkHandler;
                            WifiConfiguration wifiConfiguration = wifiAccessPoint.getWifiConfiguration();
                            openNetworkHandler.mWifiHelper.connectToNetwork(wifiConfiguration, null);
                        } else {
                            Log.i(TAG, "Handle Wifi Access Point Action: Connecting to scanned secure network");
                            this.mCevicheMetricsHelper.emitActionClickEvent(action.getMetricName(), "configuring_network",
                                    this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                            this.mNetworkHandler.showWifiAccessPointConfigurator(findViewById(android.R.id.content),
                                    wifiAccessPoint, (String) null, this.mConfiguratorListener,
                                    this.mConfiguratorSubmitListener);
                        }
                        // All three connect paths mark the row as connecting and lock the list.
                        // For the configurator path the 60 s timer starts only on submit.
                        showConnecting(wifiAccessPoint);
                        disableWifiListNavigation();
                        return;
                }
            default:
                return;
        }
    }

    private void showConnecting(WifiAccessPoint wifiAccessPoint) {
        // getWifiAccessPointSummary checks mDetailedState first, so after a details refresh the
        // row reads as connecting.
        wifiAccessPoint.mDetailedState = NetworkInfo.DetailedState.CONNECTING;
        this.mSettingsLayoutFragment.refreshDetailsPane();
    }

    public final void forgetNetwork(WifiAccessPoint wifiAccessPoint) {
        // Only saved networks have a network id to forget. The forget state returns to DEFAULT
        // either way, so one click always consumes the confirmation.
        if (wifiAccessPoint.isConfigured()) {
            Log.i(TAG, "Forgetting network");
            this.mNetworkHandler.forgetNetwork(wifiAccessPoint.mNetworkId);
        }
        this.mForgetState = FORGET_STATE.DEFAULT;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Keycode 82 is KEYCODE_MENU and toggles forget confirmation. Keycode 85 is
        // KEYCODE_MEDIA_PLAY_PAUSE and opens network status. Anything else goes to the base class.
        switch (keyCode) {
            case 82:
                Fragment fragment = this.mSettingsLayoutFragment.mDetailsFragment;
                if (fragment instanceof EthernetDetailsFragment) {
                    if (this.mEthernetSettings.isEthernetIpConfigurationStatic()) {
                        // Auto-repeat events are consumed without toggling, so holding the key
                        // does not flip the state back and forth.
                        if (keyEvent.getRepeatCount() > 0) {
                            return true;
                        }
                        // Each press alternates the state: a first press on a static-IP Ethernet
                        // pane sets CONFIRM and the rebuild shows the confirm row, and a second
                        // press returns to DEFAULT.
                        switch (this.mForgetState.ordinal()) {
                            case 1:
                                this.mForgetState = FORGET_STATE.DEFAULT;
                                break;
                            default:
                                this.mForgetState = FORGET_STATE.CONFIRM;
                                break;
                        }
                        this.mEthernetLayoutGetter.refreshView();
                        return true;
                    }
                } else if (fragment instanceof WifiDetailsFragment) {
                    WifiDetailsFragment wifiDetailsFragment = (WifiDetailsFragment) this.mSettingsLayoutFragment.mDetailsFragment;
                    if (wifiDetailsFragment.mWifiAccessPoint.isConfigured()) {
                        if (keyEvent.getRepeatCount() > 0) {
                            return true;
                        }
                        // For a saved Wi‑Fi network, the press alternates CONFIRM and DEFAULT and
                        // swaps the fragment's forget text to match. Unsaved networks fall through
                        // to the base class.
                        switch (this.mForgetState.ordinal()) {
                            case 1:
                                this.mForgetState = FORGET_STATE.DEFAULT;
                                wifiDetailsFragment.showForgetNetworkTextIfConfigured();
                                break;
                            default:
                                this.mForgetState = FORGET_STATE.CONFIRM;
                                wifiDetailsFragment.showConfirmForgetNetworkTextIfConfigured();
                                break;
                        }
                        return true;
                    }
                }
                break;
            case 85:
                Fragment statusFragment = this.mSettingsLayoutFragment.mDetailsFragment;
                if (statusFragment instanceof EthernetDetailsFragment) {
                    if (keyEvent.getRepeatCount() > 0) {
                        return true;
                    }
                    // Integer.MIN_VALUE is passed as the network id when the Ethernet pane is
                    // showing. Saved Wi‑Fi networks pass their own id.
                    showNetworkStatusActivity(Integer.MIN_VALUE);
                    return true;
                } else if (statusFragment instanceof WifiDetailsFragment) {
                    WifiAccessPoint wifiAccessPoint = ((WifiDetailsFragment) this.mSettingsLayoutFragment.mDetailsFragment).mWifiAccessPoint;
                    if (wifiAccessPoint.isConfigured()) {
                        if (keyEvent.getRepeatCount() > 0) {
                            return true;
                        }
                        showNetworkStatusActivity(wifiAccessPoint.mNetworkId);
                        return true;
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Key-ups are consumed under the same conditions as their key-downs, so the base class
        // never sees half of a handled press.
        switch (keyCode) {
            case 82:
                Fragment fragment = this.mSettingsLayoutFragment.mDetailsFragment;
                if (!(fragment instanceof EthernetDetailsFragment)) {
                    if ((fragment instanceof WifiDetailsFragment) && ((WifiDetailsFragment) this.mSettingsLayoutFragment.mDetailsFragment).mWifiAccessPoint.isConfigured()) {
                        return true;
                    }
                } else if (this.mEthernetSettings.isEthernetIpConfigurationStatic()) {
                    return true;
                }
                break;
            case 85:
                Fragment statusFragment = this.mSettingsLayoutFragment.mDetailsFragment;
                if (statusFragment instanceof EthernetDetailsFragment) {
                    return true;
                }
                if ((statusFragment instanceof WifiDetailsFragment) && ((WifiDetailsFragment) this.mSettingsLayoutFragment.mDetailsFragment).mWifiAccessPoint.isConfigured()) {
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    private void showNetworkStatusActivity(int networkId) {
        // The metric is emitted before the service check, so it is logged even when the status
        // screen cannot start.
        this.mCevicheMetricsHelper.emitActionClickEvent("wifi_access_point_key", "check_network_status", "network_key");
        try {
            if (this.mSettingsCoreService == null) {
                Log.w(TAG, "Unable to start n/w status monitor");
            } else {
                this.mSettingsCoreService.startNetworkStatusActivityWithNetworkId(networkId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to start activity", e);
        }
    }

    public final void onSwitchClicked(Layout.Switch switchItem) {
        super.onSwitchClicked(switchItem);
        // Switch ids: 8 is network capability, 6 is the Wi‑Fi locker, 7 is the Wi‑Fi toggle and 9
        // is wake on network.
        switch (switchItem.getId()) {
            case 8:
                NetworkCapabilityLayout networkCapabilityLayout = this.mNetworkCapabilityLayout;
                boolean switchState = switchItem.getSwitchState();
                // The switch state is treated as the value before the click: if the switch reports
                // true, the new state is false, and both Wi‑Fi and Ethernet are turned off.
                switchState = !switchState;
                if (switchState) {
                    SLog.i(NetworkCapabilityLayout.TAG, "Enabling Network interfaces");
                    networkCapabilityLayout.mWifiToggleManager.turnOn(null);
                    networkCapabilityLayout.toggleEthernetInterface(true);
                    networkCapabilityLayout.mLayoutGetter.refreshView();
                } else {
                    SLog.i(NetworkCapabilityLayout.TAG, "Disabling Network interfaces");
                    networkCapabilityLayout.mWifiToggleManager.turnOff(null);
                    networkCapabilityLayout.toggleEthernetInterface(false);
                    networkCapabilityLayout.mLayoutGetter.refreshView();
                }
                switchItem.recordChangeMetric(networkCapabilityLayout.mContext, Boolean.toString(switchState));
                return;
            case 6:
                // Turning the locker off asks for confirmation first. Turning it on takes effect
                // at once by uploading all credentials and storing the enabled flag.
                if (CredentialLockerUtility.isCredentialLockerEnabled(getApplicationContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.wifi_locker_delete_title))
                            .setMessage(getString(R.string.wifi_locker_delete_detail))
                            .setPositiveButton(getString(R.string.wifi_locker_delete_positive), new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    // In non-member mode, confirming starts the account flow and
                                    // the locker is left unchanged.
                                    if (NetworkActivity.this.mIsNonMemberMode) {
                                        Utils.beginCreateActivityToAccountDialogFlow(NetworkActivity.this);
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(NetworkActivity.this);
                                    builder.setTitle(NetworkActivity.this.getString(R.string.wifilocker_disable_dialog_title));
                                    AlertDialog.Builder positiveButton = builder.setMessage(NetworkActivity.this.getString(R.string.wifilocker_disable_dialog_body)).setPositiveButton(NetworkActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public final void onClick(DialogInterface dialog, int which) {
                                            CredentialLockerUtility.disableWifiLockerFile(NetworkActivity.this.getApplicationContext());
                                        }
                                    });
                                    positiveButton.create().show();
                                    // The enabled flag is cleared as soon as the first dialog is
                                    // confirmed. The locker file is disabled only when the second
                                    // dialog's OK is pressed.
                                    CredentialLockerUtility.setCredentialLockerEnabled(NetworkActivity.this.getApplicationContext(), false);
                                    Log.i(NetworkActivity.TAG, "Credential Locker toggle disabled");
                                    NetworkActivity.this.mWifiLockerBooleanGetter.refreshView();
                                    // Keeps a running count of removals: the stored count is read,
                                    // incremented by one and written back.
                                    CredentialLockerUtility.setWifiLockerRemoveCount(CredentialLockerUtility.getWifiLockerRemoveCount(NetworkActivity.this.getApplicationContext()) + 1, NetworkActivity.this.getApplicationContext());
                                    switchItem.recordChangeMetric(NetworkActivity.this.getApplicationContext(), Boolean.toString(switchItem.getSwitchState()));
                                    NetworkActivity.this.mCevicheMetricsHelper.emitSwitchToggleEvent(switchItem, NetworkActivity.this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                                }
                            })
                            .setNegativeButton(getString(R.string.wifi_locker_delete_negative), new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    Log.i(NetworkActivity.TAG, "WifiLocker was left unchanged");
                                }
                            });
                    builder.create().show();
                    return;
                }
                CredentialLockerUtility.uploadAllCredentials(getApplicationContext());
                CredentialLockerUtility.setCredentialLockerEnabled(getApplicationContext(), true);
                Log.i(TAG, "Credential Locker toggle enabled");
                this.mWifiLockerBooleanGetter.refreshView();
                switchItem.recordChangeMetric(this, Boolean.toString(switchItem.getSwitchState()));
                this.mCevicheMetricsHelper.emitSwitchToggleEvent(switchItem, this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                return;
            case 7:
                // Acts only when the switch and the radio agree. If the switch shows on and Wi‑Fi
                // is on, a dialog asks before turning it off. If both are off, Wi‑Fi turns on
                // directly. Any mismatch is ignored.
                boolean isWifiEnabled = this.mWifiToggleManager.mNetworkHandler.mWifiManager.isWifiEnabled();
                boolean currentSwitchState = switchItem.getSwitchState();
                Log.i(TAG, "Current WiFi State: " + isWifiEnabled + ", currentSwitchState: " + currentSwitchState);
                // One callback object serves both directions. On success it refreshes the switch,
                // the root layout and the details pane.
                WifiStateUpdateCallback wifiStateUpdateCallback = new WifiStateUpdateCallback(getApplicationContext(), switchItem);
                if (currentSwitchState && isWifiEnabled) {
                    AlertDialog.Builder disableBuilder = new AlertDialog.Builder(this);
                    disableBuilder.setTitle(getString(R.string.wifi_toggle_disable_title))
                            .setMessage(getString(R.string.wifi_toggle_disable_detail))
                            .setPositiveButton(getString(R.string.wifi_toggle_disable_cancel), new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    Log.i(NetworkActivity.TAG, "Wifi was left unchanged");
                                }
                            })
                            .setNegativeButton(getString(R.string.wifi_toggle_disable), new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    NetworkActivity.this.mWifiToggleManager.turnOff(wifiStateUpdateCallback);
                                    NetworkActivity.this.mCevicheMetricsHelper.emitSwitchToggleEvent("wifi_toggle_option_key",
                                            false, NetworkActivity.this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                                }
                            });
                    disableBuilder.create().show();
                    return;
                } else if (!currentSwitchState && !isWifiEnabled) {
                    this.mWifiToggleManager.turnOn(wifiStateUpdateCallback);
                    this.mCevicheMetricsHelper.emitSwitchToggleEvent("wifi_toggle_option_key", true,
                            this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName());
                    return;
                } else {
                    return;
                }
            case 9:
                WakeOnNetworkLayout wakeOnNetworkLayout = this.mWakeOnNetworkLayout;
                // As in case 8, the reported state is treated as the value before the click, so
                // the new setting is its inverse. For example, false becomes enabled true.
                boolean wakeSwitchState = switchItem.getSwitchState();
                boolean enabled = !wakeSwitchState;
                SLog.i(WakeOnNetworkLayout.TAG, "Updating Wake on network -" + String.valueOf(enabled));
                wakeOnNetworkLayout.mAmazonPowerManager.setWakeOnNetworkSetting(enabled);
                switchItem.recordChangeMetric(wakeOnNetworkLayout.mContext, Boolean.toString(enabled));
                wakeOnNetworkLayout.mLayoutGetter.refreshView();
                return;
            default:
                return;
        }
    }

    private void checkRelaunchKeyboard(WifiAccessPoint wifiAccessPoint) {
        // Finds the saved configuration whose unquoted SSID and security both match the access
        // point. Without one there is nothing to check.
        NetworkHandler networkHandler = this.mNetworkHandler;
        WifiConfiguration wifiConfiguration = null;
        for (WifiConfiguration next : Utils.emptyIfNull(networkHandler.mWifiConfigurationList)) {
            String ssid = next.SSID;
            if (!TextUtils.isEmpty(ssid) && wifiAccessPoint.mSSID.equals(com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(ssid)) &&
                    wifiAccessPoint.mSecurity.equals(WifiSecurity.getSecurity(networkHandler.mContext, next))) {
                wifiConfiguration = next;
                break;
            }
        }
        if (wifiConfiguration == null) {
            Log.w(TAG, "Unable to get wifi configuration");
            return;
        }
        int disabledReason = this.mWifiConfigurationHelper.getDisabledReason(wifiConfiguration);
        Log.i(TAG, "Disabled reason provided is " + String.valueOf(disabledReason));
        // Reason code 2 is the code that getWifiAccessPointSummary shows as
        // wifi_disabled_password_failure. Only that code triggers the steps below.
        if (disabledReason == 2) {
            this.mCevicheMetricsHelper.emitActionClickEvent("wifi_configure_submit_key", "error", "wifi_access_point_key");
            this.mNetworkManager.checkConnectivity(NetworkManager.NetworkDownDialogBehavior.SUPPRESS);
            // The pending timeout is cancelled because the user is prompted again. The saved
            // network is then forgotten and the configurator reopens with the invalid-password
            // message and no locker listener.
            cancelDelayedRunnableToEnabledNavigation();
            this.mNetworkHandler.forgetNetwork(wifiConfiguration.networkId);
            MetricsReporter.logCounterMetric(getApplicationContext(), "wifi_auth_failure_show_keyboard");
            showConnecting(wifiAccessPoint);
            this.mNetworkHandler.showWifiAccessPointConfigurator(findViewById(android.R.id.content),
                    wifiAccessPoint, getString(R.string.wifi_invalid_password_message), this.mConfiguratorListener, null);
        }
    }

    public final void refreshWifiListLayoutGetter() {
        // Ordinal 1 is CONNECTING. While a connection attempt holds the list locked, all refresh
        // requests are dropped.
        switch (this.mWifiAPState.ordinal()) {
            case 1:
                Log.i(TAG, "Wifi AP " + this.mWifiAPState.name() + ", Ignore refreshing wifi list");
                return;
            default:
                Log.i(TAG, "Refreshing wifi list");
                // Once a WPA3 connection is seen, the flag stays set for this activity and the
                // locker prompt is disabled.
                if (this.mNetworkHandler.isConnectedToWPA3Network()) {
                    this.mConnectedToWPA3Network = true;
                    this.mShouldShowWifiLockerDialog = false;
                }
                // Cursor id 1 is the "see all networks" header. Inside it only the long list is
                // rebuilt, and anywhere else the whole root content is rebuilt.
                if (this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getId() != 1) {
                    this.mLayoutGetter.refreshView();
                } else {
                    this.mLongWifiListLayoutGetter.refreshView();
                }
                // On RSE devices the details pane is also rebuilt, because its touch listeners are
                // tied to the shown access point.
                if (this.mIsRse) {
                    this.mSettingsLayoutFragment.refreshDetailsPane();
                    return;
                }
                return;
        }
    }

    private WifiAccessPoint getWifiAccessPoint(String ssid, WifiSecurity wifiSecurity) {
        // A null SSID or security gives no match without touching the map. Otherwise the lookup
        // uses the same key that WifiListLayoutGetter stored.
        if (ssid == null || wifiSecurity == null) {
            return null;
        }
        return this.mWifiAccessPointHashMap.get(getSSIDAndWifiSecurityHashCode(ssid, wifiSecurity));
    }

    // Key for the access point map, combining the SSID and the security type.
    public static Integer getSSIDAndWifiSecurityHashCode(String ssid, WifiSecurity wifiSecurity) {
        // Combines the two hashes with primes: for SSID "a" (hash 97) the key is (97 + 527) * 31 =
        // 19344 plus the security hash, and it wraps on int overflow. The enum hash is
        // identity-based, so keys are stable only within one process. Two different pairs with the
        // same key overwrite each other.
        return Integer.valueOf((((ssid.hashCode() + 527) * 31) + wifiSecurity.hashCode()));
    }

    public final void onNonMemberStatusAvailable(boolean isNonMemberMode) {
        // Only a member result changes state: the flag is cleared and the root layout is rebuilt
        // so the locker switch can appear.
        if (!isNonMemberMode) {
            this.mIsNonMemberMode = isNonMemberMode;
            this.mLayoutGetter.refreshView();
        }
    }

    public void onBackPressed() {
        // Metrics are attached only when backing out from the root header, and the current locker
        // state is added first.
        if (this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName().equals("network_key")) {
            this.mProperties.put("saved_wifi_to_amazon", String.valueOf(this.mWifiLockerBooleanGetter.get()));
            this.mRootHeader.mCevicheProperties = this.mProperties;
        }
        super.onBackPressed();
    }

    private void checkIfNsaReconnectFlow(Intent intent) {
        if (intent != null) {
            // Only this exact action turns the flag on. Other intents leave any earlier value
            // unchanged.
            if ("com.amazon.device.settings.action.NSA_RECONNECT".equals(intent.getAction())) {
                Log.i(TAG, "NSA Reconnect flow");
                this.mIsNsaReconnectFlow = true;
            }
        }
    }

    private static boolean shouldShowWifiToggleOption() {
        // The toggle row is offered only on devices without eco-design support and on API 26 or
        // later.
        return !DeviceInfo.getInstance().isEcoDesignSupported() && Build.VERSION.SDK_INT >= 26;
    }

    public void showWifiLockerDialog(final AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.wifilocker_enable_dialog_title));
        builder.setMessage(getString(R.string.wifilocker_enable_dialog_body));
        builder.setPositiveButton(getString(R.string.wifilocker_enable_positive), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.wifilocker_enable_negative), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled, so it closes only through one of the two buttons, each
        // of which reports to the callback when one is given.
        dialog.setCancelable(false);
        dialog.show();
        MetricsReporter.logCounterMetric(getApplicationContext(), "wifi_locker_popup_on_new_network");
        // Cleared so that isListenerReady returns false afterwards. android.R.id.button2 is the
        // negative button, so declining gets the initial focus.
        this.mShouldShowWifiLockerDialog = false;
        ((Button) dialog.findViewById(android.R.id.button2)).requestFocus();
    }

    public int getEthernetSettingsTitle() {
        // A static IP configuration takes precedence over the connected and disconnected titles,
        // and in that case no metric property is written.
        if (this.mEthernetSettings.isEthernetIpConfigurationStatic()) {
            return R.string.bueller_ethernet_static_settings_title;
        } else if (this.mEthernetSettings.isEthernetConnected()) {
            this.mProperties.put("type_of_network_connected", "ethernet");
            this.mProperties.put("network_conected", "true");
            return R.string.ethernet_connected_settings_title;
        } else {
            this.mProperties.put("network_conected", "false");
            return R.string.ethernet_disconnected_settings_title;
        }
    }

    public String getWifiAccessPointSummary(WifiAccessPoint wifiAccessPoint) {
        String summary;
        // Precedence: a live detailed state comes first, then out of range, then the saved
        // network's disabled reason, and otherwise "available".
        if (wifiAccessPoint.mDetailedState != null) {
            summary = Summary.get(this, wifiAccessPoint.mDetailedState);
        } else {
            if (wifiAccessPoint.isOutOfRange()) {
                summary = getString(R.string.wifi_not_in_range);
            } else {
                if (wifiAccessPoint.isConfigured()) {
                    switch (this.mWifiConfigurationHelper.getDisabledReason(wifiAccessPoint.getWifiConfiguration())) {
                        case 0:
                            // With reason 0, a status of 0 (WifiConfiguration.Status.CURRENT)
                            // reads as connecting, and any other status reads as remembered.
                            if (wifiAccessPoint.getWifiConfiguration().status == 0) {
                                summary = getString(R.string.wifi_connecting);
                                break;
                            } else {
                                summary = getString(R.string.wifi_remembered);
                                break;
                            }
                        case 1:
                        case 3:
                        case 4:
                            summary = getString(R.string.wifi_disabled_network_failure);
                            break;
                        case 2:
                            summary = getString(R.string.wifi_disabled_password_failure);
                            break;
                        default:
                            summary = getString(R.string.wifi_disabled_generic);
                            break;
                    }
                } else {
                    summary = getString(R.string.wifi_display_status_available);
                }
            }
        }
        // An empty summary string falls back to the connecting text.
        return TextUtils.isEmpty(summary) ? getString(R.string.wifi_connecting) : summary;
    }

    public String getSignalStrengthText(int signalLevel) {
        String[] stringArray = getResources().getStringArray(R.array.signal_strengths);
        // Levels of zero or below map to the first entry. A positive level indexes the array
        // directly, so level 2 gives the third string.
        if (signalLevel <= 0) {
            return stringArray[0];
        }
        return stringArray[signalLevel];
    }

    public int getWifiIconResource(WifiAccessPoint wifiAccessPoint) {
        // A saved network with disabled reason 1 to 4 gets the Wi‑Fi-off icon, whatever its
        // signal.
        if (wifiAccessPoint.isConfigured()) {
            switch (this.mWifiConfigurationHelper.getDisabledReason(wifiAccessPoint.getWifiConfiguration())) {
                case 1:
                case 2:
                case 3:
                case 4:
                    return R.drawable.ic_wifi_off_36dp_default;
            }
        }
        // Levels 1 to 4 choose the matching bar icon. Level 0 or any other value uses the
        // empty-bars icon.
        switch (wifiAccessPoint.getSignalLevel()) {
            case 1:
                return R.drawable.ic_wifi_scan_36dp_default_001;
            case 2:
                return R.drawable.ic_wifi_scan_36dp_default_002;
            case 3:
                return R.drawable.ic_wifi_scan_36dp_default_003;
            case 4:
                return R.drawable.ic_wifi_scan_36dp_default_004;
            default:
                return R.drawable.ic_wifi_scan_36dp_default_000;
        }
    }

    // Touch handlers for the RSE details pane; none on other devices.
    Map<String, View.OnTouchListener> getWifiDetailsTouchListeners(final WifiAccessPoint wifiAccessPoint) {
        // Non-RSE devices get null and keep key-only handling. On RSE, status and forget are
        // mapped to the play/pause and menu key paths, and the confirm view forgets directly on
        // ACTION_UP.
        if (!this.mIsRse) {
            return null;
        }
        Map<String, View.OnTouchListener> map = new HashMap<>();
        map.put("WIFI_STATUS", createTouchListenerForKey(85));
        map.put("FORGET_WIFI", createTouchListenerForKey(82));
        map.put("TAG_CONFIRM_FORGET_WIFI", new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == 1) {
                    NetworkActivity.this.forgetNetwork(wifiAccessPoint);
                }
                return motionEvent.getAction() == 0;
            }
        });
        return map;
    }

    public void handleNetworkStateChanged(Intent intent) {
        // Broadcasts without a NetworkInfo extra are ignored.
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
        if (networkInfo == null) {
            Log.w(TAG, "Handle Network State Changed: NetworkInfo is null");
            return;
        }
        NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
        Log.i(TAG, "Handle Network State Changed: Detailed State: " + detailedState.name());
        // Listening pauses while an IP address is being obtained and resumes for every other
        // state.
        switch (detailedState) {
            case OBTAINING_IPADDR:
                this.mNetworkHandler.stopListeningToNetwork();
                break;
            default:
                this.mNetworkHandler.startListeningToNetwork();
                break;
        }
        String ssid = null;
        // Up to API 25 the SSID comes from the broadcast's extra info with quotes removed, and a
        // DISCONNECTED state rebuilds the list but still continues below. Newer versions read the
        // SSID from NetworkHandler.
        if (Build.VERSION.SDK_INT <= 25) {
            String removeDoubleQuotes = com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(networkInfo.getExtraInfo());
            if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                refreshWifiListLayoutGetter();
            }
            ssid = removeDoubleQuotes;
        } else {
            String connectedWifiSSID = this.mNetworkHandler.getConnectedWifiSSID();
            // On newer SDKs a disconnect is tied to the last clicked SSID, because the connected
            // SSID is no longer available. The password prompt may reopen, then the list is
            // rebuilt and handling stops here.
            if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                WifiAccessPoint wifiAccessPoint = getWifiAccessPoint(this.mSelectedSsid, getWifiSecurity(this.mSelectedSsid));
                if (wifiAccessPoint == null) {
                    Log.w(TAG, "Handle Network State Changed: WifiAccessPoint is null. No op");
                } else {
                    checkRelaunchKeyboard(wifiAccessPoint);
                }
                refreshWifiListLayoutGetter();
                return;
            }
            ssid = connectedWifiSSID;
        }
        // The state is written onto the matching access point so the rebuilt row shows it. An
        // unknown SSID or security makes the rest a no-op.
        WifiAccessPoint connectedAccessPoint = getWifiAccessPoint(ssid, getWifiSecurity(ssid));
        if (connectedAccessPoint == null) {
            Log.w(TAG, "Handle Network State Changed: WifiAccessPoint is null. No op");
            return;
        }
        connectedAccessPoint.mDetailedState = detailedState;
        refreshWifiListLayoutGetter();
        Log.i(TAG, "Detailed state : " + String.valueOf(detailedState));
        // Disconnecting or connecting states may reopen the password prompt when the saved
        // network's disabled reason calls for it.
        switch (detailedState) {
            case DISCONNECTED:
            case CONNECTING:
                checkRelaunchKeyboard(connectedAccessPoint);
                break;
            default:
                break;
        }
        // CONNECTED refreshes the saved networks and queries confirmed internet. FAILED and
        // BLOCKED skip that. Both then unlock the list, rebuild it and select the first row.
        // DISCONNECTED (reachable here only up to API 25) and every other state stop after at most
        // a rebuild.
        switch (detailedState) {
            case CONNECTED:
                this.mNetworkHandler.fetchConfiguredNetworksList();
                this.mNetworkManager.getCurrentInternetConnectivity(this.mCurrentInternetStateQueryCallback);
                break;
            case FAILED:
            case BLOCKED:
                break;
            case DISCONNECTED:
                refreshWifiListLayoutGetter();
                return;
            default:
                return;
        }
        enableWifiListNavigation();
        refreshWifiListLayoutGetter();
        selectFirstNode();
    }

    public void handleRssiChanged(Intent intent) {
        // Integer.MAX_VALUE stands for a missing newRssi extra, and such broadcasts are ignored.
        int newRssi = intent.getIntExtra("newRssi", Integer.MAX_VALUE);
        if (newRssi != Integer.MAX_VALUE) {
            String connectedWifiSSID = this.mNetworkHandler.getConnectedWifiSSID();
            NetworkHandler networkHandler = this.mNetworkHandler;
            WifiSecurity wifiSecurity = null;
            // The connected network's security is taken from its saved configuration, so the
            // lookup key matches the row's key. Without a configuration, the lookup finds nothing.
            WifiInfo connectionInfo = networkHandler.mWifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                WifiConfiguration wifiConfiguration = networkHandler.getWifiConfiguration(connectionInfo.getNetworkId());
                if (wifiConfiguration != null) {
                    wifiSecurity = WifiSecurity.getSecurity(networkHandler.mContext, wifiConfiguration);
                }
            }
            WifiAccessPoint wifiAccessPoint = getWifiAccessPoint(connectedWifiSSID, wifiSecurity);
            if (wifiAccessPoint != null) {
                int signalLevel = wifiAccessPoint.getSignalLevel();
                wifiAccessPoint.mRSSI = newRssi;
                // The list is rebuilt only when the new RSSI moves the signal to a different
                // level, so small changes within one level cause no redraw.
                if (signalLevel != wifiAccessPoint.getSignalLevel()) {
                    refreshWifiListLayoutGetter();
                }
            }
        }
    }

    public void handleConnectivityChange() {
        // Outside the "see all" header, the root layout is rebuilt when a cable is plugged in or
        // an Ethernet row (10) has focus, and otherwise only the title updates. Inside the header,
        // plugging a cable returns to the root title.
        if (this.mSettingsLayoutFragment.mLayout.mNavigationCursor.getId() != 1) {
            if (this.mEthernetSettings.isEthernetPluggedIn()) {
                this.mLayoutGetter.refreshView();
            } else if (this.mFocusedNodeId == 10) {
                this.mLayoutGetter.refreshView();
            } else {
                setLeftPaneTitle();
            }
        } else if (this.mEthernetSettings.isEthernetPluggedIn()) {
            goBackToTitle(getString(R.string.network_card));
        } else {
            setLeftPaneTitle();
        }
        // Listening resumes on every connectivity change while Wi‑Fi is enabled, which undoes a
        // pause made during OBTAINING_IPADDR.
        if (this.mWifiToggleManager.mNetworkHandler.mWifiManager.isWifiEnabled()) {
            this.mNetworkHandler.startListeningToNetwork();
        }
    }

    public boolean isTextInputAccepting() {
        // False when the input method service is missing or no editor is accepting text.
        // onWifiListChange uses this to hold back refreshes during typing.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null || !inputMethodManager.isAcceptingText()) {
            return false;
        }
        return true;
    }

    /**
     * Opens the configurator for one saved network id once the list map has been filled. Access
     * points are matched by id, not by SSID.
     */
    final class ShowNSAWifiConfiguratorRunnable implements Runnable {
        private final int mNetworkId;

        @SuppressFBWarnings(justification = "generated code")
        public ShowNSAWifiConfiguratorRunnable(int networkId) {
            this.mNetworkId = networkId;
        }

        public final void run() {
            // Linear search: the do-while stops at the first access point with the wanted id, or
            // sets next to null when the iterator runs out.
            Iterator<WifiAccessPoint> it = NetworkActivity.this.mWifiAccessPointHashMap.values().iterator();
            WifiAccessPoint next;
            do {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
            } while (next.mNetworkId != this.mNetworkId);
            if (next != null) {
                Log.i(NetworkActivity.TAG, "Showing Wifi configurator for networkId = " + this.mNetworkId);
                NetworkActivity.this.mNetworkHandler.showWifiAccessPointConfigurator(NetworkActivity.this.findViewById(android.R.id.content), next, (String) null, NetworkActivity.this.mConfiguratorListener, NetworkActivity.this.mConfiguratorSubmitListener);
                return;
            }
            Log.e(NetworkActivity.TAG, "Unable to find access point for networkId = " + this.mNetworkId);
        }
    }

    /**
     * Rebuilds the toggle switch, the root layout and the details pane after WifiToggleManager
     * changes the radio, then records the new switch state.
     */
    final class WifiStateUpdateCallback implements WifiToggleManager.WifiToggleCallback {
        private final Context mContext;
        private final Layout.Switch mSwitch;

        private WifiStateUpdateCallback(Context context, Layout.Switch switchItem) {
            this.mContext = context;
            this.mSwitch = switchItem;
        }

        public final void onSuccess() {
            Log.i(NetworkActivity.TAG, "Refreshing wifi toggle settings");
            NetworkActivity.this.mWifiToggleBooleanGetter.refreshView();
            NetworkActivity.this.mLayoutGetter.refreshView();
            this.mSwitch.recordChangeMetric(this.mContext, Boolean.toString(this.mSwitch.getSwitchState()));
            NetworkActivity.this.mSettingsLayoutFragment.refreshDetailsPane();
        }
    }

    /**
     * Builds a details fragment for one access point using the activity's current flags and, on
     * RSE, its touch listeners.
     */
    final class WifiDetailsProvider implements Layout.DetailsProvider {
        private final WifiAccessPoint mWifiAccessPoint;

        WifiDetailsProvider(WifiAccessPoint wifiAccessPoint) {
            this.mWifiAccessPoint = wifiAccessPoint;
        }

        public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int index) {
            return WifiDetailsFragment.newInstance(this.mWifiAccessPoint, NetworkActivity.this.mNetworkHandler.mIsInternetUp,
                    NetworkActivity.this.mForgetState == FORGET_STATE.CONFIRM, NetworkActivity.this.mIsGameControllerConnected,
                    NetworkActivity.this.mIsRemoteConnected, NetworkActivity.this.getWifiDetailsTouchListeners(this.mWifiAccessPoint));
        }
    }

    final class WifiListLayoutGetter extends Layout.LayoutGetter {
        private final boolean mIsShortList;

        WifiListLayoutGetter(boolean isShortList) {
            this.mIsShortList = isShortList;
        }

        /**
         * Each build refreshes the title and clears the shared access-point map before returning
         * anything, so an empty build also leaves the map empty.
         */
        public final Layout get() {
            NetworkActivity.this.setLeftPaneTitle();
            NetworkActivity.this.mWifiAccessPointHashMap.clear();
            // Returns no rows while a scan is running or before the core service is bound.
            // onWifiListChange and onServiceConnected trigger the next build.
            if (NetworkActivity.this.mIsScanning || NetworkActivity.this.mSettingsCoreService == null) {
                Log.i(NetworkActivity.TAG, "Scanning for networks, return empty wifi list.");
                return new Layout();
            }
            if (Log.isLoggable(NetworkActivity.TAG, Log.DEBUG)) {
                Log.d(NetworkActivity.TAG, "Getting Wifi list layout: isShortList: " + this.mIsShortList);
            }
            Resources resources = NetworkActivity.this.getResources();
            List<WifiAccessPoint> wifiAccessPoints = NetworkActivity.this.mNetworkHandler.getWifiAccessPoints(NetworkActivity.this.mSettingsCoreService);
            int size = wifiAccessPoints.size();
            // For example, with 7 access points the short list shows the first 3 and records 3 as
            // the count shown.
            if (this.mIsShortList) {
                size = Math.min(size, 3);
            }
            NetworkActivity.this.mProperties.put("number_of_total_networks_shown", String.valueOf(size));
            Layout layout = new Layout();
            int savedNetworkCount = 0;
            boolean isConnected = false;
            for (int index = 0; index < size; index++) {
                WifiAccessPoint wifiAccessPoint = wifiAccessPoints.get(index);
                String ssid = wifiAccessPoint.mSSID;
                WifiSecurity wifiSecurity = wifiAccessPoint.mSecurity;
                Bundle bundle = new Bundle();
                bundle.putString("ssid_action_bundle_key", ssid);
                bundle.putSerializable("wifi_security_action_bundle_key", wifiSecurity);
                // A connected network without internet reads "no internet". Every other row uses
                // getWifiAccessPointSummary.
                String string = (!wifiAccessPoint.isConnected() || NetworkActivity.this.mNetworkHandler.mIsInternetUp) ? NetworkActivity.this.getWifiAccessPointSummary(wifiAccessPoint) : NetworkActivity.this.getString(R.string.wifi_no_internet);
                // Rows whose summary is the connected status text record the connection metrics.
                // They count as saved just as configured rows do, so savedNetworkCount is the
                // number of saved or connected rows among those shown.
                if (string.equals(Summary.get(NetworkActivity.this, NetworkInfo.DetailedState.CONNECTED))) {
                    NetworkActivity.this.mProperties.put("type_of_network_connected", "wifi");
                    NetworkActivity.this.mProperties.put("security_of_connected_network", wifiSecurity.name());
                    NetworkActivity.this.mProperties.put("signal_strength_of_connected_network", NetworkActivity.this.getSignalStrengthText(wifiAccessPoint.getSignalLevel()));
                    savedNetworkCount++;
                    isConnected = true;
                } else if (wifiAccessPoint.isConfigured()) {
                    savedNetworkCount++;
                }
                layout.add(((Layout.Action.Builder) new Layout.Action.Builder(1, resources, "wifi_access_point_key")
                        .title(ssid)
                        .description(string)
                        .detailsPane(new WifiDetailsProvider(wifiAccessPoint)))
                        .rightIcon(NetworkActivity.this.getWifiIconResource(wifiAccessPoint), NetworkActivity.this.getSignalStrengthText(wifiAccessPoint.getSignalLevel()))
                        .data(bundle).mAction);
                // The row's bundle and this map use the same SSID and security pair, which is how
                // onActionClicked turns a clicked row back into its access point.
                NetworkActivity.this.mWifiAccessPointHashMap.put(NetworkActivity.getSSIDAndWifiSecurityHashCode(ssid, wifiSecurity), wifiAccessPoint);
            }
            // The NSA configurator is posted after the map is filled, so its runnable can find the
            // access point by network id. Any earlier post is removed, and the flag is cleared so
            // the next build does not post again.
            if (NetworkActivity.this.mIsNsaReconnectFlow) {
                Bundle extras = NetworkActivity.this.mIntent.getExtras();
                if (extras != null) {
                    int networkId = extras.getInt("networkId");
                    Log.i(NetworkActivity.TAG, "Posting Wifi Configurator runnable");
                    NetworkActivity.this.mMainHandler.removeCallbacks(NetworkActivity.this.mShowNSAWifiConfiguratorRunnable);
                    NetworkActivity.this.mShowNSAWifiConfiguratorRunnable = new ShowNSAWifiConfiguratorRunnable(networkId);
                    NetworkActivity.this.mMainHandler.post(NetworkActivity.this.mShowNSAWifiConfiguratorRunnable);
                } else {
                    Log.e(NetworkActivity.TAG, "Bundle received from NSA intent is null");
                }
                NetworkActivity.this.mIsNsaReconnectFlow = false;
            }
            NetworkActivity.this.mProperties.put("number_of_saved_networks", String.valueOf(savedNetworkCount));
            NetworkActivity.this.mProperties.put("network_conected", String.valueOf(isConnected));
            return layout;
        }
    }
}
