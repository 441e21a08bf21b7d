/*
 * Builds the Bluetooth device list overlay page: it inflates the layout, connects a ListView to an
 * adapter and a click/selection listener that both read devices back through this page, registers
 * paired-list and connectivity callbacks, and requests the paired list. Device state lives in two
 * structures: mDeviceMap keyed by address and mAddresses giving list order. Every lookup walks or
 * indexes mAddresses and resolves the address through the map, so the two must stay in step. The
 * Runnable tasks in this package read and write the page's public fields and run on mUiHandler.
 * createView must run first, because it creates every field those tasks and lookups use.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.ConnectivityManagerFactory;
import com.amazon.tv.settings.v2.connectivity.IConnectivityManager;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.IOverlayService;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayPage;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayService;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Serves as its own data provider, UI manager and state-change listener, so the adapter, the
 * listener and both callbacks all receive this same instance.
 */
public final class DeviceListPage extends OverlayPage implements DeviceListDataProvider, DeviceListUiManager,
        DeviceStateChangeListener {
    static final String TAG = "DeviceListPage";

    public View mRootView;
    public ListView mListView;
    public DeviceListAdapter mAdapter;
    public Handler mUiHandler;
    public DeviceListListener mListener;
    public DiscoveryPage mDiscoveryPage;
    public OverlayPairedListCallback mPairedDeviceCallBack;
    public OverlayConnectivityCallback mConnectivityCallback;
    public IConnectivityManager mConnectivityManager;
    public IOverlayService mOverlayService;
    /**
     * Every address in mAddresses is expected to have an entry here, because the lookups below use
     * the result without a null check.
     */
    public LinkedHashMap<String, DeviceWrapper> mDeviceMap; // Note: LinkedHashMap is said to be iterating in FIFO,
                                                            // whereas HashMap is not guaranteed any specific order.
    public ArrayList<String> mAddresses;
    public int mCurrentPosition = 0;
    /**
     * StartDiscoveryTask proceeds only when this is false and EndDiscoveryTask only when it is
     * true, so a second start or end request is ignored.
     */
    public boolean mDiscoveryInProgress;

    public DeviceListPage() {

    }

    /**
     * Must be called before any other method, because it creates the map, list, handler and
     * connectivity manager that the rest of the page and the tasks use.
     */
    public final View createView(LayoutInflater layoutInflater, IOverlayService overlayService, FrameLayout parent) {
        Log.d(TAG, "DeviceListPage onCreateView");
        mOverlayService = overlayService;
        mRootView = layoutInflater.inflate(R.layout.bt_overlay_devices_page, parent, false);
        mDeviceMap = new LinkedHashMap<>();
        mAddresses = new ArrayList<>();
        // Bound to the main looper, so posted tasks and adapter refreshes run on the UI thread
        // whichever thread posts them.
        mUiHandler = new Handler(Looper.getMainLooper());
        // Casting to OverlayService to reach the application context means createView needs that
        // concrete type, not just any IOverlayService.
        mConnectivityManager = ConnectivityManagerFactory.getConnectivityManager(((OverlayService) mOverlayService)
                .getApplicationContext());

        // Configure ListView
        mListView = (ListView) mRootView.findViewById(R.id.paired_device_list);
        // The page is passed twice, once as the data provider and once as the UI manager.
        mAdapter = new DeviceListAdapter(this, this, layoutInflater);
        mListView.setAdapter(mAdapter);
        mListener = new DeviceListListener(((OverlayService) mOverlayService).getApplicationContext(), this, this);
        mListView.setOnItemClickListener(mListener);
        mListView.setOnItemSelectedListener(mListener);

        // Register callbacks to ConnectivityManager
        mPairedDeviceCallBack = new OverlayPairedListCallback(this, this,
                ((OverlayService) mOverlayService).getApplicationContext());
        mConnectivityCallback = new OverlayConnectivityCallback(this, this, mOverlayService,
                ((OverlayService) mOverlayService).getApplicationContext());
        // Both callbacks are registered before the paired list is requested, so the reply to that
        // request has a receiver.
        mConnectivityManager.registerForPairedDeviceUpdates(mPairedDeviceCallBack);
        mConnectivityManager.registerForUpdates(mConnectivityCallback);

        // Request paired device list
        mConnectivityManager.getPairedDeviceList();
        // Discovery starts out idle; StartDiscoveryTask later sets both fields when it opens a
        // discovery page.
        mDiscoveryInProgress = false;
        mDiscoveryPage = null;

        // Keep the overlay hidden for now
        mRootView.setVisibility(View.INVISIBLE);

        Log.i(TAG, "Overlay screen show up completed.");
        return mRootView;
    }

    /**
     * Walks mAddresses in list order and returns the first CONNECTED device, or null if there is
     * none or the list is empty. Example: addresses [A, B] with A DISCONNECTED and B CONNECTED
     * returns B's wrapper.
     */
    public final DeviceWrapper getConnectedDevice() {
        DeviceWrapper cDevice = null;
        for(String address : mAddresses) {
            DeviceWrapper device = mDeviceMap.get(address);
            if(DeviceStatus.CONNECTED == device.mStatus) {
                cDevice = device;
                break;
            }
        }

        return cDevice;
    }

    public final DeviceWrapper getDeviceByAddress(String address) {
        return mDeviceMap.get(address);
    }

    /**
     * A position outside 0 to getDeviceCount() - 1 throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public final DeviceWrapper getDevice(int position) {
        return mDeviceMap.get(mAddresses.get(position));
    }

    public final int getDeviceCount() {
        return mAddresses.size();
    }

    /**
     * Returns true for the first device found in CONNECTING, DISCONNECTING, PAIRING or UNPAIRING,
     * and false for an empty list. PairOrConnectTask uses it to decide whether to wait, and
     * DeviceWrapper.updateStatus uses it to decide whether to hold the dismiss timer.
     */
    public final boolean isDeviceStateChangeInProgress() {
        Log.d(TAG, "In device state change in progress checker");
        boolean inProgress = false;
        for(String address : mAddresses) {
            DeviceWrapper device = mDeviceMap.get(address);
            Log.d(TAG, device.mIDevice.getName() + " : " + device.mStatus.toString());
            if (DeviceStatus.CONNECTING == device.mStatus || DeviceStatus.DISCONNECTING == device.mStatus
                    || DeviceStatus.PAIRING == device.mStatus || DeviceStatus.UNPAIRING == device.mStatus) {
                inProgress = true;
                break;
            }
        }

        return inProgress;
    }

    @Override
    public final void onDestroyPage() {
        Log.d(TAG, "DeviceListPage onDestroy");
        mConnectivityManager.unregisterFromUpdates(mConnectivityCallback);
        mConnectivityManager.cleanUp();
    }

    /**
     * Posting instead of calling notifyDataSetChanged directly lets callers on any thread trigger
     * a refresh while the adapter is still touched only on the main thread.
     */
    /** A known address keeps its wrapper and status; a new one is appended with the given status. */
    @Override
    public final void addDeviceToList(IDevice device, DeviceStatus status) {
        if (mDeviceMap.containsKey(device.getAddress())) {
            return;
        }
        mDeviceMap.put(device.getAddress(), new DeviceWrapper(device, status, this));
        mAddresses.add(device.getAddress());
    }

    public final void removeDeviceFromList(String address) {
        mDeviceMap.remove(address);
        mAddresses.remove(address);
    }

    @Override
    public final void startDiscovery() {
        mUiHandler.post(new StartDiscoveryTask(this));
    }

    /** Shows the page once the paired list has been read (the root view starts hidden). */
    @Override
    public final void scheduleAutomationQuery() {
        mUiHandler.post(new ShowRootViewTask(this));
    }

    @Override
    public final void refreshDeviceList() {
        mUiHandler.post(new Runnable() {
            @Override
            public final void run() {
                Log.d(TAG, "refreshing UI");
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
