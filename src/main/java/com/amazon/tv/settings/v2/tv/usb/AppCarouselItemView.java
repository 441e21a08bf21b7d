/*
 * A carousel tile that shows one app's name and icon. After inflation it finds its name, icon and
 * background child views and hands them to the dimming helper, so the helper can dim the text, the
 * image and the tile background.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.amazon.tv.carousel.view.ShadowCoverItemView;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.view.DimmingHelper;
import com.amazon.tv.view.FontableTextView;

public final class AppCarouselItemView extends ShadowCoverItemView {
    public FontableTextView mAppNameView;
    public ImageView mAppIconView;

    public AppCarouselItemView(Context context) {
        super(context);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // When getRootView returns null, mAppNameView and mAppIconView stay null, and
        // AppDialogAdapter.getView then skips setting the text and the icon.
        if (getRootView() != null) {
            View appCarousel = findViewById(R.id.app_carousel_item);
            this.mAppNameView = (FontableTextView) findViewById(R.id.app_name);
            this.mAppIconView = (ImageView) findViewById(R.id.app_icon);
            getDimmingHelper().mDimmingTextViews.add(this.mAppNameView);
            getDimmingHelper().mDimmingImageViews.add(this.mAppIconView);
            getDimmingHelper().mDimmingBackgroundViews.add(appCarousel);
        }
    }
}
