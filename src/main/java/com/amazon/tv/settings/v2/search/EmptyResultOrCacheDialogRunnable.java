/*
 * Either hands an empty list to a callback or totals the cache sizes of an applications screen and
 * asks the user to confirm clearing them. The variant set at construction picks the branch, and
 * the target must be of the type that branch casts to. The dialog branch reads the app list and
 * the size map from the activity held by the ClearAllCachesSizeCallback. It adds up the known
 * cache sizes, formats the total in binary units and shows a dialog whose confirm action is a
 * ClearAllCachesConfirmListener.
 */
package com.amazon.tv.settings.v2.search;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Button;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.applications.AppSizeInfo;
import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity;
import com.amazon.tv.settings.v2.tv.applications.ClearAllCachesConfirmListener;
import com.amazon.tv.settings.v2.tv.applications.ClearAllCachesSizeCallback;
import com.amazon.tv.settings.v2.util.Callback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Variant 0 expects a Callback and reports an empty list; any other variant expects an
 * ClearAllCachesSizeCallback and shows the clear-all-caches confirmation dialog.
 */
public final class EmptyResultOrCacheDialogRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 takes the callback path and any other value takes the dialog
     * path.
     */
    public final int variant;
    /**
     * Its runtime type must match the variant; a mismatch fails with ClassCastException when run()
     * casts it.
     */
    public final Object target;

    public EmptyResultOrCacheDialogRunnable(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String sizeText;
        switch (this.variant) {
            case 0:
                ((Callback) this.target).onSuccess(new ArrayList());
                return;
            default:
                ApplicationsActivity activity = ((ClearAllCachesSizeCallback) this.target).applicationsActivity;
                Iterator<ApplicationInfo> iterator = activity.mAppList.iterator();
                long totalBytes = 0;
                // The loop ends only through the return in the else branch, once the iterator is
                // exhausted.
                while (true) {
                    if (iterator.hasNext()) {
                        String packageName = iterator.next().packageName;
                        AppSizeInfo appSizeInfo = activity.mAppSizeInfoMap.get(packageName);
                        // Packages with no size entry add nothing, so the total counts only the
                        // packages whose sizes are known.
                        if (appSizeInfo != null) {
                            totalBytes += appSizeInfo.mCacheSize;
                            Log.i(ApplicationsActivity.TAG, packageName + " - " + appSizeInfo.mCacheSize + " bytes");
                        } else {
                            Log.d(ApplicationsActivity.TAG, "Failed to get cache size for package: " + packageName);
                        }
                    } else {
                        String tag = ApplicationsActivity.TAG;
                        Log.i(tag, "Total bytes that will be freed after cleaning: " + totalBytes);
                        // The pattern adds thousands grouping and always shows two decimals, for
                        // example 1234.5 becomes "1,234.50".
                        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
                        StringBuilder sb = new StringBuilder();
                        // The limits are 2^30, 2^20 and 2^10 bytes. For example, 1,572,864 bytes
                        // fails the first test and passes the second, giving 1,572,864 / 1,048,576
                        // = "1.50 MB".
                        if (totalBytes >= 1073741824) {
                            sb.append(decimalFormat.format(totalBytes / 1.073741824E9d));
                            sb.append(" GB");
                            sizeText = sb.toString();
                        } else if (totalBytes >= 1048576) {
                            sb.append(decimalFormat.format(totalBytes / 1048576.0d));
                            sb.append(" MB");
                            sizeText = sb.toString();
                        } else if (totalBytes >= 1024) {
                            sb.append(decimalFormat.format(totalBytes / 1024.0d));
                            sb.append(" KB");
                            sizeText = sb.toString();
                        } else {
                            // Below 1024 the raw count is shown without decimals, so an empty list
                            // or one with no known sizes reads "0 bytes".
                            sb.append(totalBytes);
                            sb.append(" bytes");
                            sizeText = sb.toString();
                        }
                        // Confirm sits on the negative button and cancel on the positive one. The
                        // cancel button has a null listener, so pressing it only dismisses the
                        // dialog.
                        AlertDialog dialog = new AlertDialog.Builder(activity).setNegativeButton(activity.getString(R.string.confirm), new ClearAllCachesConfirmListener(activity)).setPositiveButton(activity.getString(R.string.cancel), null).setTitle(R.string.clear_all_caches_popup_title).setMessage(activity.getString(R.string.clear_all_caches_popup_body, sizeText)).create();
                        dialog.show();
                        ((Button) dialog.findViewById(android.R.id.button2)).requestFocus();
                        Log.i(tag, "Clear all application caches dialog shown");
                        return;
                    }
                }
        }
    }
}
