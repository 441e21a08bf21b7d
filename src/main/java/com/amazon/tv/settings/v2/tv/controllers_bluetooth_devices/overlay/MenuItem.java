/*
 * Renders one row of the overlay's device menu as a FrameLayout holding three alternative
 * sub-layouts: a device row, an add-device row and a manage-device row, each with a selected and a
 * not-selected variant. The public view fields are assigned from outside and must be bound before
 * any method here runs, since every method dereferences them. changeRowType picks the sub-layout
 * and setAsNotSelected resets the highlight. setDeviceName and setDeviceStatus write the same text
 * into both variants, so switching selection never shows stale text.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

/**  MenuItem is the single line item in devices menu list.
 *  Depending upon the type of line item, the matching layout is shown.
 *     Option to handle  - a) Select paired devices b) Add remote controller c) Manage device(pair/unpair) */
public class MenuItem extends FrameLayout {


    /**
     * Name and status views come in pairs so the same text can appear in the selected and the
     * not-selected variant of the device row.
     */
    public TextView mDeviceNameNotSelected;
    public TextView mDeviceStatusNotSelected;
    public TextView mDeviceNameSelected;
    public TextView mDeviceStatusSelected;
    public View mDeviceView;
    public View mAddDeviceView;
    public View mManageDeviceView;

    public View mDeviceViewSelectedContainer;
    public View mDeviceViewNotSelectedContainer;

    public View mAddDeviceSelectedContainer;
    public View mAddDeviceNotSelectedContainer;

    public View mManageDeviceSelectedContainer;
    public View mManageDeviceNotSelectedContainer;


    /**
     * Two-argument constructor used when the row is inflated from a layout; it binds none of the
     * child view fields itself.
     */
    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Row types accepted by changeRowType; a value outside 1 to 3 hides all three sub-layouts.
     */
    final static int TYPE_DEVICE = 1;
    final static int TYPE_ADD_DEVICE = 2;
    final static int TYPE_MANAGE_DEVICE = 3;


    /**
     * Each sub-layout is compared against the type on its own, so for type 2 only the add-device
     * view is VISIBLE and the other two are GONE and take no space.
     */
    public final void changeRowType(final int type) {
        mDeviceView.setVisibility( (TYPE_DEVICE == type) ? View.VISIBLE : View.GONE );
        mAddDeviceView.setVisibility( (TYPE_ADD_DEVICE == type) ? View.VISIBLE : View.GONE );
        mManageDeviceView.setVisibility( (TYPE_MANAGE_DEVICE == type) ? View.VISIBLE : View.GONE );
    }
    /**
     * Resets all three row kinds to their not-selected look at once, whichever sub-layout is
     * currently showing.
     */
    public final void setAsNotSelected(){
        mDeviceViewSelectedContainer.setVisibility(View.GONE);
        mDeviceViewNotSelectedContainer.setVisibility(View.VISIBLE);

        mAddDeviceSelectedContainer.setVisibility(View.GONE);
        mAddDeviceNotSelectedContainer.setVisibility(View.VISIBLE);

        mManageDeviceSelectedContainer.setVisibility(View.GONE);
        mManageDeviceNotSelectedContainer.setVisibility(View.VISIBLE);
    }


    public void setDeviceName(final String name){
        mDeviceNameNotSelected.setText(name);
        mDeviceNameSelected.setText(name);
    }



    /** On the ui line item, show the current status of the device
     * @param deviceStatus taken from {@link DeviceStatus}**/
    public void setDeviceStatus(DeviceStatus deviceStatus) {
        String str;

        Resources res = getResources();


        // A null or unlisted status matches none of these checks and falls to the final branch, so
        // it shows the disconnecting text.
        if (DeviceStatus.UNPAIRED.equals(deviceStatus)) {
            str = res.getString(R.string.overlay_dev_status_new);
        } else if (DeviceStatus.DISCONNECTED.equals(deviceStatus)) {
            str = res.getString(R.string.overlay_dev_status_not_connected);
        } else if (DeviceStatus.CONNECTED.equals(deviceStatus)) {
            str = res.getString(R.string.overlay_dev_status_connected);
        } else if  (DeviceStatus.PAIRING.equals(deviceStatus)) {
            str = res.getString(R.string.overlay_dev_status_pairing);
        } else if  (DeviceStatus.CONNECTING.equals(deviceStatus)) {
            str = res.getString(R.string.overlay_dev_status_connecting);
        } else if  (DeviceStatus.UNPAIRING.equals(deviceStatus)){
            str = res.getString(R.string.overlay_dev_status_unpairing);
        } else { // DISCONNECTING
            str = res.getString(R.string.overlay_dev_status_disconnecting);
        }


        mDeviceStatusSelected.setText(str);
        mDeviceStatusNotSelected.setText(str);
    }


}
