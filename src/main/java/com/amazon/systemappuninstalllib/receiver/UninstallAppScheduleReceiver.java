/*
 * Schedules the automatic uninstall job in response to system and account broadcasts. After a boot
 * or an update of this app, the job is scheduled only if none is pending, so the existing period
 * keeps running. An added account or the CORPFMHasChanged broadcast forces a reschedule. That
 * cancels the pending job and restarts its period from now.
 */
package com.amazon.systemappuninstalllib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.systemappuninstalllib.Utils;

import com.amazon.systemappuninstalllib.UninstallJobInfo;
import com.amazon.systemappuninstalllib.UninstallJobScheduler;

public class UninstallAppScheduleReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.getSafeTag(UninstallAppScheduleReceiver.class.getSimpleName());
    public final UninstallJobScheduler mUninstallJobScheduler;

    public UninstallAppScheduleReceiver() {
        mUninstallJobScheduler = new UninstallJobScheduler();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        if ((intent != null) && (intent.getAction() != null)) {
            switch (intent.getAction()) {
                // The job is persisted, so after a boot it may already be pending. Passing false
                // keeps it, and its next run is not pushed back.
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                case Intent.ACTION_BOOT_COMPLETED:
                    mUninstallJobScheduler.scheduleJob(context, UninstallJobInfo.AUTO_UNINSTALL_JOB, false);
                    break;
                case "com.amazon.dcp.sso.action.account.added":
                    mUninstallJobScheduler.scheduleJob(context, UninstallJobInfo.AUTO_UNINSTALL_JOB, true);
                    break;
                // Handled the same way as an added account: override is true, so the period
                // restarts at this broadcast.
                case "com.amazon.dcp.sso.broadcast.CORPFMHasChanged":
                    mUninstallJobScheduler.scheduleJob(context, UninstallJobInfo.AUTO_UNINSTALL_JOB, true);
                    break;
                default:
                    Log.e(TAG, "Unintended intent action");
            }
        } else {
            Log.e(TAG, "Received null intent");
        }
    }
}
