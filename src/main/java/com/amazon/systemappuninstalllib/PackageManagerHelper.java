/*
 * Queries the PackageManager: getStubApps lists the packages of activities matching MAIN with a
 * stub category, and isSystemApp tests the system flags of an installed package.
 */
package com.amazon.systemappuninstalllib;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Iterator;

public final class PackageManagerHelper {
    public final PackageManager mPackageManager;

    public PackageManagerHelper(PackageManager packageManager) {
        this.mPackageManager = packageManager;
    }

    public final ArrayList getStubApps() {
        ArrayList arrayList = new ArrayList();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("com.amazon.device.category.system_partition_stub");
        // Every match adds one entry, with null where the ResolveInfo or its activityInfo is null.
        // A package with several matching activities therefore appears several times.
        Iterator<ResolveInfo> it = mPackageManager.queryIntentActivities(intent, 0).iterator();
        while (it.hasNext()) {
            ResolveInfo next = it.next();
            String packageName = null;
            if (next != null) {
                ActivityInfo activityInfo = next.activityInfo;
                if (activityInfo != null) {
                    packageName = activityInfo.packageName;
                }
            }
            arrayList.add(packageName);
        }
        return arrayList;
    }

    /**
     * The uninstall service uses this to decide whether to block updates for a package. Both a
     * factory system app and an updated one return true.
     */
    public final boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Either flag counts. A package that is not installed counts as not a system app.
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }
}
