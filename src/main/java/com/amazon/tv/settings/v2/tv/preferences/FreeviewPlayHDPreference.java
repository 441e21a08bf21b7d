package com.amazon.tv.settings.v2.tv.preferences;

import com.google.common.util.concurrent.Futures;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settings.v2.alexa.SettingChangeExecutorService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

/**
 * Holds the state behind the Freeview Play HD switch. The country of residence arrives
 * asynchronously, so the preference is only shown after the availability callback fires.
 */
public final class FreeviewPlayHDPreference {
    public static final Intent FVP_TOU_ACCEPT_INTENT =
            new Intent("com.amazon.tv.settings.action.FREEVIEW_PLAY_TOU_ACCEPTANCE");
    public static final String TAG = Utils.getSafeTag("FreeviewPlayHDPreference");

    public final Context mActivityContext;
    public String mCountryOfResidence;
    public final FreeviewPlayPreferenceAvailabilityCallback
            mFreeviewPlayPreferenceAvailabilityCallback;
    public final FreeviewPlayHDLayoutGetter mFreeviewPlayHDLayoutGetter =
            new FreeviewPlayHDLayoutGetter(this);
    public final IsInternetUpBooleanGetter mIsInternetUpBooleanGetter =
            new IsInternetUpBooleanGetter();
    public final FreeviewPlayHDBooleanGetter mFreeviewPlayHDBooleanGetter =
            new FreeviewPlayHDBooleanGetter(this);
    public final SecureSettingsHelper mSecureSettingsHelper;

    /**
     * Callback interface which notifies that the Freeview Play HD preference is available.
     */
    public interface FreeviewPlayPreferenceAvailabilityCallback {
        void onPreferenceAvailable();
    }

    public FreeviewPlayHDPreference(
            Context context,
            SecureSettingsHelper secureSettingsHelper,
            FreeviewPlayPreferenceAvailabilityCallback availabilityCallback) {
        mActivityContext = context;
        mSecureSettingsHelper = secureSettingsHelper;
        mFreeviewPlayPreferenceAvailabilityCallback = availabilityCallback;
    }

    /** Fetches the country of residence off the main thread; the row shows once it is known. */
    public void onResume() {
        Futures.addCallback(
                SettingChangeExecutorService.SETTING_CHANGE_TASK_EXECUTOR_SERVICE.submit(new CountryCodeCallable(this)),
                new CountryFetchCallback(this), new MainThreadExecutor());
    }

    /** Turning on asks for the terms of use first; turning off withdraws the acceptance. */
    public void onSwitchClicked(Layout.Switch aSwitch) {
        if (!aSwitch.getSwitchState()) {
            mActivityContext.startActivity(FVP_TOU_ACCEPT_INTENT);
        } else {
            mSecureSettingsHelper.putIntAsync("fvp_tou_accepted_state", 0,
                    new FreeviewPlayHDSettingUpdateCallback(this, aSwitch));
        }
    }

    /**
     * The UK SKU requires a country of residence check for the appearance of the preference.
     * Determine preference visibility based on country of residence.
     */
    public boolean shouldShowLayout() {
        // Both capability properties default to 0 when unset, so a device without them is treated
        // as not capable.
        boolean fvpCapable =
                SystemPropertyUtil
                        .getIntProperty("persist.fvp.capable.state", 0) == 1;

        if (fvpCapable) {
            boolean isUK = false;
            // Leaving the labelled block early keeps isUK false when the country is null or empty,
            // so the preference stays hidden until a country is known.
            outer:
            {
                if (TextUtils.isEmpty(mCountryOfResidence)) {
                    Log.e(TAG, "Unable to fetch country code");
                    break outer;
                }
                // Only the exact code "GB" matches. A lowercase "gb" hides the preference.
                isUK = "GB".equals(mCountryOfResidence);
            }

            // The preference is shown only on a capable UK device whose freely capable property is
            // not 1.
            return isUK && SystemPropertyUtil
                    .getIntProperty("persist.freely.capable.state", 0) != 1;
        }
        return false;
    }
}
