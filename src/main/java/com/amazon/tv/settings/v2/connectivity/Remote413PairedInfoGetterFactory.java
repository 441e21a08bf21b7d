/*
 * Holds one public, mutable static IRemote413PairedStateGetter, which starts as null.
 */
package com.amazon.tv.settings.v2.connectivity;

public final class Remote413PairedInfoGetterFactory {
    public static IRemote413PairedStateGetter sPairedDeviceInfoGetter = null;
}
