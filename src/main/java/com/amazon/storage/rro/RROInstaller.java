/*
 * Installs runtime resource overlay APKs for one locale across a list of supported parent
 * packages. For each package it streams an xz-compressed tar out of the parent's assets into
 * files/overlays, extracts it with the tar command, picks the overlay APK whose name matches the
 * locale, installs it through AndroidPackageActionHandler and enables it with the overlay shell
 * command, with each step run through Utils.executeWithRetry. Every per-package outcome ends with
 * the overlays directory deleted and tracking closed in the shared InstallationStatusTracker. An
 * install that still reports FAILED after retries falls into an alternate flow that disables and
 * uninstalls the overlay before reinstalling it.
 */
package com.amazon.storage.rro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.storage.rro.client.RROInstallationStateObserver;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.client.models.PackageActionResult;
import com.amazon.storage.rro.client.models.PackageActionStatus;
import com.amazon.storage.rro.client.models.PackageActionType;
import com.amazon.storage.rro.client.models.RetryConfig;
import com.amazon.storage.rro.commons.exceptions.CommandExecutionFailedException;
import com.amazon.storage.rro.commons.models.RROSupportedPackages;
import com.amazon.storage.rro.models.RROInstallRequest;
import com.amazon.storage.rro.status.InstallationStatusTracker;
import com.amazon.tv.settingslib.RROMetricsRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.tukaani.xz.XZInputStream;

/**
 * Handles installation and uninstallation of Runtime Resource Overlay(RRO) packages for languages
 * Also handles command execution and file system operations for decompressing RRO packages
 */
public final class RROInstaller {
    public static final String TAG = Utils.getSafeTag("RROInstaller");
    public final Context mContext;
    /**
     * Shared status tracker: per-package tracking uses the overlay package name, batch tracking
     * uses "rro_global_all", and the in-progress locale read from it lets the two batch entry
     * points skip a repeated request.
     */
    public final InstallationStatusTracker mInstallTracker;
    public final Utils mUtils;
    /**
     * Built here with its own state observer and the same tracker; only
     * fixInconsistentRROsForLanguage uses it, to narrow the supported packages to those needing an
     * update.
     */
    public final RROPackageProcessor mPackageProcessor;
    public final AndroidPackageActionHandler mAndroidPackageActionHandler;

    public RROInstaller(final Context context, final Utils utils,
                        final InstallationStatusTracker installationStatusTracker,
                        final AndroidPackageActionHandler androidPackageActionHandler) {
        this.mContext = context;
        this.mUtils = utils;
        this.mInstallTracker = installationStatusTracker;
        this.mPackageProcessor = new RROPackageProcessor(mContext, new RROInstallationStateObserver(context), installationStatusTracker);
        this.mAndroidPackageActionHandler = androidPackageActionHandler;
    }

    /**
     * Deletes the whole files/overlays working directory so the next package starts from an empty
     * directory; each skip or result is recorded as a separate metric, and a failed delete is only
     * logged and recorded, never thrown.
     */
    public final void cleanup() {
        Log.i(TAG, "Cleaning up the RRO directory");
        File rroWorkingDir = new File(mContext.getFilesDir(), "overlays");

        if (!rroWorkingDir.exists()) {
            Log.d(TAG, "RRO working directory does not exist, no cleanup needed");
            RROMetricsRecorder.recordMetricEvent("rroCleanupSkippedDirectoryNotExists");
            return;
        }

        File[] files = rroWorkingDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so null is
        // treated like an empty directory.
        if (files == null || files.length == 0) {
            Log.d(TAG, "RRO working directory is empty, no cleanup needed");
            RROMetricsRecorder.recordMetricEvent("rroCleanupSkippedDirectoryEmpty");
            return;
        }

        Log.i(TAG, "RRO working directory contains " + files.length + " items, proceeding with cleanup");
        RROMetricsRecorder.recordMetricEvent("rroCleanupStarted");

        if (!Utils.deleteDir(rroWorkingDir)) {
            RROMetricsRecorder.recordMetricEvent("rroCleanupFailed");
            Log.e(TAG, "Failed to delete the RRO working directory");
        } else {
            RROMetricsRecorder.recordMetricEvent("rroCleanupSuccess");
        }
    }

