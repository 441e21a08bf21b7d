/*
 * Builds the pane shown while searching for remotes. The category is fixed to the remote constant,
 * so createFragment returns a SimpleProgressFragment with the same setup every time. That setup is
 * the searching message as an HTML title, the new-remote header and the add-remote help views with
 * the searching image.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.app.Fragment;
import android.text.Html;
import android.text.Spanned;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.IDevice;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.details.SimpleProgressFragment;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.util.TextDelimiter;

public final class RemoteSearchingDetailsProvider implements Layout.DetailsProvider {
    public final IDevice.DeviceCategory deviceCategory = IDevice.DeviceCategory.FIRE_TV_REMOTE;

    @Override // com.amazon.tv.settingslib.Layout.DetailsProvider
    public final Fragment createFragment(Layout.LayoutTreeNode layoutTreeNode, int nodeId) {
        SimpleProgressFragment simpleProgressFragment = new SimpleProgressFragment();
        IDevice.DeviceCategory deviceCategory = this.deviceCategory;
        // The text id comes from getSearchTextId, so the multi-model variant follows the same flag
        // as the lists. TextDelimiter replacements run before the HTML is parsed.
        Spanned title = Html.fromHtml(TextDelimiter.performReplacements(DeviceLayoutCreator.getSearchTextId(deviceCategory)).toString());
        int ordinal = deviceCategory.ordinal();
        TextDelimiter.performReplacements(ordinal != 0
                ? ordinal != 2 ? R.string.pair_searching_input_device_message
                : R.string.pair_searching_mobile_device_message : R.string.pair_searching_remote_message_content_desc)
                .toString();
        simpleProgressFragment.setRemoteTitle(R.string.remote_control_new);
        simpleProgressFragment.setTitle(title);
        simpleProgressFragment.mDisplayAddRemoteHelpViews = true;
        simpleProgressFragment.mAddRemoteImageSource = R.drawable.remote_searching;
        return simpleProgressFragment;
    }
}
