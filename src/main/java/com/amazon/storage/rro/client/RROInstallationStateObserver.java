/*
 * Follows the installation state of overlay packages through Settings.Secure entries keyed
 * "languageChange:<target>". Registering reads the persisted InstallationInfo, calls
 * onInstallStart right away if it is IN_PROGRESS, and otherwise seeds an empty "{}" entry. It then
 * adds a content observer that deserializes each changed value and calls onInstallSuccess or
 * onInstallFail. The query methods read the same persisted info, the declared overlay version and
 * installed package metadata to decide whether an overlay must be reinstalled. Observers are
 * stored in the helper's shared list so that unRegisterCallbacks can remove them later.
 */
package com.amazon.storage.rro.client;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.amazon.storage.rro.Utils;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.client.models.InstallationInfo;
import com.amazon.storage.rro.commons.models.RROSupportedPackages;
import com.amazon.storage.rro.commons.status.SecureSettingsPersistentStatusReader;
import com.amazon.storage.rro.commons.utils.InstallationInfoSerializer;
import com.amazon.storage.rro.commons.utils.SecureSettingsHelper;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import lombok.NonNull;

public final class RROInstallationStateObserver {
  public static final String TAG = Utils.getSafeTag("RROInstallationStateObserver");
  public final Context mContext;
  public final SecureSettingsPersistentStatusReader mSecureSettingsPersister;
  public final SecureSettingsHelper mSecureSettingsHelper;

  public RROInstallationStateObserver(final Context context) {
    mContext = context;
    // The helper wraps the application context and registers observers through it, so
    // registrations are not tied to the lifetime of the context that was passed in.
    mSecureSettingsHelper = new SecureSettingsHelper(context.getApplicationContext());
    mSecureSettingsPersister = new SecureSettingsPersistentStatusReader(context, mSecureSettingsHelper);
  }

  /**
   * Converts the parent package to its overlay package name first, so the observed key belongs to
   * the overlay and not to the parent.
   */
  public void registerInstallationStateChangeForPackage(
      @NonNull final String parentPackageName,
      @NonNull final RROInstallationStateObserver.StateChangeCallback callback
  ) {
    final String overlayPackageName = RROSupportedPackages.PackageDeclaration.getOverlayPackageNameForPackage(parentPackageName);
    genericInstallationStateObserver(overlayPackageName, callback);
  }

  public void registerInstallationStateChangeForAllRROSupportedInstallation(
      @NonNull final RROInstallationStateObserver.StateChangeCallback callback
  ) {
    final String targetPackageName = "rro_global_all";
    genericInstallationStateObserver(targetPackageName, callback);
  }

  /**
   * The key is built from the target name, so "x.overlay" is watched as
   * "languageChange:x.overlay". Each call adds a separate observer, even when the same target is
   * registered twice.
   */
  public final void genericInstallationStateObserver(
      final String targetPackage,
      final RROInstallationStateObserver.StateChangeCallback callback
  ) {
    final String secureSettingKey = "languageChange:" + targetPackage;
    final Optional<InstallationInfo> existingSecureSettingForTargetPackage = mSecureSettingsPersister.getInstallationInfoForRROPackage(
        targetPackage);
    if (existingSecureSettingForTargetPackage.isPresent()) {
      final InstallationInfo installationInfo = existingSecureSettingForTargetPackage.get();
      final Locale existingLocaleInInstallationInfo = installationInfo.getTargetLocale();
      final InstallReason existingInstallReasonInInstallationInfo = installationInfo.getInstallReason();
      // Only an in-progress state is replayed at registration. A stored SUCCESS or FAILED is not
      // reported until the value changes again.
      if (installationInfo.getInstallationState().equals(InstallationInfo.InstallationState.IN_PROGRESS)) {
        callback.onInstallStart(existingLocaleInInstallationInfo, existingInstallReasonInInstallationInfo);
      }
    } else {
      // If it isn't present just initialize with an empty {} value.
      Log.w(TAG, "Secure setting key not found, initializing an empty value to observe.");
      final ContentResolver contentResolver = mContext.getContentResolver();
      // Seeding "{}" gives the observer a non-null baseline, so the first real write differs from
      // it and gets dispatched.
      Settings.Secure.putString(contentResolver, secureSettingKey, "{}");
    }
    final ContentResolver contentResolver = mContext.getContentResolver();
    final String initialValue = Settings.Secure.getString(contentResolver, secureSettingKey);
    // The baseline is read before the observer is registered. The AtomicReference serves as a
    // mutable holder the anonymous class can update between notifications.
    AtomicReference<String> previousValue = new AtomicReference<>(initialValue);
    SecureSettingsHelper.ObservedSettingChanged observedSettingChanged = new SecureSettingsHelper.ObservedSettingChanged() {
      @Override
      public void onSettingChanged() {
        final String newSettingValue = Settings.Secure.getString(contentResolver, secureSettingKey);
        // Content observers can fire without a real change, so a write that stores the same string
        // as last time is ignored.
        if (!Objects.equals(previousValue.get(), newSettingValue)) {
          // The value has changed
          previousValue.set(newSettingValue); // Update the stored value
          // Now that we know the value has indeed changed, let's parse the newSettingValue
          try {
            final Optional<InstallationInfo> installationInfoOpt =
                InstallationInfoSerializer.deserialize(
                    newSettingValue);
            // An empty Optional means the stored text could not be turned into an
            // InstallationInfo, for example the seeded "{}".
            if (installationInfoOpt.isPresent()) {
              final InstallationInfo installationInfo = installationInfoOpt.get();
              final InstallationInfo.InstallationState installationState = installationInfo.getInstallationState();
              final Locale targetLocale = installationInfo.getTargetLocale();
              final InstallReason installReason = installationInfo.getInstallReason();
              // An IN_PROGRESS value that arrives through the observer is only logged here;
              // onInstallStart fires only from the registration path.
              switch (installationState) {
                case SUCCESS:
                  callback.onInstallSuccess(targetLocale, installReason);
                  break;
                case FAILED:
                  callback.onInstallFail(targetLocale, installReason);
                  break;
                default:
                  Log.w(TAG, "Secure settings observer received a " + installationState + " state which is not supported. Breaking.");
              }
            } else {
              Log.e(TAG, "Unable to construct object from stored value that is triggered from content observer.");
            }
          } catch (RuntimeException re) {
            Log.e(TAG, "Received a secure settings value but could not effectively make sense of it " + newSettingValue,
                re);
          }
        }
      }
    };
    Uri uriToObserve = Settings.Secure.getUriFor(secureSettingKey);
    SecureSettingsHelper.Observer rroInstallationObserver = new SecureSettingsHelper.Observer(uriToObserve,
        observedSettingChanged);
    ContentResolver resolver = mSecureSettingsHelper.mContext.getContentResolver();
    mSecureSettingsHelper.mObservers.add(rroInstallationObserver);
    // notifyForDescendants is false, so only this exact settings URI triggers the observer.
    resolver.registerContentObserver(uriToObserve, false, rroInstallationObserver);
  }

