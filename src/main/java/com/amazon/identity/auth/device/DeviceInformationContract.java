/*
 * Builds the content URI of the device information provider and, under it, the device_info URI as
 * static constants.
 */
package com.amazon.identity.auth.device;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;

public final class DeviceInformationContract {
    public static final Uri providerUri = Uri.parse(new StringBuilder("content://").append("com.amazon.device.information.provider").toString());

    public static final class DeviceInfo {
        /**
         * Equal to providerUri with device_info appended as one more path segment.
         */
        public static final Uri deviceInfoUri = Uri.withAppendedPath(providerUri, "device_info");

        static {
            ArrayList arrayList = new ArrayList();
            arrayList.add("device_type");
            arrayList.add("dsn");
            Collections.unmodifiableList(arrayList);
        }
    }
}