    /**
     * Recovery path used after the overlay install still reports FAILED: disable the overlay if it
     * is installed, uninstall it, reinstall from the files still in the overlays directory, then
     * enable it. Disable and uninstall failures are only logged so the reinstall is still tried;
     * returns true only if reinstall and enable both succeed, and exceptions from the retry helper
     * propagate to the caller.
     */
    public final boolean executeAlternateInstallationFlow(final String packageName,
                                                          final RetryConfig retryConfig,
                                                          final Locale locale) throws Exception {
        // Check if package is installed before disabling overlay
        boolean isPackageInstalled = false;
        try {
            // Flags 0 ask for no extra data; the call is only an existence check, and
            // NameNotFoundException means the package is absent.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            isPackageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Package is not installed
        }

        if (isPackageInstalled) {
            // The predicate flags a false return from disableOverlay, the same pattern used for
            // every boolean step in this class; the result is only logged below.
            boolean disableResponse = Utils.executeWithRetry(
                    retryConfig,
                    () -> disableOverlay(packageName),
                    isRecoverableFailure -> !isRecoverableFailure
            );
            if(!disableResponse) {
                Log.e(TAG, "Failed to disable the overlay: " + packageName);
            }
        } else {
            Log.i(TAG, "Package " + packageName + " is not installed, skipping disable overlay step");
        }

        // The predicate flags only FAILED, so FAILED_NO_RETRY or any other status ends the retries
        // at once.
        PackageActionResult uninstallOverlayResult = Utils.executeWithRetry(
                retryConfig,
                () -> mAndroidPackageActionHandler.uninstallPackage(packageName),
                packageActionResult -> PackageActionStatus.FAILED.equals((packageActionResult.getActionStatus()))
        );

        if (PackageActionStatus.FAILED.equals(uninstallOverlayResult.getActionStatus()) ) {
            Log.e(TAG, "Failed to uninstall the overlay: " + packageName + " with error: " + uninstallOverlayResult.getMessage());
        }

        // The overlays directory has not been cleaned yet on this path, so the extracted APK from
        // the first attempt is still available to reinstall.
        PackageActionResult actionResult = Utils.executeWithRetry(
                retryConfig,
                () -> installOverlayApk(locale),
                packageActionResult -> PackageActionStatus.FAILED.equals(packageActionResult.getActionStatus())
        );

        // Only SUCCESS moves on to enabling; FAILED after retries, FAILED_NO_RETRY and any other
        // status all end in the failure handling below.
        if (PackageActionStatus.SUCCESS.equals(actionResult.getActionStatus())) {
            Log.i(TAG, "Overlay Installation successful!");
            return handlePackageInstallSuccess(packageName, retryConfig);
        }

        Log.wtf(TAG, "Non retry-able error while installing overlay apk in the recovery flow: " + actionResult.getMessage());
        handleFailureCase(packageName);
        return false;
    }

    /**
     * Fix inconsistent RRO packages by querying the system state first
     * and using the system-queried state to determine what needs to be reinstalled
     *
     * @param request The installation request containing locale and other parameters
     */
    public void fixInconsistentRROsForLanguage(@NonNull RROInstallRequest request){
        // An empty list means no priority ordering; the list must be mutable only if callers rely
        // on it later, since the overload only reads it.
        fixInconsistentRROsForLanguage(request, new ArrayList<>());
    }

    /**
     * Handles failure cases by performing cleanup and updating status tracker
     * This method is used in multiple failure scenarios to consolidate failure handling logic
     *
     * @param packageName The name of the package that failed installation
     */
    public final void handleFailureCase(String packageName) {
        // Records the metric, wipes the overlays directory, then closes tracking for the package
        // as unsuccessful, in that order.
        RROMetricsRecorder.recordMetricEvent("rroInstallationCleanupFailure");
        cleanup();
        mInstallTracker.endInstallationTracking(packageName, false);
    }

