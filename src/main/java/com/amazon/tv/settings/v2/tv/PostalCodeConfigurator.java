/*
 * Drives a one-field wizard form for entering a postal code and acts as that form's listener. The
 * constructor builds the form on the given root view, chooses how the field is created from the
 * preferred marketplace, and makes the field the form's first one. Validating that field does the
 * real work: it records a usage metric, stores the uppercased code in the owning activity's cached
 * Alexa device preferences, refreshes the location view, and starts pushing the preferences out
 * through a cookie fetch. Submitting the form always succeeds, so a value is kept only if
 * validation stored it.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.alexa.AlexaSettingsManager;
import com.amazon.tv.settings.v2.alexa.PreferencesPutCallback;
import com.amazon.tv.settings.v2.alexa.CachedAlexaSettings;
import com.amazon.tv.settings.v2.alexa.DevicePreferences;
import com.amazon.tv.settings.v2.tv.preferences.PreferencesActivity;
import com.amazon.tv.settings.v2.tv.preferences.PreferencesPostalCodeListener;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

import java.util.Collections;
import java.util.Locale;

/**
 * Start the 'Update Postal Code' flow.
 */
public final class PostalCodeConfigurator implements WizardListener {
    public static final String TAG = Utils.getSafeTag("PostalCodeConfigurator");
    public final Listener mListener;
    public final WizardForm mWizardForm;
    public final WizardField mPostalCode;
    public final Context mContext;

    /**
     * Logs and throws IllegalArgumentException when the root view has no context; root must also
     * be a ViewGroup, or the cast below throws ClassCastException.
     */
    public PostalCodeConfigurator(final View root, final PreferencesPostalCodeListener listener) {
        mContext = root.getContext();
        if (mContext == null) {
            String err = "PostalCodeConfigurator: missing context";
            Log.e(TAG, err);
            throw new IllegalArgumentException(err);
        }
        mListener = listener;

        mWizardForm = new WizardForm((ViewGroup) root, mContext);
        String marketplace = UserLocationManager.getPreferredMarketplace();
        // Two specific marketplace IDs get a field created with 0 as its first argument; every
        // other marketplace, including a null one, gets 3.
        if ("A1F83G8C2ARO7P".equals(marketplace) || "A2EUQ1WTGCTBG2".equals(marketplace)) {
            mPostalCode = new WizardField(0, null);
        } else {
            mPostalCode = new WizardField(3, null);
        }

        mPostalCode.setHint(mContext.getString(R.string.alexa_postal_code_hint));
        mPostalCode.setLabel(mContext.getString(R.string.alexa_postal_code_prompt));
        mPostalCode.setAllowEmpty();

        mWizardForm.mWizardListener = this;
        mWizardForm.setFirstField(mPostalCode);
    }

    @Override
    public boolean validateField(WizardField field) {
        if(field == mPostalCode) {
            String postalCode = field.getCurrentValue();
            // The listener is always a PreferencesPostalCodeListener, so the cast recovers the
            // owning activity.
            PreferencesActivity activity = ((PreferencesPostalCodeListener) mListener).activity;
            // The counter is recorded on every validation attempt, before the code is stored and
            // whether or not storing succeeds.
            MinervaMetricHelper.recordCounterMetrics(activity.mContext, "5f68roj5", "g5kl/2/02330400",
                    "prefUserCounter", Collections.singletonList(Pair.create("prefUserKey", "location_change_key")));
            DevicePreferences prefs = activity.mAlexaSettings.mPrefs;
            boolean stored;
            // With no cached preferences nothing is stored and validation fails, so the invalid
            // postal code text from getValidateErrorMessage applies.
            if (prefs == null) {
                stored = false;
            } else {
                // Locale.US keeps uppercasing independent of the device locale, so "ab1 2cd"
                // always becomes "AB1 2CD".
                stored = prefs.setPostalCode(postalCode.toUpperCase(Locale.US));
                if (stored) {
                    activity.mLocationLayoutGetter.refreshView();
                    // Push the updated preferences to the Alexa settings service
                    CachedAlexaSettings alexaSettings = activity.mAlexaSettings;
                    Callback postalCodeSetPrefsCallback = activity.mPostalCodeSetPrefsCallback;
                    AlexaSettingsManager alexaSettingsManager = SettingsApplication.sInstance.getAlexaSettingsManager();
                    DevicePreferences cachedPrefs = alexaSettings.mPrefs;
                    // The callback carries the manager, the just-updated cached preferences and
                    // the activity's completion callback, and is handed to the cookie fetch below.
                    PreferencesPutCallback cookiesCallback = new PreferencesPutCallback(alexaSettingsManager, cachedPrefs,
                            postalCodeSetPrefsCallback);
                    alexaSettingsManager.mCookieFetcher.getCookies(cookiesCallback);
                }
            }
            // The result doubles as the validation outcome: true only when setPostalCode reported
            // success.
            return stored;
        } else {
            // Unknown fields are logged but pass validation.
            Log.e(TAG, "validateField: attempting to validate an unknown field");
            return true;
        }
    }

    @Override
    public String getValidateErrorMessage(WizardField field) {
        if(field == mPostalCode) {
            return ResourceMgr.getInstance(mContext).getString("alexa_invalid_postal_code");
        } else {
            Log.e(TAG, "validateField: attempting to validate an unknown field");
            return null;
        }
    }

    @Override
    public boolean submitForm() {
        // Submitting always reports success; a postal code can only be rejected by per-field
        // validation.
        return true;
    }

    @Override
    public WizardField getSubmitErrorField() {
        return null;
    }

    @Override
    public String getSubmitErrorMessage() {
        return ResourceMgr.getInstance(mContext).getString("alexa_invalid_postal_code");
    }

    @Override
    public void cancelForm() {
        // no-op
    }

    /**
     * Empty interface used as the type of mListener; the constructor's
     * PreferencesPostalCodeListener argument is assignable to it.
     */
    public interface Listener {
    }
}
