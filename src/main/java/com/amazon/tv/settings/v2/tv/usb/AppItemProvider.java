/*
 * An immutable carousel item holding an app's integer id, title and icon. The id feeds the
 * adapter's identifier map and getItemId, and AppDialogAdapter.getView draws the title and icon.
 * The three cover-item callbacks have empty bodies.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.graphics.drawable.Drawable;

import com.amazon.tv.carousel.CoverItemProvider;

public final class AppItemProvider implements CoverItemProvider<Integer> {
    public final Drawable mAppIcon;
    public final Integer mId;
    public final String mTitle;

    public AppItemProvider(int id, String title, Drawable appIcon) {
        this.mId = Integer.valueOf(id);
        this.mTitle = title;
        this.mAppIcon = appIcon;
    }

    @Override
    public final void isStack() {
    }

    @Override
    public final void isCollage() {
    }

    @Override
    public final void getImageUrl() {
    }
}
