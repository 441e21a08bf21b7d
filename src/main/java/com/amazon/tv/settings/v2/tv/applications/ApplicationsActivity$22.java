/*
 * Loads two sets of app store data from the MAS locker content provider for the applications list,
 * each one only until it has been fetched once. The first query maps offloaded package names to
 * their display names. The second finds which packages in mAppList the store lists as entitled.
 * Each success stores its result on the activity, sets the matching fetched flag and refreshes the
 * app list layout. The uninstall and offload paths clear those flags, so the next run of this task
 * queries the provider again.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.mas.MASAppEntitlementInfoFetcher;
import com.amazon.tv.settings.v2.tv.mas.MASLockerDatabaseInfoFetcher;
import com.amazon.tv.settings.v2.tv.mas.MASOffloadedAppsInfoFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ApplicationsActivity$22 implements Runnable {
    public final ApplicationsActivity this$0;
    public final List val$offloadedAppList;

    public ApplicationsActivity$22(ApplicationsActivity this$0, ArrayList offloadedAppList) {
        this.this$0 = this$0;
        this.val$offloadedAppList = offloadedAppList;
    }

    @Override
    public final void run() {
        if (!this.this$0.mUnavailableAppsInfoFetched) {
            new MASOffloadedAppsInfoFetcher();
            Log.i(MASOffloadedAppsInfoFetcher.TAG, "Getting offloaded apps info for " + this.val$offloadedAppList);
            String[] projection = {"package_name", "app_name"};
            // One placeholder per package keeps the names out of the SQL text. For example, three
            // offloaded packages give package_name IN (?,?,?), with the names bound as
            // selectionArgs in the same order.
            String selection = "package_name IN (" + TextUtils.join(",", Collections.nCopies(this.val$offloadedAppList.size(), "?")) + ")";
            String[] selectionArgs = (String[]) this.val$offloadedAppList.toArray(new String[0]);
            HashMap unavailableAppsInfo = new HashMap();
            boolean cursorQueried = false;
            // The try-with-resources block closes the cursor on every exit, and it skips the close
            // when query returns null.
            try (Cursor cursor = this.this$0.mContext.getContentResolver().query(MASLockerDatabaseInfoFetcher.CONTENT_URI_MAS, projection, selection, selectionArgs, null)) {
                if (cursor == null) {
                    Log.w(MASOffloadedAppsInfoFetcher.TAG, "cursor is null");
                } else {
                    while (cursor.moveToNext()) {
                        // Column 0 is package_name and column 1 is app_name, following the
                        // projection order; if a package appears twice, the last name read is
                        // kept.
                        unavailableAppsInfo.put(cursor.getString(0), cursor.getString(1));
                    }
                    cursorQueried = true;
                }
            }
            // Without a cursor the info stays unfetched so that it is queried again later
            if (cursorQueried) {
                Log.i(ApplicationsActivity.TAG, "UnavailableAppsInfo " + unavailableAppsInfo);
                this.this$0.mUnavailableAppsInfo = unavailableAppsInfo;
                this.this$0.mUnavailableAppsInfoFetched = true;
                this.this$0.mAppListLayoutGetter.refreshView();
            }
        }
        if (!this.this$0.mAppstoreEntitledAppListFetched) {
            List<String> packageNameList = new ArrayList();
            for (ApplicationInfo resolveInfo : this.this$0.mAppList) {
                packageNameList.add(resolveInfo.packageName);
            }
            new MASAppEntitlementInfoFetcher();
            String[] projection = {"package_name"};
            String selection = "package_name IN (" + TextUtils.join(",", Collections.nCopies(packageNameList.size(), "?")) + ")";
            String[] selectionArgs = packageNameList.toArray(new String[0]);
            ArrayList<String> entitledAppList = new ArrayList<>();
            try (Cursor cursor = this.this$0.mContext.getContentResolver().query(MASLockerDatabaseInfoFetcher.CONTENT_URI_MAS, projection, selection, selectionArgs, null)) {
                if (cursor == null) {
                    Log.e(MASAppEntitlementInfoFetcher.TAG, "cursor is null while determining entitled apps returning empty list");
                } else {
                    while (cursor.moveToNext()) {
                        entitledAppList.add(cursor.getString(cursor.getColumnIndex("package_name")));
                    }
                }
            }
            // Unlike the first query, a null cursor here still marks the list as fetched, so the
            // list stays empty until a flag reset triggers another query.
            this.this$0.mAppstoreEntitledAppList = entitledAppList;
            this.this$0.mAppstoreEntitledAppListFetched = true;
            this.this$0.mAppListLayoutGetter.refreshView();
        }
    }
}
