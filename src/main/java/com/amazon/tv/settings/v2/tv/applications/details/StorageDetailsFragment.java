/*
 * Shows storage usage bars and text for internal storage, external storage and a USB hard drive,
 * each of which can be hidden. newInstance stores the detail text and three show flags in the
 * arguments, and onCreate reads them back. onCreateView inflates the views and hides the sections
 * that are switched off. onResume queries current sizes on every resume and sets progress
 * percentages and available/total text for each shown section. When the external section is shown,
 * a one-shot global layout listener measures the content after layout and pulls the storage block
 * upward if it is taller than the root view.
 */
package com.amazon.tv.settings.v2.tv.applications.details;

import android.app.Fragment;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.firetvsettingsextensions.externalhdd.ConnectedHddInfo;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.usb.ExternalStorageHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.ResourceMgr;

import java.io.IOException;

public class StorageDetailsFragment extends Fragment {
    private static final String TAG = Utils.getSafeTag("StorageDetailsFrag");
    private final Handler mMainHandler = new Handler();
    private TextView mDetailsText;
    /**
     * The internal sizes are read again from StatFs on every onResume. They are used only in that
     * pass.
     */
    private long mInternalAvailableSize;
    private ViewGroup mInternalStorageContainer;
    private ProgressBar mInternalStatus;
    private TextView mInternalSpaceAvailableText;
    private TextView mInternalValue;
    private long mInternalTotalSize;
    /**
     * The USB drive fields live across resumes. They change only when the listener returns
     * non-null info, so a null result keeps the values from the previous resume, which start as
     * false and 0.
     */
    private boolean mIsUsbHddConnected;
    /**
     * These defaults match the defaults passed to getBoolean in onCreate, so a fragment with no
     * arguments shows internal and external but not the USB drive.
     */
    boolean mShowExternal = true;
    private boolean mShowInternal = true;
    boolean mShowUsbHdd;
    private String mText;
    private long mUsbHddAvailableSpace;
    ProgressBar mUsbHddStatus;
    ViewGroup mUsbHddStorageContainer;
    private long mUsbHddTotalSpace;
    TextView mUsbHddValue;
    ViewGroup mExternalStorageContainer;
    TextView mNoExternalStorageLabel;
    private TextView mExternalTitle;
    ProgressBar mExternalStatus;
    TextView mExternalValue;
    TextView mNoUsbHddStorageLabel;
    private View mRootView;

    /**
     * Detail text plus the internal and external sections, without the USB drive.
     */
    public static StorageDetailsFragment newInstance(String text) {
        return newInstance(text, true, true, false);
    }

    /**
     * No detail text. Internal and external are shown, and the USB drive is shown only when asked
     * for.
     */
    public static StorageDetailsFragment newInstance(boolean showUsbHdd) {
        return newInstance(null, true, true, showUsbHdd);
    }

    /**
     * External section only: internal is off, and so are the detail text and the USB drive.
     */
    public static StorageDetailsFragment newInstance() {
        return newInstance(null, false, true, false);
    }

