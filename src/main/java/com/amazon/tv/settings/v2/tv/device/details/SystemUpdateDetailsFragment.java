/*
 * Shows a pane describing the device's system-update state. onCreate caches device flags and the
 * SystemUpdateHandler supplied by the hosting activity. Each onResume rebuilds the pane's rows
 * from the handler's state, build and check strings, manifests and error text, and may warn once
 * about charging. addSystemUpdateDetail inflates each row and, for the downloading row, exposes a
 * progress bar that a self-reposting runnable refreshes every second until onPause removes it.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import amazon.speech.simclient.event.UnboxedEnums;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.dcp.ota.UpdateManifest;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.device.DeviceActivity;
import com.amazon.tv.settings.v2.tv.device.ISystemUpdateHandlerInterface;
import com.amazon.tv.settings.v2.tv.device.SystemUpdateHandler;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The hosting activity must implement ISystemUpdateHandlerInterface, because onCreate casts
 * getActivity() to it; newInstance enforces this before creating the fragment.
 */
public final class SystemUpdateDetailsFragment extends Fragment {
    public static final String TAG = Utils.getSafeTag("SystemUpdateDetailsFrag");
    /**
     * A runtime-generated id that addSystemUpdateDetail gives to the value view of the row titled
     * with the installed-date string.
     */
    public final int mInstallViewId = View.generateViewId();
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so the
     * progress runnable runs on that thread.
     */
    public final Handler mHandler = new Handler();

