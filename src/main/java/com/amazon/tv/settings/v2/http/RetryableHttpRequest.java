/*
 * Repeats an HttpRequest until it succeeds or fails for good. After each status that
 * ErrorCodeEnumUtils marks retryable, it sleeps for the RetryDelayHelper's delay and tries again,
 * up to five retries.
 */
package com.amazon.tv.settings.v2.http;

import android.util.Log;

import com.amazon.sdk.settings.usb.ErrorCodeEnumUtils;
import com.amazon.tv.util.RetryDelayHelper;

import java.net.URL;

/**
 * An {@link HttpRequest} retries up to five time if the error
 * is retry-able as determine by {@link ErrorCodeEnumUtils#getMIsRetryable(int)}.
 *
 * @see {@link RetryDelayHelper} for details on retry timing.
 */
public abstract class RetryableHttpRequest extends HttpRequest {
    public final int mMaxRetries = 5;
    public final RetryDelayHelper mRetryHelper;

    public RetryableHttpRequest(RetryDelayHelper retryHelper) {
        this.mRetryHelper = retryHelper;
    }

    @Override
    public final int makeRequest(URL url) {
        int retryCount = 0;
        int error;

        while(true) {
            // The same object is reused, so mNumRedirects in HttpRequest keeps counting across
            // attempts.
            error = super.makeRequest(url);
            if (!ErrorCodeEnumUtils.getMIsRetryable(error)) {
                break;
            }

            // retryCount counts retries, not attempts. If every status is retryable, the loop
            // makes six calls, the last at retryCount 5.
            if (retryCount >= this.mMaxRetries) {
                break;
            }

            ++retryCount;
            long retryDelay = this.mRetryHelper.getNextRetryDelay(retryCount);
            if (retryDelay > 0L) {
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e) {
                    Log.w("RetryableHttpRequest", "Interrupted while waiting for retry.", e);
                    // The interrupt flag is restored and the last status is returned without
                    // another attempt.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            if (retryCount > this.mMaxRetries) {
                return error;
            }
        }

        // HttpRequest returns status 1 after processResponse completes, so only other statuses are
        // logged.
        if (error != 1) {
            Log.w("RetryableHttpRequest", "failed to make request, got status of " + ErrorCodeEnumUtils.stringValueOfResponseStatus(error));
        }

        return error;
    }
}
