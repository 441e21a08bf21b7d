/*
 * Picks the storage details builder for a device: the V2 builder when the device reports hybrid
 * USB port support, which adds the USB drive rows, otherwise the base builder.
 */
package com.amazon.tv.settings.v2.tv.applications.details;

import static lombok.AccessLevel.PRIVATE;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import lombok.RequiredArgsConstructor;

/**
 * Service locator for StorageFragments.
 */
@RequiredArgsConstructor(access = PRIVATE)
public final class StorageFragmentProvider {
    public static final String TAG = Utils.getSafeTag("StorageFragmentProvider");

    public static StorageDetailsFragment.Builder getStorageDetailsFragmentBuilder(
            Context context) {
        // Settings screens obtain their builder here, so this check alone decides which fragment
        // class gets created.
        if (Utils.isUsbHybridPortsSupported(context)) {
            Log.i(TAG, "Device supports multiple hybrid ports. "
                    + "Returning builder for StorageDetailsV2Fragment");
            return new StorageDetailsV2Fragment.V2Builder();
        } else {
            return new StorageDetailsFragment.Builder();
        }
    }
}
