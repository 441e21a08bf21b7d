/*
 * Builds the set of signing signatures that apps are checked against, based on the device and how
 * its build was signed. On an Amazon device, Build.TYPE is parsed into a build configuration, and
 * its mSignedWith value chooses which groups of signature ids to add. Build.TAGS can then add more
 * ids. On any other device, the platform package's signatures are returned if the
 * device-information content provider resolves, and null otherwise. Each call builds a new
 * HashSet, and callers must handle a null result.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.room.InvalidationTracker$$ExternalSyntheticOutline0;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.AppUtils;
import com.amazon.identity.auth.device.DeviceInformationContract;
import com.amazon.identity.auth.device.utils.BuildConfiguration;

import java.util.Arrays;
import java.util.HashSet;

public final class TrustedAppUtils {
    public static volatile HashSet trustedSignatures;

    /**
     * packageManager is used only to read the platform package, while the provider lookup goes
     * through context.getPackageManager().
     */
    public static HashSet getTrustedSignatures(Context context, PackageManager packageManager, boolean refresh) {
        BuildConfiguration buildConfiguration;
        // Defaults to User, so an Amazon device whose Build.TYPE cannot be parsed still gets a
        // configuration (with the error logged) rather than null.
        BuildConfiguration parsedConfiguration = BuildConfiguration.User;
        if (refresh) {
            if (AppUtils.isAmazonDevice(context)) {
                String buildType = Build.TYPE;
                try {
                    parsedConfiguration = BuildConfiguration.fromString(buildType);
                } catch (InvalidEnumValueException e) {
                    Logger.logError("SSODeviceInfo", "Unable to determine the build type : " + buildType);
                }
                buildConfiguration = parsedConfiguration;
            } else {
                // A null configuration marks a non-Amazon device and sends control to the fallback
                // below.
                buildConfiguration = null;
            }
        } else {
            if (AppUtils.isAmazonDevice(context)) {
                String buildType = Build.TYPE;
                try {
                    parsedConfiguration = BuildConfiguration.fromString(buildType);
                } catch (InvalidEnumValueException e) {
                    Logger.logError("SSODeviceInfo", "Unable to determine the build type : " + buildType);
                }
                buildConfiguration = parsedConfiguration;
            } else {
                buildConfiguration = null;
            }
        }
        if (buildConfiguration == null) {
            // Without a known build configuration, fall back to the platform signatures on ADIP devices
            if (PackageUtils.resolveContentProvider(DeviceInformationContract.AUTHORITY, context.getPackageManager()) != null) {
                try {
                    // Flag 64 requests signature data, and the signatures of the package named
                    // android then become the whole trusted set.
                    HashSet platformSignatures = new HashSet(Arrays.asList(PackageUtils.getPackageInfo("android", 64, packageManager).signatures));
                    return platformSignatures;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.logError("TrustedAppUtils", "Could not find system package on ADIP device");
                }
            }
            // Null is returned when the provider does not resolve or when the system package
            // cannot be found.
            return null;
        }
        HashSet signatures = new HashSet();
        // mSignedWith selects signature groups by name: 1 adds names starting with DEBUG, 2 adds
        // those plus names containing RELEASE, and any other value adds only the RELEASE group.
        int signedWith = buildConfiguration.mSignedWith;
        if (signedWith == 1) {
            Logger.logDebug("TrustedAppUtils");
            // _values() lists every signature id and name() gives its label, which is matched
            // against the group prefix; _toSignature turns the id into the value stored in the
            // set.
            for (int signatureId : InvalidationTracker$$ExternalSyntheticOutline0._values()) {
                if (InvalidationTracker$$ExternalSyntheticOutline0.name(signatureId).startsWith("DEBUG")) {
                    signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(signatureId));
                }
            }
        } else if (signedWith == 2) {
            Logger.logDebug("TrustedAppUtils");
            for (int signatureId : InvalidationTracker$$ExternalSyntheticOutline0._values()) {
                if (InvalidationTracker$$ExternalSyntheticOutline0.name(signatureId).startsWith("DEBUG")) {
                    signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(signatureId));
                }
            }
            Logger.logDebug("TrustedAppUtils");
            for (int signatureId : InvalidationTracker$$ExternalSyntheticOutline0._values()) {
                // This uses contains rather than startsWith, so RELEASE anywhere in the label puts
                // the id in the group.
                if (InvalidationTracker$$ExternalSyntheticOutline0.name(signatureId).contains("RELEASE")) {
                    signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(signatureId));
                }
            }
        } else {
            Logger.logDebug("TrustedAppUtils");
            for (int signatureId : InvalidationTracker$$ExternalSyntheticOutline0._values()) {
                if (InvalidationTracker$$ExternalSyntheticOutline0.name(signatureId).contains("RELEASE")) {
                    signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(signatureId));
                }
            }
            // On API level 34 or newer, ids 4 and 15 are added on top of the RELEASE group.
            if (Build.VERSION.SDK_INT >= 34 && AppUtils.isAmazonDevice(context)) {
                Logger.logDebug("TrustedAppUtils");
                signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(4));
                Logger.logDebug("TrustedAppUtils");
                signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(15));
            }
        }
        // Build.TAGS is a comma-separated list. Each test-keys or dev-keys tag adds the DEBUG
        // group plus id 14. If both tags appear, the HashSet keeps only one copy of each.
        String tags = Build.TAGS;
        if (tags != null) {
            for (String tag : tags.split(",")) {
                if ("test-keys".equals(tag) || "dev-keys".equals(tag)) {
                    Logger.logDebug("TrustedAppUtils");
                    for (int signatureId : InvalidationTracker$$ExternalSyntheticOutline0._values()) {
                        if (InvalidationTracker$$ExternalSyntheticOutline0.name(signatureId).startsWith("DEBUG")) {
                            signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(signatureId));
                        }
                    }
                    Logger.logDebug("TrustedAppUtils");
                    signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(14));
                }
            }
        }
        String buildTags = Build.TAGS;
        boolean isAmazonReleaseBuild = false;
        if (buildTags != null) {
            // Tags are compared as exact whole tokens, so a tag such as amz-beta does not count as
            // amz-b.
            String[] split = buildTags.split(",");
            boolean hasAmazonTag = false;
            boolean hasReleaseKeysTag = false;
            for (String tag : split) {
                if ("amz-b".equals(tag)) {
                    hasAmazonTag = true;
                }
                if ("release-keys".equals(tag)) {
                    hasReleaseKeysTag = true;
                }
            }
            // Both tags must be present
            isAmazonReleaseBuild = hasAmazonTag && hasReleaseKeysTag;
        }
        // For example, TAGS "amz-b,release-keys" adds id 13, while "release-keys" alone does not.
        if (isAmazonReleaseBuild) {
            Logger.logDebug("TrustedAppUtils");
            signatures.add(InvalidationTracker$$ExternalSyntheticOutline0._toSignature(13));
        }
        // The set is new on every call, so a caller can change it without affecting later results.
        return signatures;
    }
}
