/*
 * Builds a read-only pane of device facts: onCreate resolves the labels and the values that need
 * no view, then onCreateView inflates the layout and writes each label and value pair through
 * updateSystemDetail, which hides any view whose text is null. Values that arrive later take their
 * own paths: account lookups fill the device name and user name through
 * UiCustomerAttributeCallback on the UI thread, a background task reads MCU versions from files
 * under /sys, a content query fetches the mainboard version, and a preference listener re-renders
 * uptime. onCreate must run before onCreateView, because the view code reads the fields onCreate
 * fills. onDestroy detaches the query callback, cancels the task and unregisters the listener.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.amazon.android.devicemodelinfo.DeviceModelInfoManager;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.util.StorageDetailsUtils;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.util.ResourceMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment is its own callback for the non-member-mode query and for the mainboard version
 * query; fields left null when a value is unavailable later hide the matching value view.
 */
public final class SystemDetailsFragment extends Fragment implements NonMemberModeQueryCallback, MainboardVersionHelper.MainboardVersionHelperCallback {
    static final String TAG = "SystemDetailsFragment";
    /**
     * Software version, with the build type appended on any build that is not a "user" build.
     */
    public String mBuildString;
    public Context mContext;
    public String mDeviceTypeLabel;
    public DeviceUptimeHelper mDeviceUptimeHelper;
    /**
     * SharedPreferences keeps registered listeners only through weak references, so this field
     * holds the strong reference that keeps uptime updates alive, and onDestroy needs this same
     * instance to unregister it.
     */
    public DeviceUptimePrefListener mDeviceUptimeSharedPrefChangeListener;
    /**
     * Kept so onDestroy can cancel the task while it is still running.
     */
    public GetMCUVersionTask mGetMCUVersionTask;
    /**
     * Set to true up front where Utils.is3PSmartTV holds; while it is true, no device name or
     * account lookups are started.
     */
    public boolean mIsNonMemberMode;
    public String mLabelDeviceName;
    public String mLabelHardwareSerial;
    public String mLabelLauncherVersion;
    public String mLabelMainboardVersion;
    public String mLabelModelDetails;
    public String mLabelOdmSerial;
    public String mLabelPQVersion;
    public String mLabelStorageCapacity;
    public String mLabelSystemAccount;
    public String mLabelSystemBuild;
    public String mLabelSystemTime;
    public String mLabelSystemUptime;
    public String mLauncherVersionString;
    public MainboardVersionHelper mMainboardVersionHelper;
    public String mMcuVersionLabel;
    public String mModelNameDetails;
    /**
     * Either the customized standard version, or an MD5 hex digest of all picture quality
     * versions; null means the row is not filled.
     */
    public String mPQVersion;
    public ResourceMgr mResourceMgr;
    /**
     * ODM serial; null when none was found, which leaves its spacer and row hidden.
     */
    public String mValueOdmSerial;
    public String mValueSystemAccountNotConnected;
    public View mView;

    /**
     * Reads the MCU version files off the UI thread and then writes the combined text into the MCU
     * row; a null or empty result leaves the row hidden.
     */
    public final class GetMCUVersionTask extends AsyncTask<Void, Void, String> {
        private GetMCUVersionTask() {}

