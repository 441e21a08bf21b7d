/*
 * Builds the video resolution layout. It lists an Auto entry (101) first, then one entry for each
 * user-selectable resolution the HDMI service reports that the helper's map knows. The entry
 * matching the committed resolution is preselected. The group sits under one top-level header with
 * a title, a product-name description, an intent action and Ceviche events. Every entry uses the
 * manager's resolution details provider.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.amazon.android.service.hdmi.util.HDMIResolutionMap;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.util.Utils;

public final class VideoResolutionLayoutGetter extends Layout.LayoutGetter {
    public final ResolutionManager manager;

    public VideoResolutionLayoutGetter(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public final Layout get() {
        final Resources res = manager.mActivity.getResources();
        final Layout.SelectionGroup.Builder builder = new Layout.SelectionGroup.Builder(7);
        final Context context = manager.mActivity;

        boolean isUltraHDSupported = DeviceInfo.getInstance().isUltraHDSupported(context);
        // The Auto entry's key and title depend on UHD support, but its id is always 101.
        String autoKey = isUltraHDSupported ? "resolution_auto_4k_key" : "resolution_auto_key";

        int autoTitleId = isUltraHDSupported ? R.string.bueller_video_resolution_auto_uhd : R.string.bueller_video_resolution_auto;

        builder.add(res.getString(autoTitleId),
                null,
                101,
                manager.mTextOnlyDetailsProvider,
                autoKey);

        // Add each user-selectable resolution that the resolution map knows.
        for (final int resolutionId : manager.mHdmiManager.hdmiManager.getUserSelectableResolutions()) {
            // Raw service ids are logged only on non-user builds.
            if (!Utils.isUserBuild()) {
                Log.d(ResolutionManager.TAG, "Resolution id received : " + resolutionId);
            }
            final ResolutionHelper resolutionHelper = manager.mResolutionHelper;
            // Each service id is mapped to an entry id. Only ids present in the helper's map
            // become entries, using the pair's first item as the title resource and its second as
            // the key.
            final int mappedId = ResolutionHelper.getMappedResolutionId(HDMIResolutionMap.giveResolutionEnum(resolutionId));
            if (resolutionHelper.mResolutionMap.containsKey(mappedId)) {
                String titleStr = res.getString(resolutionHelper.mResolutionMap.get(mappedId).first);
                builder.add(
                        titleStr,
                        null,
                        mappedId,
                        manager.mTextOnlyDetailsProvider,
                        resolutionHelper.mResolutionMap.get(mappedId).second);
            } else {
                // Ids missing from the map are logged and left out of the list.
                Log.e(ResolutionManager.TAG, "Unexpected resolution received from Hdmi Service Manager : " + resolutionId);
            }
        }
        // Preselects the entry matching the committed resolution.
        builder.select(manager.getCurrentResolutionId());

        // Create Header
        final Layout layout = new Layout();
        final Layout.Header.Builder header = new Layout.Header.Builder(-1, res, "video_resolution_key");
        header.title(R.string.bueller_video_resolution);

        String videoDescription = ProductNameFormatAdapter.format(
                context.getPackageManager(),
                res,
                R.string.bueller_video_resolution_desc,
                ProductNameFormatAdapter.Type.FULL
        );
        final Layout.Header.Builder detailsHeader = (Layout.Header.Builder) header.detailsPane(videoDescription);
        detailsHeader.intentAction("com.amazon.device.settings.action.VIDEO");
        final Layout.Header videoHeader = ((Layout.Header.Builder) detailsHeader.enableCevicheEvents(true)).mHeader;
        videoHeader.setSelectionGroup(builder.build());
        // The header gets no parent node and becomes the layout's single child.
        videoHeader.mParent = null;
        layout.mChildren.add(videoHeader);

        return layout;
    }
}