    /**
     * text may be null, which leaves the detail text view with its layout visibility.
     */
    public static StorageDetailsFragment newInstance(String text, boolean showInternal, boolean showExternal, boolean showUsbHdd) {
        StorageDetailsFragment storageDetailsFragment = new StorageDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putBoolean("show_internal", showInternal);
        bundle.putBoolean("show_external", showExternal);
        bundle.putBoolean("show_usb_hdd", showUsbHdd);
        storageDetailsFragment.setArguments(bundle);
        return storageDetailsFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mText = arguments.getString("text");
            this.mShowInternal = arguments.getBoolean("show_internal", true);
            this.mShowExternal = arguments.getBoolean("show_external", true);
            this.mShowUsbHdd = arguments.getBoolean("show_usb_hdd", false);
        }
    }

    /**
     * This only applies the show flags by hiding views. The external and USB containers are made
     * visible again in onResume only when their flag is set and the device supports them.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRootView = inflater.inflate(R.layout.storage_details, container, false);
        this.mDetailsText = this.mRootView.findViewById(R.id.details_text);
        this.mInternalStatus = this.mRootView.findViewById(R.id.internal_storage_status_bar);
        this.mInternalValue = this.mRootView.findViewById(R.id.int_storage_value);
        this.mInternalStorageContainer = this.mRootView.findViewById(R.id.internal_storage_container);
        this.mExternalStorageContainer = this.mRootView.findViewById(R.id.external_storage_container);
        this.mExternalTitle = this.mRootView.findViewById(R.id.ext_storage_title);
        this.mExternalStatus = this.mRootView.findViewById(R.id.external_storage_status_bar);
        this.mExternalValue = this.mRootView.findViewById(R.id.ext_storage_value);
        this.mNoExternalStorageLabel = this.mRootView.findViewById(R.id.no_ext_storage_label);
        this.mInternalSpaceAvailableText = this.mRootView.findViewById(R.id.int_storage_available);
        this.mUsbHddStorageContainer = this.mRootView.findViewById(R.id.usb_hdd_storage_container);
        this.mUsbHddStatus = this.mRootView.findViewById(R.id.usb_hdd_storage_status_bar);
        this.mUsbHddValue = this.mRootView.findViewById(R.id.usb_hdd_storage_value);
        this.mNoUsbHddStorageLabel = this.mRootView.findViewById(R.id.no_usb_hdd_storage_label);
        // Devices that support USB registration relabel the external section as a USB drive.
        if (DeviceInfo.getInstance().isUsbRegistrationSupported()) {
            this.mExternalTitle.setText(R.string.about_storage_usb_drive_label);
        }
        if (this.mText != null) {
            this.mDetailsText.setText(this.mText);
            this.mDetailsText.setVisibility(View.VISIBLE);
        }
        if (!this.mShowInternal) {
            this.mInternalStorageContainer.setVisibility(View.GONE);
        }
        if (!this.mShowExternal) {
            this.mExternalStorageContainer.setVisibility(View.GONE);
        }
        if (!this.mShowUsbHdd) {
            this.mUsbHddStorageContainer.setVisibility(View.GONE);
        }
        return this.mRootView;
    }

    public final void onResume() {
        super.onResume();
        // StatFs on the data directory gives the total and available bytes that the non-IN branch
        // uses for the internal bar.
        StatFs internalFs = new StatFs(Environment.getDataDirectory().getPath());
        this.mInternalTotalSize = internalFs.getTotalBytes();
        this.mInternalAvailableSize = internalFs.getAvailableBytes();
        // The drive info is refreshed before any cached external fields are read further down.
        ExternalStorageHelper.getInstance(getActivity()).refreshDriveInfo();
        // On IN smart TVs the total comes from StorageStatsManager, or from a resource on older
        // SDKs, while the available bytes still come from StatFs.
        if (Utils.isINSmartTV(getActivity())) {
            long totalBytes = 0;
            if (Build.VERSION.SDK_INT >= 26) {
                StorageStatsManager storageStatsManager = (StorageStatsManager) getContext().getSystemService(Context.STORAGE_STATS_SERVICE);
                try {
                    // If this throws IOException, totalBytes stays 0. The bar is left unchanged
                    // and the total text is formatted from 0.
                    totalBytes = storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT);
                } catch (IOException e) {
                    Log.wtf(TAG, "Exception occurred while getting total bytes for Primary volume.", e);
                }
            } else {
                // The resource must hold a plain integer byte count, because Long.parseLong throws
                // NumberFormatException otherwise and nothing catches it here.
                totalBytes = Long.parseLong(ResourceMgr.getInstance(getActivity()).getString(R.string.internal_storage_size, new Object[0]));
            }
            if (totalBytes != 0) {
                // The multiplication is done in long before the division, and the result is
                // truncated. For example, a 16 GB total with 4 GB available gives 100*12/16 = 75.
                int percentFull = (int) ((100 * (totalBytes - this.mInternalAvailableSize)) / totalBytes);
                this.mInternalStatus.setProgress(percentFull);
            }
            String totalSize = Formatter.formatFileSize(getActivity(), totalBytes);
            String availText = Formatter.formatFileSize(getActivity(), this.mInternalAvailableSize);
            // This branch shows two texts: available-of-total in its own view, and the used amount
            // in the value view.
            this.mInternalSpaceAvailableText.setText(getString(R.string.about_storage_available_text_in, availText, totalSize));
            this.mInternalSpaceAvailableText.setVisibility(View.VISIBLE);
            this.mInternalValue.setText(getString(R.string.about_storage_used_text_in, Formatter.formatFileSize(getActivity(), totalBytes - this.mInternalAvailableSize)));
        } else {
            // The zero check prevents division by zero when StatFs reports no total. In that case
            // the bar keeps its previous progress.
            if (this.mInternalTotalSize != 0) {
                this.mInternalStatus.setProgress((int) ((100 * (this.mInternalTotalSize - this.mInternalAvailableSize)) / this.mInternalTotalSize));
            }
            String internalTotalSize = Formatter.formatFileSize(getActivity(), this.mInternalTotalSize);
            String internalAvailableSize = Formatter.formatFileSize(getActivity(), this.mInternalAvailableSize);
            this.mInternalValue.setText(getString(R.string.about_storage_available, internalAvailableSize, internalTotalSize));
        }
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.getInstance(getActivity());
        // Without external storage hardware, or when the section is switched off, the container
        // keeps the visibility set in onCreateView. No layout listener is registered in that case.
        if (deviceInfo.hasExternalStorage() && this.mShowExternal) {
            this.mExternalStorageContainer.setVisibility(View.VISIBLE);
            if (externalStorageHelper.isExternalMemoryAvailable()) {
                long externalTotalSize;
                if (!externalStorageHelper.isExternalMemoryAvailable()) {
                    externalTotalSize = 0;
                } else {
                    // Cached drive info may not be loaded yet
                    if (externalStorageHelper.mTotalMemorySize == 0) {
                        externalStorageHelper.refreshDriveInfo();
                    }
                    externalTotalSize = externalStorageHelper.mTotalMemorySize;
                }
                // A zero total after the refresh skips the bar update and avoids division by zero.
                if (externalTotalSize != 0) {
                    long externalFreeSize;
                    if (!externalStorageHelper.isExternalMemoryAvailable()) {
                        externalFreeSize = 0;
                    } else {
                        if (externalStorageHelper.mTotalMemorySize == 0) {
                            externalStorageHelper.refreshDriveInfo();
                        }
                        externalFreeSize = externalStorageHelper.mFreeMemorySize;
                    }
                    // This uses the same truncating percentage as internal storage. For example, a
                    // 32 GB total with 8 GB free gives 100*24/32 = 75.
                    this.mExternalStatus.setProgress((int) ((100 * (externalTotalSize - externalFreeSize)) / externalTotalSize));
                }
                // The total text comes from obtainTotalExternalStorageInBytes and the available
                // text from getAvailableMemorySize, not from the cached fields that drive the bar.
                String externalTotalSizeText = !externalStorageHelper.isExternalMemoryAvailable() ? null
                        : Formatter.formatFileSize(getActivity(), externalStorageHelper.mStorageVolumeSettings.obtainTotalExternalStorageInBytes());
                String externalAvailableSize = externalStorageHelper.getAvailableMemorySize(getActivity());
                this.mExternalValue.setText(getString(R.string.about_storage_available, externalAvailableSize, externalTotalSizeText));
                this.mNoExternalStorageLabel.setVisibility(View.GONE);
                this.mExternalStatus.setVisibility(View.VISIBLE);
                this.mExternalValue.setVisibility(View.VISIBLE);
            } else {
                this.mExternalStatus.setVisibility(View.GONE);
                this.mExternalValue.setVisibility(View.GONE);
                this.mNoExternalStorageLabel.setText(ResourceMgr.getInstance(getActivity().getApplicationContext()).getString(R.string.about_storage_no_external, new Object[0]));
                this.mNoExternalStorageLabel.setVisibility(View.VISIBLE);
            }
            LinearLayout storageLayout = this.mRootView.findViewById(R.id.storage_layout);
            // A new listener is added every time this block runs on resume. Each one removes
            // itself after its first callback.
            this.mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new StorageDetailsPaneGlobalLayoutListener(storageLayout));
        }
        // The USB section is filled only on devices that support USB registration and when
        // showUsbHdd was requested.
        if (DeviceInfo.getInstance().isUsbRegistrationSupported() && this.mShowUsbHdd) {
            this.mUsbHddStorageContainer.setVisibility(View.VISIBLE);
            // The application made the platform SDK's listener or the older one, as the other HDD screens choose.
            if (Utils.isFtveSdkApiEnabled(getActivity())) {
                com.amazon.sdk.settings.hdd.ConnectedHddInfo sdkHddInfo =
                        SettingsApplication.getInstance().mFtveSdkUsbHddEventsListener.getConnectedHddInfo();
                // The SDK's service has info only while a drive is connected.
                this.mIsUsbHddConnected = sdkHddInfo != null;
                if (sdkHddInfo != null) {
                    this.mUsbHddTotalSpace = sdkHddInfo.totalSpace;
                    this.mUsbHddAvailableSpace = sdkHddInfo.availableSpace;
                }
            } else {
                ConnectedHddInfo hddInfo = SettingsApplication.getInstance().mUsbHddEventsListener.getConnectedHddInfo();
                if (hddInfo != null) {
                    this.mUsbHddTotalSpace = hddInfo.totalSpace;
                    this.mUsbHddAvailableSpace = hddInfo.availableSpace;
                    this.mIsUsbHddConnected = hddInfo.isConnected;
                }
            }
            // A disconnected drive or a zero total shows the no-drive label and hides the bar,
            // which also prevents division by zero below. The return simply ends onResume, because
            // this is its last block.
            if (!this.mIsUsbHddConnected || this.mUsbHddTotalSpace == 0) {
                this.mUsbHddStatus.setVisibility(View.GONE);
                this.mUsbHddValue.setVisibility(View.GONE);
                this.mNoUsbHddStorageLabel.setText(ResourceMgr.getInstance(getActivity().getApplicationContext()).getString(R.string.about_storage_no_usb_hdd, new Object[0]));
                this.mNoUsbHddStorageLabel.setVisibility(View.VISIBLE);
                return;
            }
            // For example, a 1000 GB drive with 250 GB available gives 100*750/1000 = 75.
            this.mUsbHddStatus.setProgress((int) ((100 * (this.mUsbHddTotalSpace - this.mUsbHddAvailableSpace)) / this.mUsbHddTotalSpace));
            String totalUsbHddSize = Formatter.formatFileSize(getActivity(), this.mUsbHddTotalSpace);
            String usbHddAvailableSize = Formatter.formatFileSize(getActivity(), this.mUsbHddAvailableSpace);
            this.mUsbHddValue.setText(getString(R.string.about_storage_available, usbHddAvailableSize, totalUsbHddSize));
            this.mNoUsbHddStorageLabel.setVisibility(View.GONE);
            this.mUsbHddStatus.setVisibility(View.VISIBLE);
            this.mUsbHddValue.setVisibility(View.VISIBLE);
        }
    }

    /** Hook for subclasses that fill the external section from another source. */
    public void updateExternalStorageUI() {
    }

    /** Hook for subclasses that fill the USB drive section from another source. */
    public void updateUsbHddStorageUI() {
    }

    /** Collects the detail text and show flags, then builds the fragment with them. */
    public static class Builder {
        public String mText;
        public boolean mShowInternal = true;
        public boolean mShowExternal = true;
        public boolean mShowUsbHdd;

        public StorageDetailsFragment build() {
            return newInstance(mText, mShowInternal, mShowExternal, mShowUsbHdd);
        }
    }

    /**
     * This runs once after the next layout pass, when the real heights are known, and reduces the
     * storage layout's top margin so that the content fits inside the root view.
     */
    final class StorageDetailsPaneGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final LinearLayout mStorageLayout;

        StorageDetailsPaneGlobalLayoutListener(LinearLayout storageLayout) {
            this.mStorageLayout = storageLayout;
        }

        public final void onGlobalLayout() {
            // If the fragment has been detached, the views are left alone, but the listener is
            // still removed below.
            if (StorageDetailsFragment.this.isAdded()) {
                // An at-most spec of the root width with an unspecified height measures each
                // child's natural height at that width.
                int detailsTextWidthSpec = View.MeasureSpec.makeMeasureSpec(StorageDetailsFragment.this.mRootView.getWidth(), Integer.MIN_VALUE);
                int detailsTextHeightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                StorageDetailsFragment.this.mDetailsText.measure(detailsTextWidthSpec, detailsTextHeightSpec);
                StorageDetailsFragment.this.mExternalStorageContainer.measure(detailsTextWidthSpec, detailsTextHeightSpec);
                StorageDetailsFragment.this.mInternalStorageContainer.measure(detailsTextWidthSpec, detailsTextHeightSpec);
                int rootFragmentHeight = StorageDetailsFragment.this.mRootView.getHeight();
                int detailsTextHeight = StorageDetailsFragment.this.mDetailsText.getMeasuredHeight();
                int internalStorageContainerHeight = StorageDetailsFragment.this.mInternalStorageContainer.getMeasuredHeight();
                int externalStorageContainerHeight = StorageDetailsFragment.this.mExternalStorageContainer.getMeasuredHeight();
                // The required height is the detail text plus both containers plus two bottom
                // margins. The USB container is not included in the sum.
                int storageInfoHeight = detailsTextHeight + internalStorageContainerHeight + externalStorageContainerHeight + (StorageDetailsFragment.this.getResources().getDimensionPixelSize(R.dimen.applications_text_margin_bottom) * 2);
                if (storageInfoHeight > rootFragmentHeight) {
                    Resources res = StorageDetailsFragment.this.getResources();
                    // The top margin shrinks by the overflow and then by the left margin. For
                    // example, a 40px margin, 10px overflow and 20px left margin give 40 - 10 - 20
                    // = 10.
                    int topMargin = (res.getDimensionPixelSize(R.dimen.sl_right_pane_text_top_margin) - (storageInfoHeight - rootFragmentHeight)) - res.getDimensionPixelSize(R.dimen.sl_right_pane_text_left_margin);
                    // A large overflow would make the margin negative, so it is clamped to 0.
                    if (topMargin < 0) {
                        topMargin = 0;
                    }
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) this.mStorageLayout.getLayoutParams();
                    // Left and right margins are set from resources and the bottom margin to 0,
                    // replacing whatever the layout had.
                    p.setMargins(res.getDimensionPixelSize(R.dimen.sl_right_pane_text_left_margin), topMargin, res.getDimensionPixelSize(R.dimen.sl_right_pane_text_right_margin), 0);
                    this.mStorageLayout.setLayoutParams(p);
                }
            }
            // The listener always removes itself, so each registration adjusts the layout at most
            // once.
            StorageDetailsFragment.this.mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
