package com.amazon.tv.settings.v2.util;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import amazon.os.AmazonUserManager;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.naatyam.Naatyam;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.search.SearchHint;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.profile.DeviceProfile;
import com.amazon.tv.settings.v2.profile.DeviceProfileFactory;
import com.amazon.tv.settings.v2.profile.NaatyamDeviceProfile;
import com.amazon.tv.settings.v2.profile.NaatyamWrapper;
import com.amazon.tv.settings.v2.profile.NoNaatyamAvailableDeviceProfile;
import com.amazon.tv.settings.v2.remoteconfig.PackageDisableConfig;
import com.amazon.tv.settings.v2.remoteconfig.PackageDisableConfigProvider;
import com.amazon.tv.settings.v2.search.index.IndexRequest;
import com.amazon.tv.settings.v2.search.index.SearchIndexingDataWorkersManager;
import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.tv.device.DevOptionsHandler;
import com.amazon.tv.settings.v2.tv.device.ExternalAppSourcesPreference;
import com.amazon.tv.settings.v2.tv.preferences.DynamicLocaleConfig;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.amazon.tv.settings.v2.tv.notification.ToastNotificationModel;
import com.amazon.tv.settings.v2.job.JobParams;
import com.amazon.tv.settings.v2.weblab.WeblabManager;
import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;

import java.net.Inet4Address;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Device facts, feature checks, job scheduling and small helpers shared by the settings screens,
 * services and receivers. Feature checks read Android's own sources: system features of the
 * package manager, system properties and Settings.Global/Secure values.
 */
public final class Utils {
    public static final String TAG = getSafeTag("Utils");
    /** Settings.Global key set while the device moves into or out of frozen (store) mode. */
    public static final String SETTING_PENDING_TRANSITION = "frozen_mode_transition_pending";
    public static final int PENDING_TRANSITION_TRUE = 1;

    private static final int MAX_TAG_LENGTH = 23;
    private static final String TAG_PREFIX = "SV2-";
    private static final String PACKAGE_NAME = "com.amazon.tv.settings.v2";
    /** The settings core service of the platform: the process that holds the system permissions. */
    public static final String CORE_SERVICE_PACKAGE = "com.amazon.tv.settings.core";
    public static final String CORE_SERVICE_CLASS = "com.amazon.tv.settings.core.SettingsCoreService";

    public static final int JOB_ID_EU_BACKFILL = 1010;
    public static final int JOB_ID_STORAGE_METRIC = 1013;
    public static final int JOB_ID_DEFAULT_PROFILE_UPDATE = 1014;
    public static final int JOB_ID_REMOTE_CONFIG_FETCH = 1016;
    public static final int JOB_ID_SYNC_DEVICE_UPTIME = 1023;

    private Utils() {
    }

    /** Log tag with this app's prefix, cut to the 23 characters Log accepts. */
    public static String getSafeTag(String tag) {
        String safeTag = TAG_PREFIX.concat(tag);
        return safeTag.length() > MAX_TAG_LENGTH ? safeTag.substring(0, MAX_TAG_LENGTH) : safeTag;
    }

    public static boolean isBuildVersion34orLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    private static Context appContext() {
        return ActivityThread.currentApplication();
    }

    private static boolean hasFeature(Context context, String feature) {
        return context != null && context.getPackageManager().hasSystemFeature(feature);
    }

    // ---- device type ----

    /** A TV with its own screen (not a streaming stick or a sound bar). */
    public static boolean isSmartTv(Context context) {
        return hasFeature(context, "com.amazon.hardware.tv_screen");
    }

    /** A smart TV made by a partner: a TV screen without the first-party product flag. */
    public static boolean is3PSmartTV() {
        return isSmartTv(appContext()) && SystemProperties.getInt("ro.boot.product.1p", 0) != 1;
    }

    /** A partner smart TV sold in India. */
    public static boolean isINSmartTV(Context context) {
        return is3PSmartTV() && "IN".equals(getCountryOfPurchase(context));
    }

    /** The sound bar model (its screens show audio outputs instead of a display). */
    public static boolean isDeviceTypeMargo() {
        DeviceInfo deviceInfo = DeviceInfo.sInstance;
        return deviceInfo != null && deviceInfo.getDeviceType() == DeviceInfo.DeviceType.MARGO;
    }

