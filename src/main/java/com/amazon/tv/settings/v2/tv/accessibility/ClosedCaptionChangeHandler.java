/*
 * Carries the closed caption on/off state between a setting string and the device. Reads go
 * through CaptioningManager and return an already-completed future. Writes use the live setting
 * item for captions and fall back to the legacy closed caption API when that item is absent or
 * unsupported. convertSettingValue turns the incoming string into the Boolean that
 * updateDeviceSetting receives.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;
import android.util.Log;
import android.view.accessibility.CaptioningManager;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.alexa.SettingChangeHandler;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import lombok.NonNull;

/**
 * A {@link SettingChangeHandler} that handles the update/sync of the Close Caption Setting.
 */
public final class ClosedCaptionChangeHandler extends SettingChangeHandler<Boolean> {

    public static final String TAG = Utils.getSafeTag("ClosedCaptionChangeHandler");

    @NonNull
    @Override
    public String getAlexaSettingKey() {
        return "Accessibility.closedCaptions";
    }

    @NonNull
    public ListenableFuture<Boolean> getDeviceSettingValue(@NonNull final Context context) {
        return queryUsingCaptioningManager(context);
    }

    @NonNull
    @Override
    public Boolean convertSettingValue(@NonNull final String settingStringValue) {

        // Only "true" or "false" in any letter case are accepted. For example "TRUE" gives true,
        // while "1" or "yes" throw IllegalArgumentException.
        if ("true".equalsIgnoreCase(settingStringValue)) {
            return true;
        } else if ("false".equalsIgnoreCase(settingStringValue)) {
            return false;
        } else {
            throw new IllegalArgumentException("ClosedCaption is not changed as string value cannot "
                    + "be type casted to boolean; String Value = " + settingStringValue);
        }
    }

    @Override
    public void updateDeviceSetting(@NonNull final Context context,
                                    @NonNull final Boolean settingValue,
                                    final Callback callback) {
        Log.i(TAG, "Received call to update the device closed caption value; Value = " + settingValue);

        // A null item and an item whose isSupported() is false both lead to the legacy path.
        SettingItem current = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_ON_OFF);

        if (current != null && current.isSupported() == false)
            current = null;
        if (current == null)
            updateUsingLegacyAPI(context, settingValue, callback);
        else {
            // The secure setting is written before the live item is asked to change, so it already
            // holds 1 or 0 even if the live request later fails.
            new SecureSettingsHelper(context).putInt(settingValue ? 1 : 0, "accessibility_captioning_enabled");

            current.setCurrentValue(settingValue, new RequestCallback() {
                @Override
                public void onResult(final Response response) {
                    if (callback != null) {
                        // Success is reported only when the response equals Response.DONE; any
                        // other response is passed on as false.
                        sendCallback(callback, Response.DONE.equals(response));
                    }
                }
            });
        }
    }

    private void updateUsingLegacyAPI(@NonNull final Context context,
                                      @NonNull final Boolean settingValue,
                                      final Callback callback) {
        // No result is checked here. sendCallback is called with true as soon as
        // enableClosedCaption returns.
        FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createClosedCaptionSettings(context)
                .enableClosedCaption(settingValue ? 1 : 0);

        sendCallback(callback, true);
    }

    @NonNull
    private ListenableFuture<Boolean> queryUsingCaptioningManager(@NonNull final Context context) {

        // The application's cached CaptioningManager is used first. The system service is looked
        // up only when that is null, and a missing service throws IllegalStateException instead of
        // returning a future.
        CaptioningManager captioningManager = SettingsApplication.sInstance.getCaptioningManager();
        if(captioningManager == null) {
            captioningManager = (CaptioningManager) context
                    .getSystemService(Context.CAPTIONING_SERVICE);
            if(captioningManager == null) {
                throw new IllegalStateException("Unable to get instance of Captioning Manager service");
            }
        }

        final boolean isEnabled = captioningManager.isEnabled();

        Log.d(TAG, "queryUsingCaptioningManager: isEnabled=" + isEnabled);

        // The value was read synchronously, so the returned future is already complete.
        return getResultFuture(isEnabled);
    }

    private static ListenableFuture<Boolean> getResultFuture(final Boolean isEnabled) {
        final Boolean result = isEnabled;
        if (result == null) {
            return Futures.immediateFuture(null);
        }
        return Futures.immediateFuture(result);
    }
}
