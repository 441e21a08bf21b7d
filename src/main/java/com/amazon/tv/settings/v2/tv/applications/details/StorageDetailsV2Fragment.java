/*
 * Adds two storage rows to the base storage details fragment, fed by a USB device registration
 * service that it binds to. onCreate binds through the activity when a service intent is found
 * from metadata, the connection callback stores the binder interface and refreshes both rows, and
 * onDestroy unbinds. Each update method returns early until the service is connected and its own
 * show flag is set. It then takes the first connected device that passes its filters, maps it to
 * free and total bytes, and shows either a usage bar with text or a no-storage label. V2Builder
 * packs the builder's fields into the arguments bundle of this subclass.
 */
package com.amazon.tv.settings.v2.tv.applications.details;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import com.amazon.logica.evaluators.SameClassOrExternalStorageDiskPredicate;
import com.amazon.sdk.settings.usb.IUSBDeviceRegistrationService;
import com.amazon.storage.rro.RecordingDriveInUsePredicate;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.provider.UsbDeviceWithDiskPredicate;
import com.amazon.tv.settings.v2.tv.usb.UsbDeviceRegistrationServiceHelper;
import com.amazon.tv.settings.v2.tv.usb.DiskStorageInfoMapper;
import com.amazon.tv.settings.v2.tv.usb.DiskStorageInfoMapperAlt;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;

import java.util.Collection;
import java.util.Optional;

/**
 * Version of the FireTV specific additions to the storage settings fragment
 * that includes Usb HDD in ui.
 */
public final class StorageDetailsV2Fragment extends StorageDetailsFragment {
    public static final String TAG = Utils.getSafeTag("StorageDetailsV2Fragment");
    /**
     * Created in onCreate; both update methods use it to list connected devices and to map a
     * device to its storage figures.
     */
    public UsbDeviceRegistrationServiceHelper mUsbDeviceRegistrationServiceHelper;
    /**
     * Null until the connection comes up and again after a disconnect or onDestroy; the update
     * methods read it only when mIsServiceConnected is true.
     */
    public IUSBDeviceRegistrationService mService;
    public boolean mIsServiceConnected;
    /**
     * Records that bindService was called, so onDestroy unbinds only after a real bind; Android
     * throws IllegalArgumentException when unbinding a connection that was never bound.
     */
    private boolean mIsBound;

    public final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIsServiceConnected = true;
            mService =
                    IUSBDeviceRegistrationService.Stub.asInterface(service);
            Log.d(TAG, "Connected to USB-HDD service");