    public static boolean isRseWithoutRemote(Context context) {
        return hasFeature(context, "com.amazon.hardware.automotive_rear_mode")
                && !SystemProperties.getBoolean("ro.rse.remote_supported", false);
    }

    /** The energy-efficient models that keep Wi-Fi out of the settings. */
    public static boolean isEcoDesignSupported() {
        return SystemProperties.getBoolean("ro.ftv.eco_design", false);
    }

    /** Dual-partition (A/B) update devices, where an update installs on the inactive slot. */
    public static boolean isPingPongOtaDevice(Context context) {
        return hasFeature(context, "fireos.software.ota.ping_pong");
    }

    public static String getSoftwareVersion() {
        return SystemProperties.get("ro.build.version.name", Build.DISPLAY);
    }

    /** Version of a picture-quality table ("cf", "customer", "extension", "hsy"); "" when absent. */
    public static String getPictureQualityVersion(String table) {
        return SystemProperties.get("vendor.pq." + table + ".version", "");
    }

    // ---- platform services ----

    /** The intent that binds the platform's settings core service. */
    public static Intent createCoreServiceIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(CORE_SERVICE_PACKAGE, CORE_SERVICE_CLASS));
        return intent;
    }

    /** Whether the platform's extended TV SDK services are present on this build. */
    public static boolean isFtveSdkApiEnabled(Context context) {
        return hasFeature(context, "com.fireos.sdk.amazon_hdmi_service") || isBuildVersion34orLater();
    }

    /**
     * Finds the service that declares the meta-data {@code metadataKey} and returns an intent
     * for it, or empty when no service does.
     */
    public static Optional<Intent> getServiceIntentByMetadataKey(Context context, String metadataKey) {
        List<android.content.pm.PackageInfo> packages = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
        for (android.content.pm.PackageInfo info : packages) {
            if (info.services == null) {
                continue;
            }
            for (android.content.pm.ServiceInfo service : info.services) {
                if (service.metaData != null && service.metaData.containsKey(metadataKey)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(service.packageName, service.name));
                    return Optional.of(intent);
                }
            }
        }
        Log.w(TAG, "No service found for meta-data " + metadataKey);
        return Optional.empty();
    }

    public static boolean isTargetActivityAvailable(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isOEMSupportsIntent(Context context, Intent intent) {
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Name of the TV maker's own app, from its meta-data in the maker's settings package. */
    public static String getOEMAppName(Context context) {
        String name = getOEMResource(context, "oem_app_name");
        return name != null ? name : "";
    }

    /**
     * A string resource by name from the TV maker's customization package (system property
     * ro.oem.resource_package), or null when the package or the string is absent.
     */
    public static String getOEMResource(Context context, String name) {
        String oemPackage = SystemProperties.get("ro.oem.resource_package", "");
        if (TextUtils.isEmpty(oemPackage)) {
            return null;
        }
        try {
            android.content.res.Resources res = context.getPackageManager().getResourcesForApplication(oemPackage);
            int id = res.getIdentifier(name, "string", oemPackage);
            return id == 0 ? null : res.getString(id);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "OEM package not found: " + oemPackage);
            return null;
        }
    }

    // ---- features ----

    public static boolean isWpa3SaeSupported(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWpa3SaeSupported();
    }

    public static boolean isOWESupported(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isEnhancedOpenSupported();
    }

    /** True when the active network has no IPv4 address but at least one IPv6 address. */
    public static boolean isIpv6OnlyNetwork(ConnectivityManager cm) {
        Network network = cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            return false;
        }
        boolean hasIpv6 = false;
        for (LinkAddress address : properties.getLinkAddresses()) {
            if (address.getAddress() instanceof Inet4Address) {
                return false;
            }
            hasIpv6 = true;
        }
        return hasIpv6;
    }

    public static boolean deviceSupportsDialogueBoost() {
        return SystemProperties.getBoolean("ro.audio.dialogue_boost.supported", false);
    }

    /** The partner TV build that shows Dialogue Boost in place of Dialogue Enhancer. */
    public static boolean isFtveWithDialogBoost() {
        return deviceSupportsDialogueBoost() && is3PSmartTV();
    }

    public static boolean isDialogueBoostEnabled(Context context) {
        // the level the Dialogue Boost handler keeps in the audio parameters: 0 is off
        Object level = SettingHandlerFactory.getInstance().getHandler(SettingKey.DIALOGUE_BOOST).getSetting(context);
        return level instanceof Integer && (Integer) level > 0;
    }

    public static boolean deviceSupportsDolbyDecoding(Context context) {
        return !SystemProperties.getBoolean("ro.audio.dolby.decoding.disabled", false)
                && !hasFeature(context, "com.amazon.device.a2dp_sink.enabled");
    }

    /**
     * A string resource id for {@code name}: the Dolby Atmos wording ({@code name + "_atmos"})
     * where the device decodes Dolby audio and that string exists, else {@code name} itself.
     */
    public static int getResourceBasedOnAudioSupport(Context context, String name) {
        android.content.res.Resources res = context.getResources();
        String pkg = context.getPackageName();
        if (deviceSupportsDolbyDecoding(context)) {
            int atmos = res.getIdentifier(name + "_atmos", "string", pkg);
            if (atmos != 0) {
                return atmos;
            }
        }
        return res.getIdentifier(name, "string", pkg);
    }

    /** Subtitles read aloud by the platform's reader (only TVs with the feature). */
    public static boolean isArgonEnabled(Context context) {
        return hasFeature(context, "com.amazon.tv.argon.enabled");
    }

    public static boolean isUsbHybridPortsSupported(Context context) {
        DeviceInfo deviceInfo = DeviceInfo.sInstance;
        return deviceInfo != null
                && deviceInfo.mDeviceCapabilityProvider.isSupported(Capability.FEATURE_USB_HYBRID_PORTS_SUPPORTED);
    }

    public static boolean isOtaVideoDescriptionSettingSupported(Context context) {
        return isSmartTv(context) && hasFeature(context, "com.amazon.ci_setting");
    }

    public static boolean isHybridAdIdFeatureSupported(Context context) {
        return hasFeature(context, "com.fireos.sdk.advertising_id_manager");
    }

    public static boolean isRNAmbientExperienceSupported(Context context) {
        return hasFeature(context, "com.fireos.sdk.amazon_ambient_service");
    }

    /** The platform's user service is the profile-aware AmazonUserManager. */
    public static boolean isAmazonUserManagerSupported(Context context) {
        return context.getSystemService(Context.USER_SERVICE) instanceof AmazonUserManager;
    }

    public static boolean isDataMonitoringSettingSupported(Context context) {
        return !isSmartTv(context) || !is3PSmartTV();
    }

    /** Data monitoring is on while Settings.Global DATA_MONITORING_ENABLED holds any value (null is off). */
    public static boolean isDataMonitoringEnabled(Context context) {
        return Settings.Global.getString(context.getContentResolver(), "DATA_MONITORING_ENABLED") != null;
    }

    public static boolean isVideoQualitySettingSupported(Context context) {
        return isDataMonitoringSettingSupported(context);
    }

    public static boolean isInterestBasedAdsSettingSupported(Context context) {
        return !isNonMemberModeSupported();
    }

    public static boolean isSyncRecentContentSettingSupported(Context context) {
        return !is3PSmartTV();
    }

    public static boolean isLanguageSettingSupported() {
        return !SystemProperties.getBoolean("ro.ftv.language_setting.hidden", false);
    }

    public static boolean isNonMemberModeSupported() {
        return is3PSmartTV();
    }

    /** Frustration-free setup (Wi-Fi credentials shared through the customer's account). */
    public static boolean isFfsSupported(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "ffs_supported", 1) == 1;
    }

    /** Full experience: the customer agreed to the connected (not the basic) TV experience. */
    public static boolean isFullExperience(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "ftv_full_experience", 1) == 1;
    }

    public static boolean isTveSsoSupported(ContentResolver resolver) {
        return Settings.Global.getInt(resolver, "tve_sso_supported", 0) == 1;
    }

    public static boolean isShareViewingAndContentSupportedForApp(Context context, String packageName) {
        String apps = Settings.Global.getString(context.getContentResolver(), "share_viewing_supported_apps");
        return apps != null && packageName != null && java.util.Arrays.asList(apps.split(",")).contains(packageName);
    }

    /** Packages whose app settings may not be opened from this app (Settings.Global list). */
    public static boolean isAppDenyListed(Context context, String packageName) {
        String apps = Settings.Global.getString(context.getContentResolver(), "settings_app_deny_list");
        return apps != null && packageName != null && java.util.Arrays.asList(apps.split(",")).contains(packageName);
    }

    public static boolean shouldShowAlexaCaptionsOption(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "alexa_captions_supported", 0) == 1;
    }

    public static boolean shouldUsePactAndConsentApkBasedExperience(Context context) {
        return isTargetActivityAvailable(context, "com.amazon.tv.pactandconsent",
                "com.amazon.tv.pactandconsent.ConsentActivity");
    }

    public static boolean safeContentPersonalizationFeatureCheck(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "content_personalization_supported", 0) == 1;
        } catch (SecurityException e) {
            Log.w(TAG, "Content personalization check failed", e);
            return false;
        }
    }

    // ---- device state ----

    public static boolean isOobeComplete(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0) == 1
                || Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    /** Store demo mode (version 2): set by the store-mode setup in Settings.Global. */
    public static boolean isStoreModeV2(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "store_mode_v2_enabled", 0) == 1;
    }

    /** The current user is a restricted (child) profile. */
    public static boolean inChildProfile(Context context) {
        Object userManager = context.getSystemService(Context.USER_SERVICE);
        if (userManager instanceof AmazonUserManager) {
            return ((AmazonUserManager) userManager).isUserAChild(android.os.UserHandle.myUserId());
        }
        return userManager instanceof UserManager && ((UserManager) userManager).isRestrictedProfile();
    }

    public static boolean getAdbFlagStatus(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static boolean isUSBDebuggingEnabled(Context context) {
        return getAdbFlagStatus(context) && Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    /** Writes {@code key = value} into a TV tuner's settings provider at {@code uri}. */
    public static void updateMediatekValues(Context context, String key, Integer value, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        try {
            int rows = context.getContentResolver().update(uri, values, null, null);
            Log.i(TAG, "Updated " + key + "=" + value + " at " + uri + " (" + rows + " rows)");
        } catch (RuntimeException e) {
            Log.e(TAG, "Unable to update " + key + " at " + uri, e);
        }
    }

    /** A customer account is registered on the device. */
    public static boolean isDeviceRegistered(Context context) {
        return new MAPAccountManager(context).getAccount() != null;
    }

    /** The live TV card shows where the device config allows it and the live TV app is installed. */
    public static boolean shouldShowLiveTVCard(Context context, SystemConfig systemConfig) {
        return systemConfig != null && Boolean.TRUE.equals(systemConfig.showLiveTvSettings)
                && isTargetActivityAvailable(context, "com.amazon.tv.livetv", "com.amazon.tv.livetv.settings.LiveTvSettings");
    }

    public static final String TOAST_NOTIFICATION_CHANNEL_ID = "com.amazon.tv.settings.notifications.toast";
    private static final long TOAST_TIMEOUT_MILLIS = 4000L;

    /** Shows the model as a short-lived system notification under its tag and id. */
    public static void publishNotification(ToastNotificationModel model, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Log.e(TAG, "No notification service; dropping " + model.mTag);
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(TOAST_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        Notification notification = new Notification.Builder(context, TOAST_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(model.mTitle)
                .setContentText(model.mDescription)
                .setSmallIcon(model.mIcon != 0 ? model.mIcon : android.R.drawable.ic_dialog_info)
                .setCategory(model.mCategory)
                .setTimeoutAfter(TOAST_TIMEOUT_MILLIS)
                .setAutoCancel(true)
                .build();
        manager.notify(model.mTag, model.mId, notification);
    }

    /** True when the weblab gives this device treatment T1; false without a weblab client. */
    public static boolean isWeblabTreatmentSetToT1(Context context, String weblabId) {
        WeblabManager manager = WeblabManager.getInstance(context);
        return manager != null && "T1".equals(manager.getTreatmentAndRecordTrigger(weblabId));
    }

    /**
     * The deep link of a search hint (its action with its string extras), when an activity
     * answers it; empty otherwise.
     */
    public static Optional<Intent> getResolvableIntentForSearchHint(Context context, SearchHint hint) {
        Intent intent = new Intent(hint.deepLinkAction);
        for (Map.Entry<String, String> extra : hint.deepLinkActionStringExtras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        return intent.resolveActivity(context.getPackageManager()) != null ? Optional.of(intent) : Optional.empty();
    }

    /**
     * Developer options are shown while ADB is on, once unlocked (the "devOptionsEnabled" flag of
     * the tap unlock), or while some app may install unknown apps, so what is on can be turned
     * off. Non-member mode on a user build keeps them hidden otherwise, as it blocks the unlock.
     */
    public static boolean shouldShowDeveloperOptions(Context context, DevOptionsHandler devOptions,
            boolean isNonMemberMode, boolean isAdbEnabled,
            ExternalAppSourcesPreference externalAppSourcesPreference) {
        if (isAdbEnabled) {
            return true;
        }
        if (isNonMemberMode && com.amazon.tv.util.Utils.isUserBuild()) {
            return false;
        }
        if (devOptions.mSharedPrefs.getBoolean("devOptionsEnabled", false)) {
            return true;
        }
        // Below API 26 there is no per-app permission, only the global unknown sources switch.
        if (externalAppSourcesPreference == null) {
            return Settings.Global.getInt(context.getContentResolver(), "install_non_market_apps", 0) != 0;
        }
        return externalAppSourcesPreference.isInstallFromUnknownAppsEnabledForAnyApp();
    }

    /** The locales the device offers, as last read by storeLocales (empty before). */
    private static volatile ArrayList<LocaleInfo> sAllLocales = new ArrayList<>();

    /**
     * Reads the locales this device offers: its own list, plus the dynamic locales of the remote
     * config that it does not hold yet. getAllLocales gives them back.
     */
    public static void storeLocales(Context context) {
        SettingsApplication application = (SettingsApplication) context.getApplicationContext();
        ArrayList<LocaleInfo> locales = application.getLocaleListProvider().getAllLocalesByDevice(DeviceInfo.getInstance());
        DynamicLocaleConfig dynamicLocaleConfig = application.getDynamicLocaleConfig();
        if (dynamicLocaleConfig != null) {
            List<String> tags = new ArrayList<>();
            for (LocaleInfo locale : locales) {
                tags.add(locale.getLocaleSetting().getPrimaryLocale().toLanguageTag());
            }
            for (LocaleInfo dynamicLocale : dynamicLocaleConfig.getDynamicLocaleList()) {
                if (!tags.contains(dynamicLocale.getLocaleSetting().getPrimaryLocale().toLanguageTag())) {
                    locales.add(dynamicLocale);
                }
            }
        }
        Log.i(TAG, "Stored " + locales.size() + " locales");
        sAllLocales = locales;
    }

    public static ArrayList<LocaleInfo> getAllLocales() {
        return sAllLocales;
    }

    /**
     * After the system locale changed: reads the locale list again, pushes the settings cards
     * with their new titles and indexes the search hints in the new language.
     */
    public static void startLocaleChangeWorkflows(Context context) {
        Log.i(TAG, "Starting locale change workflows");
        storeLocales(context);
        startCardPushService(context);
        SearchIndexingDataWorkersManager.getInstance(context).startDataIndexingWorkers(
                IndexRequest.builder().indexAction(IndexAction.INDEX_ALL_INTENT_ACTION_FOR_LOCALE_CHANGE).build());
    }

    /**
     * Packages the remote package-disable config turns off (the config is fetched for this
     * device's marketplace and country). Reads the config; call it off the main thread.
     */
    public static List<String> getDisabledAppsForCurrentPfmAndCountry() {
        List<String> disabledApps = new ArrayList<>();
        PackageDisableConfig config = new PackageDisableConfigProvider(appContext()).getConfig();
        if (config == null || config.getPackages() == null) {
            return disabledApps;
        }
        for (PackageDisableConfig.PackageState packageState : config.getPackages()) {
            if (packageState.getPackageName() != null && Boolean.FALSE.equals(packageState.getEnabled())) {
                disabledApps.add(packageState.getPackageName());
            }
        }
        return disabledApps;
    }

    /** Two-letter country the device was sold in ("US" when unknown). */
    public static String getCountryOfPurchase(Context context) {
        return com.amazon.tv.sysappsutilslib.Utils.getCountryOfPurchase(context);
    }

    /**
     * Alexa is offered for the marketplace when the voice service is installed and the
     * marketplace is not on the Settings.Global list "alexa_unsupported_marketplaces".
     */
    public static boolean isAlexaSupported(Context context, String preferredMarketplace) {
        if (TextUtils.isEmpty(preferredMarketplace)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.amazon.vizzini", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        String unsupported = Settings.Global.getString(context.getContentResolver(), "alexa_unsupported_marketplaces");
        return unsupported == null || !java.util.Arrays.asList(unsupported.split(",")).contains(preferredMarketplace);
    }

    /** Non-member mode: opens the account screen where the customer can create or sign in to an account. */
    public static void beginCreateActivityToAccountDialogFlow(android.app.Activity activity) {
        Intent intent = new Intent("com.amazon.device.settings.action.MY_ACCOUNT");
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /** Asks in the background whether the device is in non-member mode; the answer comes to callback on the main thread. */
    public static void checkNonMemberMode(Context context, NonMemberModeQueryCallback callback) {
        new NonMemberStatusTask(context, callback).execute();
    }

    /** Wi-Fi security notifications are on unless the customer turned them off. */
    public static boolean hasCustomerEnabledNotifications(SecureSettingsHelper secureSettingsHelper) {
        return secureSettingsHelper.readIntFromSettingsDb(1, "security_notifications_enabled") == 1;
    }

    /**
     * The device policy's unsupported features (a comma-separated list, or null) for callback:
     * from the partner management policy where the platform has it, else null at once.
     */
    public static void fetchUnsupportedFeaturesFromDeviceProfile(Context context,
            DeviceProfile.PolicyValueCallback callback) {
        DeviceProfile profile = DeviceProfileFactory.sDeviceProfileInstance;
        if (profile == null) {
            profile = hasFeature(context, "com.fireos.sdk.naatyamlib")
                    ? new NaatyamDeviceProfile(new NaatyamWrapper(Naatyam.getInstance(context)),
                            java.util.concurrent.Executors.newSingleThreadExecutor())
                    : new NoNaatyamAvailableDeviceProfile();
            DeviceProfileFactory.sDeviceProfileInstance = profile;
        }
        profile.getPolicyValue(callback);
    }

    // ---- small helpers ----

    /** Accepts only "true" or "false", in any case. */
    public static boolean isValidBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    public static <T> List<T> emptyIfNull(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A six-digit code for a new Auracast broadcast. */
    public static String getNewAuracastCode() {
        return String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
    }

    /** The session id used while no customer is registered. */
    public static final String DEFAULT_SESSION_ID = "123-1234567-1234567";

    /**
     * A session id for server calls: a hash of the customer id in the 123-1234567-1234567
     * form, so a customer keeps the same session; the default id without a customer.
     */
    public static String generateSessionId(String customerId) {
        if (TextUtils.isEmpty(customerId)) {
            return DEFAULT_SESSION_ID;
        }
        String seed = customerId;
        long hash;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            hash = 0;
            for (int i = 0; i < 8; i++) {
                hash = (hash << 8) | (digest[i] & 0xff);
            }
        } catch (NoSuchAlgorithmException e) {
            hash = seed.hashCode();
        }
        hash = Math.abs(hash % 100000000000000000L);
        String digits = String.format(Locale.US, "%017d", hash);
        return digits.substring(0, 3) + "-" + digits.substring(3, 10) + "-" + digits.substring(10, 17);
    }

    // ---- starting other parts of the app ----

    /** Shows the quick menu. */
    public static void startHudActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, PACKAGE_NAME + ".hud.HudActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Asks the card service to push the settings cards again. */
    public static void startCardPushService(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, PACKAGE_NAME + ".tv.CardPushService");
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.w(TAG, "Card push service not started from the background", e);
        }
    }

    // ---- titles and icons of the settings cards ----

    public static String getDeviceCardTitle(Context context) {
        return context.getString(isSmartTv(context) ? R.string.device_card_title_smart_tv : R.string.device_card_title);
    }

    public static int getDeviceImageId() {
        return isDeviceTypeMargo() ? R.drawable.icon_device_margo : R.drawable.icon_device;
    }

    /** "My Account" for a registered member, otherwise the sign-in or non-member wording. */
    public static String getAccountCardTitle(Context context, boolean isRegistered, boolean isNonMemberMode) {
        if (!isRegistered) {
            return context.getString(R.string.account_card_title_sign_in);
        }
        return context.getString(isNonMemberMode ? R.string.account_card_title_non_member : R.string.my_account_card);
    }

    // ---- jobs ----

    private static JobScheduler jobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static void schedule(JobScheduler scheduler, JobInfo job) {
        if (scheduler == null) {
            Log.wtf(TAG, "Job Scheduler Service does not exist");
            return;
        }
        int result = scheduler.schedule(job);
        Log.i(TAG, "Scheduled job " + job.getId() + (result == JobScheduler.RESULT_SUCCESS ? "" : " failed"));
    }

    private static ComponentName jobService(Context context, String className) {
        return new ComponentName(context.getPackageName(), PACKAGE_NAME + "." + className);
    }

    /** Storage metrics once a day while the device is idle. */
    public static void scheduleStorageMetricJob(Context context, JobScheduler scheduler) {
        schedule(scheduler, new JobInfo.Builder(JOB_ID_STORAGE_METRIC, jobService(context, "EmitStorageMetricService"))
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setRequiresDeviceIdle(true)
                .setPersisted(true)
                .build());
    }

    public static void scheduleEUBackfillJob(Context context) {
        scheduleEUBackfillJob(context, 0L);
    }

    /** Backs up the settings for easy upgrade after {@code delayMillis}, on any network. */
    public static void scheduleEUBackfillJob(Context context, long delayMillis) {
        schedule(jobScheduler(context), new JobInfo.Builder(JOB_ID_EU_BACKFILL,
                jobService(context, "easyupgrade.EUBackupSettingsService"))
                .setMinimumLatency(Math.max(delayMillis, 1L))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build());
    }

    public static void scheduleDefaultProfileUpdateJob(Context context, long delayMillis) {
        schedule(jobScheduler(context), new JobInfo.Builder(JOB_ID_DEFAULT_PROFILE_UPDATE,
                jobService(context, "profiles.DefaultProfileUpdateService"))
                .setMinimumLatency(Math.max(delayMillis, 1L))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    /**
     * Remote config sync on any network. {@code force} replaces a pending sync; otherwise a
     * pending one is kept.
     */
    public static void scheduleRemoteConfigFetchJob(Context context, boolean force) {
        scheduleRemoteConfigFetchJob(context, JobParams.builder().networkType(JobInfo.NETWORK_TYPE_ANY)
                .isPersisted(true).build(), force);
    }

    /** Remote config sync with the given network, persistence and delay. */
    public static void scheduleRemoteConfigFetchJob(Context context, JobParams params, boolean force) {
        JobScheduler scheduler = jobScheduler(context);
        if (!force && scheduler != null && scheduler.getPendingJob(JOB_ID_REMOTE_CONFIG_FETCH) != null) {
            Log.i(TAG, "Remote config fetch job already pending");
            return;
        }
        schedule(scheduler, new JobInfo.Builder(JOB_ID_REMOTE_CONFIG_FETCH,
                jobService(context, "remoteconfig.RemoteConfigFetchService"))
                .setRequiredNetworkType(params.getNetworkType())
                .setMinimumLatency(params.getMinLatencyInMillis())
                .setPersisted(params.isPersisted())
                .build());
    }

    /** Device uptime sync once a day. {@code force} replaces a pending one. */
    public static void scheduleSyncDeviceUptimeJob(Context context, boolean force) {
        JobScheduler scheduler = jobScheduler(context);
        if (!force && scheduler != null && scheduler.getPendingJob(JOB_ID_SYNC_DEVICE_UPTIME) != null) {
            return;
        }
        schedule(scheduler, new JobInfo.Builder(JOB_ID_SYNC_DEVICE_UPTIME,
                jobService(context, "tv.device.SyncDeviceUptimeService"))
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build());
    }
}