  public final boolean isLastInstallationForPackageAndLocaleSuccess(
      String parentPackageName,
      Locale targetLocale) {
    // The parent name is mapped to its overlay package, matching the key that
    // registerInstallationStateChangeForPackage observes.
    String targetPackageName = RROSupportedPackages.PackageDeclaration.getOverlayPackageNameForPackage(parentPackageName);
    Optional<InstallationInfo> installationInfoOpt = mSecureSettingsPersister.getInstallationInfoForRROPackage(
        targetPackageName);
    if (installationInfoOpt.isPresent()) {
      InstallationInfo installationInfo = installationInfoOpt.get();
      Locale locale = installationInfo.getTargetLocale();
      InstallationInfo.InstallationState installationState = installationInfo.getInstallationState();
      // The locale must match and the installation state must be successful, otherwise we return false after.
      return locale.equals(targetLocale) && installationState.equals(InstallationInfo.InstallationState.SUCCESS);
    }
    return false;
  }

  public final boolean shouldSkipFixDueToRecentInstallation(String targetRROPackage) {
    Optional<InstallationInfo> installationInfoOpt = mSecureSettingsPersister.getInstallationInfoForRROPackage(
        targetRROPackage);
    InstallationInfo installationInfo;
    if (!installationInfoOpt.isPresent()) {
      return false;
    } else {
      installationInfo = installationInfoOpt.get();
    }
    final long nowTimestamp = System.currentTimeMillis();
    final long epochStartTimestamp = installationInfo.getUpdateTimeMs();
    // The window is 120000 ms, measured from the stored update time. If the update happened at T,
    // a check at T+90000 returns true and one at T+130000 returns false.
    if ((nowTimestamp - epochStartTimestamp) < 120000L) {
      Log.d(TAG, "Fix not scheduled for package com.amazon.tv.settings.v2 - recent installation within 120s");
      return true;
    }
    return false;
  }

