/*
 * Holds content URI constants; the manual offload info URI is the provider's base URI with the
 * manualOffloadInfo path appended.
 */
package com.amazon.storage.offload;

import android.net.Uri;

public final class OffloadContractConstants {

    public static final class Paths {
        public static final Uri MANUAL_APP_OFFLOAD_INFO_URI = Uri.parse(String.valueOf("content://com.amazon.provider.storage.offload/").concat(String.valueOf("manualOffloadInfo")));
    }
}
