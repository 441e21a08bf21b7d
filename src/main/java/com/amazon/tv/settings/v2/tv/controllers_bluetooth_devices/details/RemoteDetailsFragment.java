/*
 * Shows the details of one paired Bluetooth device (type, battery, name, firmware, serial, MAC
 * address and audio status) and the actions for it (connect or disconnect, unpair, update,
 * shortcuts). The host fills the public fields, such as mDevice, the string resource ids and the
 * touch listeners, and then calls update() to redraw; onResume also calls update(). Views are
 * bound in onActivityCreated, and update() and showProgress() rely on that binding. A
 * showProgress() call made while no view exists is stored in mPendingProgressResId and replayed in
 * onResume. showProgress() hides the detail rows and actions, and update() makes them visible
 * again according to the device.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.Utils;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.connectivity.IDevice.DeviceCategory;
import com.amazon.tv.settings.v2.tv.EmphasizedTextView;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.BluetoothUtils;

public final class RemoteDetailsFragment extends Fragment
{
    /**
     * When true, update() shows the auxiliary message in place of unpair. onActivityCreated
     * overwrites it from the arguments, so a value set before then is lost.
     */
    public boolean mShowConfirmUnpair;
    /**
     * When true, update() hides unpair whatever the device supports.
     */
    public boolean mSingleDevice;
    /**
     * String resource for the confirmation text. A value of 0 makes update() leave the auxiliary
     * message text as it is.
     */
    public int mUnpairConfirmResId;
    /**
     * Attached in update() only when mUnpairConfirmResId is non-zero.
     */
    public View.OnTouchListener mAuxiliaryMessageTouchListener;
    /**
     * Both update-label ids are applied only when non-zero; 0 keeps the current text or
     * description.
     */
    public int mUpdateResId;
    public int mUpdateContentDescResId;
    /**
     * Attached on each update() in which the toggle is shown.
     */
    public View.OnTouchListener mToggleConnectTouchListener;
    public IDevice mDevice;
    /**
     * Both audio status ids go to setText with no zero check, so they must hold real string ids
     * whenever the device is in an audio category.
     */
    public int mRemoteDeviceStatusResId;
    public int mAuracastAutojoinStatusResId;
    /**
     * -1 means nothing is pending. Any other value is a progress title waiting for a view, and
     * onResume shows it.
     */
    public int mPendingProgressResId = -1;
    /**
     * Only true changes the MAC address row; false leaves it as the layout sets it.
     */
    public boolean mShowMacAddress;
    public EmphasizedTextView mUnpair;
    public View.OnTouchListener mUnpairTouchListener;
    public int mUnpairProgressResId;
    public int mUnpairDeniedResId;
    /**
     * Read-only hides the toggle, shortcuts, unpair and update actions in update().
     */
    public boolean mReadOnly;
    public TextView mShortcuts;
    public TextView mType;
    public TextView mTypeTitle;
    public TextView mBattery;
    public View mBatteryTitle;
    public TextView mVersion;
    public View mVersionTitle;
    public TextView mSerial;
    public View mSerialTitle;
    public TextView mRemoteTips;
    public TextView mMacAddress;
    public EmphasizedTextView mAuxiliaryMessage;
    public EmphasizedTextView mToggleConnect;
    public TextView mUpdate;
    public TextView mProgress;
    public TextView mRemoteStatusTitle;
    public TextView mAuracastStatusTitle;
    public TextView mRemoteStatus;
    public TextView mAuracastAutojoinStatus;
    public TextView mAuracastStatus;
    public TextView mRemoteDetailsTitle;
    public View mDeviceNameTitle;
    public TextView mDeviceName;

    /**
     * Builds the bundle that onActivityCreated reads back. The MAC address and read-only flags are
     * always false here; only the confirm flag comes from the caller.
     */
    public static RemoteDetailsFragment newInstance(boolean showConfirmUnpair)
    {
        RemoteDetailsFragment fragment = new RemoteDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_mac_address", false);
        args.putBoolean("read_only", false);
        args.putBoolean("show_confirm_unpair", showConfirmUnpair);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds every view field and then reads the flags, so update() can only draw after this has
     * run.
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mProgress = (TextView) view.findViewById(R.id.progress);
        mType = (TextView) view.findViewById(R.id.remote_type);
        // Selected state on a TextView is what lets marquee scrolling run for long type names.
        mType.setSelected(true);
        mTypeTitle = (TextView) view.findViewById(R.id.remote_type_title);
        mBattery = (TextView) view.findViewById(R.id.remote_battery);
        mBatteryTitle = view.findViewById(R.id.remote_battery_title);
        mDeviceName = (TextView) view.findViewById(R.id.remote_device_name);
        mDeviceNameTitle = view.findViewById(R.id.remote_device_name_title);
        mVersion = (TextView) view.findViewById(R.id.remote_version);
        mVersionTitle = view.findViewById(R.id.remote_version_title);
        mSerial = (TextView) view.findViewById(R.id.remote_serial);
        mSerialTitle = view.findViewById(R.id.remote_serial_title);
        mRemoteTips = (TextView) view.findViewById(R.id.remote_tips);
        mShortcuts = (TextView) view.findViewById(R.id.remote_shortcuts);
        mUnpair = (EmphasizedTextView) view.findViewById(R.id.remote_unpair);
        mToggleConnect = (EmphasizedTextView) view.findViewById(R.id.remote_toggle_connect);
        mMacAddress = (TextView) view.findViewById(R.id.remote_mac_address);
        mAuxiliaryMessage = (EmphasizedTextView) view.findViewById(R.id.remote_unpair_confirm);
        mUpdate = (TextView) view.findViewById(R.id.remote_update);
        mRemoteDetailsTitle = (TextView) view.findViewById(R.id.remote_details_title);
        mRemoteStatusTitle = (TextView) view.findViewById(R.id.remote_status_title);
        mAuracastStatusTitle = (TextView) view.findViewById(R.id.auracast_title);
        mAuracastStatus = (TextView) view.findViewById(R.id.auracast_support);
        mAuracastAutojoinStatus = (TextView) view.findViewById(R.id.auto_join);
        mRemoteStatus = (TextView) view.findViewById(R.id.remote_status);

        //Get arguments if given
        final Bundle arguments = getArguments();
        // With no arguments, every flag falls back to false.
        if (arguments != null)
        {
            mShowMacAddress = arguments.getBoolean("show_mac_address", false);
            mReadOnly = arguments.getBoolean("read_only", false);
            mShowConfirmUnpair = arguments.getBoolean("show_confirm_unpair", false);
        }
        else
        {
            mShowMacAddress = false;
            mReadOnly = false;
            mShowConfirmUnpair = false;
        }


        // Only a listener set before this point is attached, because update() never attaches the
        // unpair listener.
        if (mUnpair != null && mUnpairTouchListener != null)
        {
            mUnpair.addUnderline();
            mUnpair.setOnTouchListener(mUnpairTouchListener);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.remote_details_fragment, container, false);
    }

    /**
     * Only the progress and type references are cleared. Because mProgress becomes null, a
     * showProgress() call between views is stored for the next onResume.
     */
    @Override
    public final void onDestroyView()
    {
        Log.i("RemoteDetailsFragment", "onDestroyView() called.");
        mProgress = null;
        mType = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause()
    {
        Log.i("RemoteDetailsFragment", "onPause() called.");
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // The stored progress is shown first, and then update() runs. update() hides the progress
        // again whenever mDevice is set, so a pending progress stays visible only while mDevice is
        // null.
        if (mPendingProgressResId != -1)
        {
            showProgress(mPendingProgressResId);
        }
        update();
    }

    /**
     * Shows the denied text and hides unpair. Tag 101 separates this state from the confirm text,
     * which update() tags 100. There is no null check, so the views must be bound.
     */
    public final void showErrorForUnpairDenied()
    {
        int messageId = mUnpairDeniedResId;

        mAuxiliaryMessage.setVisibility(View.VISIBLE);
        mAuxiliaryMessage.setText(messageId);
        mAuxiliaryMessage.setTag(101);

        mUnpair.setVisibility(View.GONE);
    }

    public final void showProgress(final int titleResId)
    {
        // The id is stored when the view is missing or the fragment is detached.
        if (mProgress == null || getView() == null || !isAdded())
        {
            mPendingProgressResId = titleResId;
            return;
        }
        // Clearing the id stops onResume from showing the same progress again.
        mPendingProgressResId = -1;
        mProgress.setText(titleResId);
        mProgress.setVisibility(View.VISIBLE);
        // Hides the detail rows and actions so that only the progress text shows. The audio status
        // rows are not touched here.
        mType.setVisibility(View.GONE);
        mTypeTitle.setVisibility(View.GONE);
        mBattery.setVisibility(View.GONE);
        mBatteryTitle.setVisibility(View.GONE);
        mDeviceName.setVisibility(View.GONE);
        mDeviceNameTitle.setVisibility(View.GONE);
        mVersion.setVisibility(View.GONE);
        mVersionTitle.setVisibility(View.GONE);
        mSerial.setVisibility(View.GONE);
        mSerialTitle.setVisibility(View.GONE);
        mRemoteTips.setVisibility(View.GONE);
        mMacAddress.setVisibility(View.GONE);
        mShortcuts.setVisibility(View.GONE);
        mUnpair.setVisibility(View.GONE);
        mToggleConnect.setVisibility(View.GONE);
        mAuxiliaryMessage.setVisibility(View.GONE);
        mUpdate.setVisibility(View.GONE);
    }

    public final void update()
    {
        // Returns without effect until an activity, a device and a view all exist, so callers may
        // call it at any time.
        if (getActivity() == null || mDevice == null || getView() == null || !isAdded())
            return;
        mProgress.setVisibility(View.GONE);
        // Only the text and tag are set here; visibility is decided later by mShowConfirmUnpair.
        if (mUnpairConfirmResId != 0)
        {
            int messageId = mUnpairConfirmResId;
            mAuxiliaryMessage.setText(messageId);
            mAuxiliaryMessage.setTag(100);
            if (mAuxiliaryMessageTouchListener != null)
            {
                mAuxiliaryMessage.addUnderline();
                mAuxiliaryMessage.setOnTouchListener(mAuxiliaryMessageTouchListener);
            }
        }
        if (mUpdateResId != 0)
        {
            mUpdate.setText(mUpdateResId);
        }
        if (mUpdateContentDescResId != 0)
        {
            mUpdate.setContentDescription(getString(mUpdateContentDescResId));
        }
        // Mobile devices label this row as a device name; all other categories use the type label.
        if (mDevice.getDeviceCategory() == DeviceCategory.MOBILE)
        {
            mTypeTitle.setText(getResources().getString(R.string.about_device_name));
        }
        else
        {
            mTypeTitle.setText(getResources().getString(R.string.about_remotes_type));
        }
        mType.setText(BluetoothUtils.getDeviceTypeName(getResources(), mDevice));
        mType.setVisibility(View.VISIBLE);
        // Each title mirrors its value's visibility, and the battery, name, version and serial
        // rows below follow the same pattern.
        mTypeTitle.setVisibility(mType.getVisibility());
        boolean online = mDevice.isDeviceOnline();
        // The toggle label follows the current state. For example, online true shows the
        // disconnect text and false shows the connect text.
        if (mDevice.canChangeConnectionStateViaUi() && !mReadOnly)
        {
            mToggleConnect.setVisibility(View.VISIBLE);
            mToggleConnect.setText(online ? R.string.remote_disconnect : R.string.remote_connect);
            if (mToggleConnectTouchListener != null)
            {
                mToggleConnect.addUnderline();
                mToggleConnect.setOnTouchListener(mToggleConnectTouchListener);
            }
        }
        else
        {
            mToggleConnect.setVisibility(View.GONE);
        }
        final String battery = BluetoothUtils.getDeviceBatteryInfo(getResources(), mDevice);
        // A null battery string hides both the value and its title.
        mBattery.setVisibility(battery == null ? View.GONE : View.VISIBLE);
        mBattery.setText(battery);
        mBatteryTitle.setVisibility(mBattery.getVisibility());
        final String deviceName;
        // Only device type 3 shows a detailed name
        switch (mDevice.getDeviceType$enumunboxing$())
        {
            case 3:
                deviceName = mDevice.getDetailedName();
                break;
            default:
                deviceName = null;
        }
        mDeviceName.setVisibility(deviceName == null ? View.GONE : View.VISIBLE);
        mDeviceName.setText(deviceName);
        mDeviceNameTitle.setVisibility(mDeviceName.getVisibility());
        final String firmware = mDevice.getVersion();
        // An empty or "0" firmware counts as unknown. For example, "0" hides the row and "1.2"
        // shows it.
        final String firmwareText = TextUtils.isEmpty(firmware)
            || "0".equals(firmware) ? null : firmware;
        mVersion.setVisibility(firmwareText == null ? View.GONE : View.VISIBLE);
        mVersion.setText(firmwareText);
        mVersionTitle.setVisibility(mVersion.getVisibility());
        final String serial = mDevice.getDsn();
        // Only null hides the serial row; an empty string still shows it.
        mSerial.setVisibility(serial == null ? View.GONE : View.VISIBLE);
        mSerial.setText(serial);
        mSerialTitle.setVisibility(mSerial.getVisibility());
        // Tips appear only for the FIRE_TV_REMOTE category and are hidden for every other device.
        if (DeviceCategory.FIRE_TV_REMOTE.equals(mDevice.getDeviceCategory()))
        {
            mRemoteTips.setVisibility(View.VISIBLE);
        }
        else
        {
            mRemoteTips.setVisibility(View.GONE);
        }
        final String address = mDevice.getAddress();

        Log.d("RemoteDetailsFragment", "update cat : "
            + String.valueOf(mDevice.getDeviceCategory()) + "le audio is " + DeviceCategory.AURACAST);
        // The audio rows are reset to hidden first, so rows shown by an earlier update() do not
        // stay after the category changes.
        mAuracastStatusTitle.setVisibility(View.GONE);
        mAuracastStatus.setVisibility(View.GONE);
        mAuracastAutojoinStatus.setVisibility(View.GONE);

        // The AURACAST categories show the status and autojoin rows, hide the toggle, auxiliary
        // message and unpair, and replace the type text set above with the audio label.
        if (DeviceCategory.AURACAST.equals(mDevice.getDeviceCategory())
            || DeviceCategory.AURACAST_HEARING_AID.equals(mDevice.getDeviceCategory()))
        {
            Log.d("RemoteDetailsFragment", "update enabling le audio");
            mRemoteDetailsTitle.setVisibility(View.VISIBLE);
            mRemoteStatusTitle.setVisibility(View.VISIBLE);
            mAuracastStatusTitle.setVisibility(View.VISIBLE);
            mAuracastStatus.setVisibility(View.VISIBLE);
            mAuracastAutojoinStatus.setVisibility(View.VISIBLE);
            mRemoteStatus.setVisibility(View.VISIBLE);
            mRemoteStatus.setText(mRemoteDeviceStatusResId);
            mAuracastAutojoinStatus.setText(mAuracastAutojoinStatusResId);
            mToggleConnect.setVisibility(View.GONE);
            mAuxiliaryMessage.setVisibility(View.GONE);
            mUnpair.setVisibility(View.GONE);
            mType.setText(R.string.remote_type_audio);

        }
        else if (DeviceCategory.AUDIO.equals(mDevice.getDeviceCategory()))
        {
            mRemoteDetailsTitle.setVisibility(View.VISIBLE);
            mRemoteStatusTitle.setVisibility(View.VISIBLE);
            mRemoteStatus.setVisibility(View.VISIBLE);
            mRemoteStatus.setText(mRemoteDeviceStatusResId);
            mToggleConnect.setVisibility(View.GONE);
            mAuxiliaryMessage.setVisibility(View.GONE);
            mUnpair.setVisibility(View.GONE);
            mType.setText(R.string.remote_type_audio);
        }
        else
        {
            Log.d("RemoteDetailsFragment", "update disable audio options");
            // Every other category hides the details title and the status rows.
            mRemoteDetailsTitle.setVisibility(View.GONE);
            mRemoteStatusTitle.setVisibility(View.GONE);
            mRemoteStatus.setVisibility(View.GONE);
        }


        if (mShowMacAddress)
        {
            // The title view has no field, so it is looked up on each call.
            getView().findViewById(R.id.remote_mac_address_title).setVisibility(View.VISIBLE);
            mMacAddress.setText(address);
            mMacAddress.setVisibility(View.VISIBLE);
        }
        // Shortcuts show only when the view is not read-only and the controller type value is 1.
        mShortcuts.setVisibility(!mReadOnly && mDevice != null
            && mDevice.getGameControllerType$enumunboxing$() == 1
            ? View.VISIBLE : View.GONE);
        // Any one condition hides unpair. This assignment overrides the visibility set in the
        // category branches above.
        final boolean hideUnpair = mSingleDevice || mReadOnly
            || !mDevice.supportsUnpairing()
            || DeviceCategory.AUDIO.equals(mDevice.getDeviceCategory())
            || DeviceCategory.AURACAST.equals(mDevice.getDeviceCategory())
            || DeviceCategory.AURACAST_HEARING_AID.equals(mDevice.getDeviceCategory());
        mUnpair.setVisibility(hideUnpair ? View.GONE : View.VISIBLE);
        // The confirm flag comes last: true always hides unpair and shows the auxiliary message,
        // even for categories where a branch above hid it.
        if (mShowConfirmUnpair)
        {
            mAuxiliaryMessage.setVisibility(View.VISIBLE);
            mUnpair.setVisibility(View.GONE);
        }
        else
        {
            mAuxiliaryMessage.setVisibility(View.GONE);
        }
        // The address is masked before it is logged.
        if (Log.isLoggable("RemoteDetailsFragment", Log.DEBUG))
        {
            String devVersion = mDevice.getVersion();
            boolean devUpdate = mDevice.isUpdateAvailable();
            Log.d("RemoteDetailsFragment",
                "update() [" + Utils.maskMACAddress(address) + "] devVersion = "
                    + devVersion + " devUpdate = " + devUpdate + " devOnline = "
                    + online + " readOnly = " + mReadOnly);
        }
        // The update row is hidden when the view is read-only or the device reports it cannot be
        // updated.
        mUpdate.setVisibility(mReadOnly || !mDevice.isUpdatable() ? View.GONE
            : View.VISIBLE);
    }
}
