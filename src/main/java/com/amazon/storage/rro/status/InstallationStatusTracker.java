/*
 * Holds each package's installation state in memory and mirrors every change to secure settings
 * through the status writer. startTrackingInstallation creates or reuses a package's entry, marks
 * it IN_PROGRESS and persists it. endInstallationTracking later marks that entry SUCCESS or FAILED
 * and persists it again. getInProgressLocaleUnderInstallation reads the entry under
 * "rro_global_all". All three methods are synchronized, so the check-then-update steps on the map
 * do not interleave with each other.
 */
package com.amazon.storage.rro.status;

import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.client.models.InstallationInfo;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class InstallationStatusTracker {

    /**
     * Public, but a change made directly to this map is never persisted; only the tracker methods
     * write through.
     */
    public final ConcurrentHashMap<String, InstallationInfo> installationInfoMap;
    public final PersistentStatusWriter mPersistentStatusWriter;

    public InstallationStatusTracker(SecureSettingsPersistentStatusWriter statusWriter) {
        this.installationInfoMap = new ConcurrentHashMap<>();
        this.mPersistentStatusWriter = statusWriter;
    }

    /**
     * Returns a locale only while the "rro_global_all" entry is IN_PROGRESS. Once
     * endInstallationTracking marks it SUCCESS or FAILED, the result is empty again.
     */
    public synchronized Optional<Locale> getInProgressLocaleUnderInstallation() {
        String globalKey = "rro_global_all";
        if (!installationInfoMap.containsKey(globalKey)) {
            return Optional.empty();
        }

        InstallationInfo installationInfo = installationInfoMap.get(globalKey);
        boolean isRROInstallInProgress =
                InstallationInfo.InstallationState.IN_PROGRESS.equals(
                        installationInfo.getInstallationState());
        if (isRROInstallInProgress) {
            return Optional.of(installationInfo.getTargetLocale());
        }
        return Optional.empty();
    }

    /**
     * A package that was never started is ignored, and nothing is persisted for it.
     */
    public synchronized void endInstallationTracking(String packageName, boolean wasSuccessful) {
        if (installationInfoMap.containsKey(packageName)) {
            InstallationInfo info = installationInfoMap.get(packageName);
            info.setInstallationState(
                    wasSuccessful
                            ? InstallationInfo.InstallationState.SUCCESS
                            : InstallationInfo.InstallationState.FAILED);
            info.setUpdateTimeMs(System.currentTimeMillis());
            ((SecureSettingsPersistentStatusWriter) mPersistentStatusWriter)
                    .persistInstallationInfoForPackage(packageName, info);
        }
    }

    public synchronized void startTrackingInstallation(final String packageName,
                                                       final Locale locale,
                                                       final InstallReason reason) {

        // An existing entry is reused, so a repeated start overwrites its locale, reason and time
        // and leaves any other fields as they were.
        if (!installationInfoMap.containsKey(packageName)) {
            installationInfoMap.put(packageName, InstallationInfo.builder().build());
        }
        installationInfoMap.get(packageName).setInstallationState(
                InstallationInfo.InstallationState.IN_PROGRESS);
        installationInfoMap.get(packageName).setTargetLocale(locale);
        installationInfoMap.get(packageName).setInstallReason(reason);
        installationInfoMap.get(packageName).setUpdateTimeMs(System.currentTimeMillis());
        ((SecureSettingsPersistentStatusWriter) mPersistentStatusWriter)
                .persistInstallationInfoForPackage(packageName,
                        installationInfoMap.get(packageName));
    }
}
