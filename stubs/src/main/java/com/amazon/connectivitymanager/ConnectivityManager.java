// Stand-in for com.amazon.connectivitymanager.ConnectivityManager (the controller connectivity service SDK,
// absent here): remotes, controllers and audio devices over BluetoothAdapter. Scans, bonds and unbonds go to
// Bluetooth; the service's own link state (connected or not) and pairing mode are kept in memory; events reach
// the registered callback from the system's Bluetooth broadcasts, on the main thread. A remote's firmware update
// takes a second and a half of the device's clock, then drops the offer from Settings.Global controller_features_<ADDRESS>.
package com.amazon.connectivitymanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectivityManager {
    private static final String TAG = "CsmConnectivityManager";
    /** Links the service holds, by address; shared by every client in the process. */
    private static final Set<String> CONNECTED = Collections.synchronizedSet(new HashSet<String>());
    /** How long a remote's firmware update takes, on the device's clock. */
    private static final long UPDATE_MILLIS = 1500L;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RemoteServiceStatusCallback mStatusCallback;
    private final Map<String, BluetoothDevice> mFound = new LinkedHashMap<>();
    private volatile ConnectivityEventCallback mCallback;
    private BroadcastReceiver mReceiver;
    private int[] mScanCategories;
    private boolean mPairingMode;
    private int mLastApplication = -1;

    /** Connects to the service; the status callback hears onRemoteServiceConnected later. */
    public ConnectivityManager(Context context, RemoteServiceStatusCallback statusCallback) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mStatusCallback = statusCallback;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusCallback != null) {
                    mStatusCallback.onRemoteServiceConnected(adapter() != null);
                }
            }
        });
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized void registerConnectivityEventCallback(ConnectivityEventCallback callback) {
        mCallback = callback;
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handle(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public synchronized void unregisterConnectivityEventCallback() {
        mCallback = null;
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /** Ends the session with the service. */
    public void cleanup() {
        unregisterConnectivityEventCallback();
        stopDiscovery();
    }

    private void handle(Intent intent) {
        ConnectivityEventCallback cb = mCallback;
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String action = intent.getAction();
        if (cb == null || action == null) {
            return;
        }
        switch (action) {
            case BluetoothDevice.ACTION_FOUND:
                if (device != null) {
                    synchronized (mFound) {
                        mFound.put(device.getAddress(), device);
                    }
                    cb.onDeviceAdded(describe(device));
                }
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                List<RemoteDevice> found = new ArrayList<>();
                synchronized (mFound) {
                    for (BluetoothDevice d : mFound.values()) {
                        RemoteDevice rd = describe(d);
                        if (matches(rd, mScanCategories)) {
                            found.add(rd);
                        }
                    }
                }
                cb.onScanComplete(mScanCategories, found);
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                if (device != null) {
                    int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    if (bond == BluetoothDevice.BOND_NONE) {
                        CONNECTED.remove(device.getAddress());
                    }
                    cb.onPairStateChanged(describe(device), bond == BluetoothDevice.BOND_BONDED
                            ? RemoteDevice.PAIRED_STATE_PAIRED : bond == BluetoothDevice.BOND_BONDING
                            ? RemoteDevice.PAIRED_STATE_PAIRING : RemoteDevice.PAIRED_STATE_UNPAIRED);
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                if (device != null) {
                    boolean up = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action);
                    setConnected(device, up);
                }
                break;
            default:
                break;
        }
    }

    private RemoteDevice describe(BluetoothDevice device) {
        return RemoteDevice.from(mContext, device, CONNECTED.contains(device.getAddress()));
    }

    private static boolean matches(RemoteDevice device, int[] categories) {
        if (categories == null || categories.length == 0) {
            return true;
        }
        for (int c : device.getCategory()) {
            for (int wanted : categories) {
                if (c == wanted) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setConnected(final BluetoothDevice device, final boolean connected) {
        if (connected) {
            CONNECTED.add(device.getAddress());
        } else {
            CONNECTED.remove(device.getAddress());
        }
        final ConnectivityEventCallback cb = mCallback;
        if (cb != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onConnectStateChanged(describe(device), connected ? 2 : 0);
                }
            });
        }
    }

    // ---- discovery and pairing ----

    /** Scans for devices of the given categories; the result comes through onScanComplete. */
    public boolean startDiscovery(int mode, int[] categories) {
        BluetoothAdapter a = adapter();
        if (a == null) {
            return false;
        }
        mScanCategories = categories;
        synchronized (mFound) {
            mFound.clear();
        }
        return a.startDiscovery();
    }

    public boolean stopDiscovery() {
        BluetoothAdapter a = adapter();
        return a != null && a.cancelDiscovery();
    }

    /** Makes the TV pairable for remotes; the mode is kept until exitPairingMode. */
    public boolean enterPairingMode(int mode, int[] categories) {
        mPairingMode = adapter() != null;
        return mPairingMode;
    }

    public boolean exitPairingMode() {
        boolean was = mPairingMode;
        mPairingMode = false;
        return was;
    }

    public RemoteDevice getRemoteDevice(String address) {
        BluetoothAdapter a = adapter();
        if (a == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return describe(a.getRemoteDevice(address));
    }

    public boolean pairDevice(RemoteDevice device) {
        BluetoothDevice d = bluetoothDevice(device);
        return d != null && d.createBond();
    }

    public boolean unPairDevice(RemoteDevice device) {
        BluetoothDevice d = bluetoothDevice(device);
        if (d == null) {
            return false;
        }
        CONNECTED.remove(d.getAddress());
        return d.removeBond();
    }

    /** Connects a paired device. */
    public boolean connectDevice(RemoteDevice device, int[] profiles) {
        BluetoothDevice d = bluetoothDevice(device);
        if (d == null || d.getBondState() != BluetoothDevice.BOND_BONDED) {
            return false;
        }
        setConnected(d, true);
        return true;
    }

    public boolean disconnectDevice(RemoteDevice device, int[] profiles) {
        BluetoothDevice d = bluetoothDevice(device);
        if (d == null || !CONNECTED.contains(d.getAddress())) {
            return false;
        }
        setConnected(d, false);
        return true;
    }

    private BluetoothDevice bluetoothDevice(RemoteDevice device) {
        BluetoothAdapter a = adapter();
        if (a == null || device == null || device.getAddress() == null
                || !BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
            return null;
        }
        return a.getRemoteDevice(device.getAddress());
    }

    /**
     * Starts a firmware update of the device; only updatable devices take one (see RemoteDevice.isUpdatable). It
     * takes UPDATE_MILLIS of the device's clock; then the offer is gone and the listener hears onVersionUpdated.
     */
    public boolean updateRemoteFirmware(final RemoteDevice device) {
        if (device == null || !device.isUpdatable()) {
            return false;
        }
        final ConnectivityEventCallback cb = mCallback;
        if (cb != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onRemoteUpdateStarted(device, true);
                }
            });
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishUpdate(device.getAddress());
            }
        }, UPDATE_MILLIS);
        return true;
    }

    /** Drops the remote's offered update from what the service knows of it and tells the listener. */
    private void finishUpdate(String address) {
        String key = "controller_features_" + address;
        String features = android.provider.Settings.Global.getString(mContext.getContentResolver(), key);
        List<String> left = new ArrayList<>(java.util.Arrays.asList(features == null ? new String[0] : features.split(",")));
        left.remove("firmware");
        android.provider.Settings.Global.putString(mContext.getContentResolver(), key, String.join(",", left));
        ConnectivityEventCallback cb = mCallback;
        if (cb != null) {
            // the stand-in knows no version numbers (RemoteDevice.getVersion is empty): 0, the app's unknown version
            cb.onVersionUpdated(getRemoteDevice(address), 0);
        }
    }

    // ---- lists ----

    public List<RemoteDevice> getPairedDeviceList(int mode, int[] categories) {
        List<RemoteDevice> result = new ArrayList<>();
        BluetoothAdapter a = adapter();
        if (a == null || a.getBondedDevices() == null) {
            return result;
        }
        for (BluetoothDevice d : a.getBondedDevices()) {
            RemoteDevice rd = describe(d);
            if (matches(rd, categories)) {
                result.add(rd);
            }
        }
        return result;
    }

    public List<RemoteDevice> getConnectedDeviceList(int mode, int[] categories) {
        List<RemoteDevice> result = new ArrayList<>();
        for (RemoteDevice rd : getPairedDeviceList(mode, categories)) {
            if (rd.getConnectionState() == 2) {
                result.add(rd);
            }
        }
        return result;
    }

    /** Unpairs every paired device, then reports onRemoteWipeComplete. */
    public void remoteWipe() {
        BluetoothAdapter a = adapter();
        if (a != null && a.getBondedDevices() != null) {
            for (BluetoothDevice d : a.getBondedDevices()) {
                CONNECTED.remove(d.getAddress());
                if (!d.removeBond()) {
                    Log.w(TAG, "could not unpair " + d.getAddress());
                }
            }
        }
        final ConnectivityEventCallback cb = mCallback;
        if (cb != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onRemoteWipeComplete();
                }
            });
        }
    }

    /** Asks the service to start the companion application of the given kind (e.g. 13, the remote app). */
    public boolean initiateDeviceApplication(int application) {
        mLastApplication = application;
        return adapter() != null;
    }
}
