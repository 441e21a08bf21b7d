package com.amazon.storage.rro;

import android.content.Context;
import android.util.Log;

import com.amazon.storage.rro.client.RROInstallationStateObserver;
import com.amazon.storage.rro.client.models.InstallationInfo;
import com.amazon.storage.rro.commons.models.RROSupportedPackages;
import com.amazon.storage.rro.status.InstallationStatusTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the RRO-capable packages whose overlay must be (re)installed for a locale: the overlay is missing, its
 * version is behind the declared one, or it was last installed for another locale or failed. Overlays installed
 * successfully in the last two minutes, and packages this process is installing right now, are left alone.
 */
public final class RROPackageProcessor {
    public static final String TAG = Utils.getSafeTag("RROPackageProcessor");
    public final Context mContext;
    public final RROInstallationStateObserver mStateObserver;
    public final InstallationStatusTracker mInstallTracker;

    public RROPackageProcessor(final Context context, final RROInstallationStateObserver stateObserver,
                               final InstallationStatusTracker installTracker) {
        this.mContext = context;
        this.mStateObserver = stateObserver;
        this.mInstallTracker = installTracker;
    }

    /**
     * @return a modifiable list, in the order given
     */
    public List<RROSupportedPackages.PackageDeclaration> getPackagesToUpdate(
            final List<RROSupportedPackages.PackageDeclaration> declarations, final Locale locale) {
        final List<RROSupportedPackages.PackageDeclaration> toUpdate = new ArrayList<>();
        for (RROSupportedPackages.PackageDeclaration declaration : declarations) {
            final String overlayPackage = declaration.derivedOverlayPackageName;
            final InstallationInfo tracked = mInstallTracker.installationInfoMap.get(overlayPackage);
            if (tracked != null && InstallationInfo.InstallationState.IN_PROGRESS.equals(tracked.getInstallationState())) {
                Log.d(TAG, "Installation in progress, skipping " + overlayPackage);
                continue;
            }
            if (mStateObserver.mSecureSettingsPersister.getInstallationInfoForRROPackage(overlayPackage)
                    .filter(info -> InstallationInfo.InstallationState.SUCCESS.equals(info.getInstallationState()))
                    .isPresent() && mStateObserver.shouldSkipFixDueToRecentInstallation(overlayPackage)) {
                continue;
            }
            if (!mStateObserver.isPackageInstalledWithPackageManager(overlayPackage)
                    || mStateObserver.shouldUpdateRROBecauseOfVersioning(overlayPackage)
                    || mStateObserver.shouldUpdateRROBecauseOfLocale(overlayPackage, locale)) {
                toUpdate.add(declaration);
            }
        }
        return toUpdate;
    }
}
