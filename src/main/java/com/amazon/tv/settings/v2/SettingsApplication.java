/*
 * Sets up the settings application process: onCreate builds shared singletons, then runs the main
 * setup at once when the user is unlocked, or later from an unlock observer. When overlay
 * installation is supported, an install-state observer and activity lifecycle callbacks share
 * mTopActivityReference, which tells the install callbacks which screen is on top so they know
 * whether to show or dismiss the progress screen. After setup, each boot schedules one overlay
 * repair request. Package uninstall and cache clearing go through a settings core connection, and
 * mIsInitialized keeps cache clearing and uninstall scheduling off until setup has run.
 */
package com.amazon.tv.settings.v2;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.CaptioningManager;

import androidx.media3.ui.SharedInstances;

import com.amazon.ceviche.Ceviche;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.storage.dynamicoffload.ClearCacheHelper;
import com.amazon.storage.dynamicoffload.metrics.MetricsReporterClearCache;
import com.amazon.storage.dynamicoffload.service.ClearCacheResultCallback;
import com.amazon.storage.rro.client.RROInstallationStateObserver;
import com.amazon.storage.rro.client.internal.RROServiceClient;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.client.models.InstallationInfo;
import com.amazon.storage.rro.commons.models.RROSupportedPackages;
import com.amazon.storage.rro.screen.RROInstallationProgressScreenActivity;
import com.amazon.systemappuninstalllib.AppUninstallHelper;
import com.amazon.systemappuninstalllib.AppUninstallCallback;
import com.amazon.systemappuninstalllib.SystemAppUninstaller;
import com.amazon.tv.LauncherLibrary;
import com.amazon.tv.LauncherLibraryInitPolicy;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.config.compat.ConfigManagerProvider;
import com.amazon.tv.config.compat.SettingsNamespace;
import com.amazon.tv.easyupgradeclientlib.EUClientLib;
import com.amazon.tv.network.NetworkManager;
import com.amazon.tv.network.NetworkManagerFactory;
import com.amazon.tv.settings.core.UninstallPackageCallback;
import com.amazon.tv.settings.v2.alexa.AlexaSettingsManager;
import com.amazon.tv.settings.v2.core.SettingsCoreConnectionManager;
import com.amazon.tv.settings.v2.core.SettingsCoreUnavailableException;
import com.amazon.tv.settings.v2.dagger.DaggerApplicationComponent$ApplicationComponentImpl;
import com.amazon.tv.settings.v2.dagger.DaggerApplicationComponent$Builder;
import com.amazon.tv.settings.v2.easyupgrade.EURestoreHandler;
import com.amazon.tv.settings.v2.http.CookieFetcher;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.storage.RROMetricsEmitter;
import com.amazon.tv.settings.v2.system.FallbackHome;
import com.amazon.tv.settings.v2.tv.FactoryResetManager;
import com.amazon.tv.settings.v2.tv.applications.AppSizeInfo;
import com.amazon.tv.settings.v2.tv.applications.ApplicationSizeComputer;
import com.amazon.tv.settings.v2.tv.applications.ApplicationSizeComputerFactory;
import com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk.UsbHddEventsListener;
import com.amazon.tv.settings.v2.tv.preferences.DynamicLocaleConfig;
import com.amazon.tv.settings.v2.tv.preferences.LanguageSelectActivity;
import com.amazon.tv.settings.v2.tv.preferences.LocaleChangeRequestReceiver;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.tv.usb.ExternalStorageObserverImpl;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.MinervaClientShutdownTask;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.sysappsinternal.UserLockSettings;
import com.amazon.tv.sysappsutilslib.locale.LocaleListProvider;
import com.amazon.tv.sysappsutilslib.locale.manager.LocaleSettingManager;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.tv.util.TextDelimiter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.json.JSONException;
import com.amazon.tv.UnhandledException;