    /**
     * Enables the installed overlay, then cleans up and finishes tracking for the package.
     */
    public final boolean handlePackageInstallSuccess(String packageName, RetryConfig retryConfig) throws Exception {
        // Enabling is retried on a false result. On success the working directory is cleared and
        // tracking ends as successful; on failure the installed APK is left in place, since
        // nothing here uninstalls it, and the failure path runs instead.
        boolean enableSuccess = Utils.executeWithRetry(
                retryConfig,
                () -> enableOverlay(packageName),
                isRecoverableFailure -> !isRecoverableFailure
        );

        if (enableSuccess) {
            RROMetricsRecorder.recordMetricEvent("rroInstallationCleanupSuccess");
            cleanup();
            mInstallTracker.endInstallationTracking(packageName, true);
            return true;
        }

        handleFailureCase(packageName);
        return false;
    }

    /**
     * Install the RRO packages for the given list of packages
     */
    public boolean installListOfRROs(@NonNull List<RROSupportedPackages.PackageDeclaration> packagesToBeInstalled, @NonNull RROInstallRequest request) {
        // Packages are installed one at a time in list order and the loop stops at the first
        // failure, returning false without trying later entries; earlier installs stay in place.
        // An empty list returns true.
        for (RROSupportedPackages.PackageDeclaration entry : packagesToBeInstalled) {
            Log.i(TAG, "Installing RRO for: " + entry.packageName);
            Locale locale = request.getLocale();
            InstallReason installReason = request.getInstallReason();
            RetryConfig retryConfig = request.getRetryConfig();

            // Each per-package request takes the parent and overlay names from the declaration,
            // while locale, install reason and retry settings come from the outer request.
            RROInstallRequest installPackageRequest = RROInstallRequest
                    .builder()
                    .parentPackageName(entry.packageName)
                    .overlayPackageName(entry.derivedOverlayPackageName)
                    .locale(locale)
                    .installReason(installReason)
                    .retryConfig(retryConfig)
                    .build();

            if (prepareAndInstallRROApkForLanguage(installPackageRequest)) {
                Log.i(TAG, "RRO Installation for package: " + entry.packageName + " and locale: " + request.getLocale() + " was successful.");
            } else {
                Log.e(TAG, "RRO Installation for package: " + entry.packageName + " and locale: " + request.getLocale() + " FAILED");
                return false;
            }
        }
        return true;
    }

    public final PackageActionResult installOverlayApk(final Locale locale) {
        // The directory must match the one that decompressTarFile extracts into, since the APK is
        // looked up here by file name.
        File rroWorkingDir = new File(mContext.getFilesDir(), "overlays");
        Log.i(TAG, "Starting installation for Locale: " + locale.toLanguageTag());

        // Generate possible overlay names in order of preference
        List<String> possibleOverlayNames = Arrays.asList(
                locale.getLanguage() + (!locale.getCountry().isEmpty() ? "-r" + locale.getCountry() : ""),
                locale.toLanguageTag(),
                locale.getLanguage());
        
        File overlayApkFile = null;
        String matchedName = null;
        
        for (String name : new ArrayList<>(possibleOverlayNames)) {
            if (name.isEmpty()) {
                Log.w(TAG, "Attempt to check overlay apk with empty name.");
            } else {
                String apkName = "overlay-" + name + ".apk";
                Log.d(TAG, "Checking if apk: " + apkName + ", resolves correctly!");
                // overlayApkFile keeps the last candidate checked even when none exist, which is
                // why the exists() check is repeated after the loop.
                overlayApkFile = new File(rroWorkingDir, apkName);
                if (overlayApkFile.exists()) {
                    matchedName = name;
                    Log.i(TAG, "Found a possible match for the overlay: " + matchedName);
                    break;
                }
            }
        }

        if (overlayApkFile != null && overlayApkFile.exists()) {
            return mAndroidPackageActionHandler.installPackage(overlayApkFile);
        } else {
            Log.e(TAG, "Unable to find any matching overlays for locale: " + locale.toLanguageTag());
            RROMetricsRecorder.recordMetricEvent("overlayApkNotFound");
            // FAILED_NO_RETRY is not matched by the FAILED retry predicates, so a missing APK is
            // not retried and skips the alternate flow in prepareAndInstallRROApkForLanguage.
            return new PackageActionResult("", PackageActionType.INSTALL, PackageActionStatus.FAILED_NO_RETRY, "Overlay apk not found");
        }
    }

