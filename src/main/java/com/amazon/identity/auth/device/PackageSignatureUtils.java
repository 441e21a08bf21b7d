/*
 * Collects a package's signing signatures as Base64 strings, returning an empty set when the
 * package is not found or cannot be read.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.util.LinkedHashSet;

public final class PackageSignatureUtils {

    public static LinkedHashSet getSignatureHashes(final Context context, String clientPackage) {
        // LinkedHashSet keeps the package's signature order and drops duplicates.
        LinkedHashSet sha256Sigs = new LinkedHashSet();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(clientPackage, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                // NO_WRAP gives each signature's raw bytes as a single-line Base64 string.
                sha256Sigs.add(Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Both failures are only logged, so the caller receives the empty set.
            Logger.log("BootstrapUtils", "NameNotFoundException");
        } catch (SecurityException e) {
            Logger.log("BootstrapUtils", "SecurityException");
        }

        return sha256Sigs;
    }

}
