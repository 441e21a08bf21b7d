/*
 * Stand-in for the platform's settings core service (the privileged process behind
 * com.amazon.tv.settings.core.ISettingsCoreService, another app on the device). Each call does its
 * work through Android's own services: PowerManager, PackageManager, AppOpsManager, WifiManager,
 * NetworkStatsManager, StorageManager, system properties and Settings.Global, or on the files an
 * app keeps (its cache), so what is set can be read back. Callbacks are answered through their
 * binder's transaction codes.
 */
package com.amazon.tv.settings.core;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsCoreBinder extends ISettingsCoreService.Stub {
    private static final String TAG = "SettingsCoreBinder";
    private final Context mContext;

    public SettingsCoreBinder(Context context) {
        mContext = context.getApplicationContext();
    }

    private PackageManager pm() {
        return mContext.getPackageManager();
    }

    private int uid(String packageName) {
        try {
            return pm().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private static void callback(IInterface callback, int code, Object... args) {
        if (callback == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = callback.asBinder();
            data.writeInterfaceToken(binder.getInterfaceDescriptor());
            for (Object arg : args) {
                if (arg instanceof String) {
                    data.writeString((String) arg);
                } else if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof Boolean) {
                    data.writeInt((Boolean) arg ? 1 : 0);
                } else if (arg instanceof List) {
                    data.writeTypedList((List<WifiScanResult>) arg);
                }
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            Log.w(TAG, "callback failed", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static void setProperty(String key, String value) {
        SystemProperties.set(key, value == null ? "" : value);
    }

    private void putGlobal(String key, String value) {
        Settings.Global.putString(mContext.getContentResolver(), key, value);
    }

    @Override
    public void putDeviceToSleep() {
        ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).goToSleep(SystemClock.uptimeMillis());
    }

    @Override
    public void uninstallPackage(final String packageName, final IInterface cb) {
        // UninstallPackageCallback wire order: package name, then return code (1 = success).
        pm().deletePackage(packageName, new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String deletedPackage, int returnCode) {
                callback(cb, 1, packageName, returnCode);
            }
        }, 0);
    }

    @Override
    public boolean clearApplicationCache(final String packageName, final IInterface observer) {
        // As the package manager clears an app's cache: what its cache and code cache directories and its cache on
        // shared storage hold goes. AppDataObserver wire order: package name, then succeeded.
        boolean succeeded;
        try {
            String dataDir = pm().getApplicationInfo(packageName, 0).dataDir;
            succeeded = (dataDir == null || deleteContents(new File(dataDir, "cache")) & deleteContents(new File(dataDir, "code_cache")))
                    & deleteContents(new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache"));
        } catch (PackageManager.NameNotFoundException e) {
            succeeded = false;
        }
        callback(observer, 1, packageName, succeeded);
        return true;
    }

    /** Deletes what the directory holds, following no links; true when all of it went. */
    private static boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean deleted = true;
        for (File file : files == null ? new File[0] : files) {
            deleted &= (Files.isSymbolicLink(file.toPath()) || !file.isDirectory() || deleteContents(file)) && file.delete();
        }
        return deleted;
    }

    @Override
    public boolean clearApplicationData(String packageName) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean[] cleared = {false}; // the package manager's answer: false for a package that isn't installed
        am.clearApplicationUserData(packageName, new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String name, boolean succeeded) {
                cleared[0] = succeeded;
            }
        });
        return cleared[0];
    }

    @Override
    public boolean getCanInstallUnknownApps(String packageName) {
        AppOpsManager appOps = mContext.getSystemService(AppOpsManager.class);
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_REQUEST_INSTALL_PACKAGES, uid(packageName), packageName)
                == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void setCanInstallUnknownApps(String packageName, boolean canInstall) {
        mContext.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_REQUEST_INSTALL_PACKAGES,
                uid(packageName), packageName, canInstall ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The address with its host bits cleared, e.g. (24, "192.168.1.20") gives "192.168.1.0". */
    @Override
    public String getNetworkPart(int prefixLength, String address) {
        try {
            byte[] bytes = InetAddress.getByName(address).getAddress();
            for (int i = 0; i < bytes.length; i++) {
                int keep = Math.max(0, Math.min(8, prefixLength - i * 8));
                bytes[i] &= (byte) (0xff << (8 - keep));
            }
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    @Override
    public void connectStatic(String ipAddress, int prefixLength, String gateway, List<String> dnsAddresses) {
        putGlobal("ethernet_static_ip", ipAddress + "/" + prefixLength);
        putGlobal("ethernet_static_gateway", gateway);
        putGlobal("ethernet_static_dns", dnsAddresses == null ? "" : TextUtils.join(",", dnsAddresses));
    }

    @Override
    public void broadcastFactoryResetInitiated() {
        mContext.sendBroadcast(new Intent("com.amazon.tv.action.FACTORY_RESET_INITIATED"));
    }

    @Override
    public void broadcastFactoryResetCanceled() {
        mContext.sendBroadcast(new Intent("com.amazon.tv.action.FACTORY_RESET_CANCELED"));
    }

    @Override
    public void setColorDepth(String colorDepth) {
        setProperty("persist.sys.open.deepcolor", colorDepth);
    }

    @Override
    public void setColorFormat(String colorFormat) {
        setProperty("persist.sys.open.pixfmt", colorFormat);
    }

    @Override
    public void setHdrSetting(String hdrSetting) {
        setProperty("persist.sys.hdmi.hdr.enable", hdrSetting);
    }

    @Override
    public void setSleepModeBehaviourSetting(String value) {
        setProperty("persist.sys.hdmi.sleep_mode", value);
    }

    @Override
    public void setMaximizeHDMIResolutionSetting(String value) {
        setProperty("persist.sys.hdmi.passthrough", value);
    }

    @Override
    public void setSuperResolutionModeSetting(String mode) {
        setProperty("persist.sys.open.sr.mode", mode);
    }

    @Override
    public void setHdmiPassThroughModeSetting(String mode) {
        setProperty("persist.sys.hdmi.passthrough", mode);
    }

    @Override
    public void setLowLatencySetting(String mode) {
        setProperty("persist.sys.hdmi.ll.mode", mode);
    }

    @Override
    public void performWifiScan(IInterface cb) {
        // The results of the last scan: the app's own Scanner asks for scans (a scan here would answer
        // every list refresh with another scan-results broadcast, and so another refresh).
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        List<WifiScanResult> results = new ArrayList<>();
        for (ScanResult r : wifi.getScanResults()) {
            results.add(new WifiScanResult(r.SSID, r.BSSID, r.capabilities, r.level));
        }
        callback(cb, 1, results);
    }

    @Override
    public void startNetworkStatusActivityWithNetworkId(int networkId) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS).putExtra("networkId", networkId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void connectToNetwork(int networkId) {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifi.enableNetwork(networkId, true);
        wifi.reconnect();
    }

    @Override
    public void forgetNetwork(int networkId) {
        ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).removeNetwork(networkId);
    }

    @Override
    public void setUsbDebuggingFlag(boolean enabled) {
        setProperty("persist.sys.usb.debugging", enabled ? "y" : "n");
    }

    @Override
    public void formatVolume(String diskId, boolean isAdaptable, IInterface cb) {
        // FormatCallback: transaction 1 = finished, 2 = error with a code.
        try {
            StorageManager sm = mContext.getSystemService(StorageManager.class);
            if (isAdaptable) {
                sm.partitionPrivate(diskId);
            } else {
                sm.partitionPublic(diskId);
            }
            callback(cb, 1, 0);
        } catch (RuntimeException e) {
            Log.e(TAG, "format failed for " + diskId, e);
            callback(cb, 2, -1);
        }
    }

    @Override
    public boolean setSystemTimeProperty(String originPriorities) {
        setProperty("persist.sys.time_detector.origin_priorities", originPriorities);
        return true;
    }

    @Override
    public boolean setSystemTimeLowerBoundOverrideProperty() {
        setProperty("persist.sys.time_detector.lower_bound_millis", String.valueOf(System.currentTimeMillis()));
        return true;
    }

    @Override
    public void setPowerLedLightSetting(String value) {
        setProperty("persist.odm.led.behaviour", value);
    }

    // ---- data usage: the alert policy is kept in Settings.Global ----

    private long usage(int uid, long start, long end) {
        NetworkStatsManager stats = mContext.getSystemService(NetworkStatsManager.class);
        long total = 0;
        try {
            if (uid < 0) {
                NetworkStats.Bucket bucket = stats.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, null, start, end);
                total = bucket == null ? 0 : bucket.getRxBytes() + bucket.getTxBytes();
            } else {
                NetworkStats result = stats.queryDetailsForUid(ConnectivityManager.TYPE_WIFI, null, start, end, uid);
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                while (result.hasNextBucket()) {
                    result.getNextBucket(bucket);
                    total += bucket.getRxBytes() + bucket.getTxBytes();
                }
                result.close();
            }
        } catch (RuntimeException | RemoteException e) {
            Log.w(TAG, "network stats unavailable", e);
        }
        return total;
    }

    private long monthStart(int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private long cycleStart() {
        Calendar c = Calendar.getInstance();
        int day = Math.max(1, getBillingCycleStartDate());
        if (c.get(Calendar.DAY_OF_MONTH) < day) {
            c.add(Calendar.MONTH, -1);
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public long getTotalDataUsedInBytes() {
        return usage(-1, cycleStart(), System.currentTimeMillis());
    }

    @Override
    public long getDataLimitInBytes() {
        return Settings.Global.getLong(mContext.getContentResolver(), "data_alert_limit_bytes", 0L);
    }

    @Override
    public int getBillingCycleStartDate() {
        return Settings.Global.getInt(mContext.getContentResolver(), "data_alert_cycle_day", 1);
    }

    @Override
    public void initNetworkStats() {
        mContext.getSystemService(NetworkStatsManager.class);
    }

    @Override
    public long getAppUsageBytesForCurrentMonth(ApplicationInfo applicationInfo) {
        return usage(applicationInfo.uid, monthStart(0), System.currentTimeMillis());
    }

    @Override
    public long getAppUsageBytesForPreviousMonth(ApplicationInfo applicationInfo) {
        return usage(applicationInfo.uid, monthStart(1), monthStart(0));
    }

    @Override
    public long getTotalUsageBytesInBytesForCurrentMonth() {
        return usage(-1, monthStart(0), System.currentTimeMillis());
    }

    @Override
    public long getTotalUsageBytesInBytesForPreviousMonth() {
        return usage(-1, monthStart(1), monthStart(0));
    }

    @Override
    public void clearDataAlertPolicy() {
        Settings.Global.putLong(mContext.getContentResolver(), "data_alert_limit_bytes", 0L);
        Settings.Global.putLong(mContext.getContentResolver(), "data_alert_warning_bytes", 0L);
    }

    @Override
    public void setDataAlertPolicy(long limitBytes, int cycleStartDay, long warningBytes) {
        Settings.Global.putLong(mContext.getContentResolver(), "data_alert_limit_bytes", limitBytes);
        Settings.Global.putInt(mContext.getContentResolver(), "data_alert_cycle_day", cycleStartDay);
        Settings.Global.putLong(mContext.getContentResolver(), "data_alert_warning_bytes", warningBytes);
    }

    @Override
    public boolean isDataAlertSetup() {
        return getDataLimitInBytes() > 0;
    }

    @Override
    public void setSystemPropertyAdbEnabled(boolean enabled) {
        setProperty("persist.sys.adb.enable", enabled ? "1" : "0");
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.ADB_ENABLED, enabled ? 1 : 0);
    }

    @Override
    public void broadcastAirplaneModeSwitch(boolean enabled) {
        mContext.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", enabled));
    }

    // ---- runtime permissions ----

    private void grant(String packageName, UserHandle user, String permission, boolean grant) {
        if (grant) {
            pm().grantRuntimePermission(packageName, permission, user);
        } else {
            pm().revokeRuntimePermission(packageName, permission, user);
        }
    }

    @Override
    public void grantLocationPermission(String packageName, UserHandle user, boolean fine) {
        grant(packageName, user, fine ? android.Manifest.permission.ACCESS_FINE_LOCATION
                : android.Manifest.permission.ACCESS_COARSE_LOCATION, true);
    }

    @Override
    public void revokeLocationPermission(String packageName, UserHandle user, boolean fine) {
        grant(packageName, user, fine ? android.Manifest.permission.ACCESS_FINE_LOCATION
                : android.Manifest.permission.ACCESS_COARSE_LOCATION, false);
    }

    @Override
    public void grantStoragePermission(String packageName, UserHandle user, boolean write) {
        grant(packageName, user, write ? android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                : android.Manifest.permission.READ_EXTERNAL_STORAGE, true);
    }

    @Override
    public void revokeStoragePermission(String packageName, UserHandle user, boolean write) {
        grant(packageName, user, write ? android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                : android.Manifest.permission.READ_EXTERNAL_STORAGE, false);
    }

    @Override
    public void grantCameraPermission(String packageName, UserHandle user) {
        grant(packageName, user, android.Manifest.permission.CAMERA, true);
    }

    @Override
    public void revokeCameraPermission(String packageName, UserHandle user) {
        grant(packageName, user, android.Manifest.permission.CAMERA, false);
    }

    @Override
    public void grantMicrophonePermission(String packageName, UserHandle user) {
        grant(packageName, user, android.Manifest.permission.RECORD_AUDIO, true);
    }

    @Override
    public void revokeMicrophonePermission(String packageName, UserHandle user) {
        grant(packageName, user, android.Manifest.permission.RECORD_AUDIO, false);
    }

    @Override
    public void grantStoragePermissionV2(String packageName, UserHandle user, String permission) {
        grant(packageName, user, permission, true);
    }

    @Override
    public boolean isAutoRevokePermissionWhitelisted(String packageName) {
        return mContext.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_AUTO_REVOKE_PERMISSIONS_IF_UNUSED, uid(packageName), packageName)
                == AppOpsManager.MODE_IGNORED;
    }

    @Override
    public void setAutoRevokePermissionWhitelisted(String packageName, boolean whitelisted) {
        mContext.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_AUTO_REVOKE_PERMISSIONS_IF_UNUSED,
                uid(packageName), packageName, whitelisted ? AppOpsManager.MODE_IGNORED : AppOpsManager.MODE_ALLOWED);
    }

    // ---- packages ----

    @Override
    public boolean isExternalStorageAvailable() {
        for (StorageVolume volume : mContext.getSystemService(StorageManager.class).getStorageVolumes()) {
            if (volume.isRemovable() && "mounted".equals(volume.getState())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasDefaultLaunchPreferences(String packageName) {
        List<IntentFilter> filters = new ArrayList<>();
        List<android.content.ComponentName> activities = new ArrayList<>();
        pm().getPreferredActivities(filters, activities, packageName);
        return !activities.isEmpty();
    }

    @Override
    public void clearDefaults(String packageName) {
        pm().clearPackagePreferredActivities(packageName);
    }

    @Override
    public void launchNativeAppPermissionsUI(String packageName) {
        mContext.startActivity(new Intent(Intent.ACTION_MANAGE_APP_PERMISSIONS)
                .putExtra(Intent.EXTRA_PACKAGE_NAME, packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void move(String packageName, int moveType, IInterface cb, boolean external) {
        // MoveAppCallback wire order: package name, request id, result code.
        int result = PackageManager.MOVE_SUCCEEDED;
        try {
            StorageManager sm = mContext.getSystemService(StorageManager.class);
            String volumeUuid = StorageManager.UUID_PRIVATE_INTERNAL;
            if (external) {
                volumeUuid = null;
                for (android.os.storage.VolumeInfo volume : sm.getVolumes()) {
                    if (volume.getType() == android.os.storage.VolumeInfo.TYPE_PRIVATE && volume.getFsUuid() != null) {
                        volumeUuid = volume.getFsUuid();
                    }
                }
                if (volumeUuid == null) {
                    throw new IllegalStateException("no adopted storage");
                }
            }
            pm().movePackage(packageName, sm.findVolumeByQualifiedUuid(volumeUuid));
        } catch (RuntimeException e) {
            Log.e(TAG, "move failed for " + packageName, e);
            result = PackageManager.MOVE_FAILED_INTERNAL_ERROR;
        }
        callback(cb, 1, packageName, moveType, result);
    }

    @Override
    public void moveApplicationToExternalStorage(String packageName, int moveType, IInterface cb) {
        move(packageName, moveType, cb, true);
    }

    @Override
    public void moveApplicationToInternalStorage(String packageName, int moveType, IInterface cb) {
        move(packageName, moveType, cb, false);
    }

    @Override
    public void setPIPForApp(String packageName, boolean enabled) {
        mContext.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                uid(packageName), packageName, enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    @Override
    public boolean isPIPEnabledForApp(String packageName) {
        return mContext.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                uid(packageName), packageName) == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void forceSuspend() {
        putDeviceToSleep();
    }

    @Override
    public void uninstallApplication(String packageName, boolean offload) {
        pm().deletePackage(packageName, null, offload ? PackageManager.DELETE_KEEP_DATA : 0);
    }

    @Override
    public void setOpenSupportedLinkState(int state, String packageName) {
        pm().updateIntentVerificationStatusAsUser(packageName, state, UserHandle.myUserId());
    }
}
