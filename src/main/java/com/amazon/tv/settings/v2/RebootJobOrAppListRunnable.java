/*
 * Runs one of three tasks on an executor, chosen by classId. Case 0 repeats the silent-OTA reboot
 * check on an ABSilentOTARebootJob, using the argument as its JobParameters. Case 1 hands the
 * argument list to a Callback. Any other id rebuilds an ExternalAppSourceHandler's cached list of
 * non-system apps and their install-unknown-apps permission, then reports to the optional Callback
 * in the argument. The types of target and argument are tied to classId, so a mismatched pair
 * fails with ClassCastException when the task runs.
 */
package com.amazon.tv.settings.v2;

import android.app.job.JobParameters;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.tv.device.ExternalAppSourceHandler;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.SLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class RebootJobOrAppListRunnable
        implements Runnable {
    public final int classId;
    public final Object target;
    public final Object argument;

    /**
     * target and argument are stored uncast; their required types depend on classId, as described
     * in run.
     */
    public RebootJobOrAppListRunnable(
            Object target, int classId, Object argument) {
        this.classId = classId;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.classId) {
            case 0:
                ABSilentOTARebootJob job = (ABSilentOTARebootJob) this.target;
                JobParameters jobParameters = (JobParameters) this.argument;
                String tag = ABSilentOTARebootJob.TAG;
                // Fails fast with a NullPointerException when target is null, before any check
                // runs.
                job.getClass();
                try {
                    if (job.isDeviceReadyForReboot()
                            && job.isDeviceInMaintenanceWindow()) {
                        Log.i(tag, "Triggering reboot");
                        new ABSilentOTARebootJob.RebootHelper(job.mContext).reboot(
                                job.mContext);
                        // The finally block still runs on each return path, so jobFinished is
                        // always called with no retry request, even after a reboot attempt or a
                        // reschedule.
                        return;
                    } else {
                        Log.i(tag, "Device not ready for reboot. Rescheduling job.");
                        new ABSilentOTARebootJob.RebootJobScheduler(
                                        job.mContext)
                                .scheduleJob();
                        return;
                    }
                } catch (Exception e) {
                    Log.e(tag, "Exception during job execution", e);
                    new ABSilentOTARebootJob.RebootJobScheduler(job.mContext)
                            .scheduleJob();
                    return;
                } finally {
                    job.jobFinished(jobParameters, false);
                }
            case 1:
                ((Callback) this.target).onSuccess((List) this.argument);
                return;
            default:
                ExternalAppSourceHandler externalAppSourceHandler =
                        (ExternalAppSourceHandler) this.target;
                Callback callback = (Callback) this.argument;
                // Fails fast with a NullPointerException when target is null; the catch below then
                // calls onFailure.
                externalAppSourceHandler.getClass();
                String handlerTag = ExternalAppSourceHandler.TAG;
                try {
                    // The results are built in locals and published only after the whole scan
                    // succeeds, so a failure partway leaves the previous cached set and permission
                    // map in place.
                    HashSet appInfos = new HashSet();
                    SparseBooleanArray installPermissions = new SparseBooleanArray();
                    Iterator<ApplicationInfo> iterator =
                            externalAppSourceHandler
                                    .mPackageManager
                                    .getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
                                    .iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            // Publishes an unmodifiable view of the set, then the permission map,
                            // and sets mIsCached last, so the cache is only marked ready once both
                            // fields have been assigned.
                            externalAppSourceHandler.mApplicationInfos =
                                    Collections.unmodifiableSet(appInfos);
                            externalAppSourceHandler.mInstallUnknownAppToPermission =
                                    installPermissions;
                            externalAppSourceHandler.mIsCached.set(true);
                            if (callback != null) {
                                // On success the callback receives null, not the list; callers
                                // read the result from the handler's fields.
                                callback.onSuccess(null);
                            }
                            break;
                        }
                        ApplicationInfo info = iterator.next();
                        String packageName = info.packageName;
                        boolean isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        // Skip Amazon system apps
                        if (!isSystemApp || !packageName.startsWith("com.amazon.")) {
                            try {
                                // The package is fetched with GET_PERMISSIONS so
                                // checkPermissionRequested can inspect its requested permissions
                                // before shouldShowInList decides whether it appears.
                                if (externalAppSourceHandler.shouldShowInList(
                                        info,
                                        isSystemApp,
                                        ExternalAppSourceHandler.checkPermissionRequested(
                                                externalAppSourceHandler
                                                        .mPackageManager
                                                        .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)))) {
                                    appInfos.add(info);
                                    boolean canInstallUnknownApps;
                                    try {
                                        ISettingsCoreService settingsCoreService =
                                                externalAppSourceHandler.mISettingsCoreService;
                                        // A missing core service or a RemoteException records
                                        // false, so the app is still listed but shown as unable to
                                        // install unknown apps.
                                        if (settingsCoreService != null) {
                                            canInstallUnknownApps =
                                                    settingsCoreService.getCanInstallUnknownApps(
                                                            packageName);
                                        } else {
                                            SLog.w(handlerTag, "Settings core service is null");
                                            canInstallUnknownApps = false;
                                        }
                                    } catch (RemoteException e) {
                                        SLog.e(
                                                handlerTag,
                                                "Remote exception occurred while calling the getCanInstallUnknownApps framework API",
                                                e);
                                        canInstallUnknownApps = false;
                                    }
                                    // Keyed by uid, so packages sharing a uid share one entry, and
                                    // the last one processed wins.
                                    installPermissions.put(info.uid, canInstallUnknownApps);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                if (SLog.isLoggable(Log.WARN, handlerTag)) {
                                    Log.w(handlerTag, "Package not found", e);
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    SLog.e(
                            handlerTag,
                            "buildAppList task could not finish because of an unexpected failure: ",
                            t);
                    if (callback != null) {
                        callback.onFailure();
                    }
                } finally {
                    // Always clears the building flag, on success or failure, so a later request
                    // can start a new build.
                    externalAppSourceHandler.mIsAppListBuilding.set(false);
                }
        }
    }
}