    /**
     * Chooses the ping-pong wording for description strings; mIsRseDevice is tested first and
     * overrides it.
     */
    public boolean mIsPingPongDevice;
    public boolean mIsRseDevice;
    public final int mLastCheckedViewId = View.generateViewId();
    /**
     * Non-null only after a downloading row has been added; onResume resets it so the runnable
     * never touches a bar from rows that were removed.
     */
    public ProgressBar mOtaProgressBar = null;
    public SystemUpdateHandler mSystemUpdateHandler;
    /**
     * Copies the handler's mProgress into the bar, then reposts itself 1000 ms later; the loop
     * runs until onPause calls removeCallbacks.
     */
    public final Runnable mUpdateDownloadProgress = new Runnable() {
        @Override
        public final void run() {
            if (SystemUpdateDetailsFragment.this.mOtaProgressBar != null) {
                SystemUpdateDetailsFragment.this.mOtaProgressBar.setProgress(SystemUpdateDetailsFragment.this.mSystemUpdateHandler.mProgress);
            }
            SystemUpdateDetailsFragment.this.mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1L));
        }
    };
    public View mView;

    /**
     * The activity argument is used only for the interface check; a DeviceActivity lacking
     * ISystemUpdateHandlerInterface causes a SystemUpdateHandlerException instead of a fragment.
     */
    public static SystemUpdateDetailsFragment newInstance(DeviceActivity activity) throws SystemUpdateHandler.SystemUpdateHandlerException {
        if (!(activity instanceof ISystemUpdateHandlerInterface)) {
            throw new SystemUpdateHandler.SystemUpdateHandlerException("DeviceActivity should implement ISystemUpdateHandlerInterface");
        }
        return new SystemUpdateDetailsFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mIsRseDevice = DeviceConfig.isRseDevice(getActivity().getApplicationContext());
        // True when the package manager reports the ping-pong OTA system feature; it selects
        // alternate text in the downloading, downloaded, installing and reboot rows.
        this.mIsPingPongDevice = getActivity().getApplicationContext().getPackageManager().hasSystemFeature("fireos.software.ota.ping_pong");
        this.mSystemUpdateHandler = ((ISystemUpdateHandlerInterface) getActivity()).getSystemUpdateHandler();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.system_update_details_pane, container, false);
        return this.mView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Without this the progress runnable would keep reposting itself while the fragment is not
        // visible.
        this.mHandler.removeCallbacks(this.mUpdateDownloadProgress);
    }

    @Override
    public final void onResume() {
        super.onResume();
        LinearLayout about_container = (LinearLayout) this.mView.findViewById(R.id.about_info_container);
        // The handler's enum ordinal plus one, passed through UnboxedEnums.ordinal, yields the
        // value the switch below matches against.
        int state = this.mSystemUpdateHandler.mSystemUpdateState.ordinal() + 1;
        // onResume runs every time the fragment returns, so old rows are cleared before the pane
        // is rebuilt.
        about_container.removeAllViews();
        this.mOtaProgressBar = null;
        SystemUpdateHandler systemUpdateHandler = this.mSystemUpdateHandler;
        Context context = systemUpdateHandler.mContext;
        String chargeType = SystemPropertyUtil.getProperty(context.getString(R.string.sys_usb_charge_type));
        // An unknown charge type is treated as charging.
        boolean isCharging = TextUtils.isEmpty(chargeType)
                || chargeType.equals(context.getString(R.string.sys_usb_wall_charger))
                || chargeType.equals(context.getString(R.string.sys_usb_charging_host));
        // mChargerDialogShown lives on the shared handler, so the warning appears once for that
        // handler even across repeated resumes.
        if (!isCharging && !systemUpdateHandler.mChargerDialogShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.system_update_power_title));
            builder.setMessage(context.getString(R.string.system_update_power_text));
            // A null listener means the button only dismisses the dialog.
            builder.setNeutralButton(context.getString(R.string.power_ok), (DialogInterface.OnClickListener) null);
            AlertDialog alert = builder.create();
            alert.show();
            systemUpdateHandler.mChargerDialogShown = true;
        }
        switch (UnboxedEnums.ordinal(state)) {
            case 0:
            case 1:
                addSystemUpdateDetail(about_container, getString(R.string.about_update_current_build), this.mSystemUpdateHandler.mBuildString, true);
                // This compares the raw state, not the switch value: if the handler's ordinal is
                // 1, state is 2 and the value is null, so the row shows only its title beside an
                // empty marquee view.
                addSystemUpdateDetail(about_container, getString(R.string.about_update_update_checked), state != 2 ? this.mSystemUpdateHandler.mUpdateCheckedString : null, true);
                return;
            case 2:
                // Bails out before adding any row, leaving the pane empty for this state.
                if (this.mSystemUpdateHandler.mActiveUpdateManifests == null) {
                    Log.e(TAG, "showCheckForUpdateInfo DOWNLOADING: mActiveUpdateManifests is null");
                    return;
                }
                addSystemUpdateDetail(about_container, getString(R.string.about_update_downloading), ProductNameFormatAdapter.format(getActivity().getApplicationContext().getPackageManager(), getResources(), this.mIsRseDevice ? R.string.about_update_downloading_desc_rse : this.mIsPingPongDevice ? R.string.about_update_downloading_desc_ping_pong : R.string.about_update_downloading_desc, ProductNameFormatAdapter.Type.SHORT, new Object[0]), false);
                // Called directly so the bar shows current progress at once; it must follow the
                // downloading row, since that call is what sets mOtaProgressBar.
                this.mUpdateDownloadProgress.run();
                List<UpdateManifest> manifestList = this.mSystemUpdateHandler.mActiveUpdateManifests;
                if (manifestList != null && !manifestList.isEmpty()) {
                    Resources r = getResources();
                    // The title says OS update when OtaHelper finds one among the manifests,
                    // otherwise app-only; the value is the short update name.
                    addSystemUpdateDetail(about_container, OtaHelper.isOsUpdateAvailable(manifestList) ? r.getString(R.string.about_update_downloading_ver_os_only) : r.getString(R.string.about_update_downloading_ver_app_only), OtaHelper.getUpdateShortName(manifestList, getResources()), true);
                    return;
                }
                return;
            case 3:
                if (this.mSystemUpdateHandler.mActiveUpdateManifests == null) {
                    Log.e(TAG, "showCheckForUpdateInfo DOWNLOADED: mActiveUpdateManifests is null");
                    return;
                }
                addSystemUpdateDetail(about_container, getString(R.string.about_update_downloaded), ProductNameFormatAdapter.format(getActivity().getApplicationContext().getPackageManager(), getResources(), this.mIsRseDevice ? R.string.about_update_downloaded_desc_rse : this.mIsPingPongDevice ? R.string.about_update_downloaded_desc_ping_pong : R.string.about_update_downloaded_desc, ProductNameFormatAdapter.Type.SHORT, new Object[0]), false);
                List<UpdateManifest> manifestList2 = this.mSystemUpdateHandler.mActiveUpdateManifests;
                if (manifestList2 != null && !manifestList2.isEmpty()) {
                    addSystemUpdateDetail(about_container, getString(R.string.about_update_downloaded_ver), OtaHelper.getUpdateShortName(manifestList2, getResources()), true);
                    return;
                }
                return;
            case 4:
                // Unlike the previous two cases this only logs and continues, since the installing
                // row does not read the manifests.
                if (this.mSystemUpdateHandler.mActiveUpdateManifests == null) {
                    Log.e(TAG, "showCheckForUpdateInfo INSTALLING: mActiveUpdateManifests is null");
                }
                addSystemUpdateDetail(about_container, getString(R.string.about_update_installing), ProductNameFormatAdapter.format(getActivity().getApplicationContext().getPackageManager(), getResources(), this.mIsRseDevice ? R.string.about_update_installing_desc_rse : this.mIsPingPongDevice ? R.string.about_update_installing_desc_ping_pong : R.string.about_update_installing_desc, ProductNameFormatAdapter.Type.FULL, new Object[0]), false);
                return;
            case 5:
                // The reboot row appears only on ping-pong devices or builds where
                // Utils.isBuildVersion34orLater holds, and never on RSE devices; otherwise this
                // state shows nothing.
                if ((this.mIsPingPongDevice || Utils.isBuildVersion34orLater()) && !this.mIsRseDevice) {
                    addSystemUpdateDetail(about_container, getString(R.string.about_pane_check_for_update_reboot_ping_pong), ProductNameFormatAdapter.format(getActivity().getApplicationContext().getPackageManager(), getResources(), R.string.about_pane_check_for_update_reboot_desc_ping_pong, ProductNameFormatAdapter.Type.FULL, new Object[0]), false);
                    return;
                }
                return;
            case 6:
                addSystemUpdateDetail(about_container, getString(R.string.about_update_error), getString(R.string.about_update_error_desc), false);
                // On any build type other than "user", a debug row with the handler's error string
                // is added when non-empty, and an installability check task is started on the
                // handler.
                if (!Build.TYPE.equals("user")) {
                    if (!TextUtils.isEmpty(this.mSystemUpdateHandler.mUpdateErrorString)) {
                        addSystemUpdateDetail(about_container, "Debug error code", this.mSystemUpdateHandler.mUpdateErrorString, false);
                    }
                    SystemUpdateHandler systemUpdateHandler2 = this.mSystemUpdateHandler;
                    systemUpdateHandler2.new OTAInstallabilityCheckAsyncTask(systemUpdateHandler2).execute(new Void[0]);
                    return;
                }
                return;
            case 7:
                addSystemUpdateDetail(about_container, getString(R.string.about_update_current_build), this.mSystemUpdateHandler.mBuildString, true);
                addSystemUpdateDetail(about_container, getString(R.string.about_update_update_checked), this.mSystemUpdateHandler.mUpdateCheckedString, true);
                // A null title yields a row whose title view is gone and whose marquee value holds
                // the no-update text.
                addSystemUpdateDetail(about_container, null, getString(R.string.about_update_no_update), true);
                return;
            case 8:
            case 9:
                // Both values share the insufficient-space row with full product-name formatting.
                addSystemUpdateDetail(about_container, getString(R.string.about_update_insufficient_space), ProductNameFormatAdapter.format(getActivity().getApplicationContext().getPackageManager(), getResources(), R.string.about_update_insufficient_space_desc, ProductNameFormatAdapter.Type.FULL, new Object[0]), false);
                return;
            default:
                return;
        }
    }

    /**
     * Adds nothing when both info and buildString are null; otherwise inflates one row, shows the
     * title only when info is non-null, and fills the value when buildString is non-null.
     */
    public final void addSystemUpdateDetail(LinearLayout rootView, String info, String buildString, boolean marquee) {
        TextView content;
        if (info != null || buildString != null) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            // Inflating with a null parent ignores the layout's root layout parameters; addView on
            // rootView then applies the LinearLayout defaults.
            View childView = layoutInflater.inflate(R.layout.system_update_details_text, null);
            TextView title = (TextView) childView.findViewById(R.id.about_info_key);
            if (title != null) {
                title.setText(info);
                title.setVisibility(info != null ? View.VISIBLE : View.GONE);
            }
            // Marquee rows use the dedicated marquee view and hide the plain value view; a
            // TextView marquee scrolls only while selected, hence setSelected(true).
            if (marquee) {
                content = (TextView) childView.findViewById(R.id.about_info_value_marquee);
                content.setVisibility(View.VISIBLE);
                childView.findViewById(R.id.about_info_value).setVisibility(View.GONE);
                content.setSelected(true);
            } else {
                content = (TextView) childView.findViewById(R.id.about_info_value);
            }
            // Rows are recognized by comparing their title with localized strings, so a row gets
            // the fixed id only if its title matches exactly.
            if (getString(R.string.about_update_installed_date).equals(info)) {
                content.setId(this.mInstallViewId);
            }
            if (getString(R.string.about_update_update_checked).equals(info)) {
                content.setId(this.mLastCheckedViewId);
            }
            if (content != null && buildString != null) {
                content.setText(buildString);
                content.setVisibility(View.VISIBLE);
            }
            // Only the downloading row exposes its progress bar, reset to 0 until
            // mUpdateDownloadProgress copies in the handler's value.
            if (getString(R.string.about_update_downloading).equals(info)) {
                this.mOtaProgressBar = (ProgressBar) childView.findViewById(R.id.system_update_status_bar);
                this.mOtaProgressBar.setVisibility(View.VISIBLE);
                this.mOtaProgressBar.setProgress(0);
            }
            rootView.addView(childView);
        }
    }
}