public class SettingsApplication extends Application implements SystemAppUninstaller, ClearCacheHelper {
    public static final String TAG = com.amazon.tv.settings.v2.util.Utils.getSafeTag("SettingsApplication");
    /**
     * Assigned in onCreate right after the component is built, so it stays null until the process
     * has created the application.
     */
    public static SettingsApplication sInstance;
    /**
     * Reset to false on every onCreate.
     */
    public static boolean mIsBtSettingsActive;
    /**
     * Null until getExecutor first runs; all background work in this class after that goes through
     * the same pool.
     */
    public static ThreadPoolExecutor mExecutorService;
    public DaggerApplicationComponent$ApplicationComponentImpl appComponent;
    /**
     * Set to true at the end of initIfPossible(true), even when a setup step threw and was caught
     * there.
     */
    public boolean mIsInitialized;
    public UserLockSettings mUserLockSettings;
    public StorageVolumeSettings mStorageVolumeSettings;
    public FactoryResetManager mFactoryResetManager;
    public LocaleListProvider mLocaleListProvider;
    public LocaleSettingManager mLocaleSettingManager;
    public NetworkManager mNetworkManager;
    public AlexaSettingsManager mAlexaSettingsManager;
    public com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddEventsListener mUsbHddEventsListener;
    public UsbHddEventsListener mFtveSdkUsbHddEventsListener;
    public SharedPreferences mPrefs;
    public DynamicLocaleConfig mDynamicLocaleConfig;
    public SecureSettingsHelper mSecureSettingsHelper;
    public @Getter @Setter CaptioningManager captioningManager;
    /**
     * Matched by exact class through getClass(), so a subclass of one of these activities is not
     * skipped. Activities listed here get no overlay checks in the lifecycle callbacks and no
     * loading screen when an install starts.
     */
    public static final ArrayList RRO_CHECK_BLOCK_LISTED_ACTIVITIES = new ArrayList<>(
            Arrays.asList(RROInstallationProgressScreenActivity.class,
                          LanguageSelectActivity.class,
                          FallbackHome.class));
    /**
     * Installs started for these reasons are ignored by every install-state callback and by the
     * in-progress check on resume.
     */
    public final ArrayList mIgnoredInstalledReasons =
            new ArrayList<>(Arrays.asList(InstallReason.LANGUAGE_SELECT_ROLLBACK,
                                          InstallReason.LANGUAGE_SELECT));
    public ExternalStorageObserverImpl mExternalStorageObserver;
    /**
     * Written on resume and set to null on pause; the install callbacks read it to see whether an
     * activity of this app is in front and which one it is.
     */
    public Activity mTopActivityReference;
    /**
     * Created only in onCreate, and only when the feature is supported and setup is complete;
     * while it is null the lifecycle callbacks skip all overlay checks.
     */
    public RROInstallationStateObserver mInstallationStateObserver;

    /**
     * Registered in onCreate only when the first setup attempt found the user locked;
     * initIfPossible unregisters it once setup has run.
     */
    public final UserLockSettings.UserUnlockStatusObserver mUserUnLockStatusObserver = new UserLockSettings.UserUnlockStatusObserver() {
        @Override
        public void onUserUnlocked() {
            Log.i(TAG, "System is now unlocked, perform initialization");
            initIfPossible(true);
        }
    };

    // Reads the given customer attribute of the registered MAP account.
    public static String _access$400(SettingsApplication application, String attributeKey) {
        // Reads the attribute for the account returned by the account manager and returns the
        // entry stored under "value_key".
        String account = new MAPAccountManager(application.getApplicationContext()).getAccount();
        return CustomerAttributeStore.getInstance(application.getApplicationContext())
                .peekAttribute(account, attributeKey)
                .getString("value_key");
    }