    /**
     * Installs RROs for all supported packages.
     * This method handles the full lifecycle of installation, including tracking and metrics.
     */
    public void installRROsForLanguage(@NonNull RROInstallRequest request) {
        Locale locale = request.getLocale();
        
        // Check if installations are already in progress for this locale
        Optional<Locale> inProgressLocaleUnderInstallation = mInstallTracker.getInProgressLocaleUnderInstallation();
        // Only a request for the same locale as the one in progress is ignored; a different locale
        // proceeds.
        if (inProgressLocaleUnderInstallation.isPresent() &&
                inProgressLocaleUnderInstallation.get().equals(locale)) {
            Log.w(TAG, "RRO Installations for Locale: " + locale +
                    " are already in progress. Ignoring redundant installation call");
            return;
        }

        // Get list of supported packages
        List<RROSupportedPackages.PackageDeclaration> packagesToBeInstalled =
                RROSupportedPackages.getSupportedPackages(mContext);

        // With no supported packages the method returns before any tracking or timing is started.
        if (packagesToBeInstalled.isEmpty()) {
            Log.w(TAG, "No RRO supported packages found, returning");
            return;
        }

        Log.i(TAG, "Found " + packagesToBeInstalled.size() + " RRO supported packages");

        final long startTimeMs = SystemClock.elapsedRealtime();
        boolean installationSuccess = false;
        try {
            // Start tracking the installation
            InstallReason installReason = request.getInstallReason();
            // Batch tracking runs under "rro_global_all", separate from the per-package entries
            // opened inside installListOfRROs.
            synchronized (mInstallTracker) {
                mInstallTracker.startTrackingInstallation("rro_global_all", locale, installReason);
            }

            installationSuccess = installListOfRROs(packagesToBeInstalled, request);

            // End tracking the installation with success status
            synchronized (mInstallTracker) {
                // If an exception escapes installListOfRROs this call is skipped, while the
                // finally block still records the elapsed time.
                mInstallTracker.endInstallationTracking("rro_global_all", installationSuccess);
            }
        } finally {
            // Record the total time taken for all RRO installations
            final long totalInstallationTimeMs = SystemClock.elapsedRealtime() - startTimeMs;
            RROMetricsRecorder.recordTimingMetric("rroTotalInstallationTimeMs", totalInstallationTimeMs);
            Log.i(TAG, "Total RRO installation time: " + totalInstallationTimeMs + "ms for locale: " + locale);
        }
    }

