package com.amazon.storage.rro.commons.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Utility class for finding applications that support RRO overlay declarations
 */
public final class RROSupportedPackages {

    /**
     * Finds all installed packages that declare support for RRO overlays
     *
     * @param context Android context
     * @return List of PackageDeclaration objects with overlay support information
     */
    public static ArrayList<PackageDeclaration> getSupportedPackages(Context context) {
        ArrayList<PackageDeclaration> supportedPackages = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        // Get all installed applications
        List<ApplicationInfo> applications = packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA);

        for (ApplicationInfo app : applications) {
            try {
                // GET_CONFIGURATIONS is what fills reqFeatures, which the overlay check below
                // reads.
                PackageInfo packageInfo = packageManager.
                        getPackageInfo(app.packageName, PackageManager.GET_CONFIGURATIONS);

                // Packages with no required features are skipped without logging.
                if (packageInfo != null && packageInfo.reqFeatures != null) {
                    FeatureInfo[] features = packageInfo.reqFeatures;

                    for (FeatureInfo feature : features) {
                        // Check if this app declares support for the RRO overlay
                        if ("amazon.localisation.overlay".equals(feature.name)) {
                            PackageDeclaration packageDeclaration =
                                    new PackageDeclaration(app.packageName, feature.version);
                            supportedPackages.add(packageDeclaration);
                            // Only the first matching feature counts, so each package appears at
                            // most once.
                            break; // Found a supported feature, no need to check other features
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("OverlayCheck", "Error checking package: " + app.packageName, e);
            }
        }
        // The list is empty, never null, when no package declares the overlay feature.
        return supportedPackages;
    }

    /**
     * Data class to hold package declaration information about RRO overlay support.
     *
     * <p>This class is used to track which packages declare support for RRO overlays and
     * what version they support. The version is taken from the FeatureInfo version field in the
     * package's AndroidManifest.xml declaration.
     *
     * @see android.content.pm.FeatureInfo#version for details on version field
     */
    @Getter
    public static final class PackageDeclaration {
        public final String packageName;
        public final int overlayVersion;
        public final String derivedOverlayPackageName;

        public PackageDeclaration(String packageName, int overlayVersion) {
            this.packageName = packageName;
            this.overlayVersion = overlayVersion;
            // Computed once at construction, so it always follows the naming rule in
            // getOverlayPackageNameForPackage.
            this.derivedOverlayPackageName = getOverlayPackageNameForPackage(packageName);
        }

        /**
         * Simple method to derive overlay package name from app package name
         */
        public static String getOverlayPackageNameForPackage(String packageName) {
            // For example "com.example.app" gives "com.example.app.overlay.localisation.common".
            return packageName + ".overlay.localisation.common";
        }
    }
}
