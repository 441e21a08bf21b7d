/*
 * Binds a single passcode input field to a WizardForm inside the given view and acts as the form's
 * WizardListener. The field starts with the current code as its hint. validateField accepts an
 * entry of 4 to 16 characters and passes it straight to the Listener, so the new code is delivered
 * during validation and not in submitForm, which always returns true and does nothing else. The
 * same invalid-text string serves as both the field error message and the submit error message.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.view.inputmethod.WizardField;
import com.amazon.tv.view.inputmethod.WizardForm;
import com.amazon.tv.view.inputmethod.WizardListener;

public final class AuracastCodeConfigurator implements WizardListener {
    public static final String TAG = Utils.getSafeTag("AuracastCodeConfigurator");
    public final WizardField mAuracastCode;
    public final Context mContext;
    public final Listener mListener;
    public final WizardForm mWizardForm;

    public AuracastCodeConfigurator(View view, Listener listener, String currentAuracastCode) {
        // Both the view and its context are required; if either is missing,
        // IllegalArgumentException is thrown before any form is built.
        if (view == null) {
            Log.e(TAG, "AuracastCodeConfigurator: missing viiew");
            throw new IllegalArgumentException("AuracastCodeConfigurator: missing viiew");
        }
        this.mContext = view.getContext();
        if (this.mContext == null) {
            Log.e(TAG, "AuracastCodeConfigurator: missing context");
            throw new IllegalArgumentException("AuracastCodeConfigurator: missing context");
        }
        this.mListener = listener;
        // The view must be a ViewGroup, or this cast throws ClassCastException.
        this.mWizardForm = new WizardForm((ViewGroup) view, this.mContext);
        this.mAuracastCode = new WizardField(3, null);
        this.mAuracastCode.setHint(currentAuracastCode);
        this.mAuracastCode.setLabel(this.mContext.getString(R.string.auracast_passcode));
        this.mAuracastCode.setAllowEmpty();
        this.mWizardForm.setWizardListener(this);
        this.mWizardForm.setFirstField(this.mAuracastCode);
    }

    @Override
    public boolean validateField(WizardField wizardField) {
        String tag = TAG;
        if (wizardField == this.mAuracastCode) {
            String currentValue = wizardField.getCurrentValue();
            // For example, "123" (3 chars) fails here and "1234" passes; 17 characters fails at
            // the next check.
            if (currentValue.length() < 4) {
                Log.e(tag, "passcode length should be atleast 4");
                return false;
            } else if (currentValue.length() > 16) {
                Log.e(tag, "passcode length should not be more than 16");
                return false;
            } else {
                Log.i(tag, "Updated passcode");
                // Only a value that passed both bounds reaches the listener.
                this.mListener.setAuracastCode(currentValue);
                return true;
            }
        } else {
            // Any other field is logged and accepted.
            Log.e(tag, "validateField: attempting to validate an unknown field");
            return true;
        }
    }

    @Override
    public WizardField getSubmitErrorField() {
        // No specific field is singled out on a submit error.
        return null;
    }

    @Override
    public String getSubmitErrorMessage() {
        return this.mContext.getString(R.string.change_auracast_code_invalid_text);
    }

    @Override
    public boolean submitForm() {
        return true;
    }

    @Override
    public void cancelForm() {
    }

    @Override
    public String getValidateErrorMessage(WizardField wizardField) {
        if (wizardField == this.mAuracastCode) {
            return this.mContext.getString(R.string.change_auracast_code_invalid_text);
        }
        Log.e(TAG, "validateField: attempting to validate an unknown field");
        return null;
    }

    public interface Listener {
        void setAuracastCode(String code);
    }
}
