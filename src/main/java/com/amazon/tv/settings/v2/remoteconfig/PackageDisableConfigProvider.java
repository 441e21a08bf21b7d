package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import java.util.List;

/**
 * Config provider that disables or re-enables packages according to the
 * remote package disable configuration
 */
public final class PackageDisableConfigProvider extends BaseConfigProvider<PackageDisableConfig> {
    public static final String TAG = Utils.getSafeTag(PackageDisableConfigProvider.class.getSimpleName());

    // Arcus lookup parameters for package disable configuration
    public static final BaseConfigProvider.ArcusConfigParams PACKAGE_DISABLE_ARCUS_PARAMS =
            new BaseConfigProvider.ArcusConfigParams(
                    "arn:aws:remote-config:us-west-2:<AWS_ACCOUNT_ID>:appConfig:<PACKAGE_DISABLE_APP_CONFIG_ID_1>",
                    "arn:aws:remote-config:us-west-2:<AWS_ACCOUNT_ID>:appConfig:<PACKAGE_DISABLE_APP_CONFIG_ID_2>",
                    "packageDisableRemoteConfigVersion"
            );

    public PackageDisableConfigProvider(Context context) {
        super(context, PackageDisableConfig.class, PACKAGE_DISABLE_ARCUS_PARAMS);
    }

    /**
     * Package disable operations should always run, no conditional gating needed.
     * Always returns true to enable package disable configuration fetching.
     *
     * @param context Android context for package operations
     * @return Always true to enable package disable operations
     */
    @Override
    public boolean isEnabled(Context context) {
        return true;
    }

    /**
     * Process package disable configuration and disable specified applications
     */
    @Override
    public void processConfig(PackageDisableConfig config) {
        // Both a null list and an empty list count as nothing to do. The default config has an
        // empty list.
        if (config.getPackages() == null || config.getPackages().isEmpty()) {
            Log.i(TAG, "No package state entries in config");
            return;
        }

        List<PackageDisableConfig.PackageState> packageStates = config.getPackages();
        Log.i(TAG, "Processing " + packageStates.size() + " package state entries");

        PackageManager packageManager = mContext.getPackageManager();

        for (PackageDisableConfig.PackageState packageState : packageStates) {
            // Validate package state configuration
            if (packageState.getPackageName() == null || packageState.getPackageName().isEmpty()) {
                Log.w(TAG, "Skipping entry with null/empty package name");
                continue;
            }

            if (packageState.getEnabled() == null) {
                Log.w(TAG, "Skipping entry with null enabled field for package: " +
                        packageState.getPackageName());
                continue;
            }

            // Handle package state changes based on enabled flag
            if (Boolean.FALSE.equals(packageState.getEnabled())) {
                disablePackage(packageState.getPackageName(), packageManager);
            } else {
                enablePackage(packageState.getPackageName(), packageManager);
            }
        }
    }

    /**
     * Disable a specific package using Android's PackageManager
     */
    private void disablePackage(String packageName, PackageManager packageManager) {
        try {
            // Check if package is already disabled
            int currentState = packageManager.getApplicationEnabledSetting(packageName);

            // When the package is already disabled, nothing is written and the call returns early,
            // so the operation is idempotent.
            if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                Log.d(TAG, "Package already disabled: " + packageName);
                return;
            }

            // An unknown package name surfaces as IllegalArgumentException, and a missing
            // permission as SecurityException. Both are logged and not rethrown, so the remaining
            // packages are still processed.
            packageManager.setApplicationEnabledSetting(
                    packageName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    0  // No flags
            );
            Log.i(TAG, "Successfully disabled package: " + packageName);

        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Package not found, cannot disable: " + packageName, e);
        } catch (SecurityException e) {
            Log.e(TAG, "Insufficient permissions to disable package: " + packageName, e);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error disabling package: " + packageName, e);
        }
    }

    /**
     * Re-enable a specific package using Android's PackageManager
     */
    private void enablePackage(String packageName, PackageManager packageManager) {
        try {
            // Check if package is currently disabled
            int currentState = packageManager.getApplicationEnabledSetting(packageName);

            // Only packages that are explicitly disabled are changed. Any other state, including
            // one set by the user or the system, is left as it is.
            if (currentState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                Log.d(TAG, "Package not disabled, skipping re-enable: " + packageName);
                return;
            }

            // Re-enabling restores the DEFAULT state rather than forcing ENABLED, so the app goes
            // back to its manifest default.
            packageManager.setApplicationEnabledSetting(
                    packageName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    0  // No flags
            );
            Log.i(TAG, "Successfully re-enabled package: " + packageName);

        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Package not found, cannot enable: " + packageName, e);
        } catch (SecurityException e) {
            Log.e(TAG, "Insufficient permissions to enable package: " + packageName, e);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error enabling package: " + packageName, e);
        }
    }


    /**
     * Provide a default configuration.
     * Contains an empty list of packages to disable.
     */
    @Override
    public PackageDisableConfig getDefaultConfig() {
        return PackageDisableConfig.builder().build();
    }


    /**
     * Log when the remote configuration is modified
     */
    @Override
    public void onConfigurationModified(final ConfigurationImpl configuration) {
        Log.i(TAG, "Package disable configuration modified");
        super.onConfigurationModified(configuration);
    }

    /**
     * Log when the remote configuration is unmodified
     */
    @Override
    public void onConfigurationUnmodified(final ConfigurationImpl configuration) {
        Log.d(TAG, "Package disable configuration unmodified");
        super.onConfigurationUnmodified(configuration);
    }

    /**
     * Log specific error messages when config sync errors occur
     */
    @Override
    public void handleConfigSyncFailure(FailureReason failReason) {
        String errorMsg = "Package disable config sync failed: " + failReason.name();
        Log.e(TAG, errorMsg);
        super.handleConfigSyncFailure(failReason);
    }
}