    /**
     * Fixes inconsistent RROs for language, installing the given priority packages first
     *
     * @param request The installation request containing locale and other parameters
     * @param priorityRROsToBeFixedFirst The list of packages to be prioritized
     */
    public void fixInconsistentRROsForLanguage(@NonNull RROInstallRequest request, List<String> priorityRROsToBeFixedFirst) {
        Locale locale = request.getLocale();

        // Check if installations are already in progress for this locale
        Optional<Locale> inProgressLocaleUnderInstallation = mInstallTracker.getInProgressLocaleUnderInstallation();
        // Same in-progress guard as installRROsForLanguage: only an identical locale is skipped.
        if (inProgressLocaleUnderInstallation.isPresent() &&
                inProgressLocaleUnderInstallation.get().equals(locale)) {
            Log.w(TAG, "RRO Installations for Locale: " + locale +
                    " are already in progress. Ignoring redundant installation call");
            return;
        }

        // Get list of supported packages
        List<RROSupportedPackages.PackageDeclaration> packagesToBeInstalled
                = RROSupportedPackages.getSupportedPackages(mContext);

        if (packagesToBeInstalled.isEmpty()) {
            Log.w(TAG, "No RRO supported packages found, returning");
            return;
        }

        // Filter packages that need to be updated based on the current state
        List<RROSupportedPackages.PackageDeclaration> packagesToUpdate = mPackageProcessor.getPackagesToUpdate(
                packagesToBeInstalled, locale);

        if (!packagesToUpdate.isEmpty()) {
            String packagesNameList = packagesToUpdate.stream()
                    .map(RROSupportedPackages.PackageDeclaration::getPackageName)
                    .collect(Collectors.joining(", "));
            Log.i(RROPackageProcessor.TAG,"The following packages are marked for update: [" + packagesNameList + "]");
        }

        // If no packages need to be updated, we're done
        if (packagesToUpdate.isEmpty()) {
            Log.i(TAG, "No RRO supported packages found in inconsistent state.");
            return;
        }

        // Reorders the queue so listed priority packages come first, in priority-list order,
        // followed by the rest in their original order. Example: update list [A, B, C] and
        // priority list [C, "", A] give [C, A, B]; empty entries are skipped, names not in the
        // update list change nothing, and a repeated name finds nothing the second time because it
        // was already removed.
        if (priorityRROsToBeFixedFirst != null && !priorityRROsToBeFixedFirst.isEmpty()) {
            List<RROSupportedPackages.PackageDeclaration> priorityItems = new ArrayList<>();

            for (String targetPackage : priorityRROsToBeFixedFirst) {
                if (targetPackage == null || targetPackage.isEmpty()) {
                    continue;
                }

                packagesToUpdate.removeIf(entry -> {
                    if (targetPackage.equals(entry.packageName)) {
                        priorityItems.add(entry);
                        Log.i(TAG, "Priority package '" + targetPackage + "' moved to front of queue");
                        return true;
                    }
                    return false;
                });
            }

            priorityItems.addAll(packagesToUpdate);
            packagesToUpdate.clear();
            packagesToUpdate.addAll(priorityItems);
        }

        Log.i(TAG, "Updating " + packagesToUpdate.size() + " RRO packages due to inconsistencies.");

        final long startTimeMs = SystemClock.elapsedRealtime();
        boolean installationSuccess = false;
        // Tracking and timing mirror installRROsForLanguage, but only the filtered and reordered
        // packages are installed, and timing goes under its own metric name.
        try {
            // Start tracking the installation
            InstallReason installReason = request.getInstallReason();
            synchronized (mInstallTracker) {
                mInstallTracker.startTrackingInstallation("rro_global_all", locale, installReason);
            }

            installationSuccess = installListOfRROs(packagesToUpdate, request);

            // End tracking the installation with success status
            synchronized (mInstallTracker) {
                mInstallTracker.endInstallationTracking("rro_global_all", installationSuccess);
            }
        } finally {
            // Record the total time taken for all RRO installations
            final long totalInstallationTimeMs = SystemClock.elapsedRealtime() - startTimeMs;
            RROMetricsRecorder.recordTimingMetric("rroInconsistentFixTimeMs", totalInstallationTimeMs);
            Log.i(TAG, "Total RRO inconsistent fix time: " + totalInstallationTimeMs + "ms for locale: " + locale);
        }
    }

