/*
 * Static helpers for the overlay code: recursive directory deletion, running an external command
 * and raising CommandExecutionFailedException on a non-zero exit or I/O failure, repeating a
 * Callable with exponential backoff while a predicate asks for another try, building length-capped
 * log tags, reading the app's first configured locale, and checking whether the app's own manifest
 * requests a feature at version 1 or higher. The methods do not call each other and share no state
 * beyond the DEFAULT_RETRY_CONFIG constant.
 */
package com.amazon.storage.rro;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.LocaleList;
import android.util.Log;

import com.amazon.storage.rro.client.models.RetryConfig;
import com.amazon.storage.rro.commons.exceptions.CommandExecutionFailedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

public final class Utils {

  /**
   * Used with executeWithRetry, this allows up to 3 calls, sleeping 500, 1000 and 2000 ms after
   * the first, second and third rejected results.
   */
  public static final RetryConfig DEFAULT_RETRY_CONFIG =
      RetryConfig.builder().maxRetries(3).baseBackoffTimeMs(500).build();

  /**
   * Works depth-first because File.delete refuses a non-empty directory; it stops at the first
   * child that cannot be removed and returns false, leaving the remaining entries in place.
   */
  public static boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
      // list() returns null when the directory cannot be read, and requireNonNull then throws
      // NullPointerException instead of skipping it.
      for (String child : Objects.requireNonNull(dir.list())) {
        boolean success = deleteDir(new File(dir, child));
        if (!success) {
          return false;
        }
      }
    }

    return dir.delete();
  }

  public static void executeCommand(final String... args) throws CommandExecutionFailedException {
    try {
      final ProcessBuilder processBuilder = new ProcessBuilder(args);
      // Merging stderr into stdout lets one reader drain everything, so the child cannot block on
      // a full error pipe and the error text ends up in the exception message.
      processBuilder.redirectErrorStream(true);
      final Process execute = processBuilder.start();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(execute.getInputStream()))) {
        StringBuilder output = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
          output.append(line).append("\n");
        }
        // Waiting only after the stream reaches EOF keeps the child from stalling on a full output
        // buffer before it can exit.
        final int exitCode = execute.waitFor();
        if (exitCode != 0) {
          throw new CommandExecutionFailedException(
              "Command execution of "
                  + Arrays.toString(args)
                  + " failed with code - "
                  + exitCode + " and error: " + output.toString().trim());
        }
      }
    } catch (final IOException | InterruptedException e) {
      throw new CommandExecutionFailedException(
          "Command execution of " + Arrays.toString(args) + " failed", e);
    }
  }

  /**
   * The predicate means "retry": the first result it rejects is returned at once. Otherwise the
   * last result is returned after getMaxRetries calls, and null if that count is 0 or less. An
   * exception from the callable ends the loop immediately with no retry.
   */
  public static <T> T executeWithRetry(final RetryConfig retryPolicy, final Callable<T> callable, final Predicate<T> predicate)
      throws Exception {
    int retries = 0;
    T result = null;
    while (retries < retryPolicy.getMaxRetries()) {
      result = callable.call();
      if (!predicate.test(result)) {
        return result;
      }
      retries++;
      // The delay doubles per attempt: with a 500 ms base, attempts 1, 2 and 3 wait 500, 1000 and
      // 2000 ms.
      final long delay = retryPolicy.getBaseBackoffTimeMs() * (1 << (retries - 1));
      Log.i("RROUtils", "Retrying in " + delay + "ms... (Attempt " + retries + ")");
      Thread.sleep(delay);
    }
    Log.e("RROUtils", "Exhausted retries for the operation");
    return result;
  }

  /**
   * Caps at 23 characters, the classic Android log tag limit. For example,
   * "RROInstallationStateObserver" becomes "RRO-RROInstallationStat".
   */
  public static String getSafeTag(String rawTag) {
    final String tag = "RRO-".concat(rawTag);
    final int MAX_TAG_LENGTH = 23;
    if (tag.length() > MAX_TAG_LENGTH) {
      return tag.substring(0, MAX_TAG_LENGTH);
    }
    return tag;
  }

  /**
   * Fetches the currently applied application locale.
   *
   * @param context used to read resources and their configurations.
   * @return The currently applied application locale.
   */
  public static Locale getSelectedLocale(final Context context) {
    if (context == null) {
      return Locale.getDefault();
    }

    try {
      final LocaleList localeList = context.getResources().getConfiguration().getLocales();
      if (!localeList.isEmpty()) {
        // Index 0 is the highest-priority locale in the configuration.
        return localeList.get(0);
      }
    } catch (final Exception e) {
      Log.w("RROUtils", "Failed to get selected locale: " + e.getMessage(), e);
    }

    return Locale.getDefault();
  }

  /**
   * Base context to check RRO installation specific feature.
   *
   * @return true if target feature is supported by the platform otherwise false.
   */
  public static boolean isRROInstallationFeatureSupported(Context context) {
    try {
      PackageManager pm = context.getPackageManager();
      // GET_CONFIGURATIONS is needed because reqFeatures is only filled in when that flag is
      // passed.
      PackageInfo packageInfo = pm.getPackageInfo(
          context.getPackageName(),
          PackageManager.GET_CONFIGURATIONS
      );

      if (packageInfo != null && packageInfo.reqFeatures != null) {
        for (FeatureInfo featureInfo : packageInfo.reqFeatures) {
          // Both the feature name and a version of at least 1 must match; an older version of the
          // same feature counts as unsupported.
          if ("amazon.localisation.overlay".equals(featureInfo.name) && featureInfo.version >= 1) {
            return true;
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("RROUtils", "Package not found: " + context.getPackageName(), e);
    }
    return false;
  }

}
