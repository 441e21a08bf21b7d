/*
 * Decides whether a device can run passkeys through a closed set of stateless singleton checks,
 * each taking a Context and answering true or false. Every check that fails logs an info message
 * and a metric naming the reason (Android version, GMS version, missing GMS package, Play Services
 * state or lack of a secure lock screen) before returning false. The checks share no state. Their
 * only ordering concern is the caller's: with a short-circuiting evaluation, only the first
 * failing check logs its metric.
 */
package com.amazon.identity.auth.device

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

sealed class PasskeyEligibilityCheck {
    abstract fun isEligible(context: Context): Boolean

    object AndroidVersionCheck : PasskeyEligibilityCheck() {
        override fun isEligible(context: Context): Boolean {
            // takeIf keeps the SDK level only when it is below API 28 (P); otherwise it yields
            // null and the elvis returns true without logging. For example, SDK 27 logs a metric
            // ending in ":27" and returns false, while SDK 30 returns true.
            val sdkInt = Build.VERSION.SDK_INT.takeIf { it < Build.VERSION_CODES.P } ?: return true
            Logger.infoWithMetric(
                "PasskeyEligibilityHandler",
                "Device is using unsupported Android version $sdkInt",
                "MAPPasskeyEligibilityCheck:UnsupportedAndroidVersion:$sdkInt"
            )
            return false
        }
    }

    object GooglePlayServicesCheck : PasskeyEligibilityCheck() {
        /**
         * Any ConnectionResult other than SUCCESS, such as a missing or updating service, counts
         * as ineligible. takeIf passes true through, and false becomes null, so the run block logs
         * and returns false from isEligible.
         */
        override fun isEligible(context: Context): Boolean =
            (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS).takeIf { it } ?: run {
                Logger.infoWithMetric(
                    "PasskeyEligibilityHandler",
                    "Device has Google Play Services disabled",
                    "MAPPasskeyEligibilityCheck:GooglePlayServiceDisabled"
                )
                return false
            }
    }

    object GmsVersionCheck : PasskeyEligibilityCheck() {
        override fun isEligible(context: Context): Boolean {
            try {
                // The Int versionCode is widened to Long and compared against the fixed minimum
                // below. A code under it fails and is logged in the metric.
                val versionCode = context.packageManager.getPackageInfo("com.google.android.gms", 0).versionCode.toLong()
                if (versionCode < 230815045L) {
                    Logger.infoWithMetric("PasskeyEligibilityHandler", "Device is using old GMS version $versionCode", "MAPPasskeyEligibilityCheck:UnsupportedGMSVersion:$versionCode")
                    return false
                }
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.infoWithMetric(
                    "PasskeyEligibilityHandler",
                    "GMS package name is not found on the device",
                    "MAPPasskeyEligibilityCheck:GMSPackageNameNotFound"
                )
                return false
            }
        }
    }

    object KeyguardCheck : PasskeyEligibilityCheck() {
        override fun isEligible(context: Context): Boolean {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // isDeviceSecure is true only when a PIN, pattern, password or SIM lock is set. A
            // device without one logs DeviceNotSecure and returns false.
            return keyguardManager.isDeviceSecure.takeIf { it } ?: run {
                Logger.infoWithMetric(
                    "PasskeyEligibilityHandler",
                    "Device is not secured with a screen lock",
                    "MAPPasskeyEligibilityCheck:DeviceNotSecure"
                )
                return false
            }
        }
    }
}
