/*
 * JobService that runs the automatic uninstall pass on a single background thread, once the user
 * is unlocked and the Application reports it is ready. The pass reads the auto-uninstall config
 * from the Application. If the feature or update blocking is unsupported, it unblocks updates only
 * for apps it blocked earlier. Otherwise it checks the account's PFM and COR against each
 * configured app's supported lists: for matching apps it lifts its own earlier blocks, and other
 * apps are uninstalled where eligible, with updates blocked for system apps. A shared callback
 * records an elapsed-time metric and finishes the job, asking for a reschedule on failure.
 */
package com.amazon.systemappuninstalllib;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;


import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.systemappuninstalllib.metrics.MinervaMetricHelper;
import com.amazon.systemappuninstalllib.model.AppConfig;
import com.amazon.systemappuninstalllib.model.Auto2PAppUninstallConfig;
import com.amazon.systemappuninstalllib.sharedprefs.AutoUninstallSharedPrefs;
import com.amazon.tv.settings.v2.AutoAppUninstallConfigProviderImpl;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.UserLockSettings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoUnsupportedAppsUninstallService extends JobService {
    /**
     * A single worker thread, so passes run one after another and never overlap within this
     * service instance.
     */
    public ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    public AppUninstallHelper mAppUninstallHelper = null;
    public UserLockSettings mUserLockSettings = null;

    public static final String TAG = Utils.getSafeTag("AutoUnsupportedAppsUninstallService");

    public AutoUnsupportedAppsUninstallService() {
    }

    @Override
    public final void onDestroy() {
        // shutdown stops new submissions but lets a pass that is already running finish.
        this.mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public final boolean onStartJob(final JobParameters jobParameters) {
        // Captured before the pass is queued, so the timer metric covers the executor wait plus
        // the whole pass.
        final long startTimeMillis = System.currentTimeMillis();
        if (this.mUserLockSettings == null) {
            FireTvSysappsLibFactory instance = FireTvSysappsLibFactory.getInstance("defaultImpl");
            Context applicationContext = getApplicationContext();
            this.mUserLockSettings = instance.createUserLockSettings(applicationContext);
        }
        // getApplication() is cast, so the Application must implement SystemAppUninstaller or this
        // throws ClassCastException. On the locked or not-ready path, jobFinished asks for a
        // reschedule and returning false reports no pending work.
        if (!this.mUserLockSettings.isUserUnlocked() || !((SystemAppUninstaller) getApplication()).canSystemAppUninstallerBeScheduled()) {
            Log.i(TAG, "User is locked or application is not ready to execute this yet, rescheduling");
            jobFinished(jobParameters, true);
            return false;
        }
        if (this.mAppUninstallHelper == null) {
            this.mAppUninstallHelper = new AppUninstallHelper(getApplicationContext());
        }
        // onDestroy shuts the executor down, and execute on a shut-down executor throws
        // RejectedExecutionException, so a fresh one is created here.
        if (this.mExecutor.isShutdown()) {
            this.mExecutor = Executors.newSingleThreadExecutor();
        }
        this.mExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                String format = String.format("job started, jobId = %s", Integer.valueOf(jobParameters.getJobId()));
                Log.i(AutoUnsupportedAppsUninstallService.TAG, format);
                AppUninstallHelper appUninstallHelper = AutoUnsupportedAppsUninstallService.this.mAppUninstallHelper;
                SystemAppUninstaller systemAppUninstaller = (SystemAppUninstaller) AutoUnsupportedAppsUninstallService.this.getApplication();
                // Every path of the pass ends in this callback. Early returns call it with true;
                // when an uninstall starts, it travels inside AppUninstallCallback instead.
                AppUninstallHelper.UninstallUnsupportedAppsCallback callback = new AppUninstallHelper.UninstallUnsupportedAppsCallback() {
                    @Override
                    public final void onUninstallComplete(boolean success) {
                        String format = String.format("received complete callback, status: %s", Boolean.valueOf(success));
                        Log.i(AutoUnsupportedAppsUninstallService.TAG, format);
                        long elapsedMillis = System.currentTimeMillis() - startTimeMillis;
                        Context applicationContext = AutoUnsupportedAppsUninstallService.this.getApplicationContext();
                        MetricEvent metricEvent = new MetricEvent("qyds2ak3", "sbo6/2/02330400");
                        metricEvent.addString("timerMetricsKey", "UninstallUnsupportedAppsTimer");
                        metricEvent.addLong("timerMetricsValue", Long.valueOf(elapsedMillis));
                        MinervaMetricHelper.addPredefinedKeysAndRecord(applicationContext, metricEvent);
                        // Passing !success means a false status asks JobScheduler to reschedule,
                        // while true ends the job.
                        AutoUnsupportedAppsUninstallService.this.jobFinished(jobParameters, !success);
                    }
                };

                String str = AppUninstallHelper.TAG;
                AutoAppUninstallConfigProviderImpl configProvider = systemAppUninstaller.getAutoAppUninstallConfigurationProvider();
                // A missing provider or config counts as success, so the job is not rescheduled.
                if (configProvider == null) {
                    Log.i(str, "config provider is null, retuning");
                    callback.onUninstallComplete(true);
                    return;
                }
                Auto2PAppUninstallConfig auto2PAppUninstallConfig = configProvider.mSettingsConfigProvider.getConfig()
                        .getAuto2PAppUninstallConfig();
                if (auto2PAppUninstallConfig == null) {
                    Log.i(str, "Config is null, returning");
                    callback.onUninstallComplete(true);
                    return;
                }

                AutoUninstallSharedPrefs sharedPrefs = appUninstallHelper.mAutoUninstallSharedPrefs;
                // Apps whose updates were blocked by this job
                Set<String> autoBlockedApps = new HashSet<>(
                        sharedPrefs.mSharedPreferences.getStringSet("uninstalledAppsList", new HashSet<String>()));
                boolean isAppBlockSupported = appUninstallHelper.getBooleanMetaData("com.amazon.tv.settings.core",
                        "com.amazon.tv.settings.blockupdate.supported");
                boolean isFeatureSupported = auto2PAppUninstallConfig.isFeatureSupported();
                Log.i(str, "is app block supported: " + isAppBlockSupported + ", isFeatureSupported: "
                        + isFeatureSupported);
                Context context = appUninstallHelper.mContext;
                // This cleanup path unblocks only apps that are both currently blocked and in the
                // snapshot. For example, blocked [A, B] with recorded [A] unblocks only A and
                // leaves B alone.
                if (!isAppBlockSupported || !isFeatureSupported) {
                    Log.i(str, "Feature not supported, unblocking blocked apps");
                    for (String blockedApp : appUninstallHelper.getAllBlockedApps()) {
                        if (!autoBlockedApps.contains(blockedApp)) {
                            Log.i(str, blockedApp + " is uninstalled by user, not applicable for unblock");
                            continue;
                        }
                        appUninstallHelper.unblockAppUpdates(blockedApp);
                        sharedPrefs.remove(blockedApp);
                        MinervaMetricHelper.recordAppCounterMetrics(context, blockedApp, "AutoUnblockAppUpdate");
                    }
                    callback.onUninstallComplete(true);
                    return;
                }

                List<AppConfig> appConfigList = auto2PAppUninstallConfig.getAppConfigList();
                if (appConfigList == null || appConfigList.size() == 0) {
                    Log.i(str, "App Config List is empty, returning");
                    callback.onUninstallComplete(true);
                    return;
                }

                // Fetched once before the loop, so blocks added during the loop are not seen. If
                // the OTA call fails, the list is empty: no unblock happens, and every unsupported
                // system app gets a block attempt.
                List<String> allBlockedApps = appUninstallHelper.getAllBlockedApps();
                boolean uninstallStarted = false;
                for (AppConfig appConfig : appConfigList) {
                    String packageName = appConfig.getPackageName();
                    List<String> supportedPFMs = appConfig.getSupportedPFMs();
                    List<String> supportedCORs = appConfig.getSupportedCORs();
                    AccountManager accountManager = appUninstallHelper.mAccountManager;
                    // Each app config triggers two blocking attribute lookups. A null PFM is
                    // replaced by a fixed default, and a null COR by "US".
                    String pfm = accountManager.getCustomerAttribute("PFM");
                    if (pfm == null) {
                        pfm = "ATVPDKIKX0DER";
                    }
                    String cor = accountManager.getCustomerAttribute("COR");
                    if (cor == null) {
                        cor = "US";
                    }
                    Log.i(str, "PFM: " + pfm + ", COR: " + cor);
                    // A null list means unsupported, and "ALL" matches any value. For example,
                    // PFMs [ALL] with CORs [US] and cor DE gives a PFM match but no COR match, so
                    // the app takes the uninstall branch.
                    boolean isPfmSupported = supportedPFMs != null
                            && (supportedPFMs.contains(pfm) || supportedPFMs.contains("ALL"));
                    boolean isCorSupported = supportedCORs != null
                            && (supportedCORs.contains(cor) || supportedCORs.contains("ALL"));
                    if (isPfmSupported && isCorSupported) {
                        Log.i(str, packageName + " is supported in user region");
                        // Only blocks that this job recorded are lifted; blocks placed by anything
                        // else stay.
                        if (allBlockedApps.contains(packageName) && autoBlockedApps.contains(packageName)) {
                            appUninstallHelper.unblockAppUpdates(packageName);
                            sharedPrefs.remove(packageName);
                            MinervaMetricHelper.recordAppCounterMetrics(context, packageName, "AutoUnblockAppUpdate");
                        }
                    } else {
                        Log.i(str, packageName + " is not supported in user region, uninstalling");
                        boolean notEligible;
                        try {
                            // 128 is PackageManager.GET_META_DATA. Bit 1 is
                            // ApplicationInfo.FLAG_SYSTEM and 0x80 is FLAG_UPDATED_SYSTEM_APP.
                            // Flags 0x1 mean not eligible, while 0x81 or 0 mean eligible.
                            int flags = appUninstallHelper.mPackageManager.getApplicationInfo(packageName, 128).flags;
                            // System apps without installed updates cannot be uninstalled
                            notEligible = (flags & 1) != 0 && (flags & 0x80) == 0;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(str, "Package not found", e);
                            // A missing package is not eligible. The block step below then does
                            // nothing, because isSystemApp returns false for a missing package.
                            notEligible = true;
                        }
                        if (notEligible) {
                            Log.i(str, "Not eligible for uninstall, returning");
                        } else {
                            // When an uninstall is started, the completion callback goes inside
                            // AppUninstallCallback and this pass does not call it. Each started
                            // uninstall receives the same callback instance.
                            systemAppUninstaller.uninstallPackage(packageName,
                                    new AppUninstallCallback(appUninstallHelper, packageName, callback));
                            uninstallStarted = true;
                        }
                        // Runs whether or not an uninstall started, and skips apps that are
                        // already blocked. Adding the package to shared prefs lets a later run
                        // recognise and lift this block.
                        if (!allBlockedApps.contains(packageName)
                                && appUninstallHelper.mPackageManagerHelper.isSystemApp(packageName)) {
                            appUninstallHelper.blockAppUpdates(packageName);
                            sharedPrefs.add(packageName);
                            MinervaMetricHelper.recordAppCounterMetrics(context, packageName, "AutoBlockAppUpdate");
                        }
                    }
                }
                // If no uninstall was started, nothing else will finish the job, so it completes
                // here with success.
                if (!uninstallStarted) {
                    callback.onUninstallComplete(true);
                }
            }
        });
        // Returning true tells JobScheduler the work continues on the background thread until
        // jobFinished is called.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks for a reschedule when the system stops the job. The running pass is
        // not interrupted here.
        return true;
    }
}