    /**
     * With zero core threads, a maximum of ten, a 60 second keep-alive and a SynchronousQueue,
     * each task is handed straight to a thread and nothing is queued, so an eleventh task sent
     * while ten are busy is rejected by the default policy with a RejectedExecutionException.
     */
    public static ExecutorService getExecutor() {
        if (mExecutorService == null) {
            mExecutorService = new ThreadPoolExecutor(0, 10, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
        }
        return mExecutorService;
    }

    public AlexaSettingsManager getAlexaSettingsManager() {
        // Created on the first call with a cookie fetcher bound to this application, and the same
        // instance is returned after that.
        if (mAlexaSettingsManager == null) {
            mAlexaSettingsManager = new AlexaSettingsManager(getApplicationContext(), new CookieFetcher(this));
        }
        return mAlexaSettingsManager;
    }

    // Asks the progress screen to close itself.
    private static void dismissLoadingScreen(Context context) {
        Context applicationContext = context.getApplicationContext();
        Log.i("RROInstallationProgressScreenActivity", "Dismissing loading screen");
        // The DISMISS command goes into the shared state before the activity starts, so the screen
        // finds it when the intent arrives.
        RROInstallationProgressScreenActivity.currentCommandState.set(
                new RROInstallationProgressScreenActivity.ScreenCommandData(
                        RROInstallationProgressScreenActivity.ScreenCommand.DISMISS, "en"));
        Intent intent = new Intent(applicationContext, RROInstallationProgressScreenActivity.class);
        // NEW_TASK is needed because the activity is started from the application context and not
        // from an activity; SINGLE_TOP sends the intent to an instance already on top instead of
        // opening another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        applicationContext.startActivity(intent);
    }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.d(TAG, "Resetting Global Setting is_controllers_and_bluetooth_activity_in_foreground to 0 on app start.");
        // Clears a global flag left set if the process ended while a controllers or Bluetooth
        // screen was in front.
        Settings.Global.putInt(getApplicationContext().getContentResolver(), "is_controllers_and_bluetooth_activity_in_foreground", 0);
            DaggerApplicationComponent$Builder builder = new DaggerApplicationComponent$Builder();
            // Falls back to a default module when the builder has none, so the component is always
            // built with a module.
            if (builder.settingsModule == null) {
                builder.settingsModule = new androidx.startup.SettingsModule();
            }
            appComponent = new DaggerApplicationComponent$ApplicationComponentImpl(builder.settingsModule);

            sInstance = this;

            if (mPrefs == null) {
                mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            }
            Context context = getApplicationContext();
            // Creates the DeviceInfo singleton only when no other code has created it yet;
            // initIfPossible later depends on it for the USB check.
            if (DeviceInfo.sInstance == null) {
                DeviceInfo.sInstance = new DeviceInfo(context, true);
            }
            TextDelimiter.init(context);

            mUserLockSettings = com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory.getInstance("defaultImpl").createUserLockSettings(this);
            mStorageVolumeSettings = com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory.getInstance("defaultImpl").createVolumeSettings(this);

            mNetworkManager = NetworkManagerFactory.getNetworkManagerInstance(this);

            // Initializes right away when the user is already unlocked, otherwise waits for the
            // observer registered on the next line, which initIfPossible unregisters once it has
            // run.
            initIfPossible(mUserLockSettings.isUserUnlocked());
            if (!mIsInitialized) {
                mUserLockSettings.registerUserUnlockStatusObserver(mUserUnLockStatusObserver);
            }

            // Records the app-start counter on a separate one-thread executor so metric work does
            // not hold up onCreate.
            Executors.newSingleThreadExecutor().execute(
                () -> UtilsCallbacks.recordCounterMetric(
                    "userKey",
                    "settingsOnCreate",
                    SettingsApplication.this.getApplicationContext(),
                    "MINERVA_APP_ID",
                    "MINERVA_SCHEMA_ID",
                    "userCounter"));

            EUClientLib.getInstance().initializeEUClientLib(getApplicationContext(),
                new EURestoreHandler(getApplicationContext()));

            CevicheMetrics.getInstance().mCeviche = Ceviche.with(getApplicationContext());
        // Runs on the shared pool, so a failure to create the profile manager is only logged and
        // does not stop start-up.
        getExecutor().execute(() -> {
            try {
                ProfileManagerFactory.getInstance();
            } catch (Exception e) {
                Log.e(TAG, "Failed to initialize ProfileManagerFactory", e);
            }
        });
            mIsBtSettingsActive = false;
            // Registers the SCREEN_OFF receiver on the pool; registration errors are logged and
            // leave the app running without that receiver.
            getExecutor().execute(() -> {
                Context app = SettingsApplication.this;
                String tag = SettingsApplication.TAG;
                try {
                    ScreenSleepReceiver receiver = new ScreenSleepReceiver();
                    IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
                    app.getApplicationContext().registerReceiver(receiver, filter);
                } catch (Exception e) {
                    Log.e(tag, "Failed to register screen broadcast receiver", e);
                }
            });

            boolean rroInstallationFeatureSupported = com.amazon.storage.rro.Utils.isRROInstallationFeatureSupported(getApplicationContext());
            if (rroInstallationFeatureSupported) {
                // Attach instance of RRO metrics recorder
                SharedInstances.metricsInstance = new RROMetricsEmitter(getApplicationContext());
                // A value of 1 means device setup is complete; before that the install observer is
                // never created, so the lifecycle callbacks below skip their overlay checks.
                boolean isPostOOBE = Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 0) == 1;
                if (!isPostOOBE) {
                    Log.i(TAG, "OOBE is not completed, RRO installation will be handled by LocaleChangeReceiver.");
                } else {
                    if (mInstallationStateObserver == null) {
                        mInstallationStateObserver = new RROInstallationStateObserver(context);
                    }
                    mInstallationStateObserver.registerInstallationStateChangeForPackage(
                        "com.amazon.tv.settings.v2", new RROInstallationStateObserver.StateChangeCallback() {
                            @Override
                            public void onInstallStart(Locale locale, InstallReason reason) {
                                if (mIgnoredInstalledReasons.contains(reason)) {
                                    return;
                                }
                                Log.i(TAG, "Starting installation for settings overlay");
                                // The loading screen is shown only when an activity of this app is
                                // in front and it is not one of the listed activities; a null
                                // reference means nothing of this app is in front.
                                if (mTopActivityReference != null && !RRO_CHECK_BLOCK_LISTED_ACTIVITIES.contains(
                                        mTopActivityReference.getClass())) {
                                    Log.i(TAG, "Application is in foreground, showing loading screen");
                                    RROInstallationProgressScreenActivity.showLoadingScreen(context.getApplicationContext(),
                                                                                            locale);
                                } else {
                                    Log.i(TAG, "Application is in background or in a block listed screen, skipping loading screen");
                                }
                                com.amazon.tv.settingslib.RROMetricsRecorder.recordMetricEventForPackage(
                                        "rroObserverInstallStart", "com.amazon.tv.settings.v2");
                            }

                            @Override
                            public void onInstallSuccess(Locale locale, InstallReason reason) {
                                if (mIgnoredInstalledReasons.contains(reason)) {
                                    return;
                                }
                                Log.i(TAG, "Settings overlay installation succeeded with locale = " + locale
                                           + ", and reason: " + reason);
                                // Locale workflows run on every success that is not ignored,
                                // whether the app is in front or not.
                                com.amazon.tv.settings.v2.util.Utils.startLocaleChangeWorkflows(context);
                                // Dismisses only when the progress screen itself is the top
                                // activity, which works because onActivityResumed records the top
                                // activity before it checks the block list.
                                if (mTopActivityReference != null && mTopActivityReference.getClass() == RROInstallationProgressScreenActivity.class) {
                                    Log.i(TAG, "Application is in foreground, dismissing loading screen");
                                    dismissLoadingScreen(context);
                                } else {
                                    Log.i(TAG, "Application is in background or RROInstallationProgressScreenActivity is not at the top, skipping dismiss of loading screen");
                                }
                                com.amazon.tv.settingslib.RROMetricsRecorder.recordMetricEventForPackage(
                                        "rroObserverInstallSuccess", "com.amazon.tv.settings.v2");
                            }

                            @Override
                            public void onInstallFail(Locale locale, InstallReason reason) {
                                if (mIgnoredInstalledReasons.contains(reason)) {
                                    return;
                                }
                                Log.e(TAG, "Settings overlay installation failed with locale = " + locale
                                           + ", and reason: " + reason);
                                if (mTopActivityReference != null && mTopActivityReference.getClass() == RROInstallationProgressScreenActivity.class) {
                                    Log.i(TAG, "Application is in foreground, dismissing loading screen");
                                    dismissLoadingScreen(context);
                                } else {
                                    Log.i(TAG, "Application is in background or RROInstallationProgressScreenActivity is not at the top, skipping dismiss of loading screen");
                                }
                                com.amazon.tv.settingslib.RROMetricsRecorder.recordMetricEventForPackage(
                                        "rroObserverInstallFail", "com.amazon.tv.settings.v2");
                            }
                        });
                }
                // Registered whenever the feature is supported, even before setup is complete, so
                // the top activity is always tracked while the overlay checks return early.
                registerActivityLifecycleCallbacks(mRROInstallationDialogCallback);
            }


