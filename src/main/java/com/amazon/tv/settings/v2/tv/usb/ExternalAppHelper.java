/*
 * Holds a static shared instance and a list of CarouselAppInfo entries, with no methods.
 */
package com.amazon.tv.settings.v2.tv.usb;

import java.util.ArrayList;

public final class ExternalAppHelper {
    public static ExternalAppHelper sInstance;
    public ArrayList<CarouselAppInfo> mAppList;
}