  /**
   * Determines if the version for the target package has changed and the RRO must be upgraded.
   *
   * @param targetPackage The package to check.
   * @return True if the version for the {@code targetPackage} has changed and the RRO must be upgraded,
   * False otherwise.
   */
  public final boolean shouldUpdateRROBecauseOfVersioning(final String targetPackage) {
    // The declaration is always the one for the fixed settings package; targetPackage is used only
    // for the installed-metadata lookup below.
    final Optional<RROSupportedPackages.PackageDeclaration> packageDeclarationOpt = RROSupportedPackages.getSupportedPackages(
        mContext).stream().filter(new PackageDeclarationPredicate()).findFirst();
    if (!packageDeclarationOpt.isPresent()) {
      Log.w(TAG, "Package declaration not found for com.amazon.tv.settings.v2");
      return false;
    }
    final RROSupportedPackages.PackageDeclaration packageDeclaration = packageDeclarationOpt.get();
    final int expectedMinVersion = packageDeclaration.overlayVersion;
    int actualCurrentVersion;

    try {
      PackageInfo packageInfo = mContext.getPackageManager()
          .getPackageInfo(targetPackage, PackageManager.GET_META_DATA);

      if (packageInfo != null && packageInfo.applicationInfo != null &&
          packageInfo.applicationInfo.metaData != null) {
        // The version is read from the application's meta-data bundle under "versionCode", not
        // from PackageInfo's own version fields; a missing key reads as 0.
        actualCurrentVersion = packageInfo.applicationInfo.metaData.getInt("versionCode", 0);
      } else {
        Log.w(TAG, "Missing package info or metadata for version check");
        actualCurrentVersion = 0;
      }

    } catch (PackageManager.NameNotFoundException e) {
      Log.i(TAG, String.format("Overlay package %s not found for %s", targetPackage, "com.amazon.tv.settings.v2"));
      // If the overlay is not installed, an update is needed exactly when the declaration asks for
      // a version above 0.
      return expectedMinVersion > 0;
    }

    Log.d(TAG, String.format("Version check for %s: installed=%d, required=%d",
        "com.amazon.tv.settings.v2", actualCurrentVersion, expectedMinVersion));

    // For example, installed 3 with required 5 needs an update, while installed 5 or higher does
    // not.
    final boolean needsUpdate = actualCurrentVersion < expectedMinVersion;
    if (needsUpdate) {
      Log.i(TAG, String.format("Version update needed for %s: %d -> %d",
          "com.amazon.tv.settings.v2", actualCurrentVersion, expectedMinVersion));
    }

    return needsUpdate;
  }

  /**
   * Checks whether a package is installed.
   *
   * @param targetPackage The package to check.
   * @return True if the package is installed, false otherwise.
   */
  public final boolean isPackageInstalledWithPackageManager(
      final String targetPackage) {
    if (targetPackage == null || targetPackage.isEmpty()) {
      Log.e(TAG, "Invalid package name provided");
      return false;
    }
    try {
      // Using default options (0) - we just want to know if it exists
      // No flags means no component info is returned, saving unnecessary work
      mContext.getPackageManager().getPackageInfo(targetPackage, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      Log.d(TAG, "Package not installed: " + targetPackage);
      return false;
    } catch (SecurityException e) {
      Log.e(TAG, "Security exception checking package: " + targetPackage, e);
      return false;
    } catch (Exception e) {
      Log.e(TAG, "Unexpected error checking package: " + targetPackage, e);
      return false;
    }
  }

  /**
   * Determines if the locale for the target package has changed and RRO must be upgraded.
   *
   * @param targetPackage The package to check.
   * @param currentLocale The currently selected locale.
   * @return True if the locale for the {@code targetPackage} has changed and the RRO must be upgraded,
   * False otherwise.
   */
  public final boolean shouldUpdateRROBecauseOfLocale(final String targetPackage,
      final Locale currentLocale) {
    // The success check always uses the fixed settings parent package, while the lookups below use
    // targetPackage. Outcomes: success for the current locale gives false, no stored info gives
    // true, IN_PROGRESS gives false, and any other stored state gives true.
    if (isLastInstallationForPackageAndLocaleSuccess("com.amazon.tv.settings.v2",
        currentLocale)) {
      // Latest supported matches the current installation info
      return false;
    }
    Optional<InstallationInfo> installationInfoOpt = mSecureSettingsPersister.getInstallationInfoForRROPackage(
        targetPackage
    );
    if (!installationInfoOpt.isPresent()) {
      Log.i(TAG, "Locale update needed for com.amazon.tv.settings.v2 - no installation info found");
      return true;
    }
    InstallationInfo currentState = installationInfoOpt.get();
    InstallationInfo.InstallationState stateToCheck = currentState.getInstallationState();
    // Returning false during an install keeps a second install from being queued while the first
    // one is still running.
    if (InstallationInfo.InstallationState.IN_PROGRESS.equals(stateToCheck)) {
      Log.d(TAG, "Package com.amazon.tv.settings.v2 installation in progress - not scheduling fix");
      return false;
    }
    Log.i(TAG, "Locale update needed for com.amazon.tv.settings.v2 - current state: " + stateToCheck);
    return true;
  }

  public final void unRegisterCallbacks() {
    // Every observer in the helper's list is unregistered, including any added by other users of
    // the same helper, and the list itself is not cleared.
    for (SecureSettingsHelper.Observer observer : mSecureSettingsHelper.mObservers) {
      mSecureSettingsHelper.mContext.getContentResolver().unregisterContentObserver(observer);
    }
  }

  /**
   * Callbacks used when a RRO package changes installation state.
   */
  public interface StateChangeCallback {

    /**
     * The default is a no-op, so implementers need only handle success and failure. It is called
     * only at registration, when the stored state is IN_PROGRESS.
     */
    default void onInstallStart(Locale locale, InstallReason installReason) {}

    /**
     * Called from the content observer when a changed value deserializes to SUCCESS, with the
     * locale and reason from that value.
     */
    void onInstallSuccess(@NonNull Locale locale, @NonNull InstallReason installReason);

    /**
     * Called from the content observer when a changed value deserializes to FAILED, with the
     * locale and reason from that value.
     */
    void onInstallFail(@NonNull Locale locale, @NonNull InstallReason installReason);

  }
}
