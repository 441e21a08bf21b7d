/*
 * Shows one installed app's details pane: its version name, its total, code, data, external and
 * cache sizes, and whether it is set as a preferred default for some intents. The caller builds
 * the fragment through newInstance, which puts the package name, an internal-storage flag and a
 * size snapshot into the arguments bundle. onCreate copies these into static fields, and
 * onCreateView reads them to fill the inflated views. The version comes from PackageManager. The
 * sizes are formatted from the AppSizeInfo snapshot, or show a measuring placeholder when no
 * snapshot was given.
 */
package com.amazon.tv.settings.v2.tv.applications.details;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.applications.AppSizeInfo;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.ResourceMgr;

import java.util.ArrayList;

public final class AppDetailsFragment extends Fragment {
    /**
     * These three values are static, so every instance reads whatever the most recent onCreate
     * copied. onCreateView depends on onCreate having run first in the same lifecycle.
     */
    private static AppSizeInfo mAppSizeInfo;
    private static boolean mIsAppInstalledOnInternalStorage;
    private static String mPackageName;
    private static final String TAG = Utils.getSafeTag("AppDetailsFragment");
    private TextView mAppSizeTV;
    private TextView mAutoLaunchTV;
    private TextView mCacheSizeTV;
    private TextView mDataSizeTV;
    private ViewGroup mExternalDataSizeContainer;
    private TextView mExternalDataSizeLabelTV;
    private TextView mExternalDataSizeTV;
    private TextView mTotalSize;
    private TextView mVersionTV;

    /**
     * appSize may be null. onCreateView treats a null snapshot as sizes that have not been
     * measured yet.
     */
    public static Fragment newInstance(String packageName, boolean isAppInstalledOnInternalStorage, AppSizeInfo appSize) {
        AppDetailsFragment appDetailsFragment = new AppDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("package_name", packageName);
        bundle.putBoolean("app_installed_on_internal", isAppInstalledOnInternalStorage);
        bundle.putSerializable("package_size_info", appSize);
        appDetailsFragment.setArguments(bundle);
        return appDetailsFragment;
    }

    /**
     * With no arguments bundle, the static fields keep the values from an earlier instance, or
     * stay null and false if there was none.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPackageName = arguments.getString("package_name");
            mIsAppInstalledOnInternalStorage = arguments.getBoolean("app_installed_on_internal");
            mAppSizeInfo = (AppSizeInfo) arguments.getSerializable("package_size_info");
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.application_details, container, false);
        this.mVersionTV = view.findViewById(R.id.app_version);
        this.mTotalSize = view.findViewById(R.id.app_size);
        this.mAppSizeTV = view.findViewById(R.id.application_size);
        this.mDataSizeTV = view.findViewById(R.id.data_size);
        this.mExternalDataSizeContainer = view.findViewById(R.id.external_storage_container);
        this.mExternalDataSizeLabelTV = view.findViewById(R.id.external_size_label);
        this.mExternalDataSizeTV = view.findViewById(R.id.external_size);
        this.mCacheSizeTV = view.findViewById(R.id.cache_size);
        this.mAutoLaunchTV = view.findViewById(R.id.auto_launch);
        // The external label text comes from ResourceMgr, not straight from the layout, so it is
        // set whether or not a package name is present.
        this.mExternalDataSizeLabelTV.setText(ResourceMgr.getInstance(getActivity()).getString(R.string.external_total_size_label, new Object[0]));
        // With a null package name, only the external label above is filled. Every other view
        // keeps its text and visibility from the layout.
        if (mPackageName != null) {
            PackageManager packageManager = getActivity().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, 8192);
                this.mVersionTV.setText(packageInfo.versionName);
                this.mVersionTV.setSelected(true);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Application not found: " + mPackageName, e);
            }
            boolean hasPreferredActivities = false;
            // The external-size row is hidden when the app sits on internal storage or the device
            // reports adaptable storage support. It is shown only for apps installed elsewhere on
            // devices without that support.
            if (mIsAppInstalledOnInternalStorage || DeviceInfo.getInstance().hasAdaptableStorageSupport()) {
                this.mExternalDataSizeContainer.setVisibility(View.GONE);
            } else {
                this.mExternalDataSizeContainer.setVisibility(View.VISIBLE);
            }
            // A null snapshot puts the measuring placeholder in all five size views, including the
            // external one even when its row is hidden.
            if (mAppSizeInfo == null) {
                Log.i(TAG, "App size is not measured yet, display measuring");
                this.mTotalSize.setText(R.string.measuring);
                this.mAppSizeTV.setText(R.string.measuring);
                this.mDataSizeTV.setText(R.string.measuring);
                this.mExternalDataSizeTV.setText(R.string.measuring);
                this.mCacheSizeTV.setText(R.string.measuring);
            } else {
                this.mTotalSize.setText(getSizeStr(getActivity(), mAppSizeInfo.mTotalSize));
                this.mAppSizeTV.setText(getSizeStr(getActivity(), mAppSizeInfo.mCodeSize));
                this.mDataSizeTV.setText(getSizeStr(getActivity(), mAppSizeInfo.mDataSize));
                this.mExternalDataSizeTV.setText(getSizeStr(getActivity(), mAppSizeInfo.mExternalTotalSize));
                this.mCacheSizeTV.setText(getSizeStr(getActivity(), mAppSizeInfo.mCacheSize));
            }
            ArrayList<IntentFilter> intentList = new ArrayList<>();
            ArrayList<ComponentName> prefList = new ArrayList<>();
            // getPreferredActivities fills prefList with this package's components that are
            // registered as preferred defaults. intentList receives the matching filters but is
            // never read.
            packageManager.getPreferredActivities(intentList, prefList, mPackageName);
            if (prefList.size() > 0) {
                hasPreferredActivities = true;
            }
            // One or more preferred entries switch the auto-launch text. With none, the layout's
            // default text stays.
            if (hasPreferredActivities) {
                this.mAutoLaunchTV.setText(R.string.auto_launch_enable_text);
            }
        }
        return view;
    }

    /**
     * Any non-negative byte count, zero included, is formatted for the context's locale. A
     * negative size returns null, and TextView.setText(null) shows empty text.
     */
    private static String getSizeStr(Context context, long size) {
        if (size >= 0) {
            return Formatter.formatFileSize(context, size);
        }
        return null;
    }
}
