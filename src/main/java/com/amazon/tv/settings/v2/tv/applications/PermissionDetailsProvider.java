/*
 * Supplies text for permission details panes from an AppPermissionHelper. The helper's application
 * info and package manager give the app's display label, which the details strings are formatted
 * with.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.Context;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

import org.apache.commons.lang3.StringUtils;

public final class PermissionDetailsProvider {
    public final AppPermissionHelper mAppPermissionHelper;
    public final RuntimePermissionManager mRuntimePermissionManager;

    public PermissionDetailsProvider(AppPermissionHelper appPermissionHelper) {
        this.mAppPermissionHelper = appPermissionHelper;
        this.mRuntimePermissionManager = new RuntimePermissionManager(appPermissionHelper.mPackageManager);
    }

    /** Details pane of the permissions summary row. */
    public Layout.DetailsProvider getDetailsProvider(Context context) {
        return new PermissionsSummaryDetailsProvider(this, context);
    }

    /** Details pane of a permission group's row and its choices. */
    public Layout.DetailsProvider getDetailsProvider(Context context,
            RuntimePermissionManager.PermissionGroup group) {
        switch (group) {
            case LOCATION:
                return new LocationPermissionDetailsProvider(this, context);
            case STORAGE:
                return new StoragePermissionDetailsProvider(this, context);
            case CALENDAR:
                return new CalendarPermissionDetailsProvider(this, context);
            case CAMERA:
                return new CameraPermissionDetailsProvider(this, context);
            case MICROPHONE:
                return new MicrophonePermissionDetailsProvider(this, context);
            default:
                return new UnsupportedPermissionDetailsProvider(context);
        }
    }

    /** Details pane of a permission outside the managed groups, which cannot be changed here. */
    public Layout.DetailsProvider getDetailsProvider(Context context, String permission) {
        return new UnsupportedPermissionDetailsProvider(context);
    }

    /** Details pane of the FOS8 storage choices: all files, photos and media, deny. */
    public Layout.DetailsProvider getStorageDetailsProviderForFOS8AndAbove(Context context) {
        return new StorageAccessDetailsProvider(this, context);
    }

    /** Builds the details text of a permission for the app, followed by the preference note. */
    public static String getPermissionDetails(PermissionDetailsProvider provider, Context context, int detailsResId) {
        // Each details resource takes the app label as its format argument. parts[1] is the same
        // note for every permission.
        AppPermissionHelper appPermissionHelper = provider.mAppPermissionHelper;
        String appName = (String) appPermissionHelper.mApplicationInfo.loadLabel(appPermissionHelper.mPackageManager);
        String[] parts = new String[2];
        parts[0] = context.getString(detailsResId, appName);
        parts[1] = context.getString(R.string.permission_record_your_preference);
        return StringUtils.join(parts, "\n\n");
    }
}
