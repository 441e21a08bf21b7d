/*
 * Drives discovery, pairing, connecting, disconnecting and unpairing of remote devices through the
 * library's ConnectivityManager. Progress goes to one registered IDeviceConnectivityCallback, and
 * paired-list changes go to one PairedDeviceCallBack. Public calls record intent and post their
 * work to mHandler's thread. Library events arrive through mConnectivityEventCallback, which is
 * registered only once the remote service reports a connection, and the events that change state
 * are re-posted to that same thread. The integer mControllerState names the operation in progress,
 * and each event handler branches on it to decide which callback the event completes. Connect and
 * pair timeouts run on a second handler thread, and mDiscoveredDevices holds the devices found by
 * the current scan, keyed by address.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.work.UnboxedEnumNames;

import com.amazon.connectivitymanager.ConnectivityEventCallback;
import com.amazon.connectivitymanager.ConnectivityManager;
import com.amazon.connectivitymanager.RemoteDevice;
import com.amazon.connectivitymanager.RemoteServiceStatusCallback;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class CsmConnectivityManager implements IConnectivityManager {

    /**
     * Time one pair attempt may take before it is reported as failed: 35 s, or 35000 ms.
     * pairDevice and each pairing retry arm a timeout of this length on mTimeoutHandler.
     */
    public static final long PAIRING_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(35);

    /**
     * Five minutes (300000 ms) after a discovery session starts, mExitDiscoveryRunnable reports
     * the scan complete if the state is still 5.
     */
    public static final long DISCOVERY_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Gap before the next scan when the last one returned devices: 15000 ms. A scan that returned
     * none is followed by the next one at once, with a delay of 0.
     */
    public static final long RESCAN_DELAY_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Style lists passed as they are to ConnectivityManager.startDiscovery; mDiscoveryRunnable
     * picks one per device category, and only the library interprets the numbers.
     */
    public static final int[] TV_REMOTE_STYLES = {1, 10};

    /**
     * Static, so every instance shares it. Each scan completed in state 5 rebuilds it from the
     * scan's list as address to RemoteDevice, and mDiscoveredDevices takes its fresh entries from
     * it.
     */
    public static final HashMap sRemoteDeviceMap = new HashMap();
    public final Context mContext;
    /**
     * The single progress listener. Every path that calls it first checks it for null, and logs a
     * warning instead when it is missing.
     */
    public IDeviceConnectivityCallback mDeviceConnectivityCallback;
    /**
     * True from the moment mDiscoveryRunnable is posted until it runs. Both places that post it
     * check this flag first, so they queue at most one pending scan start between them.
     */
    public boolean mDiscoveryPending = false;
    /**
     * Mirrors the last report from the remote service callback. Runnables that need the service
     * poll this flag rather than block.
     */
    public boolean mIsServiceConnected;
    public ConnectivityManager mConnectivityManager;
    /**
     * Operation in progress: 5 while discovering, 6 pairing, 3 connecting, 4 disconnecting, 2
     * unpairing. It is 1 at start and after most operations end. Event handlers branch on it to
     * decide which callback an event completes.
     */
    public int mControllerState;
    public PairedDeviceGetter.PairedDeviceCallBack mPaireDeviceCallback;
    /**
     * Set by startDiscovery, then read by the discovery runnables and passed along with every
     * discovered-list report.
     */
    public IDevice.DeviceCategory mDeviceCategory;
    /**
     * The device passed to connectDevice. onConnectStateChanged clears it only when a state 0 or 2
     * event arrives for its address.
     */
    public IDevice mCurrentConnectingDevice;
    /**
     * mHandler runs all requested work and the re-posted library events on the Settings_CSM
     * thread. mTimeoutHandler runs only connect and pair timeouts, on Timeout_CSM.
     */
    public final Handler mHandler;
    public final Handler mTimeoutHandler;
    /**
     * Retries spent on the current pairing, from 0 to 4. Any value above 3 makes
     * retryOrFailPairing fail at once.
     */
    public int mPairRetry;

    /**
     * Devices from the current discovery, keyed by address; pairDevice accepts only devices found
     * here. This class changes it only from work running on mHandler's thread.
     */
    public final HashMap mDiscoveredDevices = new HashMap();
    public final int[] GAMEPAD_STYLES = {3};
    public final int[] MOBILE_STYLES = {12};
    public final int[] ALL_STYLES = {2, 8, 7, 4, 6, 5, 9, -1};
    public final int[] OTHER_STYLES = {2, 8, 7, 4, 5, 9, -1};
    public final int[] AUDIO_STYLES = {6, 18, 17, 19};

    /**
     * Opens a discovery session once the remote service is connected, and reschedules itself while
     * it is not.
     */
    public final Runnable mStartDiscoveryRunnable = new Runnable() {
        // Kept in the runnable object, so the count carries across startDiscovery calls until a
        // success or exhaustion resets it. With a service that never connects, the runs that see
        // 0, 1 and 2 each repost after 1000 ms. The fourth run sees 3, logs and stops, about 3 s
        // after the first.
        int mRetryAttempts = 0;

        @Override
        public final void run() {
            // Emptied on every run, including runs that only reschedule or give up, so a new
            // session never shows devices from an earlier one.
            CsmConnectivityManager.this.mDiscoveredDevices.clear();
            int i = this.mRetryAttempts;
            if (i >= 3) {
                Log.e("CSM_settings", "Discovery attempts exhausted!");
                this.mRetryAttempts = 0;
                return;
            }
            CsmConnectivityManager csmConnectivityManager = CsmConnectivityManager.this;
            if (csmConnectivityManager.mIsServiceConnected) {
                // State 5 must be set before mDiscoveryRunnable runs, because that runnable starts
                // a scan only in state 5.
                csmConnectivityManager.mControllerState = 5;
                // A scan start that is already queued, for example by onScanComplete, is reused
                // rather than queued twice.
                if (csmConnectivityManager.mDiscoveryPending) {
                    Log.i("CSM_settings", "Discovery is scheduled to happen soon.");
                } else {
                    csmConnectivityManager.mDiscoveryPending = true;
                    csmConnectivityManager.mHandler.postDelayed(csmConnectivityManager.mDiscoveryRunnable, 0L);
                }
                // Only MOBILE sessions also put the local device into pairing mode; stopDiscovery
                // posts the matching exit.
                if (csmConnectivityManager.mDeviceCategory == IDevice.DeviceCategory.MOBILE) {
                        csmConnectivityManager.mHandler.post(csmConnectivityManager.mEnableDiscoverabilityRunnable);
                }
                // Armed on each successful run. It reports the scan complete after
                // DISCOVERY_TIMEOUT_MS, but leaves both the library's discovery and the state
                // alone.
                csmConnectivityManager.mHandler.postDelayed(csmConnectivityManager.mExitDiscoveryRunnable, CsmConnectivityManager.DISCOVERY_TIMEOUT_MS);
                this.mRetryAttempts = 0;
                return;
            }
            Log.w("CSM_settings", "remote service not connected! retrying");
            // Reposts this whole runnable after 1000 ms on the same thread, so the service check
            // and the state setup are repeated too.
            csmConnectivityManager.mHandler.postDelayed(csmConnectivityManager.mStartDiscoveryRunnable, 1000L);
            this.mRetryAttempts++;
        }
    };

    /**
     * Starts one library scan. Scans chain: onScanComplete posts this runnable again while the
     * state stays 5, with a delay of 0 or RESCAN_DELAY_MS.
     */
    public final Runnable mDiscoveryRunnable = new Runnable() {
        @Override
        public final void run() {
            // Cleared first, so the next scan completion can queue another start.
            CsmConnectivityManager.this.mDiscoveryPending = false;
            // If a stop or a pairing changed the state in the meantime, this run does nothing.
            if (CsmConnectivityManager.this.mControllerState != 5) {
                Log.w("CSM_settings", "Not starting discovery. Unexpected state.");
            } else {
                Log.d("CSM_settings", "Starting Discovery for: " + CsmConnectivityManager.this.mDeviceCategory.name());
                ConnectivityManager connectivityManager = CsmConnectivityManager.this.mConnectivityManager;
                // First argument to startDiscovery: 0 for FIRE_TV_REMOTE and GAMEPAD, 1 for any
                // other category.
                int i = CsmConnectivityManager.this.mDeviceCategory != IDevice.DeviceCategory.FIRE_TV_REMOTE && CsmConnectivityManager.this.mDeviceCategory != IDevice.DeviceCategory.GAMEPAD ? 1 : 0;
                CsmConnectivityManager csmConnectivityManager = CsmConnectivityManager.this;
                int[] styles = null;
                // Device styles to scan for, chosen by the category's ordinal
                switch (csmConnectivityManager.mDeviceCategory.ordinal()) {
                    // Ordinals follow the declaration order of IDevice.DeviceCategory, so
                    // reordering that enum changes which list each category scans for.
                    case 0:
                        styles = CsmConnectivityManager.TV_REMOTE_STYLES;
                        break;
                    case 1:
                        styles = csmConnectivityManager.GAMEPAD_STYLES;
                        break;
                    case 2:
                        styles = csmConnectivityManager.MOBILE_STYLES;
                        break;
                    case 4:
                        styles = csmConnectivityManager.ALL_STYLES;
                        break;
                    case 6:
                        styles = csmConnectivityManager.AUDIO_STYLES;
                        break;
                    // Ordinals 3, 5 and above land here. They get ALL_STYLES when Auracast is not
                    // supported and OTHER_STYLES when it is; the two lists differ only in that
                    // OTHER_STYLES leaves out style 6.
                    default:
                        if (!BluetoothUtils.isAuracastSupported(csmConnectivityManager.mContext)) {
                            styles = csmConnectivityManager.ALL_STYLES;
                            break;
                        } else {
                            styles = csmConnectivityManager.OTHER_STYLES;
                            break;
                        }
                }
                // When the library refuses to start, only a warning is logged. No callback fires
                // and no rescan is queued from here, and the state stays 5.
                if (!connectivityManager.startDiscovery(i, styles)) {
                        Log.w("CSM_settings", "Discovery could not be started!");
                } else {
                    // A started scan resets the list and reports it empty. Devices then appear
                    // through onDeviceAdded and are reconciled in onScanComplete.
                    CsmConnectivityManager.this.mDiscoveredDevices.clear();
                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onDiscoveredDevicesUpdated(CsmConnectivityManager.this.mDeviceCategory, new ArrayList());
                    } else {
                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                    }
                }
            }
        }
    };
    /**
     * Posted by mStartDiscoveryRunnable for MOBILE sessions; mDisableDiscoverabilityRunnable,
     * posted by stopDiscovery, undoes it.
     */
    public final Runnable mEnableDiscoverabilityRunnable = new Runnable() {
        @Override
        public final void run() {
            CsmConnectivityManager.this.mConnectivityManager.enterPairingMode(0, null);
        }
    };
    public final Runnable mDisableDiscoverabilityRunnable = new Runnable() {
        @Override
        public final void run() {
            CsmConnectivityManager.this.mConnectivityManager.exitPairingMode();
        }
    };
    /**
     * Reads the paired list and hands it to the paired-device callback as CsmDevice objects. While
     * the service is not connected it reposts itself every 1000 ms, with no retry limit. A null
     * list ends the run with only a log.
     */
    public final Runnable mPairedDeviceListRunnable = new Runnable() {
        @Override
        public final void run() {
            CsmConnectivityManager csmConnectivityManager = CsmConnectivityManager.this;
            if (!csmConnectivityManager.mIsServiceConnected) {
                csmConnectivityManager.mHandler.postDelayed(this, 1000L);
                return;
            }
            List pairedDeviceList = csmConnectivityManager.mConnectivityManager.getPairedDeviceList(0, null);
            if (pairedDeviceList == null) {
                Log.e("CSM_settings", "pairedRemoteDeviceList is null");
                return;
            }
            Log.d("CSM_settings", "============== Paired Device List ================= ");
            Log.d("CSM_settings", "Total size: " + pairedDeviceList.size());
            ArrayList arrayList = new ArrayList(pairedDeviceList.size());
            Iterator it = pairedDeviceList.iterator();
            while (it.hasNext()) {
                RemoteDevice remoteDevice = (RemoteDevice) it.next();
                Log.i("CSM_settings", remoteDevice.toString());
                arrayList.add(new CsmDevice(remoteDevice, CsmConnectivityManager.this.mContext));
            }
            // Without a registered paired-device callback, the list is built and then dropped.
            if (CsmConnectivityManager.this.mPaireDeviceCallback != null) {
                CsmConnectivityManager.this.mPaireDeviceCallback.onPairedDeviceListUpdated(arrayList);
            }
        }
    };
    /**
     * Tells the listener the scan is complete only when still in state 5. It neither stops the
     * library nor changes the state.
     */
    public final Runnable mExitDiscoveryRunnable = new Runnable() {
        @Override
        public final void run() {
            if (CsmConnectivityManager.this.mControllerState == 5) {
                Log.i("CSM_settings", "Discovery happened occurred, Exiting devices discovery");
                if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                    CsmConnectivityManager.this.mDeviceConnectivityCallback.onScanComplete();
                } else {
                    Log.w("CSM_settings", "Callback is null, skipping callback action");
                }
            }
        }
    };
    /**
     * Library event handlers. Scan, device-list, connect-state and pair-state events are re-posted
     * to mHandler, so they run in order with requested work on one thread. onVersionUpdated and
     * onBatteryLevelChange run on the library's calling thread instead.
     */
    public final ConnectivityEventCallback mConnectivityEventCallback = new ConnectivityEventCallback() {
        // In state 6, a completed scan just stops library discovery. In state 5, it reconciles
        // mDiscoveredDevices with the scan's list, republishes the list and queues the next scan.
        // Any other state ignores the event.
        @Override
        public final void onScanComplete(final int[] categories, final List<RemoteDevice> list) {
            CsmConnectivityManager.this.mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // cleanUp sets the manager to null, so events still queued when it ran are
                    // dropped here.
                    if (CsmConnectivityManager.this.mConnectivityManager == null) {
                        Log.d("CSM_settings", "Invalid onScanComplete callback!!!");
                        return;
                    }
                    Log.i("CSM_settings", "Scan completed; state:" + UnboxedEnumNames.controllerStateName(CsmConnectivityManager.this.mControllerState));
                    if (CsmConnectivityManager.this.mControllerState == 6) {
                        CsmConnectivityManager.this.mConnectivityManager.stopDiscovery();
                    } else if (CsmConnectivityManager.this.mControllerState == 5) {
                        // Rebuilt from this scan alone, so devices missing from the list disappear
                        // from the map.
                        CsmConnectivityManager.sRemoteDeviceMap.clear();
                        for (RemoteDevice remoteDevice : list) {
                            CsmConnectivityManager.sRemoteDeviceMap.put(remoteDevice.getAddress(), remoteDevice);
                        }
                        // Only devices already discovered are kept, each replaced by the scan's
                        // fresh copy, and the rest are removed; devices new in this scan are not
                        // added here. Example: discovered {A, B} and scan {B, C} leave {B}, with C
                        // only in sRemoteDeviceMap. Replacing a value under an existing key is not
                        // a structural change, and removal goes through the iterator, so no
                        // ConcurrentModificationException arises.
                        Iterator it = CsmConnectivityManager.this.mDiscoveredDevices.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String address = (String) entry.getKey();
                            if (CsmConnectivityManager.sRemoteDeviceMap.containsKey(address)) {
                                CsmConnectivityManager.this.mDiscoveredDevices.put(address, CsmConnectivityManager.sRemoteDeviceMap.get(address));
                            } else {
                                it.remove();
                            }
                        }
                        ArrayList discoveredListFromMap = CsmConnectivityManager.this.getDiscoveredListFromMap();
                        if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                            CsmConnectivityManager.this.mDeviceConnectivityCallback.onDiscoveredDevicesUpdated(CsmConnectivityManager.this.mDeviceCategory, discoveredListFromMap);
                        } else {
                            Log.w("CSM_settings", "Callback is null, skipping callback action");
                        }
                        // Example: a scan that found 3 devices waits 15000 ms before the next one,
                        // while a scan that found none rescans at once.
                        long delay = list.size() > 0 ? CsmConnectivityManager.RESCAN_DELAY_MS : 0L;
                        // mStartDiscoveryRunnable may already have queued mDiscoveryRunnable; the
                        // flag keeps a second copy out of the queue.
                        if (CsmConnectivityManager.this.mDiscoveryPending) {
                            Log.i("CSM_settings", "Discovery is scheduled to happen soon.");
                        } else {
                            CsmConnectivityManager.this.mDiscoveryPending = true;
                            CsmConnectivityManager.this.mHandler.postDelayed(CsmConnectivityManager.this.mDiscoveryRunnable, delay);
                        }
                    }
                }
            });
        }

        // Adds or replaces the device by address in any state, unlike deletion, and republishes
        // the whole discovered list.
        @Override
        public final void onDeviceAdded(final RemoteDevice remoteDevice) {
            CsmConnectivityManager.this.mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (CsmConnectivityManager.this.mConnectivityManager == null) {
                        Log.d("CSM_settings", "Invalid onDeviceAdded callback!!!");
                    } else {
                        CsmConnectivityManager.this.mDiscoveredDevices.put(remoteDevice.getAddress(), remoteDevice);
                        ArrayList discoveredListFromMap = CsmConnectivityManager.this.getDiscoveredListFromMap();
                        if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                            CsmConnectivityManager.this.mDeviceConnectivityCallback.onDiscoveredDevicesUpdated(CsmConnectivityManager.this.mDeviceCategory, discoveredListFromMap);
                        } else {
                            Log.w("CSM_settings", "Callback is null, skipping callback action");
                        }
                    }
                }
            });
        }

        // Outside state 5, a deletion is treated as a paired-device change. It triggers a
        // paired-list refresh 1 s later instead of touching the discovered list.
        @Override
        public final void onDeviceDeleted(final RemoteDevice remoteDevice) {
            CsmConnectivityManager.this.mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (CsmConnectivityManager.this.mConnectivityManager == null) {
                        Log.d("CSM_settings", "Invalid onDeviceDeleted callback!!!");
                    } else if (CsmConnectivityManager.this.mControllerState == 5) {
                        Log.i("CSM_settings", "Device Deleted");
                        CsmConnectivityManager.this.mDiscoveredDevices.remove(remoteDevice.getAddress());
                        ArrayList discoveredListFromMap = CsmConnectivityManager.this.getDiscoveredListFromMap();
                        if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                            CsmConnectivityManager.this.mDeviceConnectivityCallback.onDiscoveredDevicesUpdated(CsmConnectivityManager.this.mDeviceCategory, discoveredListFromMap);
                        } else {
                            Log.w("CSM_settings", "Callback is null, skipping callback action");
                        }
                    } else {
                        CsmConnectivityManager.this.getPairedDeviceList();
                    }
                }
            });
        }

        // Connect state values 0 and 2 drive the controller state. Value 0 completes a disconnect,
        // or fails a connect or pairing attempt. Value 2 completes a connect or pairing, or fails
        // a disconnect. Which of these applies depends on the current state.
        @Override
        public final void onConnectStateChanged(final RemoteDevice remoteDevice, final int i) {
            CsmConnectivityManager.this.mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The connect timeout on the other thread locks the same instance, so it
                    // cannot report failure between this handler's state check and its state
                    // change.
                    synchronized (CsmConnectivityManager.this) {
                    boolean isCurrentDevice = true;
                    if (CsmConnectivityManager.this.mConnectivityManager == null) {
                        Log.d("CSM_settings", "Invalid onConnectStateChanged callback!!!");
                        return;
                    }
                    if (remoteDevice == null) {
                        Log.i("CSM_settings", "Remote device is null. Ignoring connections state change.");
                        return;
                    }
                    Log.i("CSM_settings", "===== Connect state changed: " + i + " :: Current Controller State: " + UnboxedEnumNames.controllerStateName(CsmConnectivityManager.this.mControllerState) + " ====");
                    // With a paired-device callback set, states 1, 5 and 6 treat the event as a
                    // paired-list update. Values 0 and 2 also refresh the list after 1 s, and the
                    // return skips the state handling below.
                    if (((CsmConnectivityManager.this.mControllerState == 1 || CsmConnectivityManager.this.mControllerState == 5 || CsmConnectivityManager.this.mControllerState == 6) && CsmConnectivityManager.this.mPaireDeviceCallback != null)) {
                        if (i == 0 || i == 2) {
                            CsmConnectivityManager.this.getPairedDeviceList();
                        }
                        CsmConnectivityManager.this.mPaireDeviceCallback.onPairedDeviceUpdated(new CsmDevice(remoteDevice, i, CsmConnectivityManager.this.mContext));
                        return;
                    }
                    // Value 0 always refreshes the paired list first. Then a pairing in state 6
                    // goes to retryOrFailPairing, a disconnect in state 4 succeeds, and a connect
                    // in state 3 fails only when the event is for the device being connected.
                    if (i == 0) {
                        CsmConnectivityManager.this.getPairedDeviceList();
                        if (CsmConnectivityManager.this.mControllerState == 6) {
                            CsmConnectivityManager.this.retryOrFailPairing(remoteDevice);
                        } else if (CsmConnectivityManager.this.mControllerState == 4) {
                            CsmConnectivityManager.this.mControllerState = 1;
                            if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                CsmConnectivityManager.this.mDeviceConnectivityCallback.onDisconnectSuccess(new CsmDevice(remoteDevice, i, CsmConnectivityManager.this.mContext));
                            } else {
                                Log.w("CSM_settings", "Callback is null, skipping callback action");
                            }
                        } else if (CsmConnectivityManager.this.mControllerState == 3) {
                            // If another device drops while a connect is in progress, it is
                            // reported as a paired-device update and the state stays 3.
                            if (CsmConnectivityManager.this.mCurrentConnectingDevice == null || !remoteDevice.getAddress().equals(CsmConnectivityManager.this.mCurrentConnectingDevice.getAddress())) {
                                isCurrentDevice = false;
                            }
                            if (isCurrentDevice) {
                                CsmConnectivityManager.this.mControllerState = 1;
                                if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                    CsmConnectivityManager.this.mDeviceConnectivityCallback.onConnectFail(new CsmDevice(remoteDevice, i, CsmConnectivityManager.this.mContext));
                                } else {
                                    Log.w("CSM_settings", "Callback is null, skipping callback action");
                                }
                            } else if (CsmConnectivityManager.this.mPaireDeviceCallback != null) {
                                CsmConnectivityManager.this.mPaireDeviceCallback.onPairedDeviceUpdated(new CsmDevice(remoteDevice, i, CsmConnectivityManager.this.mContext));
                            }
                        }
                        // isCurrentDevice only ever changes from true to false, so once the check
                        // above has failed it stays false. The connecting device is forgotten only
                        // when the event is about it, whatever the state.
                        if (CsmConnectivityManager.this.mCurrentConnectingDevice == null || !remoteDevice.getAddress().equals(CsmConnectivityManager.this.mCurrentConnectingDevice.getAddress())) {
                            isCurrentDevice = false;
                        }
                        if (isCurrentDevice) {
                            CsmConnectivityManager.this.mCurrentConnectingDevice = null;
                        }
                    } else if (i == 2) {
                        // Value 2: a pairing in state 6 succeeds, a connect in state 3 succeeds
                        // and cancels its timeout, and a disconnect in state 4 fails.
                        if (CsmConnectivityManager.this.mControllerState == 6) {
                            CsmConnectivityManager.this.mControllerState = 1;
                            if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                CsmConnectivityManager.this.mDeviceConnectivityCallback.onPairSuccess(new CsmDevice(remoteDevice, i, CsmConnectivityManager.this.mContext));
                            } else {
                                Log.w("CSM_settings", "Callback is null, skipping callback action");
                            }
                        } else if (CsmConnectivityManager.this.mControllerState == 3) {
                            CsmConnectivityManager.this.mControllerState = 1;
                            if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                CsmConnectivityManager.this.mDeviceConnectivityCallback.onConnectSuccess(new CsmDevice(remoteDevice, i, CsmConnectivityManager.this.mContext));
                            } else {
                                Log.w("CSM_settings", "Callback is null, skipping callback action");
                            }
                            // Clears every pending message on the timeout thread, including pair
                            // timeouts, not just this connect's timeout.
                            CsmConnectivityManager.this.mTimeoutHandler.removeCallbacksAndMessages(null);
                        } else if (CsmConnectivityManager.this.mControllerState == 4) {
                            CsmConnectivityManager.this.mControllerState = 1;
                            if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                CsmConnectivityManager.this.mDeviceConnectivityCallback.onDisconnectFail(new CsmDevice(remoteDevice, i, CsmConnectivityManager.this.mContext));
                            } else {
                                Log.w("CSM_settings", "Callback is null, skipping callback action");
                            }
                        }
                        if (CsmConnectivityManager.this.mCurrentConnectingDevice == null || !remoteDevice.getAddress().equals(CsmConnectivityManager.this.mCurrentConnectingDevice.getAddress())) {
                            isCurrentDevice = false;
                        }
                        if (isCurrentDevice) {
                            CsmConnectivityManager.this.mCurrentConnectingDevice = null;
                        }
                    }
                    }
                }
            });
        }

        @Override
        public final void onConnectStateSystemChanged(RemoteDevice[] remoteDevices, int state) {
        }

        // Only the paired-device callback learns of the new version. When it is missing, the event
        // is logged through Log.wtf instead.
        @Override
        public final void onVersionUpdated(final RemoteDevice remoteDevice, final int version) {
            if (CsmConnectivityManager.this.mConnectivityManager == null) {
                Log.d("CSM_settings", "Invalid onVersionUpdated callback!!!");
            } else if (CsmConnectivityManager.this.mPaireDeviceCallback != null) {
                Log.d("CSM_settings", "Received onVersionUpdated callback!!! Version update available? " + remoteDevice.isUpdatable());
                CsmConnectivityManager.this.mPaireDeviceCallback.onPairedDeviceUpdated(new CsmDevice(remoteDevice, CsmConnectivityManager.this.mContext));
            } else {
                Log.wtf("CSM_settings", "Something's wrong here. This never should've happened!");
            }
        }

        @Override
        public final void onPairStateChanged(final RemoteDevice remoteDevice, final int pairState) {
            CsmConnectivityManager.this.mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (CsmConnectivityManager.this.mConnectivityManager == null) {
                        Log.d("CSM_settings", "Invalid onPairStateChanged callback!!!");
                        return;
                    }
                    Log.i("CSM_settings", "===== Pair state changed: " + pairState + " :: Current Controller State: " + UnboxedEnumNames.controllerStateName(CsmConnectivityManager.this.mControllerState) + " ====");
                    // Devices of type 2 are ignored here. pairState 2 is handled as a pair failure, or
                    // as the end of an unpair, and pairState 1 as paired.
                    if (remoteDevice.getType() != 2) {
                        if (pairState == 2) {
                            if (CsmConnectivityManager.this.mControllerState == 6) {
                                CsmConnectivityManager.this.retryOrFailPairing(remoteDevice);
                            } else if (CsmConnectivityManager.this.mControllerState == 2) {
                                // State 2 is set only by unpairDevice, which waits here for its
                                // result.
                                CsmConnectivityManager.this.mControllerState = 1;
                                if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                    CsmConnectivityManager.this.mDeviceConnectivityCallback.onUnpairSuccess(new CsmDevice(remoteDevice, CsmConnectivityManager.this.mContext, 0));
                                } else {
                                    Log.w("CSM_settings", "Callback is null, skipping callback action");
                                }
                            }
                        }
                        // A pairing counts as done in state 5 as well as 6. Success resets the
                        // retry count and cancels every pending timeout.
                        if (pairState == 1 && (CsmConnectivityManager.this.mControllerState == 6 || CsmConnectivityManager.this.mControllerState == 5)) {
                            CsmConnectivityManager.this.mControllerState = 1;
                            CsmConnectivityManager.this.mPairRetry = 0;
                            Log.d("CSM_settings", "===== Informing application: " + pairState + " =====");
                            if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                CsmConnectivityManager.this.mDeviceConnectivityCallback.onPairSuccess(new CsmDevice(remoteDevice, CsmConnectivityManager.this.mContext, 0));
                            } else {
                                Log.w("CSM_settings", "Callback is null, skipping callback action");
                            }
                            CsmConnectivityManager.this.mTimeoutHandler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            });
        }

        @Override
        public final void onRemoteWipeComplete() {
        }

        @Override
        public final void onRemoteUpdateStarted(RemoteDevice remoteDevice, boolean started) {
        }

        @Override
        public final void onHeadphonePlugged(RemoteDevice remoteDevice, boolean plugged) {
        }

        // Runs on the caller's thread. The changed device is rewrapped and sent to the
        // paired-device callback only.
        @Override
        public final void onBatteryLevelChange(final RemoteDevice remoteDevice, int level) {
            if (CsmConnectivityManager.this.mConnectivityManager == null) {
                Log.d("CSM_settings", "Invalid onBatteryLevelChange callback!!!");
            } else if (CsmConnectivityManager.this.mPaireDeviceCallback != null) {
                Log.d("CSM_settings", "Received onBatteryLevelChange callback!!!");
                CsmConnectivityManager.this.mPaireDeviceCallback.onPairedDeviceUpdated(new CsmDevice(remoteDevice, CsmConnectivityManager.this.mContext));
            } else {
                Log.wtf("CSM_settings", "Something's wrong here. This never should've happened!");
            }
        }

        @Override
        public final void onConnectedDevicesList(int[] categories, List<RemoteDevice> list) {
        }
    };

    /**
     * The service callback records each connect or disconnect report. It registers the event
     * callback each time a connection is reported, so library events are requested only once the
     * service is up.
     */
    public CsmConnectivityManager(Context context) {
        RemoteServiceStatusCallback serviceStatusCallback = new RemoteServiceStatusCallback() {
            @Override
            public final void onRemoteServiceConnected(boolean connected) {
                CsmConnectivityManager.this.mIsServiceConnected = connected;
                if (connected) {
                    Log.d("CSM_settings", "Remote service connected");
                    CsmConnectivityManager.this.mConnectivityManager.registerConnectivityEventCallback(CsmConnectivityManager.this.mConnectivityEventCallback);
                }
            }
        };
        this.mControllerState = 1;
        this.mContext = context;
        // The library reports the service connection later, through the callback. Until then
        // mIsServiceConnected stays false and the polling runnables keep waiting.
        this.mConnectivityManager = new ConnectivityManager(context, serviceStatusCallback);
        HandlerThread handlerThread = new HandlerThread("Settings_CSM");
        HandlerThread timeoutHandlerThread = new HandlerThread("Timeout_CSM");
        // Each HandlerThread must be started before getLooper is called, since getLooper returns
        // null for a thread that was never started.
        handlerThread.start();
        timeoutHandlerThread.start();
        this.mHandler = new Handler(handlerThread.getLooper());
        this.mTimeoutHandler = new Handler(timeoutHandlerThread.getLooper());
    }

    /**
     * Only records the category and queues mStartDiscoveryRunnable. The session actually opens on
     * mHandler's thread, possibly after service retries.
     */
    @Override
    public final void startDiscovery(final IDevice.DeviceCategory deviceCategory) {
        this.mDeviceCategory = deviceCategory;
        this.mHandler.post(this.mStartDiscoveryRunnable);
    }

    /**
     * Stops the library at once on the caller's thread, returns to state 1, and drops any queued
     * scan start and exit report. Clearing mDiscoveryPending lets a later startDiscovery queue a
     * scan again.
     */
    @Override
    public final void stopDiscovery() {
        Log.d("CSM_settings", "======== Stopping remote discovery! =======");
        this.mConnectivityManager.stopDiscovery();
        this.mControllerState = 1;
        this.mHandler.removeCallbacks(this.mDiscoveryRunnable);
        this.mHandler.removeCallbacks(this.mExitDiscoveryRunnable);
        this.mDiscoveryPending = false;
        // Undoes the pairing mode that MOBILE sessions turned on.
        if (this.mDeviceCategory == IDevice.DeviceCategory.MOBILE) {
            this.mHandler.post(this.mDisableDiscoverabilityRunnable);
        }
    }

    /**
     * Tells the listener at once, then does the lookup and the library call on mHandler's thread.
     * Success arrives later as a connect state 2 event in state 3. Failure comes as a state 0
     * event, a refused call or the timeout.
     */
    @Override
    public final void connectDevice(final IDevice iDevice) {
        if (this.mDeviceConnectivityCallback != null) {
            this.mDeviceConnectivityCallback.onConnectStarted(iDevice);
        } else {
            Log.w("CSM_settings", "Callback is null, skipping callback action");
        }
        // Recorded before posting, so onConnectStateChanged can tell this device's events apart
        // from those of other devices.
        this.mCurrentConnectingDevice = iDevice;
        this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
                RemoteDevice remoteDevice = CsmConnectivityManager.this.mConnectivityManager.getRemoteDevice(iDevice.getAddress());
                final Context context = CsmConnectivityManager.this.mContext;
                // A device the library does not know fails at once, without entering state 3.
                if (remoteDevice == null) {
                    Log.w("CSM_settings", "Remote device is null");
                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onConnectFail(iDevice);
                    } else {
                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                    }
                    CsmConnectivityManager.this.mControllerState = 1;
                    return;
                }
                // State 3 marks the connect as in progress for both the event handler and the
                // timeout.
                CsmConnectivityManager.this.mControllerState = 3;
                boolean connectDevice = CsmConnectivityManager.this.mConnectivityManager.connectDevice(remoteDevice, null);
                // Default connect timeout of 20000 ms, raised to 50000 ms below for some device
                // categories when Auracast is supported.
                long timeout = 20000;
                if (BluetoothUtils.isAuracastSupported(context)) {
                    AuracastHelper auracastHelper = AuracastHelper.getAuracastHelperInstance(context);
                    // A missing helper counts as not streaming.
                    final boolean isStreaming = auracastHelper != null && auracastHelper.isAuracastStreaming();
                    // Devices in these categories get a longer connect timeout
                    int[] category = remoteDevice.getCategory();
                    // Any category 18 or 19 gets the long timeout, and while Auracast is
                    // streaming, category 17 does too. Example: categories {17} give 20000 ms when
                    // not streaming and 50000 ms when streaming.
                    int length = category.length;
                    int i = 0;
                    boolean hasLongTimeoutCategory = false;
                    while (i < length) {
                        int categoryId = category[i];
                        if (!isStreaming) {
                            if (categoryId == 18 || categoryId == 19) {
                                hasLongTimeoutCategory = true;
                                break;
                            }
                        } else if (categoryId == 18 || categoryId == 19 || categoryId == 17) {
                            hasLongTimeoutCategory = true;
                            break;
                        }
                        i++;
                    }
                    if (hasLongTimeoutCategory) {
                        timeout = 50000;
                    }
                }
                final long timeoutMs = timeout;
                // Armed even when the library refused the call. That path sets state 1 right
                // after, so the timeout then finds a state other than 3 and does nothing.
                CsmConnectivityManager.this.mTimeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (CsmConnectivityManager.this) {
                        // Reports failure only if no event has moved the state off 3 by the time
                        // the delay ends.
                        if (CsmConnectivityManager.this.mControllerState == 3) {
                            Log.d("CSM_settings", "Remote device connect Timeout");
                            if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                CsmConnectivityManager.this.mDeviceConnectivityCallback.onConnectFail(iDevice);
                            } else {
                                Log.w("CSM_settings", "Callback is null, skipping callback action");
                            }
                            CsmConnectivityManager.this.mControllerState = 1;
                        }
                        }
                    }
                }, timeoutMs);
                if (!connectDevice) {
                    Log.w("CSM_settings", "Cannot initiate connection to remote device!");
                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onConnectFail(iDevice);
                    } else {
                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                    }
                    CsmConnectivityManager.this.mControllerState = 1;
                }
            }
        });
    }

    /**
     * Tells the listener at once, then decides on mHandler's thread. An online device succeeds
     * immediately, and a device absent from mDiscoveredDevices fails. Otherwise pairing starts in
     * state 6, guarded by PAIRING_TIMEOUT_MS.
     */
    @Override
    public final void pairDevice(final IDevice iDevice) {
        if (this.mDeviceConnectivityCallback != null) {
            this.mDeviceConnectivityCallback.onPairStarted(iDevice);
        } else {
            Log.w("CSM_settings", "Callback is null, skipping callback action");
        }
        this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
                // An online device is reported paired without any library call.
                if (iDevice.isDeviceOnline()) {
                    CsmConnectivityManager.this.mControllerState = 1;
                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onPairSuccess(iDevice);
                        return;
                    } else {
                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                        return;
                    }
                }
                // Only devices from the current discovery can be paired; a stale address fails and
                // returns the state to 5.
                final RemoteDevice remoteDevice = (RemoteDevice) CsmConnectivityManager.this.mDiscoveredDevices.get(iDevice.getAddress());
                if (remoteDevice != null) {
                    CsmConnectivityManager.this.mControllerState = 6;
                    Log.i("CSM_settings", "===== [Pairing] Current Controller State: " + UnboxedEnumNames.controllerStateName(CsmConnectivityManager.this.mControllerState) + " ====");
                    boolean pairDevice = CsmConnectivityManager.this.mConnectivityManager.pairDevice(remoteDevice);
                    // Timeout for the first attempt. retryOrFailPairing cancels it before a retry
                    // and arms its own.
                    CsmConnectivityManager.this.mTimeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (CsmConnectivityManager.this.mControllerState == 6) {
                                Log.d("CSM_settings", "Remote device pairing Timeout");
                                if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                    CsmConnectivityManager.this.mDeviceConnectivityCallback.onPairFail(iDevice);
                                } else {
                                    Log.w("CSM_settings", "Callback is null, skipping callback action");
                                }
                                // A timed-out pairing returns to 5, the discovery state, rather
                                // than 1.
                                CsmConnectivityManager.this.mControllerState = 5;
                            }
                        }
                    }, CsmConnectivityManager.PAIRING_TIMEOUT_MS);
                    // A refused call drops the device from the discovered list, so it is not
                    // offered again until it is rediscovered. It also cancels the timeout just
                    // armed, along with any other pending timeout.
                    if (!pairDevice) {
                        CsmConnectivityManager.this.mDiscoveredDevices.remove(iDevice.getAddress());
                        if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                            CsmConnectivityManager.this.mDeviceConnectivityCallback.onPairFail(iDevice);
                        } else {
                            Log.w("CSM_settings", "Callback is null, skipping callback action");
                        }
                        CsmConnectivityManager.this.mTimeoutHandler.removeCallbacksAndMessages(null);
                        CsmConnectivityManager.this.mControllerState = 5;
                    }
                } else {
                    Log.w("CSM_settings", "===== [Pairing] Remote device is null for ====" + iDevice.getAddress());
                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onPairFail(iDevice);
                    } else {
                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                    }
                    CsmConnectivityManager.this.mControllerState = 5;
                }
            }
        });
    }

    /**
     * Looks the device up through the library, not through mDiscoveredDevices. Once the call is
     * accepted, the state stays 2 until onPairStateChanged reports pair state 2. A refused call or
     * an unknown device fails and sets state 5.
     */
    @Override
    public final void unpairDevice(final IDevice iDevice) {
        if (this.mDeviceConnectivityCallback != null) {
            this.mDeviceConnectivityCallback.onUnpairStarted();
        } else {
            Log.w("CSM_settings", "Callback is null, skipping callback action");
        }
        this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
                RemoteDevice remoteDevice = CsmConnectivityManager.this.mConnectivityManager.getRemoteDevice(iDevice.getAddress());
                if (remoteDevice != null) {
                    CsmConnectivityManager.this.mControllerState = 2;
                    Log.i("CSM_settings", "===== [Un-Pairing] Current Controller State: " + UnboxedEnumNames.controllerStateName(CsmConnectivityManager.this.mControllerState) + " ====");
                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onUnpairStarted();
                    } else {
                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                    }
                    if (!CsmConnectivityManager.this.mConnectivityManager.unPairDevice(remoteDevice)) {
                        if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                            CsmConnectivityManager.this.mDeviceConnectivityCallback.onUnpairFail(iDevice);
                        } else {
                            Log.w("CSM_settings", "Callback is null, skipping callback action");
                        }
                        CsmConnectivityManager.this.mControllerState = 5;
                        return;
                    }
                    return;
                }
                Log.w("CSM_settings", "===== [Un-Pairing] Remote device is null for ====" + iDevice.getAddress());
                if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                    CsmConnectivityManager.this.mDeviceConnectivityCallback.onUnpairFail(iDevice);
                } else {
                    Log.w("CSM_settings", "Callback is null, skipping callback action");
                }
                CsmConnectivityManager.this.mControllerState = 5;
            }
        });
    }

    /**
     * 4 is one past the last retry value, so the next failure goes straight to onPairFail. The
     * count returns to 0 after that failure or after a success.
     */
    @Override
    public final void preventRetries() {
        this.mPairRetry = 4;
    }

    /**
     * Returns to the discovery state and drops every pending message on both threads: queued
     * scans, retries, paired-list polls and timeouts alike.
     */
    @Override
    public final void stopPairing() {
        this.mControllerState = 5;
        this.mHandler.removeCallbacksAndMessages(null);
        this.mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the same queues as stopPairing, but returns to state 1.
     */
    @Override
    public final void stopConnecting() {
        this.mControllerState = 1;
        this.mHandler.removeCallbacksAndMessages(null);
        this.mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears only mHandler's queue; timeouts on mTimeoutHandler stay armed.
     */
    @Override
    public final void stopUnpairing() {
        this.mControllerState = 1;
        this.mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Works like connectDevice but arms no timeout. State 4 holds until onConnectStateChanged
     * reports 0 for success or 2 for failure.
     */
    @Override
    public final void disconnectDevice(final IDevice iDevice) {
        if (this.mDeviceConnectivityCallback != null) {
            this.mDeviceConnectivityCallback.onDisconnectStarted(iDevice);
        } else {
            Log.w("CSM_settings", "Callback is null, skipping callback action");
        }
        this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
                RemoteDevice remoteDevice = CsmConnectivityManager.this.mConnectivityManager.getRemoteDevice(iDevice.getAddress());
                if (remoteDevice == null) {
                    Log.w("CSM_settings", "Remote device is null");
                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onDisconnectFail(iDevice);
                    } else {
                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                    }
                    CsmConnectivityManager.this.mControllerState = 1;
                    return;
                }
                CsmConnectivityManager.this.mControllerState = 4;
                if (!CsmConnectivityManager.this.mConnectivityManager.disconnectDevice(remoteDevice, null)) {
                    Log.w("CSM_settings", "Cannot initiate disconnection from remote device!");
                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onDisconnectFail(iDevice);
                    } else {
                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                    }
                    CsmConnectivityManager.this.mControllerState = 1;
                }
            }
        });
    }

    /**
     * Posts mPairedDeviceListRunnable 1000 ms later. Each call made before it runs queues another
     * copy, and each copy delivers its own list.
     */
    @Override
    public final void getPairedDeviceList() {
        this.mHandler.postDelayed(this.mPairedDeviceListRunnable, 1000L);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    @Override
    public final void registerForUpdates(final IDeviceConnectivityCallback iDeviceConnectivityCallback) {
        this.mDeviceConnectivityCallback = iDeviceConnectivityCallback;
    }

    @Override
    public final void registerForPairedDeviceUpdates(PairedDeviceGetter.PairedDeviceCallBack pairedDeviceCallBack) {
        this.mPaireDeviceCallback = pairedDeviceCallBack;
    }

    /**
     * A null argument or the registered listener goes ahead, and any queued scan start is
     * cancelled. The listener is then cleared, except while discovering or pairing (state 5 or 6),
     * when it stays registered.
     */
    @Override
    public final void unregisterFromUpdates(final IDeviceConnectivityCallback iDeviceConnectivityCallback) {
        if (iDeviceConnectivityCallback != null && iDeviceConnectivityCallback != this.mDeviceConnectivityCallback) {
            Log.w("CSM_settings", "Attempting to unregister a different callback than what was registered");
        } else {
            if (this.mDiscoveryPending) {
                this.mHandler.removeCallbacks(this.mDiscoveryRunnable);
                this.mDiscoveryPending = false;
            }
            if (this.mControllerState != 5 && this.mControllerState != 6) {
                this.mDeviceConnectivityCallback = null;
                Log.d("CSM_settings", "Callback unregistered successfully");
            } else {
                Log.d("CSM_settings", "Deferring callback unregistration during " + UnboxedEnumNames.controllerStateName(this.mControllerState));
            }
        }
    }

    /**
     * Up to four retries, spaced 2 s apart, each while state is still 6. The pair timeout is
     * cancelled on retry and re-armed once the retried pair call starts. After the last retry the device is dropped, the
     * counter resets and state returns to 5.
     */
    public final void retryOrFailPairing(final RemoteDevice remoteDevice) {
        // Example: with mPairRetry at 3, a retry is posted and the count becomes 4, so the next
        // failure takes the fail path below.
        int i = this.mPairRetry;
        if (i <= 3) {
            // Cancels the pending pair timeout, so it cannot report failure during the 2000 ms
            // wait while a retry is queued.
            this.mTimeoutHandler.removeCallbacksAndMessages(null);
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Log.i("CSM_settings", "Retrying pairing; current state:" + UnboxedEnumNames.controllerStateName(CsmConnectivityManager.this.mControllerState));
                    if (CsmConnectivityManager.this.mControllerState == 6) {
                        // A refused retry call counts as one more failure: the recursion either
                        // posts the next retry or gives up.
                        if (!CsmConnectivityManager.this.mConnectivityManager.pairDevice(remoteDevice)) {
                            CsmConnectivityManager.this.retryOrFailPairing(remoteDevice);
                            return;
                        }
                        CsmConnectivityManager.this.mTimeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (CsmConnectivityManager.this.mControllerState == 6) {
                                    Log.d("CSM_settings", "Remote device pairing Timeout");
                                    if (CsmConnectivityManager.this.mDeviceConnectivityCallback != null) {
                                        CsmConnectivityManager.this.mDeviceConnectivityCallback.onPairFail(new CsmDevice(remoteDevice, CsmConnectivityManager.this.mContext));
                                    } else {
                                        Log.w("CSM_settings", "Callback is null, skipping callback action");
                                    }
                                    // A timeout during a retry ends pairing outright, without any
                                    // further retries.
                                    CsmConnectivityManager.this.mPairRetry = 0;
                                    CsmConnectivityManager.this.mControllerState = 5;
                                }
                            }
                        }, CsmConnectivityManager.PAIRING_TIMEOUT_MS);
                    }
                }
            }, 2000L);
            this.mPairRetry++;
            return;
        }
        this.mDiscoveredDevices.remove(remoteDevice.getAddress());
        if (this.mDeviceConnectivityCallback != null) {
            this.mDeviceConnectivityCallback.onPairFail(new CsmDevice(remoteDevice, this.mContext));
        } else {
            Log.w("CSM_settings", "Callback is null, skipping callback action");
        }
        // Clears every pending timeout on the timeout thread before returning to state 5.
        this.mTimeoutHandler.removeCallbacksAndMessages(null);
        Log.d("CSM_settings", "Unable to pair " + remoteDevice);
        this.mPairRetry = 0;
        this.mControllerState = 5;
    }

    @Override
    public final void initiateDeviceApplication() {
        this.mConnectivityManager.initiateDeviceApplication(13);
    }

    @Override
    public final void cleanUp() {
        ConnectivityManager connectivityManager;
        // If the service never connected, only the handler threads are quit.
        if (!this.mIsServiceConnected || (connectivityManager = this.mConnectivityManager) == null) {
            // quitSafely still runs messages that are already due, but drops delayed ones such as
            // armed timeouts and delayed rescans. Later posts to these handlers are not delivered.
            this.mHandler.getLooper().quitSafely();
            this.mTimeoutHandler.getLooper().quitSafely();
            return;
        }
        connectivityManager.unregisterConnectivityEventCallback();
        Log.d("CSM_settings", "Cleaning up");
        this.mConnectivityManager.cleanup();
        // Cancels a queued paired-list read before the manager reference goes away.
        this.mHandler.removeCallbacks(this.mPairedDeviceListRunnable);
        // Set to null so that event runnables still queued see null and return early.
        this.mConnectivityManager = null;
        this.mHandler.getLooper().quitSafely();
        this.mTimeoutHandler.getLooper().quitSafely();
    }

    /**
     * Runs the lookup and the library call on mHandler's thread; nothing is reported back from
     * here.
     */
    @Override
    public final void updateDeviceFirmware(final IDevice iDevice) {
        this.mHandler.post(new Runnable() {
            @Override
            public final void run() {
                CsmConnectivityManager.this.mConnectivityManager.updateRemoteFirmware(CsmConnectivityManager.this.mConnectivityManager.getRemoteDevice(iDevice.getAddress()));
            }
        });
    }

    /**
     * A snapshot of mDiscoveredDevices as new CsmDevice wrappers, in HashMap iteration order,
     * which is unspecified. Later changes to the map do not affect the returned list.
     */
    public final ArrayList getDiscoveredListFromMap() {
        ArrayList arrayList = new ArrayList(this.mDiscoveredDevices.values().size());
        Iterator<RemoteDevice> it = this.mDiscoveredDevices.values().iterator();
        while (it.hasNext()) {
            arrayList.add(new CsmDevice(it.next(), this.mContext));
        }
        return arrayList;
    }
}
