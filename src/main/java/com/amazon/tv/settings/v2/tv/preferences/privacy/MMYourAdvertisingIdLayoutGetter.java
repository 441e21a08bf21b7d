/*
 * Builds the advertising-ID entry used on multi-model devices. A reset action keyed
 * reset_advertising_id_key is always created; when the hybrid ad-ID feature is supported that
 * action alone is returned. Otherwise the action is placed under a header titled
 * advertising_title, after the MMAdIdInfoLayoutGetter row that shows the current ID. The action is
 * built with the value 16, the case that onActionClicked routes to the reset dialog.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.google.common.collect.LayoutBuilders;

public final class MMYourAdvertisingIdLayoutGetter extends Layout.LayoutGetter {
    public final PrivacySettingLayout privacySettingLayout;

    public MMYourAdvertisingIdLayoutGetter(PrivacySettingLayout privacySettingLayout) {
        this.privacySettingLayout = privacySettingLayout;
    }

    @Override
    public final Layout get() {
        final Resources resources = privacySettingLayout.mContext.getResources();
        Layout.Action.Builder actionBuilder = UtilsCallbacks.createActionBuilder(resources, -1, 16,
                "reset_advertising_id_key", R.string.mm_advertisement_reset_string);
        boolean hybridAdIdFeatureSupported = Utils.isHybridAdIdFeatureSupported(privacySettingLayout.mContext);
        Layout.Action mAction = actionBuilder.mAction;
        if (hybridAdIdFeatureSupported) {
            Layout layout = new Layout();
            layout.add(mAction);
            return layout;
        }
        Layout headerLayout = new Layout();
        Layout.Header header = LayoutBuilders.headerBuilder(-1,
                resources, "your_advertising_id_key", R.string.advertising_title,
                R.string.mm_advertising_description).mHeader;
        // The info getter itself is added rather than its built layout, so the refreshView() call
        // made on it after a reset reloads the shown ID.
        header.add(privacySettingLayout.mMMAdIdInfoLayoutGetter);
        header.add(mAction);
        header.mParent = null;
        headerLayout.mChildren.add(header);
        return headerLayout;
    }
}