    /**
     * Decompresses the RRO assets of the parent package and installs the overlay apk for the request's locale.
     */
    public boolean prepareAndInstallRROApkForLanguage(@NonNull RROInstallRequest request) {
        // Tracking, metrics and enabling use the overlay package name, while the assets are read
        // from the parent package named in the request.
        final String packageName = request.getOverlayPackageName();
        final Locale locale = request.getLocale();
        final long startTime = SystemClock.elapsedRealtime();
        try {
            Log.i(TAG, "Starting RRO Installation for package: " + packageName + " ,and locale: " + locale);
            mInstallTracker.startTrackingInstallation(packageName, locale, request.getInstallReason());

            // Despite its name this is the tar produced by xz decompression; the path must stay
            // identical to tarFile in decompressXzFromAssets.
            File xzFile = new File(new File(mContext.getFilesDir(), "overlays"), "decompressed_rro.tar");
            File rroWorkingDir = new File(mContext.getFilesDir(), "overlays");

            Log.i(TAG, "Decompressing RRO assets from xz for: " + packageName);
            boolean decompressXzSuccessful = Utils.executeWithRetry(
                    request.getRetryConfig(),
                    () -> decompressXzFromAssets(rroWorkingDir, request, packageName),
                    isRecoverableFailure -> !isRecoverableFailure
            );

            if (!decompressXzSuccessful) {
                RROMetricsRecorder.recordMetricEventForPackage("rroDecompressXzFileFailed", packageName);
                handleFailureCase(packageName);
                return false;
            }
            RROMetricsRecorder.recordMetricEventForPackage("rroDecompressXzFileSuccess", packageName);

            Log.i(TAG, "Decompressing tar file for: " + packageName);
            // decompressTarFile deletes the tar after each attempt, whether or not extraction
            // succeeded.
            boolean decompressTarSuccessful = Utils.executeWithRetry(
                    request.getRetryConfig(),
                    () -> decompressTarFile(xzFile, rroWorkingDir),
                    isDecompressSuccessful -> !isDecompressSuccessful
            );

            if (!decompressTarSuccessful) {
                RROMetricsRecorder.recordMetricEventForPackage("rroDecompressTarFileRetryExhausted", packageName);
                handleFailureCase(packageName);
                return false;
            }

            final PackageActionResult actionResult = Utils.executeWithRetry(
                    request.getRetryConfig(),
                    () -> installOverlayApk(locale),
                    packageActionResult -> PackageActionStatus.FAILED.equals(packageActionResult.getActionStatus())
            );

            // Three outcomes: SUCCESS goes on to enabling, FAILED (retries used up) goes to the
            // alternate flow, and any other status such as FAILED_NO_RETRY falls through to the
            // failure handling below.
            if (PackageActionStatus.SUCCESS.equals(actionResult.getActionStatus())) {
                Log.i(TAG, "Overlay Installation successful!");
                RROMetricsRecorder.recordMetricEventForPackage("rroInstallationSuccess", packageName);
                return handlePackageInstallSuccess(packageName, request.getRetryConfig());
            } else if (PackageActionStatus.FAILED.equals(actionResult.getActionStatus())) {
                Log.e(TAG, "Error while installing overlay apk: " + actionResult.getMessage());
                return executeAlternateInstallationFlow(
                        packageName,
                        request.getRetryConfig(),
                        locale
                );
            }
            Log.e(TAG, "Non retry-able error while installing overlay apk: " + actionResult.getMessage());
            RROMetricsRecorder.recordMetricEventForPackage("rroInstallationFailed", packageName);
            handleFailureCase(packageName);
        } catch (Exception e) {
            Log.wtf(TAG, "Failed to install RRO: " + packageName + " for locale: " + locale + ", Exception: " + e.getClass().getSimpleName(), e);
            handleFailureCase(packageName);
        } finally {
            // Runs on every path, including the early returns, so each package gets a timing
            // metric.
            final long totalInstallationTimeMs = SystemClock.elapsedRealtime() - startTime;
            RROMetricsRecorder.recordTimingMetricForPackage("rroPackageInstallationTimeMs", packageName, totalInstallationTimeMs);
            Log.i(TAG, "Package " + packageName + " installation time: " + totalInstallationTimeMs + "ms");
        }
        return false;
    }

    /**
     * Extracts the xz compressed RRO archive from the parent package's assets into a tar file.
     */
    private boolean decompressXzFromAssets(final File outputDir, final RROInstallRequest request, final String packageName) {
        String parentPackageName = request.getParentPackageName();
        // The directory is created if missing; failure to create it is reported as false so the
        // retry wrapper can try again.
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            Log.e(TAG, "Failed to create output directory: " + outputDir.getPath());
            RROMetricsRecorder.recordMetricEvent("rroOutputDirCreationFailed");
            return false;
        }

