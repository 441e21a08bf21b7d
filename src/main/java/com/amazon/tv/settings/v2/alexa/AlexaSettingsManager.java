/*
 * Answers whether Alexa is supported for the customer and builds the Cookie header used by
 * device-preference requests. The enabled check chains two customer-attribute lookups, PFM then
 * COR, and decides only once both have returned. The preference callbacks in this package use its
 * main-thread Handler to post failures to the main thread and its shared SecureRandom to make CSRF
 * tokens.
 */
package com.amazon.tv.settings.v2.alexa;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.http.CookieFetcher;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.Utils;

import java.net.HttpCookie;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Manages requests for alexa settings
 */
public final class AlexaSettingsManager {
    static final String TAG = "AlexaSettingsManager";
    public static final Random sRandom = new SecureRandom();
    public final CookieFetcher mCookieFetcher;
    public final Context mContext;
    /** Necessary to post jobs on the main thread based on AsyncTasks. */
    public final Handler mHandler;

    /**
     * Creates an AlexaSettingsManager.
     */
    public AlexaSettingsManager(final Context context, final CookieFetcher cookieFetcher) {
        // Bound to the main looper, so runnables posted here run on the main thread no matter
        // which thread built the manager.
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mCookieFetcher = cookieFetcher;
    }

    /**
     * Reports whether alexa is supported for the customer's preferred marketplace,
     * once both the PFM and COR attributes are available.
     */
    public void isAlexaEnabled(final Callback<Boolean> callback) {
        final Application app = SettingsApplication.sInstance;
        AccountHelpers.getCustomerAttribute(new AccountHelpers.CustomerAttributeCallback("PFM", null) {
            @Override
            public void onResult(final String pfm) {
                if (pfm == null) {
                    Log.e(TAG, "Failed to retrieve PFM");
                    callback.onFailure();
                } else {
                    // COR is fetched only after PFM succeeds and is only checked for null; the
                    // support decision below uses the PFM value alone.
                    AccountHelpers.getCustomerAttribute(new AccountHelpers.CustomerAttributeCallback("COR", null) {
                        @Override
                        public void onResult(final String cor) {
                            if (cor == null) {
                                Log.e(TAG, "Failed to retrieve COR");
                                callback.onFailure();
                            } else {
                                callback.onSuccess(Utils.isAlexaSupported(app.getApplicationContext(), pfm));
                            }
                        }
                    }, app);
                }
            }
        }, app);
    }

    /**
     * Gives the callback this device's Alexa settings: when Alexa is enabled for the customer,
     * once its preferences have been fetched from the server; otherwise at once, marked disabled.
     */
    public void getAlexaSettings(final Callback<CachedAlexaSettings> callback, final SettingsApplication app) {
        isAlexaEnabled(new Callback<Boolean>() {
            @Override
            public void onSuccess(final Boolean enabled) {
                final CachedAlexaSettings[] settings = new CachedAlexaSettings[1];
                settings[0] = new CachedAlexaSettings(new CachedAlexaSettings.FetchListener() {
                    @Override
                    public void onStartFetching() {
                    }

                    @Override
                    public void onDoneFetching() {
                        callback.onSuccess(settings[0]);
                    }
                });
                settings[0].mIsAlexaEnabled = Boolean.TRUE.equals(enabled);
                if (settings[0].mIsAlexaEnabled) {
                    settings[0].fetchFromServer();
                } else {
                    callback.onSuccess(settings[0]);
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Joins the cookies of all given Set-Cookie values into one Cookie header value.
     * @return the header value, or null if no cookies were given
     */
    String createNokiaCookiesHeaderField(final String[] cookies) {
        StringBuilder builder = null;
        // Each entry may hold several cookies, and the entries and the cookies parsed from them
        // are all joined with ';'. For example {"a=1", "b=2"} gives "a=1;b=2", while an empty
        // array leaves the builder null, so null is returned.
        for (String cookie : cookies) {
            if (builder == null) {
                builder = new StringBuilder();
            } else {
                builder.append(';');
            }
            boolean first = true;
            for (HttpCookie httpCookie : HttpCookie.parse(cookie)) {
                if (first) {
                    first = false;
                } else {
                    builder.append(';');
                }
                builder.append(httpCookie.toString());
            }
        }
        return builder != null ? builder.toString() : null;
    }
}