            // Update calls made before the connection existed returned at their guard, so both
            // rows are refreshed here once the service can be queried.
            updateUsbHddStorageUI();
            updateExternalStorageUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg) {
            Log.e(TAG, "Disconnected from USB-HDD service");
            // Clearing the flag and binder makes later update calls stop at their guard instead of
            // using a dead binder.
            mIsServiceConnected = false;
            mService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUsbDeviceRegistrationServiceHelper = new UsbDeviceRegistrationServiceHelper();
        // If no service matches the metadata key, nothing is bound, the connection flag stays
        // false, and neither update method gets past its guard.
        Optional<Intent> optIntent =
                Utils.getServiceIntentByMetadataKey(getContext(), "com.amazon.tv.settings.usb");
        if (optIntent.isPresent()) {
            Log.d(TAG, "Binding to UsbDeviceRegistrationService");
            // The service is bound through the activity, and the binding is released when this
            // fragment is destroyed.
            getActivity()
                    .bindService(optIntent.get(), mConnection, android.content.Context.BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    @Override
    public void onDestroy() {
        if (mIsBound) {
            getActivity().unbindService(mConnection);
            mIsBound = false;
            // Reset together with the unbind so that nothing after destruction reaches a stale
            // service reference.
            mIsServiceConnected = false;
            mService = null;
        }
        super.onDestroy();
    }

    @Override
    public void updateExternalStorageUI() {
        // Both conditions are needed: the service supplies the device list, and mShowExternal
        // decides whether this row belongs on the page at all.
        if (!mIsServiceConnected || !mShowExternal) {
            Log.w(TAG,
                    String.format("Either UsbDeviceRegistrationService is not connected or "
                                    + "external Usb shouldn't be shown. "
                                    + "mIsServiceConnected: %s; mShowExternal: %s",
                            mIsServiceConnected, mShowExternal));
            return;
        }
        // The container is made visible before the lookup because it holds either the usage bar or
        // the no-external label, whichever case follows.
        mExternalStorageContainer.setVisibility(View.VISIBLE);

        Log.d(TAG, "Fetching storage info for external storage for Apps");
        Context context = getContext();
        Collection usbDevices =
                mUsbDeviceRegistrationServiceHelper.getConnectedUsbDevices(mService);
        // The volume settings are passed to the second filter below.
        StorageVolumeSettings storageVolumeSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createVolumeSettings(context);

        // Only the first device that passes both predicates is used; if several match, the stream
        // order of the collection decides which one is shown.
        final Optional optional = usbDevices
                .stream()
                .filter(new UsbDeviceWithDiskPredicate(1))
                .filter(new SameClassOrExternalStorageDiskPredicate(storageVolumeSettings, 1))
                .findFirst();

        Log.i(UsbDeviceRegistrationServiceHelper.TAG,
                "Found a usb device enabled for internal storage: " + optional);

        // flatMap leaves this empty both when no device matched and when the mapper yields no
        // storage info for the match.
        Optional<UsbDeviceRegistrationServiceHelper.StorageInfo> activeDeviceStorageInfo =
                optional.flatMap(new DiskStorageInfoMapper(
                        mUsbDeviceRegistrationServiceHelper, context));

        // No usable device: the bar and value text are hidden and the label takes their place.
        if (!activeDeviceStorageInfo.isPresent()) {
            mExternalStatus.setVisibility(View.GONE);
            mExternalValue.setVisibility(View.GONE);
            mNoExternalStorageLabel.setText(getString(R.string.about_storage_no_external));
            mNoExternalStorageLabel.setVisibility(View.VISIBLE);
            return;
        }
        long freeSpaceInBytes = activeDeviceStorageInfo.get().getFreeSpaceInBytes();
        long totalSpaceInBytes = activeDeviceStorageInfo.get().getTotalSpaceInBytes();
        long usedStorageInBytes = totalSpaceInBytes - freeSpaceInBytes;

        // Multiplying before dividing keeps the percentage exact to the integer; for example total
        // 64,000,000,000 and free 16,000,000,000 give used 48,000,000,000, times 100 is
        // 4,800,000,000,000 (fits in a long), divided by total gives 75. Dividing first would
        // truncate to 0.
        int usedPercentage = (int) (usedStorageInBytes * 100 / totalSpaceInBytes);
        mExternalStatus.setProgress(usedPercentage);
        mExternalStatus.setVisibility(View.VISIBLE);
        mExternalValue.setVisibility(View.VISIBLE);
        String totalSize = Formatter
                .formatFileSize(getActivity(), totalSpaceInBytes);
        String freeSize = Formatter
                .formatFileSize(getActivity(), freeSpaceInBytes);

        // The format string receives the free size first and the total second, both already turned
        // into unit strings by formatFileSize.
        mExternalValue.setText(getString(R.string.about_storage_remaining_V2, freeSize, totalSize));
        mNoExternalStorageLabel.setVisibility(View.GONE);
    }

    @Override
    public void updateUsbHddStorageUI() {
        // Same gate as the external row, but with mShowUsbHdd deciding visibility.
        if (!mIsServiceConnected || !mShowUsbHdd) {
            Log.w(TAG, "UsbDeviceRegistrationService is not connected or Usb Hdd shouldn't be shown.");
            return;
        }

        mUsbHddStorageContainer.setVisibility(View.VISIBLE);

        Context context = getContext();
        // Unlike the external row, this one keeps the first device passing
        // RecordingDriveInUsePredicate and maps it with DiskStorageInfoMapperAlt, so the two rows
        // can show different devices.
        Optional optionalActiveDevice =
                mUsbDeviceRegistrationServiceHelper.getConnectedUsbDevices(mService)
                        .stream()
                        .filter(new RecordingDriveInUsePredicate(1))
                        .findFirst();

        Log.i(UsbDeviceRegistrationServiceHelper.TAG,
                "Found a registered active device: " + optionalActiveDevice);
        Optional<UsbDeviceRegistrationServiceHelper.StorageInfo> activeDeviceStorageInfo =
                optionalActiveDevice.flatMap(new DiskStorageInfoMapperAlt(
                        mUsbDeviceRegistrationServiceHelper, context));

        if (!activeDeviceStorageInfo.isPresent()) {
            Log.d(TAG, "No active Usb Hdd set for recording usage found.");
            mUsbHddStatus.setVisibility(View.GONE);
            mUsbHddValue.setVisibility(View.GONE);
            mNoUsbHddStorageLabel.setText(getString(R.string.about_storage_no_usb_hdd));
            mNoUsbHddStorageLabel.setVisibility(View.VISIBLE);
            return;
        }

        Log.d(TAG, "Found active Usb Hdd drive with following storage: "
                + activeDeviceStorageInfo);
        long freeSpaceInBytes = activeDeviceStorageInfo.get().getFreeSpaceInBytes();
        long totalSpaceInBytes = activeDeviceStorageInfo.get().getTotalSpaceInBytes();
        long usedStorageInBytes = totalSpaceInBytes - freeSpaceInBytes;

        // Same derivation as the external row, e.g. total 1,000 and free 250 give used 750 and 75
        // percent.
        int usedPercentage = (int) (usedStorageInBytes * 100 / totalSpaceInBytes);
        mUsbHddStatus.setProgress(usedPercentage);
        mUsbHddStatus.setVisibility(View.VISIBLE);
        mUsbHddValue.setVisibility(View.VISIBLE);
        String totalSize = Formatter
                .formatFileSize(getActivity(), totalSpaceInBytes);
        String freeSize = Formatter
                .formatFileSize(getActivity(), freeSpaceInBytes);

        mUsbHddValue.setText(getString(R.string.about_storage_remaining_V2, freeSize, totalSize));

        mNoUsbHddStorageLabel.setVisibility(View.GONE);
    }

    /**
     * Only the created class differs from the base builder; the four builder fields are copied
     * into the bundle under fixed keys, and callers still receive the base fragment type.
     */
    public static final class V2Builder extends StorageDetailsFragment.Builder {
        @Override
        public StorageDetailsFragment build() {
            StorageDetailsFragment fragment = new StorageDetailsV2Fragment();
            Bundle args = new Bundle();
            args.putString("text", mText);
            args.putBoolean("show_internal", mShowInternal);
            args.putBoolean("show_external", mShowExternal);
            args.putBoolean("show_usb_hdd", mShowUsbHdd);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
