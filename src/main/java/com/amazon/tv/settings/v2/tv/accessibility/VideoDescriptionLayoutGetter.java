/*
 * Builds the outer video description layout: a single header whose children come from the owner's
 * audio type layout getter, so refreshing that getter rebuilds the nested audio type choices
 * without rebuilding this header.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.google.common.collect.LayoutBuilders;

import lombok.NonNull;

public final class VideoDescriptionLayoutGetter extends Layout.LayoutGetter {
    public final OtaVideoDescriptionLayout owner;

    @NonNull
    public Layout get() {
        Resources resources = owner.mContext.getResources();
        Layout layout = new Layout();
        Layout.Header header = LayoutBuilders.headerBuilder(-1, resources,
                "ota_video_description_key", R.string.title_ota_video_description_setting,
                R.string.details_ota_video_description_setting).mHeader;
        // Adds the getter itself rather than a built layout, so the nested content is produced by
        // AudioTypeLayoutGetter.get.
        header.add(owner.mOtaAudioToggleHeaderGetter);
        // Cleared before the header becomes a top-level child of the new layout, as with the other
        // headers in these getters.
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }

    public VideoDescriptionLayoutGetter(OtaVideoDescriptionLayout owner) {
        super();
        this.owner = owner;
    }
}
