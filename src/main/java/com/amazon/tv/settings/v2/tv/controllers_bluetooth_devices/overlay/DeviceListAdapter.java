/*
 * Adapts a DeviceListPage's devices to an AdapterView. Rows 0 to n-1 are devices, row n is Add
 * Device and row n+1 is Manage Device, so there are always two more rows than devices. Both
 * collaborators are declared as interfaces but cast to DeviceListPage throughout, so they must be
 * DeviceListPage instances. getView reuses or inflates a MenuItem row, fills it according to the
 * row kind, and highlights it when its position equals the page's mCurrentPosition, which
 * DeviceListListener updates on selection.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

public final class DeviceListAdapter extends BaseAdapter {

    public final DeviceListDataProvider mDataProvider;
    public final DeviceListUiManager mUiManager;
    public final LayoutInflater mLayoutInflater;

    public DeviceListAdapter(DeviceListDataProvider dataProvider, DeviceListUiManager uiManager,
            final LayoutInflater inflater) {
        this.mDataProvider = dataProvider;
        this.mUiManager = uiManager;
        this.mLayoutInflater = inflater;
    }

    @Override
    public final int getCount() {
        // With 3 devices, the count is 5: positions 0-2 are devices, 3 is Add Device and 4 is
        // Manage Device.
        return ((DeviceListPage) mDataProvider).getDeviceCount() + 2;
    }

    @Override
    public final Object getItem(int position) {
        DeviceListDataProvider delegate = mDataProvider;
        int deviceCount = ((DeviceListPage) delegate).getDeviceCount();
        Object result;
        // Device rows yield a DeviceWrapper and the two action rows yield a plain String label, so
        // callers must check the type.
        if (position < deviceCount) {
            result = ((DeviceListPage) delegate).getDevice(position);
        } else if (position == deviceCount) {
            result = "Add Device";
        } else {
            result = "Manage Device";
        }
        return result;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever devices are added or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Log.d("DeviceListAdapter", "getting view for menu item at position: " + position);

        MenuItem menuItemView;
        // A recycled view had its child references bound by the branch below when it was first
        // inflated. It is assumed to be a MenuItem from this adapter.
        if (convertView != null) {
            Log.d("DeviceListAdapter", "recycling view");
            menuItemView = (MenuItem) convertView;
        } else {
            Log.d("DeviceListAdapter", "creating new view");
            // attachToRoot is false because the AdapterView attaches the row itself. The child
            // views are cached in MenuItem fields so later binds need no lookups.
            menuItemView = (MenuItem) this.mLayoutInflater.inflate(R.layout
                    .bt_overlay_menu_item_device, parent,false);
            menuItemView.mDeviceView = menuItemView.findViewById(R.id.device_view);
            menuItemView.mAddDeviceView = menuItemView.findViewById(R.id.add_device_view);
            menuItemView.mManageDeviceView = menuItemView.findViewById(R.id.manage_device_view);
            menuItemView.mDeviceViewSelectedContainer =
                    menuItemView.findViewById(R.id.selected_dev_view_cont);
            menuItemView.mDeviceViewNotSelectedContainer =
                    menuItemView.findViewById(R.id.not_selected_dev_view_cont);
            menuItemView.mDeviceNameSelected =
                    (TextView) menuItemView.findViewById(R.id.selected_dev_name);
            menuItemView.mDeviceNameNotSelected =
                    (TextView) menuItemView.findViewById(R.id.not_selected_dev_name);
            menuItemView.mDeviceStatusSelected =
                    (TextView) menuItemView.findViewById(R.id.selected_dev_status);
            menuItemView.mDeviceStatusNotSelected =
                    (TextView) menuItemView.findViewById(R.id.not_selected_dev_status);
            menuItemView.mAddDeviceSelectedContainer =
                    menuItemView.findViewById(R.id.selected_add_dev_cont);
            menuItemView.mAddDeviceNotSelectedContainer =
                    menuItemView.findViewById(R.id.not_selected_add_dev_cont);
            menuItemView.mManageDeviceSelectedContainer =
                    menuItemView.findViewById(R.id.selected_manage_dev_cont);
            menuItemView.mManageDeviceNotSelectedContainer =
                    menuItemView.findViewById(R.id.not_selected_manage_dev_cont);
            // A fresh row starts as an unselected device row before the position-specific setup
            // below.
            menuItemView.changeRowType(MenuItem.TYPE_DEVICE);
            menuItemView.setAsNotSelected();
        }

        DeviceListDataProvider dataProvider = this.mDataProvider;
        int deviceCount = ((DeviceListPage) dataProvider).getDeviceCount();
        // Device rows take their name and status from the DeviceWrapper, while the two action rows
        // only switch the row type.
        if (position < deviceCount) {
            Log.d("DeviceListAdapter", "Row for Device: "
                    + ((DeviceListPage) dataProvider).getDevice(position).mIDevice.getName());
            menuItemView.changeRowType(MenuItem.TYPE_DEVICE);
            menuItemView.setDeviceName(((DeviceListPage) dataProvider).getDevice(position)
                    .mIDevice.getName());
            menuItemView.setDeviceStatus(((DeviceListPage) dataProvider).getDevice(position)
                    .mStatus);
        } else if (position == deviceCount) {
            Log.d("DeviceListAdapter", "Row for Add Device action");
            menuItemView.changeRowType(MenuItem.TYPE_ADD_DEVICE);
        } else {
            Log.d("DeviceListAdapter", "Row for Manage Device action");
            menuItemView.changeRowType(MenuItem.TYPE_MANAGE_DEVICE);
        }

        // On the current position, the selected containers of all three row kinds are shown and
        // their unselected counterparts hidden, whatever row type was set above.
        if (((DeviceListPage) this.mUiManager).mCurrentPosition == position) {
            Log.d("DeviceListAdapter", "Setting Row as selected");
            menuItemView.mDeviceViewSelectedContainer.setVisibility(View.VISIBLE);
            menuItemView.mDeviceViewNotSelectedContainer.setVisibility(View.GONE);
            menuItemView.mAddDeviceSelectedContainer.setVisibility(View.VISIBLE);
            menuItemView.mAddDeviceNotSelectedContainer.setVisibility(View.GONE);
            menuItemView.mManageDeviceSelectedContainer.setVisibility(View.VISIBLE);
            menuItemView.mManageDeviceNotSelectedContainer.setVisibility(View.GONE);
        } else {
            Log.d("DeviceListAdapter", "Setting Row as not unselected");
            // Every other row reverts to the unselected look, which matters for recycled views
            // that were once highlighted.
            menuItemView.setAsNotSelected();
        }

        Log.d("DeviceListAdapter", "Menu Item view setup complete");
        return menuItemView;
    }
}
