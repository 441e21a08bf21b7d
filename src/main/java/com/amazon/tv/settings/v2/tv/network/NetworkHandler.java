/*
 * Backs a Wi-Fi and network settings screen. It keeps the device's saved Wi-Fi configurations and
 * the latest scan results, merges them into a sorted list of access points with the connected one
 * first, and passes connectivity, Wi-Fi list and internet availability changes to three listener
 * interfaces supplied by the screen. The constructor starts a background fetch of saved networks.
 * start(true) then turns Wi-Fi on if needed, registers an internet availability listener, queries
 * the live internet state and registers three broadcast receivers; the query's answer in turn
 * starts continuous scanning. Saved networks are refetched on an executor by
 * GetConfiguredNetworksTask, which swaps mWifiConfigurationList and then asks the screen to
 * redraw, while scan results arrive through a core-service callback that swaps
 * mWifiScanResultList. Lookups, the access point list and the WPA3 check all read these two shared
 * lists, so they reflect whatever the last fetch and scan stored.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.amazon.tv.network.NetworkManager;
import com.amazon.tv.settings.core.IScanResultCallback;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.core.WifiScanResult;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.remoteconfig.SecurityNotificationsWeblabConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.security.WifiSecurityValidatorService;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiAccessPoint;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiSecurity;
import com.amazon.tv.settings.v2.tv.network.wifi.configurator.AbstractWifiConfigurator;
import com.amazon.tv.settings.v2.tv.network.wifi.configurator.WifiAccessPointConfigurator;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.wifi.Scanner;
import com.amazon.tv.settings.v2.wifi.ScannerController;
import com.amazon.tv.settings.v2.wifi.WifiConfigurator;
import com.amazon.tv.sysappsinternal.Constants;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.NetworkUtils;
import com.amazon.tv.sysappsinternal.WifiSettings;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;

import java.lang.ref.Reference;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class NetworkHandler {
    public static final String TAG = Utils.getSafeTag("NetworkHandler");
    /**
     * Application context taken from the constructor's activity, so holding it here does not keep
     * the activity alive.
     */
    public final Context mContext;
    public final ConnectivityListener mConnectivityListener;
    /**
     * Runs every GetConfiguredNetworksTask this handler starts, in place of AsyncTask's default
     * executor.
     */
    public final Executor mExecutor;
    public final InternetListener mInternetListener;
    public final NewNetworkListener mNewNetworkListener;
    public final NetworkManager mNetworkManager;
    public final ConnectivityManager mConnectivityManager;
    public final Scanner mScanner;
    public final ScannerController mWifiScannerController;
    public final WifiManager mWifiManager;
    public final WifiSettings mWifiHelper;
    /**
     * Set only by start(true); start(false) leaves it false, so a later start(true) still
     * registers everything.
     */
    public boolean mIsStarted;
    /**
     * Replaced whole by mScanResultCallback; getWifiAccessPoints iterates whatever list it holds,
     * starting from an empty one.
     */
    public List<WifiScanResult> mWifiScanResultList = new ArrayList<>();
    /**
     * Replaced whole by GetConfiguredNetworksTask with the WifiManager result, which can be null,
     * so each reader here guards against null.
     */
    public List<WifiConfiguration> mWifiConfigurationList = new ArrayList<>();
    /**
     * Cleared after the first fetch. That fetch only records a baseline, so networks saved before
     * this handler existed are never reported as new.
     */
    public boolean mIsFirstFetch = true;
    /**
     * Unquoted SSIDs already handled as new; each SSID is handled at most once for the life of
     * this handler, even if it is forgotten and saved again.
     */
    public final HashSet<String> mLoggedNewNetworks = new HashSet<>();
    /**
     * Read by the screen after InternetListener.onInternetChange; written by the constructor, the
     * availability listener, the live query callback and checkLastKnownInternet.
     */
    public boolean mIsInternetUp;
    public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter() {{
        addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        addAction(WifiManager.RSSI_CHANGED_ACTION);
        addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }};
    /**
     * Actions that can change the visible network list; the last one is given as a literal action
     * string.
     */
    public static final IntentFilter WIFI_LIST_FILTER = new IntentFilter() {{
        addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        addAction(Constants.CONFIGURED_NETWORKS_CHANGED_ACTION);
        addAction(Constants.LINK_CONFIGURATION_CHANGED_ACTION);
        addAction("android.net.wifi.NETWORK_IDS_CHANGED");
    }};
    public static final IntentFilter WIFI_STATE_FILTER = new IntentFilter() {{
        addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }};
    /**
     * Only stores the list from the core service's scan and triggers no redraw, so new results
     * show on the next getWifiAccessPoints call.
     */
    public final IScanResultCallback.Stub mScanResultCallback = new IScanResultCallback.Stub() {
        public void onScanCompleted(List<WifiScanResult> scanResultList) {
            mWifiScanResultList = scanResultList;
        }
    };
    public final BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A Wi-Fi connection that reaches CONNECTED is handed to the Wi-Fi security check;
            // the screen's own handling of the broadcast is the listener's.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    SecurityNotificationsWeblabConfigProvider provider = new SecurityNotificationsWeblabConfigProvider(mContext);
                    new SettingsConfigProvider(mContext);
                    WifiSecurityValidatorService.startWifiValidationService(mContext, "com.security.wifi_connected", provider, null, null);
                }
            }
            mConnectivityListener.onConnectivityChange(intent);
        }
    };
    public final BroadcastReceiver mWifiListChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "WifiListChange: Intent Action: " + intent.getAction());
            String action = intent.getAction();
            // Only this literal action refetches the saved networks; the other actions in the
            // filter fall through to the list refresh.
            if (action.equals("android.net.wifi.CONFIGURED_NETWORKS_CHANGE")) {
                new GetConfiguredNetworksTask(NetworkHandler.this).executeOnExecutor(mExecutor, new Void[0]);
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Registering for a sticky action delivers its last broadcast at once. That replay
                // is not a new scan, so it neither postpones the scanner nor refreshes the list.
                if (isInitialStickyBroadcast()) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Initial sticky broadcast, do not consume");
                    }
                    return;
                }
                Scanner scanner = mScanner;
                // A queued message 0 is pushed back only if one is already pending, so a fresh
                // result restarts the 13000 ms wait before the next scan the log names; if none is
                // queued, nothing new is scheduled.
                if (scanner.hasMessages(0)) {
                    if (Log.isLoggable(Scanner.TAG, Log.VERBOSE)) {
                        Log.v(Scanner.TAG, "Wifi Scanner reset to scan after 13000 msec");
                    }
                    scanner.removeMessages(0);
                    scanner.sendEmptyMessageDelayed(0, 13000);
                }
            }
            // Every action that gets here refreshes the list at once, including the
            // configured-networks one, whose task refreshes it again after the fetch.
            mConnectivityListener.onWifiListChange();
        }
    };
    public final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 4, WifiManager's unknown state, which matches neither
            // branch. 1 (disabled) and 2 (enabling) stop scanning, 3 (enabled) starts continuous
            // scanning, and 0 (disabling) changes nothing.
            int intExtra = intent.getIntExtra("wifi_state", 4);
            Log.i(TAG, "Wifi State Receiver: " + intent.getAction() + " State: " + intExtra);
            if (intExtra == 1 || intExtra == 2) {
                mScanner.stopScan();
            } else if (intExtra == 3) {
                mScanner.startContinuousScan();
            }
        }
    };
    public final NetworkManager.InternetAvailabilityListener mInternetAvailabilityListener = new NetworkManager.InternetAvailabilityListener() {
        public void onInternetUp() {
            Log.i(TAG, "InternetAvailabilityListener - internet available");
            mIsInternetUp = true;
            mInternetListener.onInternetChange();
        }

        public void onInternetDown() {
            Log.i(TAG, "InternetAvailabilityListener - internet not available");
            mIsInternetUp = false;
            mInternetListener.onInternetChange();
        }
    };
    public final NetworkManager.CurrentInternetStateQueryCallback mCurrentInternetStateQueryCallback = new NetworkManager.CurrentInternetStateQueryCallback() {
        public void onResult(boolean isInternetAvailable) {
            Log.i(TAG, "isInternetAvailable - " + isInternetAvailable);
            // Both answers end the same way: the flag is set, the listener is told, then the
            // availability listener is registered and continuous scanning starts. A scan loop
            // therefore begins only after a live answer to start or checkCurrentInternet.
            if (isInternetAvailable) {
                NetworkHandler.this.mIsInternetUp = true;
                NetworkHandler.this.mInternetListener.onInternetChange();
                NetworkHandler.this.startListeningToNetwork();
                return;
            }
            NetworkHandler.this.mIsInternetUp = false;
            NetworkHandler.this.mInternetListener.onInternetChange();
            NetworkHandler.this.startListeningToNetwork();
        }
    };

    /** Told of connectivity, RSSI and network-state broadcasts, and of a changed Wi-Fi list. */
    public interface ConnectivityListener {
        void onConnectivityChange(Intent intent);

        void onWifiListChange();
    }

    /** Told when internet availability changes or a live query answers. */
    public interface InternetListener {
        void onInternetChange();
    }

    /** Told, on the main looper, of a newly saved network that no scan has seen yet. */
    public interface NewNetworkListener {
        void onNewNetwork(String ssid);
    }

    public NetworkHandler(Activity activity, ConnectivityListener networkActivityConnectivityListener, InternetListener networkActivityInternetListener, ExecutorService executorService, NewNetworkListener networkActivityNewNetworkListener) {
        this.mContext = activity.getApplicationContext();
        this.mConnectivityListener = networkActivityConnectivityListener;
        this.mInternetListener = networkActivityInternetListener;
        this.mNewNetworkListener = networkActivityNewNetworkListener;
        // Shared NetworkManager held by the application singleton, so that singleton must be set
        // up before this handler is built.
        this.mNetworkManager = SettingsApplication.sInstance.mNetworkManager;
        this.mExecutor = executorService;
        this.mWifiManager = (WifiManager) this.mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.mConnectivityManager = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.mWifiHelper = FireTvSysappsLibFactory.getInstance("defaultImpl").createWifiSettings(this.mContext);
        this.mScanner = new Scanner(this.mWifiManager);
        this.mWifiScannerController = new ScannerController(this.mWifiManager, this.mScanner, activity);
        // First fetch of saved networks. mIsFirstFetch makes it a baseline only, and its
        // completion redraws the list.
        new GetConfiguredNetworksTask(this).executeOnExecutor(executorService, new Void[0]);
        // On builds where isBuildVersion34orLater() is false, any pending callback that would
        // block scanning while the wizard shows is cancelled, and stopReconnectAndScan(false, 0)
        // is called, which the log names as allowing scans; start(true) repeats this.
        if (!Utils.isBuildVersion34orLater()) {
            ScannerController scannerController = this.mWifiScannerController;
            scannerController.removeCallbacks(scannerController.mDissalowWifiScanningIfWizardVisible);
            Log.i("ScannerController", "allowWifiManagerScanning() calling WifiManager.stopReconnectAndScan(false, 0)");
            scannerController.mWifiManager.stopReconnectAndScan(false, 0);
        }
        // Seeded from the last known state so the screen has a value before any live answer.
        this.mIsInternetUp = this.mNetworkManager.isInternetLastKnownUp();
    }

    /**
     * Reads the saved networks off the main thread, swaps them into the handler and reports newly
     * saved networks that are out of range; onPostExecute then redraws on the main thread.
     */
    public static final class GetConfiguredNetworksTask extends AsyncTask<Void, Void, Void> {
        public final NetworkHandler mNetworkHandler;

        public GetConfiguredNetworksTask(NetworkHandler networkHandler) {
            this.mNetworkHandler = networkHandler;
        }

        @Override
        public final Void doInBackground(Void... voids) {
            long currentTimeMillis = System.currentTimeMillis();
            Log.i(NetworkHandler.TAG, "Fetching Configured Networks");
            NetworkHandler networkHandler = this.mNetworkHandler;
            List<WifiConfiguration> list = networkHandler.mWifiConfigurationList;
            // getConfiguredNetworks can return null; that null is stored below and the comparison
            // is skipped.
            List<WifiConfiguration> configuredNetworks = networkHandler.mWifiManager.getConfiguredNetworks();
            // The comparison runs only against a previous non-null list, and never on the first
            // fetch.
            if (!networkHandler.mIsFirstFetch && list != null && configuredNetworks != null) {
                for (WifiConfiguration configuration : configuredNetworks) {
                    String configSsid = configuration.SSID;
                    if (configSsid != null) {
                        boolean isKnown = false;
                        for (WifiConfiguration wifiConfiguration : list) {
                            // Compared as raw SSID strings as stored, quotes included. There is no
                            // break, so the whole old list is always walked.
                            if (configSsid.equals(wifiConfiguration.SSID)) {
                                isKnown = true;
                            }
                        }
                        if (!isKnown) {
                            String ssid = com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(configuration.SSID);
                            HashSet<String> hashSet = networkHandler.mLoggedNewNetworks;
                            if (!hashSet.contains(ssid)) {
                                // Added before the range check, so an SSID that was in range when
                                // first seen is never reported later either.
                                hashSet.add(ssid);
                                WifiAccessPoint wifiAccessPoint = new WifiAccessPoint(configuration);
                                // Only an access point built from the configuration alone whose
                                // mRSSI is Integer.MIN_VALUE counts as out of range and is
                                // reported.
                                boolean isOutOfRange = wifiAccessPoint.mRSSI == Integer.MIN_VALUE;
                                if (isOutOfRange && networkHandler.mNewNetworkListener != null) {
                                    // Posted to the main looper because doInBackground runs on an
                                    // executor thread.
                                    new Handler(Looper.getMainLooper()).post(() -> networkHandler.mNewNetworkListener.onNewNetwork(ssid));
                                }
                            }
                        }
                    }
                }
            }
            // Swapped as a whole reference after the comparison, so readers see either the old
            // list or the new one.
            networkHandler.mIsFirstFetch = false;
            networkHandler.mWifiConfigurationList = configuredNetworks;
            Log.i(NetworkHandler.TAG, "Fetched configured networks.");
            // Records the fetch duration in milliseconds under the key get_configured_networks.
            MinervaMetricHelper.recordTimerMetrics(networkHandler.mContext, "nv8fp0aa", "wfei/2/03330400", "networkTimer", System.currentTimeMillis() - currentTimeMillis, Collections.singletonList(Pair.create("networkTimerKey", "get_configured_networks")));
            return null;
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground, so the listener sees the new list.
            this.mNetworkHandler.mConnectivityListener.onWifiListChange();
        }
    }

    /**
     * Deletes a saved network by id through WifiNetworkDelegate when isBuildVersion34orLater()
     * holds, and otherwise through the WifiSettings helper with a null callback.
     */
    public final void forgetNetwork(int networkId) {
        if (Utils.isBuildVersion34orLater()) {
            WifiNetworkDelegate.getInstance(this.mContext).forgetNetwork(networkId);
        } else {
            this.mWifiHelper.forgetNetwork(networkId, null);
        }
    }

    /**
     * Returns null only when WifiManager has no connection info; otherwise it returns the SSID
     * passed through removeDoubleQuotes.
     */
    public final String getConnectedWifiSSID() {
        WifiInfo connectionInfo = this.mWifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            return com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(connectionInfo.getSSID());
        }
        return null;
    }

    public final ArrayList<WifiAccessPoint> getWifiAccessPoints(ISettingsCoreService iSettingsCoreService) {
        // Entries are keyed by SSID. The connected network goes in first, so a saved config or
        // scan result with the same SSID can never replace it in the map.
        HashMap hashMap = new HashMap();
        WifiAccessPoint connectedAccessPoint = null;
        String connectedSsid = null;
        WifiInfo connectionInfo = this.mWifiManager.getConnectionInfo();
        // A connected entry exists only for a valid network id that also has a saved config;
        // otherwise the list gets no pinned first entry.
        if (connectionInfo != null && NetworkUtils.isValidWifiNetworkId(connectionInfo.getNetworkId())) {
            WifiConfiguration wifiConfiguration = getWifiConfiguration(connectionInfo.getNetworkId());
            if (wifiConfiguration != null) {
                connectedAccessPoint = new WifiAccessPoint(wifiConfiguration, connectionInfo);
                connectedSsid = connectedAccessPoint.mSSID;
                hashMap.put(connectedSsid, connectedAccessPoint);
            }
        }
        for (WifiConfiguration configuration : this.mWifiConfigurationList == null ? Collections.<WifiConfiguration>emptyList() : this.mWifiConfigurationList) {
            String configSsid = configuration.SSID;
            int networkId = configuration.networkId;
            // Saved configs fill in SSIDs not yet present, keyed by unquoted SSID. A config with
            // an empty SSID is skipped, and of two configs with one SSID the first wins.
            if (!TextUtils.isEmpty(configSsid)) {
                String ssid = com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(configSsid);
                Pair.create(ssid, Integer.valueOf(networkId));
                if (!hashMap.containsKey(ssid)) {
                    hashMap.put(ssid, new WifiAccessPoint(configuration));
                }
            }
        }
        HashMap connectedMatches = new HashMap();
        Context context = this.mContext;
        boolean isWpa3SaeSupported = Utils.isWpa3SaeSupported(context);
        boolean isOWESupported = Utils.isOWESupported(context);
        // A null service or a failed call still lets the method finish with the last stored scan
        // results. The callback replaces mWifiScanResultList, and whether this call's results are
        // already there when the loop reads it depends on when the service calls back.
        if (iSettingsCoreService == null) {
            Log.e(TAG, "Core Service is null; cannot get scan results");
        } else {
            try {
                iSettingsCoreService.performWifiScan(this.mScanResultCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to get scan results", e);
            }
        }
        List<WifiScanResult> list = this.mWifiScanResultList;
        for (WifiScanResult scanResult : list) {
            String resultSsid = scanResult.SSID;
            if (!(resultSsid == null || resultSsid.length() == 0)) {
                String capabilities = scanResult.capabilities;
                // Ad-hoc (IBSS) and enterprise (EAP) results never appear in the list.
                if (!capabilities.contains("[IBSS]") && !capabilities.contains("EAP")) {
                    WifiSecurity wifiSecurity = WifiSecurity.SECURITY_UNSUPPORTED_AKM;
                    // Without WPA3-SAE support, a result advertising SAE with no PSK, such as
                    // [RSN-SAE-CCMP], is dropped, while transition mode such as [RSN-PSK+SAE-CCMP]
                    // is kept. A result without SAE is dropped if getSecurity rates it
                    // SECURITY_UNSUPPORTED_AKM.
                    if (!isWpa3SaeSupported) {
                        boolean isWpa3Only;
                        if (capabilities.contains("SAE")) {
                            isWpa3Only = !capabilities.contains("PSK") && !capabilities.contains("EAP");
                        } else {
                            isWpa3Only = WifiSecurity.getSecurity(context, scanResult) == wifiSecurity;
                        }
                        if (isWpa3Only) {
                            Log.i(TAG, "Skipping WPA3-only AP");
                            continue;
                        }
                    }
                    // Without OWE support, results rated OWE or SECURITY_UNSUPPORTED_AKM are
                    // dropped, so an unsupported-AKM result is dropped whenever either feature is
                    // missing.
                    if (!isOWESupported) {
                        WifiSecurity security = WifiSecurity.getSecurity(context, scanResult);
                        if (security == WifiSecurity.OWE || security == wifiSecurity) {
                            Log.i(TAG, "Skipping OWE-only AP");
                            continue;
                        }
                    }
                    String scanSsid = scanResult.SSID;
                    WifiAccessPoint existingAccessPoint = (WifiAccessPoint) hashMap.get(scanSsid);
                    boolean matches = false;
                    // A result matches the connected entry only when SSID, BSSID and security all
                    // agree; a null BSSID on either side means no match.
                    if (connectedAccessPoint != null && scanSsid != null && connectedAccessPoint.mSSID != null) {
                        String bssid = scanResult.BSSID;
                        if (bssid != null && connectedAccessPoint.mBSSID != null) {
                            WifiSecurity scanSecurity = WifiSecurity.getSecurity(context, scanResult);
                            matches = TextUtils.equals(scanSsid, connectedAccessPoint.mSSID) && TextUtils.equals(bssid, connectedAccessPoint.mBSSID) && scanSecurity.equals(connectedAccessPoint.mSecurity);
                        }
                    }
                    // A match refreshes the connected entry from the result and marks its SSID in
                    // connectedMatches.
                    if (matches) {
                        if (connectedAccessPoint != null) {
                            connectedAccessPoint.update(scanResult);
                            connectedMatches.put(scanSsid, Boolean.TRUE);
                        }
                    } else if (existingAccessPoint != null && !connectedMatches.containsKey(scanSsid) && existingAccessPoint.mRSSI < scanResult.level) {
                        WifiSecurity oldSecurity = existingAccessPoint.mSecurity;
                        existingAccessPoint.update(scanResult);
                        WifiSecurity newSecurity = existingAccessPoint.mSecurity;
                        // When isBuildVersion34orLater() holds and an update moves a saved entry's
                        // security away from SAE, the saved network is forgotten by its network
                        // id, though the entry stays in the returned list.
                        if (Utils.isBuildVersion34orLater() && oldSecurity != newSecurity && oldSecurity == WifiSecurity.SAE) {
                            Log.i(TAG, "Forget network due to security type change from " + oldSecurity + " to " + newSecurity);
                            forgetNetwork(existingAccessPoint.mNetworkId);
                        }
                    } else if (existingAccessPoint == null) {
                        hashMap.put(scanSsid, new WifiAccessPoint(scanResult));
                    }
                }
            }
        }
        // The connected entry is taken out before sorting and put back at index 0, so it leads the
        // list whatever the sort order.
        if (connectedAccessPoint != null) {
            hashMap.remove(connectedSsid);
        }
        ArrayList wifiAccessPoints = new ArrayList();
        wifiAccessPoints.addAll(hashMap.values());
        Collections.sort(wifiAccessPoints);
        if (connectedAccessPoint != null) {
            NetworkInfo activeNetworkInfo = this.mConnectivityManager.getActiveNetworkInfo();
            // Type 1 is ConnectivityManager.TYPE_WIFI. When the active network is not Wi-Fi, or
            // there is none, the connected entry keeps its own detailed state.
            if (activeNetworkInfo != null && activeNetworkInfo.getType() != 1) {
                activeNetworkInfo = null;
            }
            if (activeNetworkInfo != null) {
                connectedAccessPoint.mDetailedState = activeNetworkInfo.getDetailedState();
            }
            wifiAccessPoints.add(0, connectedAccessPoint);
        }
        return wifiAccessPoints;
    }

    /**
     * Returns the first saved config with this network id, or null when none matches or the list
     * is null.
     */
    public final WifiConfiguration getWifiConfiguration(int networkId) {
        for (WifiConfiguration configuration : this.mWifiConfigurationList == null ? Collections.<WifiConfiguration>emptyList() : this.mWifiConfigurationList) {
            if (configuration.networkId == networkId) {
                return configuration;
            }
        }
        return null;
    }

    /**
     * True when Wi-Fi is enabled or enabling, or when the interface named eth0 exists and is up. A
     * missing eth0 or a SocketException counts as Ethernet down.
     */
    public final boolean isNetworkInterfacesEnabled() {
        boolean isEthernetEnabled;
        try {
            NetworkInterface byName = NetworkInterface.getByName("eth0");
            isEthernetEnabled = byName != null ? byName.isUp() : false;
        } catch (SocketException e) {
            Log.e(com.amazon.tv.settings.v2.Utils.S_TAG, "Unable to fetch Ethernet interface state", e);
            isEthernetEnabled = false;
        }
        boolean isWifiEnabledOrEnabling = isWifiEnabledOrEnabling();
        SLog.i(TAG, "isWifiEnabledOrEnabling: " + isWifiEnabledOrEnabling + ", isEthernetEnabled: " + isEthernetEnabled);
        if (isWifiEnabledOrEnabling || isEthernetEnabled) {
            return true;
        }
        return false;
    }

    /**
     * WifiManager states 2 and 3 are enabling and enabled; disabling, disabled and unknown return
     * false.
     */
    public final boolean isWifiEnabledOrEnabling() {
        return this.mWifiManager.getWifiState() == 2 || this.mWifiManager.getWifiState() == 3;
    }

    /**
     * Builds a WifiAccessPointConfigurator for the access point. Before the wizard opens, its
     * configurator listener is notified if the reference is set and not yet cleared.
     */
    public final void showWifiAccessPointConfigurator(final View view, final WifiAccessPoint wifiAccessPoint, final String errorMessage, AbstractWifiConfigurator.ConfiguratorListener networkActivityConfiguratorListener, AbstractWifiConfigurator.ConfiguratorSubmitListener networkActivityConfiguratorSubmitChecker) {
        AbstractWifiConfigurator abstractWifiConfigurator = new WifiAccessPointConfigurator(view, wifiAccessPoint, this.mWifiScannerController, networkActivityConfiguratorSubmitChecker);
        abstractWifiConfigurator.mConfiguratorListener = networkActivityConfiguratorListener;
        WizardForm wizardForm = abstractWifiConfigurator.mWizardForm;
        // With no error, the wizard opens through its plain showWizard().
        if (errorMessage == null) {
            Reference reference = abstractWifiConfigurator.mWifiConfiguratorListener;
            if (reference != null) {
                WifiConfigurator.IWifiConfiguratorListener iWifiConfiguratorListener = (WifiConfigurator.IWifiConfiguratorListener) reference.get();
                if (iWifiConfiguratorListener != null) {
                    iWifiConfiguratorListener.onConfiguratorShown();
                }
            }
            wizardForm.showWizard();
            return;
        }
        Reference reference2 = abstractWifiConfigurator.mWifiConfiguratorListener;
        if (reference2 != null) {
            WifiConfigurator.IWifiConfiguratorListener iWifiConfiguratorListener2 = (WifiConfigurator.IWifiConfiguratorListener) reference2.get();
            if (iWifiConfiguratorListener2 != null) {
                iWifiConfiguratorListener2.onConfiguratorShown();
            }
        }
        WizardField wizardField = wizardForm.mHeadField;
        // A non-empty message goes into the head field's input extras under errorMessage. An empty
        // one still opens the wizard at the head field, just without a message.
        if (!errorMessage.isEmpty()) {
            TextView inputField = wizardField.mInputField;
            if (inputField != null) {
                Bundle inputExtras = inputField.getInputExtras(true);
                if (inputExtras != null) {
                    inputExtras.putString("errorMessage", errorMessage);
                }
            }
        }
        wizardForm.showWizard(wizardField, false);
    }

    public final void start(final boolean shouldEnableWifi) {
        // Once start(true) has succeeded, further calls only log.
        if (this.mIsStarted) {
            Log.w(TAG, "Already started");
            return;
        }
        // With shouldEnableWifi false, nothing is registered and mIsStarted stays false.
        if (shouldEnableWifi) {
            boolean isWifiEnabledOrEnabling = isWifiEnabledOrEnabling();
            if (!isWifiEnabledOrEnabling) {
                if (((UserManager) this.mContext.getSystemService(Context.USER_SERVICE)).hasUserRestriction("amazon_wifi_change_blocked")) {
                    Log.w(TAG, "ensureWifiEnabled: there is a restriction set that is blocking Wifi enabling.");
                }
                this.mWifiManager.setWifiEnabled(true);
            }
            ScannerController scannerController = this.mWifiScannerController;
            if (!Utils.isBuildVersion34orLater()) {
                scannerController.removeCallbacks(scannerController.mDissalowWifiScanningIfWizardVisible);
                Log.i("ScannerController", "allowWifiManagerScanning() calling WifiManager.stopReconnectAndScan(false, 0)");
                scannerController.mWifiManager.stopReconnectAndScan(false, 0);
            }
            // The availability listener is registered here and again by startListeningToNetwork
            // once the live query answers. The three receivers are registered last, on the
            // application context.
            this.mNetworkManager.registerInternetAvailabilityListener(this.mInternetAvailabilityListener);
            this.mNetworkManager.getCurrentInternetConnectivity(this.mCurrentInternetStateQueryCallback);
            this.mContext.registerReceiver(this.mConnectivityChangeReceiver, CONNECTIVITY_FILTER);
            this.mContext.registerReceiver(this.mWifiListChangeReceiver, WIFI_LIST_FILTER);
            this.mContext.registerReceiver(this.mWifiStateReceiver, WIFI_STATE_FILTER);
            this.mIsStarted = true;
        }
    }

    /**
     * Registers for internet up and down events and starts the scanner's continuous scan;
     * stopListeningToNetwork undoes both.
     */
    public final void startListeningToNetwork() {
        this.mNetworkManager.registerInternetAvailabilityListener(this.mInternetAvailabilityListener);
        this.mScanner.startContinuousScan();
    }

    /** Seeds the internet flag from the last known state, e.g. when the screen comes back. */
    public final void checkLastKnownInternet() {
        this.mIsInternetUp = this.mNetworkManager.isInternetLastKnownUp();
    }

    /** Asks for the live internet state; the answer comes back through mCurrentInternetStateQueryCallback. */
    public final void checkCurrentInternet() {
        this.mNetworkManager.getCurrentInternetConnectivity(this.mCurrentInternetStateQueryCallback);
    }

    /** Re-reads the saved networks on the handler's executor; the list is redrawn when done. */
    public final void fetchConfiguredNetworksList() {
        new GetConfiguredNetworksTask(this).executeOnExecutor(this.mExecutor, new Void[0]);
    }

    /** Whether the saved network of the current connection uses WPA3 (SAE). */
    public final boolean isConnectedToWPA3Network() {
        final WifiInfo info = this.mWifiManager.getConnectionInfo();
        // WifiInfo reports -1 when the connection has no network id; a null saved list also yields
        // false.
        if (info == null || info.getNetworkId() == -1 || this.mWifiConfigurationList == null) {
            return false;
        }
        for (WifiConfiguration configuration : this.mWifiConfigurationList) {
            if (configuration.networkId == info.getNetworkId()) {
                // The first config with the connected id decides, and its security comes from the
                // saved configuration, not from scan results.
                return WifiSecurity.getSecurity(this.mContext, configuration) == WifiSecurity.SAE;
            }
        }
        return false;
    }

    /** Undoes startListeningToNetwork: no internet updates and no continuous scan. */
    public final void stopListeningToNetwork() {
        this.mNetworkManager.unregisterInternetAvailabilityListener(this.mInternetAvailabilityListener);
        this.mScanner.stopScan();
    }

    /**
     * Matches on unquoted SSID and on security derived from each config, so an SSID saved under
     * two securities resolves to the one that matches the access point; wifiAccessPoint.mSSID must
     * not be null.
     */
    public final WifiConfiguration getWifiConfiguration(final WifiAccessPoint wifiAccessPoint) {
        for (WifiConfiguration configuration : this.mWifiConfigurationList == null ? Collections.<WifiConfiguration>emptyList() : this.mWifiConfigurationList) {
            String configSsid = configuration.SSID;
            if (TextUtils.isEmpty(configSsid)) {
                continue;
            } else if (!wifiAccessPoint.mSSID.equals(com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(configSsid)) || !wifiAccessPoint.mSecurity.equals(WifiSecurity.getSecurity(this.mContext, configuration))) {
                continue;
            } else {
                return configuration;
            }
        }
        return null;
    }
}