        // The tar is written to a fixed path that FileOutputStream truncates, so a leftover tar
        // from an earlier attempt is overwritten.
        File tarFile = new File(new File(mContext.getFilesDir(), "overlays"), "decompressed_rro.tar");
        // getResourcesForApplication throws NameNotFoundException when the parent package is not
        // installed, and the asset path is fixed for every parent package; try-with-resources
        // closes all three streams, even on error.
        try (InputStream assetStream = mContext.getPackageManager().getResourcesForApplication(parentPackageName)
                     .getAssets().open("rro/compressed_rro.tar.xz");
             XZInputStream xzInputStream = new XZInputStream(assetStream);
             FileOutputStream outputStream = new FileOutputStream(tarFile)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, and only the bytes actually read are
            // written. Example: a 10,000-byte tar is copied as 4096, 4096 and 1808 bytes.
            while ((read = xzInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            Log.i(TAG, "RRO XZ file decompressed to tar successfully");
            Log.d(TAG, "Decompressed tar file size: " + tarFile.length() + " bytes");
            RROMetricsRecorder.recordMetricEvent("rroDecompressXzFileCompleted");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Target package not found: " + parentPackageName, e);
            RROMetricsRecorder.recordMetricEventForPackage("rroTargetPackageNotFound", packageName);
        } catch (IOException e) {
            Log.e(TAG, "Error decompressing XZ file", e);
            RROMetricsRecorder.recordMetricEventForPackage("rroDecompressXzIOException", packageName);
        }
        return false;
    }

    /**
     * Extracts the tar file into the output directory and deletes the tar file afterwards.
     */
    private boolean decompressTarFile(final File tarFile, final File outputDir) {
        try {
            // Extracts into the overlays directory, where installOverlayApk looks for
            // overlay-<name>.apk; --no-same-owner makes the files owned by the running user
            // instead of the owners stored in the archive, and -v only adds a listing to the
            // output.
            String[] command = {"tar", "--no-same-owner", "-xvf", tarFile.getAbsolutePath(), "-C",
                    outputDir.getAbsolutePath()};
            Utils.executeCommand(command);
            RROMetricsRecorder.recordMetricEvent("decompressTarFileSuccess");
            return true;
        } catch (CommandExecutionFailedException e) {
            Log.e(TAG, "Error while decompressing the tar file", e);
            RROMetricsRecorder.recordMetricEvent("decompressTarFileFailed");
            return false;
        } finally {
            // When the tar is already missing, the else branch still records the cleanup as
            // successful.
            if (tarFile.exists() && !tarFile.delete()) {
                Log.e(TAG, "Unable to delete the tar file after decompression.");
                RROMetricsRecorder.recordMetricEvent("decompressTarFileCleanupFailed");
            } else {
                RROMetricsRecorder.recordMetricEvent("decompressTarFileCleanupSuccess");
            }
        }
    }

    /**
     * Runs the overlay service command for the current user through a shell and reports failure as
     * false, not as an exception, so the retry wrapper can try again.
     */
    private boolean enableOverlay(final String packageName) {
        try {
            String[] command = {"sh", "-c", "cmd overlay enable --user current " + packageName};
            Utils.executeCommand(command);
            return true;
        } catch (CommandExecutionFailedException e) {
            Log.wtf(TAG, "Failed to enable the overlay for: " + packageName, e);
            return false;
        }
    }

    /**
     * Same shape as enableOverlay, but a failure is logged at error level and recorded as a
     * per-package metric.
     */
    private boolean disableOverlay(final String packageName) {
        try {
            String[] command = {"sh", "-c", "cmd overlay disable --user current " + packageName};
            Utils.executeCommand(command);
            return true;
        } catch (CommandExecutionFailedException e) {
            Log.e(TAG, "Failed to disable the overlay for: " + packageName, e);
            RROMetricsRecorder.recordMetricEventForPackage("rroOverlayDisableFailure", packageName);
            return false;
        }
    }
}
