// Stand-in for com.amazon.tv.sysappsinternal.AppSettings (platform sysapps library, absent here):
// per-app actions over PackageManager, ActivityManager and StorageStatsManager.
package com.amazon.tv.sysappsinternal;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import java.util.List;

public class AppSettings {
    private static final String TAG = "AppSettings";

    /** Told the size of a package once measured. */
    public interface PackageSizeObserver {
        void onGetSizeCompleted(PackageStats packageStats, boolean succeeded);
    }

    /** Told when a package move between storages ends. */
    public interface AppMoveObserver {
        void onAppMoved(String packageName, int returnCode);
    }

    private final Context mContext;

    public AppSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void forceStopPackage(String packageName) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            am.forceStopPackage(packageName);
        } catch (RuntimeException e) {
            Log.w(TAG, "forceStopPackage failed, killing background processes instead", e);
            am.killBackgroundProcesses(packageName);
        }
    }

    /** Settings.Global key a host without PackageManager link state keeps a package's state under. */
    public static final String KEY_LINK_STATE_PREFIX = "open_supported_link_state_";

    /**
     * How the package opens its links: 1 ask, 2 always, 3 never (0 undefined). From PackageManager; where it
     * keeps none (0), from Settings.Global "open_supported_link_state_<package>".
     */
    public int getOpenSupportedLinkState(String packageName) {
        int state = 0;
        try {
            state = mContext.getPackageManager().getIntentVerificationStatusAsUser(packageName, mContext.getUserId());
        } catch (RuntimeException e) {
            Log.w(TAG, "intent verification status unavailable for " + packageName, e);
        }
        if (state == 0) {
            state = android.provider.Settings.Global.getInt(mContext.getContentResolver(),
                    KEY_LINK_STATE_PREFIX + packageName, 0);
        }
        return state;
    }

    /** Whether the package handles plain web links as a browser does. */
    public boolean isBrowserApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(packageName);
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }

    /** Measures the package's code, data and cache sizes and reports them to the observer. */
    public void getPackageSize(final String packageName, final PackageSizeObserver observer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageStats stats = new PackageStats(packageName);
                boolean ok = false;
                try {
                    ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName, 0);
                    StorageStatsManager ssm = mContext.getSystemService(StorageStatsManager.class);
                    StorageStats s = ssm.queryStatsForPackage(info.storageUuid, packageName, Process.myUserHandle());
                    stats.codeSize = s.getAppBytes();
                    stats.dataSize = s.getDataBytes();
                    stats.cacheSize = s.getCacheBytes();
                    ok = true;
                } catch (PackageManager.NameNotFoundException | java.io.IOException | RuntimeException e) {
                    Log.w(TAG, "size of " + packageName + " unavailable", e);
                }
                if (observer != null) {
                    observer.onGetSizeCompleted(stats, ok);
                }
            }
        }, "AppSettings-size").start();
    }
}
