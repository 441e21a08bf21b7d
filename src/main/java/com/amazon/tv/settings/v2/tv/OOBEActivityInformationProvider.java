package com.amazon.tv.settings.v2.tv;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * This class provides information about FOS OOBE and COST OOBE for various components across the
 * code base. It also helps us share the naming convention details between those components.
 */
public final class OOBEActivityInformationProvider {
    // FOS OOBE main activity
    public static final ComponentName FOS_OOBE_ACTIVITY_COMPONENT_NAME =
            new ComponentName("com.amazon.tv.oobe", "com.amazon.tv.oobe.OOBEActivity");

    /**
     * One deregistration screen per OOBE package. FactoryResetService chooses between them with
     * the same package check used below.
     */
    public static final ComponentName FOS_OOBE_DEREGISTRATION_ACTIVITY_COMPONENT_NAME =
            new ComponentName("com.amazon.tv.oobe", "com.amazon.tv.oobe.DeregistrationActivity");

    /**
     * The COST OOBE entries are used only when the FOS OOBE package is not installed.
     */
    public static final ComponentName COST_OOBE_ACTIVITY_COMPONENT_NAME =
            new ComponentName("com.amazon.cost.androidtvoobe", "com.amazon.cost.androidtvoobe.MainActivity");

    public static final ComponentName COST_OOBE_DEREGISTRATION_ACTIVITY_COMPONENT_NAME =
            new ComponentName("com.amazon.cost.androidtvoobe", "com.amazon.cost.androidtvoobe.DeregistrationActivity");

    /**
     * Finds out OOBE main activity component name based on availability.
     * @param context context
     * @return OOBE activity component name
     */
    public static ComponentName getOOBEActivityComponentName(final Context context) {
        // If both packages are installed, FOS OOBE is preferred.
        boolean fosOOBEAvailable = false;
        try {
            context.getPackageManager().getPackageInfo("com.amazon.tv.oobe", 0);
            fosOOBEAvailable = true;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }

        if (fosOOBEAvailable) {
            return FOS_OOBE_ACTIVITY_COMPONENT_NAME;
        }

        boolean costOOBEAvailable = false;
        try {
            context.getPackageManager().getPackageInfo("com.amazon.cost.androidtvoobe", 0);
            costOOBEAvailable = true;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }

        // Fails if neither FOS OOBE nor COST OOBE is available on the device
        if (!costOOBEAvailable) {
            throw new IllegalStateException("Unable to find OOBE Main activity component name");
        }

        return COST_OOBE_ACTIVITY_COMPONENT_NAME;
    }

    /**
     * Finds out OOBE package name based on availability.
     * @param context context
     * @return OOBE package name
     */
    public static String getOOBEPackageName(final Context context) {
        // Uses the same preference order as getOOBEActivityComponentName. When neither package is
        // installed, it fails with a plain RuntimeException instead.
        try {
            context.getPackageManager().getPackageInfo("com.amazon.tv.oobe", 0);
            return "com.amazon.tv.oobe";
        } catch (PackageManager.NameNotFoundException ex) {
            // fall through to COST OOBE
        }

        try {
            context.getPackageManager().getPackageInfo("com.amazon.cost.androidtvoobe", 0);
            return "com.amazon.cost.androidtvoobe";
        } catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException("Neither COST OOBE nor FOS OOBE available");
        }
    }
}