        @Override // android.os.AsyncTask
        public String doInBackground(Void... params) {
            try {
                StringBuffer buffer = new StringBuffer();
                String apprmVersion = SystemDetailsFragment.readMcuVersionFromFile("/sys/bus/i2c/drivers/m0516ldn/1-0066/ldrom_version");
                String apprmRdVersion = SystemDetailsFragment.readMcuVersionFromFile("/sys/bus/i2c/drivers/m0516ldn/1-0066/ldrom_rd_version");
                String apprmVersion2 = SystemDetailsFragment.readMcuVersionFromFile("/sys/bus/i2c/drivers/m0516ldn/1-0066/version");
                String apprmRdVersion2 = SystemDetailsFragment.readMcuVersionFromFile("/sys/bus/i2c/drivers/m0516ldn/1-0066/rd_version");
                if (!StringUtils.isEmpty(apprmVersion) && !StringUtils.isEmpty(apprmRdVersion)) {
                    Log.i(SystemDetailsFragment.TAG, "Retrieved MCU version: LDROM");
                    buffer.append(SystemDetailsFragment.this.mContext.getString(R.string.about_system_mcu_versions_ldrom, apprmVersion, apprmRdVersion));
                }
                if (!StringUtils.isEmpty(apprmVersion2) && !StringUtils.isEmpty(apprmRdVersion2)) {
                    Log.i(SystemDetailsFragment.TAG, "Retrieved MCU version: APPROM");
                    // The separator goes in only after an LDROM segment, so a lone APPROM segment
                    // has no leading " | ".
                    if (buffer.length() != 0) {
                        buffer.append(" | ");
                    }
                    buffer.append(SystemDetailsFragment.this.mContext.getString(R.string.about_system_mcu_versions_approm, apprmVersion2, apprmRdVersion2));
                }
                String mcuVersions = buffer.toString();
                Log.d(SystemDetailsFragment.TAG, "doInBackground returning mcuVersions: " + mcuVersions);
                return mcuVersions;
            } catch (Throwable tr) {
                Log.e(SystemDetailsFragment.TAG, "GetMCUVersionTask unexpected exception:", tr);
                return null;
            }
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(String mcuVersions) {
            try {
                if (!StringUtils.isEmpty(mcuVersions)) {
                    Log.d(SystemDetailsFragment.TAG, "GetMCUVersionTask.onPostEx updating mcuVersions " + mcuVersions);
                    ((Space) SystemDetailsFragment.this.mView.findViewById(R.id.about_mcu_versions_space)).setVisibility(View.VISIBLE);
                    SystemDetailsFragment systemDetailsFragment = SystemDetailsFragment.this;
                    String str = systemDetailsFragment.mMcuVersionLabel;
                    SystemDetailsFragment.updateSystemDetail(str, mcuVersions, (TextView) systemDetailsFragment.mView.findViewById(R.id.about_mcu_versions_key), (TextView) SystemDetailsFragment.this.mView.findViewById(R.id.about_mcu_versions_value));
                }
            } catch (Throwable tr) {
                // A failure while updating the views is only logged.
                Log.e(SystemDetailsFragment.TAG, "GetMCUVersionTask.onPostExecute exception", tr);
            }
        }
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context lives as long as the process, so the task and callbacks that
        // read mContext do not hold on to the activity; GetMCUVersionTask also reads its strings
        // through it.
        this.mContext = getActivity().getApplicationContext();
        Resources res = getResources();
        this.mResourceMgr = ResourceMgr.getInstance(this.mContext);
        this.mLabelSystemBuild = res.getString(R.string.about_system_software_build);
        this.mLabelLauncherVersion = res.getString(R.string.about_system_launcher_version);
        this.mLabelSystemUptime = res.getString(R.string.about_system_uptime);
        this.mLabelSystemTime = res.getString(R.string.about_system_time);
        this.mLabelSystemAccount = res.getString(R.string.about_system_account);
        this.mValueSystemAccountNotConnected = res.getString(R.string.about_system_account_not_connected);
        this.mLabelStorageCapacity = res.getString(R.string.about_system_storage_capacity);
        this.mLabelDeviceName = res.getString(R.string.about_system_device_name);
        this.mLabelModelDetails = res.getString(R.string.about_system_model_name);
        this.mLabelPQVersion = res.getString(R.string.about_pq_version);
        this.mMcuVersionLabel = res.getString(R.string.about_system_mcu_versions);
        this.mDeviceTypeLabel = res.getString(R.string.about_system_device_type);
        this.mLabelHardwareSerial = res.getString(R.string.about_hardware_serial);
        this.mLabelOdmSerial = res.getString(R.string.about_odm_serial);
        this.mLabelMainboardVersion = res.getString(R.string.about_mainboard_version);
        this.mBuildString = Utils.getSoftwareVersion();
        // Non-member mode is assumed first and corrected by onNonMemberStatusAvailable, so the
        // name and account lookups wait until the query reports false.
        if (Utils.is3PSmartTV()) {
            this.mIsNonMemberMode = true;
            Utils.checkNonMemberMode(this.mContext, this);
        }
        // On any other build type, such as "userdebug", the shown version becomes "<version>
        // userdebug".
        if (!Build.TYPE.equals("user")) {
            this.mBuildString += " " + Build.TYPE;
        }
        boolean hasPQFeature = this.mContext.getPackageManager().hasSystemFeature("com.amazon.software.pq.version.customized");
        boolean hasDeviceInfoFeature = this.mContext.getPackageManager().hasSystemFeature("com.fireos.sdk.device_model_info");
        // The picture quality version is the MD5 of all concatenated PQ versions, unless a customized one is provided
        String hash = null;
        if (hasDeviceInfoFeature) {
            DeviceModelInfoManager deviceInfoManager = (DeviceModelInfoManager) this.mContext.getSystemService("devicemodelinfo");
            // When the device model info service is present and the customized feature is set, the
            // standard version is shown as returned, without hashing.
            if (hasPQFeature) {
                hash = deviceInfoManager.getPictureQualityVersion("standard");
            } else {
                String cfVersion = deviceInfoManager.getPictureQualityVersion("cf");
                String customerVersion = deviceInfoManager.getPictureQualityVersion("customer");
                String extensionVersion = deviceInfoManager.getPictureQualityVersion("extension");
                String hsyVersion = deviceInfoManager.getPictureQualityVersion("hsy");
                String standardVersion = deviceInfoManager.getPictureQualityVersion("standard");
                String tmoVersion = deviceInfoManager.getPictureQualityVersion("tmo");
                String ufscVersion = deviceInfoManager.getPictureQualityVersion("ufsc");
                // Joins the seven versions in this fixed order with no separator, and null entries
                // add nothing. The order is part of the result, because reordering changes the
                // digest. If every version is null or empty, nothing is hashed and hash stays
                // null.
                String allVersions = StringUtils.join((Character) null, cfVersion, customerVersion, extensionVersion, hsyVersion, standardVersion, tmoVersion, ufscVersion);
                if (!allVersions.isEmpty()) {
                    byte[] digestBytes = allVersions.getBytes(StandardCharsets.UTF_8);
                    try {
                        MessageDigest digester = MessageDigest.getInstance("MD5");
                        digester.update(digestBytes);
                        // Signum 1 makes the digest a positive number, and toString(16) drops
                        // leading zeros, so a digest starting with byte 0x0a prints as "a..." and
                        // the text can be shorter than 32 hex digits.
                        hash = new BigInteger(1, digester.digest()).toString(16);
                    } catch (NoSuchAlgorithmException e) {
                        Log.wtf(TAG, "failed to calculate MD5. Shouldn't happen!!", e);
                        hash = null;
                    }
                }
            }
        } else {
            String cfVersion2 = Utils.getPictureQualityVersion("cf");
            String customerVersion2 = Utils.getPictureQualityVersion("customer");
            String extensionVersion2 = Utils.getPictureQualityVersion("extension");
            String hsyVersion2 = Utils.getPictureQualityVersion("hsy");
            String standardVersion2 = Utils.getPictureQualityVersion("standard");
            String tmoVersion2 = Utils.getPictureQualityVersion("tmo");
            String ufscVersion2 = Utils.getPictureQualityVersion("ufsc");
            String allVersions2 = StringUtils.join((Character) null, cfVersion2, customerVersion2, extensionVersion2, hsyVersion2, standardVersion2, tmoVersion2, ufscVersion2);
            if (!allVersions2.isEmpty()) {
                byte[] digestBytes2 = allVersions2.getBytes(StandardCharsets.UTF_8);
                try {
                    MessageDigest digester2 = MessageDigest.getInstance("MD5");
                    digester2.update(digestBytes2);
                    hash = new BigInteger(1, digester2.digest()).toString(16);
                } catch (NoSuchAlgorithmException e2) {
                    Log.wtf(TAG, "failed to calculate MD5. Shouldn't happen!!", e2);
                    hash = null;
                }
            }
        }
        this.mPQVersion = hash;
        // May be null, in which case onCreateView skips the model row.
        this.mModelNameDetails = SystemPropertyUtil.getProperty("ro.product.oemmodel");
        // Without the service, the system property is read and an empty value is turned into null,
        // so the row stays hidden; with the service, the manager's value is kept as returned.
        if (!this.mContext.getPackageManager().hasSystemFeature("com.fireos.sdk.device_model_info")) {
            Log.i(TAG, "device_model_info is not availble");
            String odmSerialNumber = SystemPropertyUtil.getProperty("ro.product.oem_serial");
            this.mValueOdmSerial = (odmSerialNumber == null || odmSerialNumber.isEmpty()) ? null : odmSerialNumber;
        } else {
            DeviceModelInfoManager deviceInfoManager2 = (DeviceModelInfoManager) this.mContext.getSystemService("devicemodelinfo");
            this.mValueOdmSerial = deviceInfoManager2.getOemSerialNumber();
            if (this.mValueOdmSerial == null) {
                Log.i(TAG, "ODM serial number is null");
            }
        }
        try {
            // When the launcher package is not installed the exception is only logged and the
            // field stays null; updateSystemDetail then hides the value view while the label stays
            // visible.
            PackageInfo packageInfo = this.mContext.getPackageManager().getPackageInfo("com.amazon.tv.launcher", 0);
            if (packageInfo != null) {
                this.mLauncherVersionString = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e3) {
            Log.d(TAG, e3.toString());
        }
        // Only these devices query the mainboard version. The query uses token 0 and passes no
        // projection, selection or sort order. The helper is given this fragment as its callback,
        // and onDestroy clears that callback so late results are dropped.
        if (DeviceConfig.isRseDevice(this.mContext)) {
            this.mMainboardVersionHelper = new MainboardVersionHelper(this.mContext.getContentResolver(), this);
            Uri uri = Uri.parse("content://com.amazon.tv.lagunaservice.version_content_provider/versions");
            this.mMainboardVersionHelper.startQuery(0, null, uri, null, null, null, null);
            // The early return only skips the log line below.
            return;
        }
        Log.i(TAG, "Not a RSE device, not querying mainboard version");
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.system_details_pane, container, false);
        // In non-member mode this only leaves the rows as laid out; onNonMemberStatusAvailable
        // calls it again when the mode turns false.
        updateDeviceNameAndAccount();
        // The device type row appears only on devices that are not smart TVs and whose type is not
        // DEVICE_5013850. Its text comes from a generational product-name format applied to a
        // placeholder string.
        if (!Utils.isSmartTv(this.mContext) && DeviceInfo.getInstance().getDeviceType() != DeviceInfo.DeviceType.DEVICE_5013850) {
            ((Space) this.mView.findViewById(R.id.about_device_type_space)).setVisibility(View.VISIBLE);
            String deviceTypeFormatString = this.mResourceMgr.getString(R.string.device_type_placeholder, new Object[0]);
            String deviceTypeLabelAndValue = ProductNameFormatAdapter.format(this.mContext.getPackageManager(), getResources(), deviceTypeFormatString, ProductNameFormatAdapter.Type.GENERATIONAL, new Object[0]);
            updateSystemDetail(this.mDeviceTypeLabel, deviceTypeLabelAndValue, (TextView) this.mView.findViewById(R.id.about_device_type_key), (TextView) this.mView.findViewById(R.id.about_device_type_value));
        }
        // When the country of purchase is "IN", both storage views are hidden and the data
        // partition is not read.
        if ("IN".equals(Utils.getCountryOfPurchase(this.mContext))) {
            View viewById = this.mView.findViewById(R.id.about_storage_key);
            viewById.setVisibility(View.GONE);
            View viewById2 = this.mView.findViewById(R.id.about_storage_value);
            viewById2.setVisibility(View.GONE);
        } else {
            String storageCapNew = this.mLabelStorageCapacity;
            File dataPartitionFile = Environment.getDataDirectory();
            String dataPartitionPath = dataPartitionFile.getPath();
            StatFs dataPartition = new StatFs(dataPartitionPath);

            long totalBytes = dataPartition.getTotalBytes();
            long availableBytes = dataPartition.getAvailableBytes();
            // usedBytes is only logged; the shown values come from StorageDetailsUtils, which
            // receives total and available bytes.
            long usedBytes = totalBytes - availableBytes;

            Log.d(TAG, "Storage calculation - Raw bytes: total=" + totalBytes + ", available=" + availableBytes + ", used=" + usedBytes);

            StorageDetailsUtils.StorageDisplayValues values = StorageDetailsUtils.formatStorageValues(totalBytes, availableBytes);
            String used = values.used;
            String available = values.available;
            String total = values.total;

            Log.d(TAG, "Storage calculation - Formatted sizes: used=" + used + ", available=" + available + ", total=" + total);
            // Turn the printf-style placeholders into MessageFormat ones
            String storageFormat = getString(R.string.about_storage_remaining)
                    .replace("%1$s", "{0}")
                    .replace("%2$s", "{1}")
                    .replace("%3$s", "{2}");
            // The resource uses printf positional placeholders, mapped above to MessageFormat
            // indices: "%1$s of %3$s" becomes "{0} of {2}", filled from used, available and total.
            // MessageFormat reads apostrophes and braces as syntax, so translations must quote
            // them in MessageFormat style to print them literally.
            MessageFormat msgFormat = new MessageFormat(storageFormat);
            Object[] args = new Object[]{used, available, total};
            String storagevalueNew = msgFormat.format(args);

            TextView storagekeyView = (TextView) this.mView.findViewById(R.id.about_storage_key);
            TextView storagevalueView = (TextView) this.mView.findViewById(R.id.about_storage_value);


            updateSystemDetail(storageCapNew, storagevalueNew, storagekeyView, storagevalueView);
            // Set after updateSystemDetail, which forces single-line mode, so the storage value
            // can wrap.
            storagevalueView.setSingleLine(false);
        }
        updateSystemDetail(this.mLabelSystemBuild, this.mBuildString, (TextView) this.mView.findViewById(R.id.about_version_key), (TextView) this.mView.findViewById(R.id.about_version_value));
        updateSystemDetail(this.mLabelLauncherVersion, this.mLauncherVersionString, (TextView) this.mView.findViewById(R.id.launcher_version_key), (TextView) this.mView.findViewById(R.id.launcher_version_value));
        // The model row is filled only on smart TVs that have the oemmodel property.
        if (Utils.isSmartTv(this.mContext) && this.mModelNameDetails != null) {
            updateSystemDetail(this.mLabelModelDetails, this.mModelNameDetails, (TextView) this.mView.findViewById(R.id.about_model_key), (TextView) this.mView.findViewById(R.id.about_model_value));
        }
        if (this.mPQVersion != null) {
            updateSystemDetail(this.mLabelPQVersion, this.mPQVersion, (TextView) this.mView.findViewById(R.id.about_pq_version_key), (TextView) this.mView.findViewById(R.id.about_pq_version_value));
        }
        String hardwareSerial = com.amazon.tv.settings.v2.Utils.isFos7OrLater() ? Build.getSerial() : Build.SERIAL;
        // No null check here; a null serial just hides the value view through updateSystemDetail.
        updateSystemDetail(this.mLabelHardwareSerial, hardwareSerial, (TextView) this.mView.findViewById(R.id.about_serial_key), (TextView) this.mView.findViewById(R.id.about_serial_value));
        // The spacer and row appear only when onCreate found an ODM serial.
        if (this.mValueOdmSerial != null) {
            ((Space) this.mView.findViewById(R.id.about_odm_serial_space)).setVisibility(View.VISIBLE);
            updateSystemDetail(this.mLabelOdmSerial, this.mValueOdmSerial, (TextView) this.mView.findViewById(R.id.about_odm_serial_key), (TextView) this.mView.findViewById(R.id.about_odm_serial_value));
        }
        if (DeviceConfig.isRseDevice(this.mContext)) {
            // A new task starts each time the view is created; the field keeps only the latest one
            // for onDestroy.
            this.mGetMCUVersionTask = new GetMCUVersionTask();
            this.mGetMCUVersionTask.execute(new Void[0]);
        }
        Context context = this.mContext;
        // Date and time are shown only when the network manager last saw the internet as up.
        if (context != null && SettingsApplication.sInstance.mNetworkManager.isInternetLastKnownUp()) {
            String systemTime;
            Date today = Calendar.getInstance().getTime();
            // Style 2 is java.text.DateFormat.MEDIUM for the default locale.
            String dateString = java.text.DateFormat.getDateInstance(2).format(today);
            Locale locale = Locale.getDefault();
            // Picks the locale's best pattern for hours, minutes and seconds in 24-hour ("Hms") or
            // 12-hour ("hms") form, then appends " z" for the time zone name.
            if (DateFormat.is24HourFormat(this.mContext)) {
                systemTime = DateFormat.getBestDateTimePattern(locale, "Hms");
            } else {
                systemTime = DateFormat.getBestDateTimePattern(locale, "hms");
            }
            String timeString = new SimpleDateFormat(systemTime + " z", locale).format(today);
            String text = this.mContext.getString(R.string.date_time_template, dateString, timeString);
            updateSystemDetail(this.mLabelSystemTime, text, (TextView) this.mView.findViewById(R.id.about_date_key), (TextView) this.mView.findViewById(R.id.about_date_value));
        }
        // Uptime is shown only where the capability is supported. The listener is registered
        // before the first read, so a change right after that read still triggers a re-render. The
        // current stored value is drawn at once, because the listener fires only on changes.
        if (this.mContext != null && DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.DEVICE_UPTIME_FEATURE)) {
            this.mDeviceUptimeHelper = new DeviceUptimeHelper(this.mContext);
            this.mDeviceUptimeSharedPrefChangeListener = new DeviceUptimePrefListener(this);
            Log.i(TAG, "registerChangeListenerForDeviceUptime: Registered");
            this.mDeviceUptimeHelper.mSharedPreferences.registerOnSharedPreferenceChangeListener(this.mDeviceUptimeSharedPrefChangeListener);
            renderDeviceUptime(this.mDeviceUptimeHelper.mSharedPreferences.getLong("TOTAL_SYSTEM_UPTIME", 0L));
        }
        return this.mView;
    }

