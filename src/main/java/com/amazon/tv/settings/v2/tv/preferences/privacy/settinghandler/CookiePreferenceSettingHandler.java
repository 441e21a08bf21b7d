/*
 * Reads and writes the global cookie consent string held by the platform's AdvertisingIdManager
 * service, and skips both on devices where isStreamlineFOS is true. Reads are synchronous and
 * writes are only asynchronous; the other two operations throw. updateSettingAsync wraps the
 * caller's callback and queues mUpdateTask on the shared settings executor. The task rebuilds the
 * stored consent with the new global string, and its success then triggers a broadcast and the
 * caller's success callback.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy.settinghandler;

import amazon.app.ads.AdvertisingIdManager;
import amazon.app.ads.CookieConsent;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.privacy.PrivacySettingHelper;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Setting handler to handle CookiePreference's value.
 */
public final class CookiePreferenceSettingHandler implements SettingHandler {
    public static final String TAG = Utils.getSafeTag(CookiePreferenceSettingHandler.class.getSimpleName());

    public final UpdateTask mUpdateTask = new UpdateTask() {
        @Override
        public final void execute(final Context context, final Object valueToUpdate, final Callback callback) {
            final String newValue = (String) valueToUpdate;
            Log.i(TAG, "Update " + SettingKey.COOKIE_PREFERENCE + " to " + newValue);

            final AdvertisingIdManager service = (AdvertisingIdManager) context.getSystemService(
                    "AdvertisingIdManagerService");
            // The current consent supplies every other field of the rebuilt consent, so only the
            // global string changes and each copied field keeps its stored value.
            final CookieConsent oldestCookieConsent = service.getCookieConsent();
            service.setCookieConsent(CookieConsent
                    .builder()
                    .setCookieConsentGlobal(newValue)
                    .setAVL(oldestCookieConsent.getAVL())
                    .setGVL(oldestCookieConsent.getGVL())
                    .setExpiration(oldestCookieConsent.getExpiration())
                    .setProtocolMajorVersion(oldestCookieConsent.getProtocolMajorVersion())
                    .setProtocolMinorVersion(oldestCookieConsent.getProtocolMinorVersion())
                    .setCookieConsentStringMajorVersion(oldestCookieConsent.getCookieConsentStringMajorVersion())
                    .setCookieConsentStringMinorVersion(oldestCookieConsent.getCookieConsentStringMinorVersion())
                    .setCookieConsentRevision(oldestCookieConsent.getCookieConsentRevision())
                    .build());
            // No path in this task calls onExecuteFailed.
            callback.onExecuteSuccess();
        }
    };

    @Override
    public final Object getSetting(final Context context) {
        // Returns null on streamline builds without querying the service. Otherwise it returns the
        // stored global consent string, read on the caller's thread.
        if (com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
            return null;
        } else {
            final AdvertisingIdManager service = (AdvertisingIdManager) context.getSystemService(
                    "AdvertisingIdManagerService");
            String cookieConsentLegacy = service.getCookieConsent().getCookieConsentGlobal();
            return cookieConsentLegacy;
        }
    }

    @Override
    public final void getSettingAsync(final Context context, final GetSettingCallback response) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public final boolean updateSetting(final Context context, final Object newValue,
            UpdateMode updateMode, Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public final void updateSettingAsync(final Context context, final Object newValue,
            final UpdateMode updateMode, final UpdateSettingCallback updateSettingCallback) {
        // The cast runs before the streamline check, so a value that is not a String throws on the
        // caller's thread even where the update would be skipped.
        final String newResponse = (String) newValue;

        // When isStreamlineFOS is true the method returns without queueing any work or calling
        // either callback method, so the caller receives no result.
        if (!com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
            UpdateTask.Callback callback = new UpdateTask.Callback() {
                @Override
                public final void onExecuteSuccess() {
                    // Broadcast only after the service has been given the new consent, and carries
                    // the new string. The caller's callback is optional.
                    PrivacySettingHelper.broadcastPrivacySettingChange(context, "cookieConsentApp",
                            "cookieConsentGlobal", newResponse);
                    if (updateSettingCallback != null) {
                        updateSettingCallback.onUpdateSuccess();
                    }
                }

                @Override
                public final void onExecuteFailed() {
                    if (updateSettingCallback != null) {
                        updateSettingCallback.onUpdateFailed();
                    }
                }
            };
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public final void run() {
                    // The task reads no handler fields, so it runs without taking the handler
                    // lock.
                    mUpdateTask.execute(context, newResponse, callback);
                }
            });

        }
    }
}