            // Notification channels exist from API 26 on, so older devices skip creating the USB
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationChannel usbChannel = new NotificationChannel(
                        "USB_NOTIFICATIONS_CHANNEL_ID",
                        "USB Storage Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT
                );

                final NotificationManager systemNotificationService =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                systemNotificationService.createNotificationChannel(usbChannel);
            }
        }


    /**
     * Built with the object, before onCreate runs, so it is not null when onCreate registers it.
     */
    public final ActivityLifecycleCallbacks mRROInstallationDialogCallback =
            new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {
                    if (activity == null) {
                        Log.w(TAG, "onActivityStarted called with null activity");
                        return;
                    }

                    if (RRO_CHECK_BLOCK_LISTED_ACTIVITIES.contains(activity.getClass())) {
                        return;
                    }
                    if (mInstallationStateObserver == null) {
                        Log.i(TAG, "Installation observer not initialized, skipping RRO checks.");
                        return;
                    }

                    // The locale is read once on the calling thread, so the check and any repair
                    // request use the same value.
                    final Locale screenLocale = com.amazon.storage.rro.Utils.getSelectedLocale(
                            SettingsApplication.this.getApplicationContext());
                    getExecutor().execute(() -> {
                        RROInstallationStateObserver observer = mInstallationStateObserver;
                        String observerTag = RROInstallationStateObserver.TAG;
                        boolean shouldInconsistencyFixBeScheduled;
                        try {
                            String overlayPackageName = RROSupportedPackages.PackageDeclaration.getOverlayPackageNameForPackage(
                                    "com.amazon.tv.settings.v2");
                            // The checks run in order and the first match decides: a missing
                            // overlay needs a repair, a recent install skips it, and then a
                            // version mismatch or a locale mismatch calls for one. For example, an
                            // installed overlay with no recent install, current version and the
                            // wrong locale reaches the last branch and schedules a repair.
                            if (!observer.isPackageInstalledWithPackageManager(overlayPackageName)) {
                                Log.i(observerTag, "Fix should be scheduled for package com.amazon.tv.settings.v2 - overlay package not installed");
                                shouldInconsistencyFixBeScheduled = true;
                            } else if (observer.shouldSkipFixDueToRecentInstallation(overlayPackageName)) {
                                shouldInconsistencyFixBeScheduled = false;
                            } else if (observer.shouldUpdateRROBecauseOfVersioning(overlayPackageName)) {
                                Log.i(observerTag, "Fix should be scheduled for package com.amazon.tv.settings.v2 - version update needed");
                                shouldInconsistencyFixBeScheduled = true;
                            } else if (!observer.shouldUpdateRROBecauseOfLocale(overlayPackageName, screenLocale)) {
                                Log.d(observerTag, "No fix needed for package com.amazon.tv.settings.v2 - current state is acceptable");
                                shouldInconsistencyFixBeScheduled = false;
                            } else {
                                Log.i(observerTag, "Fix should be scheduled for package com.amazon.tv.settings.v2 - locale update needed");
                                shouldInconsistencyFixBeScheduled = true;
                            }
                        } catch (Exception e) {
                            Log.e(observerTag, "Error checking RRO installation state: ", e);
                            // Any error during the checks counts as no repair needed, so no
                            // request is sent.
                            shouldInconsistencyFixBeScheduled = false;
                        }
                        if (shouldInconsistencyFixBeScheduled) {
                            Log.i(TAG, "Detected inconsistencies - sending a fix request to RRO service.");
                            com.amazon.tv.settingslib.RROMetricsRecorder.recordMetricEventForPackage(
                                    "rroScheduledInconsistencyFix",
                                    "com.amazon.tv.settings.v2");

                            // The repair request names only this app's package and uses the locale
                            // captured before the task was handed off.
                            new RROServiceClient(
                                    SettingsApplication.this.getApplicationContext()).fixInconsistentRROsForLanguage(
                                    screenLocale,
                                    InstallReason.INCONSISTENCY_RESOLUTION,
                                    Arrays.asList("com.amazon.tv.settings.v2"));
                        }
                    });
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Records the top activity before the block-list check, so the install
                    // callbacks can still see when the progress screen itself is in front.
                    if (activity == null) {
                        Log.w(TAG, "onActivityResumed called with null activity");
                        return;
                    }
                    Log.i(TAG, "Activity on top is: " + activity.getClass().getSimpleName());
                    mTopActivityReference = activity;

                    if (RRO_CHECK_BLOCK_LISTED_ACTIVITIES.contains(activity.getClass())) {
                        return;
                    }

                    // Check RRO installation for settings overlay only.
                    if (mInstallationStateObserver == null) {
                        Log.i(TAG, "Installation observer not initialized, skipping RRO checks.");
                        return;
                    }
                    final String overlayPkgName = RROSupportedPackages.PackageDeclaration.getOverlayPackageNameForPackage(
                    "com.amazon.tv.settings.v2");
                    final Optional<InstallationInfo> installationInfoForOverlay;
                    // An overlay the package manager does not report counts as having no install
                    // record, so nothing is shown.
                    if (!mInstallationStateObserver.isPackageInstalledWithPackageManager(overlayPkgName)) {
                        installationInfoForOverlay = Optional.empty();
                    } else {
                        installationInfoForOverlay =
                                mInstallationStateObserver.mSecureSettingsPersister.getInstallationInfoForRROPackage(overlayPkgName);
                    }
                    if (!installationInfoForOverlay.isPresent()) {
                        // no installation for overlay. RRO install is not needed
                        return;
                    }
                    final boolean isInstallationInProgress =
                            InstallationInfo.InstallationState.IN_PROGRESS.equals(
                                    installationInfoForOverlay.get().getInstallationState());
                    // The loading screen opens for an install still in progress only when it was
                    // started for a reason outside the ignored list, and it uses the target locale
                    // stored with that install.
                    if (isInstallationInProgress &&
                        !mIgnoredInstalledReasons.contains(installationInfoForOverlay.get().getInstallReason())) {
                        Log.i(TAG, "Installation in progress for the Settings overlay, not initiated through Language Select.");
                        // Show loading screen if the installation doesn't start via LanguageSelect
                        RROInstallationProgressScreenActivity.showLoadingScreen(
                                getApplicationContext(),
                                installationInfoForOverlay.get().getTargetLocale());
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == null) {
                        Log.w(TAG, "onActivityPaused called with null activity");
                        return;
                    }
                    // The reference is cleared in both cases; when the paused activity was not the
                    // recorded one, only the log line differs.
                    if (mTopActivityReference == activity) {
                        Log.i(TAG, "Top activity paused and cleared: " + activity.getClass().getSimpleName());
                    } else {
                        Log.w(TAG, "Top activity paused and cleared, but was not the same as reference: " + activity.getClass().getSimpleName());
                    }
                    mTopActivityReference = null;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (activity == null) {
                        Log.w(TAG, "onActivityStopped called with null activity");
                        return;
                    }
                    Log.d(TAG, "Activity stopped: " + activity.getClass().getSimpleName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}
            };


    /**
     * With false it only logs. With true it runs the full setup in one try block, so the first
     * step that throws skips the steps after it; the error goes to the exception handler, and
     * after that the flag is set, the unlock observer is removed and the boot-time repair check
     * runs.
     */
    public void initIfPossible(final boolean shouldInitialize) {
        if (shouldInitialize) {
            boolean shouldPerformBootCompletedInconsistencyCheck = false;
            try {
                ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
                // The secure settings helper gets its own one-thread executor for the asynchronous
                // writes it makes.
                mSecureSettingsHelper = new SecureSettingsHelper(getApplicationContext(), threadPoolExecutor);

                LauncherLibrary.init(this, new LauncherLibraryInitPolicy(false, true));
                final UserLocationManagerHelper userLocationManagerHelper = new UserLocationManagerHelper();
                UserLocationManager.sInstance = new UserLocationManager(userLocationManagerHelper, this);
                // The remote config id depends only on whether this is a user build.
                String TwilightConfigAppId = com.amazon.tv.util.Utils.isUserBuild() ?
                    "arn:aws:remote-config:us-west-2:000000000000:appConfig:USER_BUILD_APP_CONFIG_ID" :
                    "arn:aws:remote-config:us-west-2:000000000000:appConfig:DEV_BUILD_APP_CONFIG_ID";
                SettingsNamespace.DeviceGlobal.mAppConfigId = TwilightConfigAppId;
                try {
                    // A JSON failure while setting up the config manager is only logged, and the
                    // remaining setup steps still run.
                    ConfigManagerProvider.init(this, SettingsNamespace.DeviceGlobal.mAppConfigId, new ArrayList<>(),
                            new UtilsCallbacks());
                } catch (JSONException e) {
                    Log.e(com.amazon.tv.settings.v2.util.Utils.TAG, "Could not initialize the configuration manager", e);
                }

                if (mExternalStorageObserver == null) {
                    mExternalStorageObserver = new ExternalStorageObserverImpl(this);
                }
                // USB listeners are created only on devices that support USB registration. On
                // first setup the SDK-based listener is used when that API is enabled, and the
                // other listener otherwise.
                if (DeviceInfo.getInstance().isUsbRegistrationSupported()) {
                    if (com.amazon.tv.settings.v2.util.Utils.isFtveSdkApiEnabled(this.getApplicationContext())
                            && mFtveSdkUsbHddEventsListener == null) {
                        mFtveSdkUsbHddEventsListener = new UsbHddEventsListener(this);
                    } else if (mUsbHddEventsListener == null) {
                        mUsbHddEventsListener = new com.amazon.tv.settings.v2.tv.device.usbhdd.UsbHddEventsListener(this);
                    }
                }
                // Registers the external storage observer created above, whether or not a USB
                // listener was made.
                mStorageVolumeSettings.registerExternalStorageObserver(mExternalStorageObserver);
                if (mFactoryResetManager == null) {
                    mFactoryResetManager = new FactoryResetManager(getApplicationContext());
                }
                mDynamicLocaleConfig = new DynamicLocaleConfig(getApplicationContext());
                mDynamicLocaleConfig.new ArcusLoadTask(mDynamicLocaleConfig).execute();

                // The getters create each manager only when it is missing, so calling them here
                // also sets up the fields for later callers.
                mLocaleSettingManager = getLocaleSettingManager();
                mLocaleListProvider = getLocaleListProvider();

                // Load locales right at the start.
                com.amazon.tv.settings.v2.util.Utils.storeLocales(getApplicationContext());

                // Add a receiver for incoming locale change requests and start listening for said requests.
                LocaleChangeRequestReceiver localeChangeRequestReceiver = new LocaleChangeRequestReceiver();
                IntentFilter localeChangeRequestIntentFilter = new IntentFilter("com.amazon.tv.settings.LOCALE_CHANGE_REQUEST");
                // Registered on the application context, so the receiver stays registered for the
                // life of the process.
                getApplicationContext().registerReceiver(localeChangeRequestReceiver, localeChangeRequestIntentFilter);

                // Setting attentive screen timeout to never(-1).
                int keyIdleTimeoutEnabled = SystemPropertyUtil.getIntProperty("ro.sys.idle_timeout_enabled", 0);
                // The timeout is written only when the idle-timeout property is 0 or unset, the
                // build check passes and the helper exists; the write happens asynchronously with
                // no callback.
                if (com.amazon.tv.settings.v2.util.Utils.isBuildVersion34orLater() && keyIdleTimeoutEnabled == 0 && mSecureSettingsHelper != null) {
                    mSecureSettingsHelper.putIntAsync("attentive_timeout", -1, null);
                }
            } catch (Throwable th) {
                // Catches Throwable, including Errors, so a setup failure never escapes to
                // onCreate or to the unlock observer.
                UnhandledException.onException(TAG, th);
            }

            mIsInitialized = true;
            // Also runs on the first call from onCreate when the user is already unlocked, before
            // any observer has been registered.
            mUserLockSettings.unRegisterUserUnlockStatusObserver(mUserUnLockStatusObserver);

            // Trigger an inconsistency fix once after every boot.
            Context appContext = this.getApplicationContext();
            boolean isRROInstallationFeatureSupported = com.amazon.storage.rro.Utils.isRROInstallationFeatureSupported(appContext);

            if (isRROInstallationFeatureSupported) {
                SharedPreferences prefs = getSharedPreferences("boot_prefs", Context.MODE_PRIVATE);
                // Wall-clock time minus time since boot gives the boot moment on the wall clock.
                // For example, 1,000,050,000 ms minus 50,000 ms gives 1,000,000,000. Changing the
                // wall clock also moves this value, which then counts as a new boot.
                long systemBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                long lastRecordedBootTime = prefs.getLong("last_boot_time", 0);

                // A stored 0 (first run) always differs from the computed time, so the first
                // initialization always schedules the fix. The two clocks are read a moment
                // apart, so a difference under a second is the same boot.
                if (Math.abs(systemBootTime - lastRecordedBootTime) >= 1000) {
                    // The device has just rebooted, so save the new boot time.
                    prefs.edit().putLong("last_boot_time", systemBootTime).apply();
                    shouldPerformBootCompletedInconsistencyCheck = true;
                }

                if (shouldPerformBootCompletedInconsistencyCheck) {
                    Log.i(TAG, "Device unlocked, Scheduling an inconsistency fix");
                    // Sets the metrics emitter here before recording, because onCreate only sets
                    // it when the app starts after the feature check.
                    SharedInstances.metricsInstance = new RROMetricsEmitter(getApplicationContext());
                    com.amazon.tv.settingslib.RROMetricsRecorder.recordMetricEvent("rroScheduledBootCompleteInconsistencyFix");

                    RROServiceClient rroServiceClient = new RROServiceClient(appContext);

                    Locale selectedLocale = com.amazon.storage.rro.Utils.getSelectedLocale(appContext);
                    // Unlike the request from onActivityStarted, this repair passes an empty
                    // package list.
                    rroServiceClient.fixInconsistentRROsForLanguage(
                            selectedLocale,
                            InstallReason.INCONSISTENCY_RESOLUTION,
                            new ArrayList<String>()
                    );
                }
            }
        } else {
            Log.i(TAG, "System is locked. Delaying initialization for Amazon Settings");
        }
    }

    public boolean isInitialized() {
        // True only after initIfPossible(true) has run once.
        return mIsInitialized;
    }

    /** The running application; set at the start of onCreate. */
    public static SettingsApplication getInstance() {
        return sInstance;
    }

    /** The dynamic locale list, created once the user is unlocked (null before). */
    public DynamicLocaleConfig getDynamicLocaleConfig() {
        return mDynamicLocaleConfig;
    }

    public LocaleListProvider getLocaleListProvider() {
        // Created once; the flag passed in is true when either the named experiment check or the
        // region-based language list check returns true, and later calls return the same instance
        // even if those settings change.
        if (mLocaleListProvider == null) {
            Context context = getApplicationContext();
            mLocaleListProvider = new LocaleListProvider(context,
                                                         com.amazon.tv.settings.v2.util.Utils
                                                                 .isWeblabTreatmentSetToT1(context,
                                                                                           "FTV_SYSAPPS_CONFIG_DRIVEN_LANGUAGE_LIST_959961")
                                                         || com.amazon.tv.sysappsutilslib.Utils.isRegionBasedLanguageListEnabled(context));
        }
        return mLocaleListProvider;
    }

    @Override
    public void onTerminate() {
        // The shutdown task is queued only when the metrics helper has been initialized, so its
        // executor is there to accept it.
        if (MinervaMetricHelper.sInitialized) {
            MinervaMetricHelper.sThreadPoolExecutor.execute(new MinervaClientShutdownTask());
        }
        super.onTerminate();
    }

    @Override
    public void uninstallPackage(final String packageName, final AppUninstallCallback uninstallCallback) {
        final SettingsCoreConnectionManager manager = new SettingsCoreConnectionManager(getApplicationContext());
        final UninstallPackageCallback uninstallCallbackStub = new UninstallPackageCallback.Stub() {
            @Override
            public void onUninstallComplete(final int statusCode, final String failedPackage) {
                Log.i(TAG, "Received uninstall complete callback, package: " + failedPackage + ", status: "
                        + statusCode);
                manager.closeQuietly();
                if (uninstallCallback != null) {
                    // The package name reported in logs and metrics comes from the caller's
                    // callback, not from the failed package name the service sends back.
                    String uninstalledPackage = uninstallCallback.packageName;
                    if (statusCode == 1) {
                        Log.i(AppUninstallHelper.TAG, "Uninstall success for " + uninstalledPackage);
                        com.amazon.systemappuninstalllib.metrics.MinervaMetricHelper.recordAppCounterMetrics(
                                uninstallCallback.appUninstallHelper.mContext, uninstalledPackage, "AutoUninstallSuc");
                        uninstallCallback.callback.onUninstallComplete(true);
                    } else {
                        Log.i(AppUninstallHelper.TAG, "Uninstall failed for " + uninstalledPackage);
                        com.amazon.systemappuninstalllib.metrics.MinervaMetricHelper.recordAppCounterMetrics(
                                uninstallCallback.appUninstallHelper.mContext, uninstalledPackage, "AutoUninstallFail");
                        uninstallCallback.callback.onUninstallComplete(false);
                    }
                }
            }
        };

        try {
            // The wrapper is used only for its log tag in the catch below.
            SettingsCoreConnectionManager.SettingsCoreServiceWrapper serviceWrapper = manager.mSettingsCoreServiceWrapper;
            SettingsCoreConnectionManager connectionManager = manager;
            try {
                // A RemoteException closes the connection and is rethrown as unavailable. The
                // outer catch then records a metric and reports failure to the callback.
                connectionManager.getService().uninstallPackage(packageName, uninstallCallbackStub);
            } catch (RemoteException e) {
                Log.e(serviceWrapper.TAG, "Unable to perform uninstall operation ", e);
                connectionManager.closeQuietly();
                throw new SettingsCoreUnavailableException(e);
            }
        } catch (SettingsCoreUnavailableException e) {
            Log.e(TAG, "settings core unavailable during uninstall operation");
            MinervaMetricHelper.recordCounterMetrics(this, "MINERVA_APP_ID",
                    "MINERVA_SCHEMA_ID", "userCounter",
                    Collections.singletonList(Pair.create("userKey",
                            "settingsCoreUnavailable")));
            if (uninstallCallback != null) {
                uninstallCallback.callback.onUninstallComplete(false);
            }
        }
    }

    @Override
    public void clearCache(
            final List<String> packageList,
            @NonNull final ClearCacheCallback clearCacheCallback) {
        // Each call makes a new one-thread executor; calling shutdown after submitting lets that
        // single task finish and then ends the thread.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        final Context applicationContext = getApplicationContext();

        // While setup has not run, failure code 1 is reported right away. Callers must pass a
        // ClearCacheResultCallback, or this cast throws a ClassCastException.
        if (!mIsInitialized) {
            Log.i(TAG, "Device is in locked state, returning");
            ((ClearCacheResultCallback) clearCacheCallback).onFailure(1);
            return;
        }
        singleThreadExecutor.execute(new Runnable() {
            public void run() {
                ApplicationSizeComputer appSizeComputer =
                    ApplicationSizeComputerFactory.getInstance(
                        applicationContext);

                // Create and keep track of our callback.
                ApplicationSizeComputer.MeasureAppsSizeCallback measureAppsSizeCallback =
                    new ApplicationSizeComputer.MeasureAppsSizeCallback() {

                        @Override
                        public void onFinishedMeasuringApps(
                                final Map<String, AppSizeInfo> packageStatList) {
                            // The total is the sum of cache sizes measured before clearing, not a
                            // figure read back afterwards. For example, packages with cache sizes
                            // 100 and 250 are logged as 350.
                            long totalClearedAppCache = 0L;
                            HashMap<String, Long> mMapCacheSizeBeforeClear = new HashMap<>();
                            Iterator<Map.Entry<String, AppSizeInfo>> itrAppSizeInfo =
                                    packageStatList.entrySet().iterator();
                            while (itrAppSizeInfo.hasNext()) {
                                Map.Entry<String, AppSizeInfo> pair = itrAppSizeInfo.next();
                                String key = pair.getKey();
                                long cacheSizeBeforeClear = pair.getValue().mCacheSize;
                                mMapCacheSizeBeforeClear.put(key, cacheSizeBeforeClear);
                                totalClearedAppCache += cacheSizeBeforeClear;
                            }
                            // A new connection is opened for each clear, after measuring is done.
                            SettingsCoreConnectionManager manager = new SettingsCoreConnectionManager(applicationContext);
                            try {
                                // The per-package metric and the total are logged only after
                                // clearCache returns without throwing, and then success is
                                // reported.
                                manager.mSettingsCoreServiceWrapper.clearCache(packageList);
                                manager.closeQuietly();
                                MetricsReporterClearCache.logClearCachePackageMetric(
                                        applicationContext,
                                        mMapCacheSizeBeforeClear
                                );
                                MetricsReporterClearCache.logCounterMetric(
                                        totalClearedAppCache,
                                        applicationContext,
                                        "ClearCacheTotalClearCacheKB");
                                ((ClearCacheResultCallback) clearCacheCallback).onSuccess();

                            } catch (SettingsCoreUnavailableException e) {
                                // When the settings core is unavailable, an error counter of 1 is
                                // logged and failure code 3 is reported.
                                Log.e(TAG, "settings core unavailable during cache clean operation", e);
                                MetricsReporterClearCache.logCounterMetric(
                                        1L,
                                        applicationContext,
                                        "ClearCacheSettingsClearError");
                                ((ClearCacheResultCallback) clearCacheCallback)
                                        .onFailure(3);
                            }
                        }
                    };

                // Measures only the requested packages; clearing starts from the measuring
                // callback, so the sizes are always read before the cache is cleared.
                appSizeComputer.measureApplications(packageList, measureAppsSizeCallback);
            }
        });
        singleThreadExecutor.shutdown();
    }

    @Override
    public boolean canSystemAppUninstallerBeScheduled() {
        // Scheduling is allowed only after initIfPossible(true) has run.
        return mIsInitialized;
    }

    @Override
    public AutoAppUninstallConfigProviderImpl getAutoAppUninstallConfigurationProvider() {
        // Makes a new config provider and wrapper on each call, with nothing cached.
        final SettingsConfigProvider settingsConfigProvider = new SettingsConfigProvider(getApplicationContext());
        return new AutoAppUninstallConfigProviderImpl(settingsConfigProvider);
    }

    /**
     * Lets the user location manager reach this application instance; an instance is handed to it
     * during setup.
     */
    public final class UserLocationManagerHelper implements UserLocationManager.Helper {
        public SettingsApplication getApplication() {
            return SettingsApplication.this;
        }
    }

    public LocaleSettingManager getLocaleSettingManager() {

        // Created on first use with the application context and reused after that, including by
        // initIfPossible.
        if (mLocaleSettingManager == null) {
            mLocaleSettingManager = new LocaleSettingManager(getApplicationContext());
        }
        return mLocaleSettingManager;
    }
}