    @Override // android.app.Fragment
    public void onDestroy() {
        // Releases what onCreate and onCreateView started, and each step checks that its object
        // exists.
        super.onDestroy();
        MainboardVersionHelper mainboardVersionHelper = this.mMainboardVersionHelper;
        if (mainboardVersionHelper != null) {
            // Clearing the callback leaves the query running but keeps its result from reaching
            // this fragment.
            mainboardVersionHelper.callback = null;
        }
        // Only a running task is cancelled, with interruption allowed.
        if (this.mGetMCUVersionTask != null && this.mGetMCUVersionTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.mGetMCUVersionTask.cancel(true);
        }
        DeviceUptimeHelper deviceUptimeHelper = this.mDeviceUptimeHelper;
        // Both objects are created together in onCreateView, so a null in either means nothing was
        // registered.
        if (deviceUptimeHelper != null && this.mDeviceUptimeSharedPrefChangeListener != null) {
            Log.i(TAG, "onDestroy: Unregistering Uptime Listener");
            deviceUptimeHelper.mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this.mDeviceUptimeSharedPrefChangeListener);
        }
    }

    @Override // android.app.Fragment
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes a label and value into two views and returns the value view, so a caller can fill it
     * later. If both strings are null, nothing changes and null is returned. Otherwise tvValue
     * must be non-null, while tvKey may be null. Each view is set to GONE when its own text is
     * null, so a label with no value still shows the label.
     */
    public static TextView updateSystemDetail(String key, String value, TextView tvKey, TextView tvValue) {
        if (key == null && value == null) {
            return null;
        }
        if (tvKey != null) {
            tvKey.setText(key);
            tvKey.setVisibility(key == null ? View.GONE : View.VISIBLE);
        }
        tvValue.setSelected(true);
        tvValue.setSingleLine(true);
        tvValue.setText(value);
        tvValue.setVisibility(value == null ? View.GONE : View.VISIBLE);
        return tvValue;
    }

    @Override // com.amazon.tv.settings.v2.NonMemberModeQueryCallback
    public void onNonMemberStatusAvailable(boolean isNonMemberMode) {
        if (getActivity() != null && this.mIsNonMemberMode != isNonMemberMode) {
            this.mIsNonMemberMode = isNonMemberMode;
            updateDeviceNameAndAccount();
        }
    }

    /**
     * Splits milliseconds into whole days, the hours left within that day and the minutes left
     * within that hour, dropping seconds. For example, 90,061,000 ms gives 1 day, 25 hours % 24 =
     * 1 hour and 1,501 minutes % 60 = 1 minute. It is shown as "1 <day>: 1 <hour>: 1 <minute>",
     * and each count is cast to int only to choose its plural form. mView must already exist.
     */
    public void renderDeviceUptime(long tempSystemUptimeinMs) {
        ((Space) this.mView.findViewById(R.id.device_uptime_space)).setVisibility(View.VISIBLE);
        long uptimeinDays = TimeUnit.MILLISECONDS.toDays(tempSystemUptimeinMs);
        long uptimeinHours = TimeUnit.MILLISECONDS.toHours(tempSystemUptimeinMs) % TimeUnit.DAYS.toHours(1L);
        long uptimeInMins = TimeUnit.MILLISECONDS.toMinutes(tempSystemUptimeinMs) % TimeUnit.HOURS.toMinutes(1L);
        Resources res = getResources();
        String uptime = String.format("%d %s: %d %s: %d %s", Long.valueOf(uptimeinDays), res.getQuantityString(R.plurals.time_unit_day, (int) uptimeinDays), Long.valueOf(uptimeinHours), res.getQuantityString(R.plurals.time_unit_hour, (int) uptimeinHours), Long.valueOf(uptimeInMins), res.getQuantityString(R.plurals.time_unit_minute, (int) uptimeInMins));
        updateSystemDetail(this.mLabelSystemUptime, uptime, (TextView) this.mView.findViewById(R.id.device_uptime_key), (TextView) this.mView.findViewById(R.id.device_uptime_value));
    }

    /**
     * In member mode, each value view is first cleared and hidden while its label shows. Two
     * lookups then start, one for the device name and one for the user name, with the
     * not-connected text as their default. Each callback later writes its result into the value
     * view returned here. This needs mView and an attached activity.
     */
    public void updateDeviceNameAndAccount() {
        if (!this.mIsNonMemberMode) {
            TextView deviceKeyView = (TextView) this.mView.findViewById(R.id.about_device_name_key);
            TextView deviceValueView = (TextView) this.mView.findViewById(R.id.about_device_name_value);
            TextView textView = updateSystemDetail(this.mLabelDeviceName, null, deviceKeyView, deviceValueView);
            UiCustomerAttributeCallback deviceNameCallback = new UiCustomerAttributeCallback(this, "com.amazon.dcp.sso.property.devicename", this.mValueSystemAccountNotConnected, textView);
            AccountHelpers.getCustomerAttribute(deviceNameCallback, getActivity().getApplication());
            TextView accountKeyView = (TextView) this.mView.findViewById(R.id.about_account_key);
            TextView accountValueView = (TextView) this.mView.findViewById(R.id.about_account_value);
            TextView textView2 = updateSystemDetail(this.mLabelSystemAccount, null, accountKeyView, accountValueView);
            UiCustomerAttributeCallback accountNameCallback = new UiCustomerAttributeCallback(this, "com.amazon.dcp.sso.property.username", this.mValueSystemAccountNotConnected, textView2);
            AccountHelpers.getCustomerAttribute(accountNameCallback, getActivity().getApplication());
        }
    }

    /**
     * Returns the first line of the file. It returns "" when the file cannot be opened or read,
     * and null when the file is empty; callers treat both as missing through StringUtils.isEmpty.
     * The reader is closed by try-with-resources.
     */
    public static String readMcuVersionFromFile(String path) {
        String line = "";
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            line = br.readLine();
        } catch (IOException e) {
            Log.w(TAG, "Unable to read MCU version from file: " + path);
            Log.w(TAG, e.getMessage());
        }
        return line;
    }
}
