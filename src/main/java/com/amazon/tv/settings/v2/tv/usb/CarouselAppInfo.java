/*
 * An immutable pair of an app's display name and icon, used as the element type of
 * ExternalAppHelper.mAppList.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.graphics.drawable.Drawable;

public final class CarouselAppInfo {
    public final Drawable mAppIcon;
    public final CharSequence mAppName;

    public CarouselAppInfo(CharSequence name, Drawable appIcon) {
        this.mAppName = name;
        this.mAppIcon = appIcon;
    }
}
