/*
 * Binds a single broadcast-name input field to a WizardForm inside the given view and serves as
 * the form's WizardListener. The field's hint shows the current name. validateField accepts 4 to
 * 32 characters and hands the value to the Listener at validation time, while submitForm just
 * returns true. Unlike AuracastCodeConfigurator, a field it does not own fails validation.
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

public final class AuracastNameConfigurator implements WizardListener {
    public static final String TAG = Utils.getSafeTag("AuracastNameConfigurator");
    public final WizardField mAuracastName;
    public final Context mContext;
    public final Listener mListener;
    public final WizardForm mWizardForm;

    public AuracastNameConfigurator(View view, Listener listener, String currentAuracastName) {
        // Both view and context are required; if either is missing, IllegalArgumentException is
        // thrown.
        if (view == null) {
            Log.e(TAG, "AuracastNameConfigurator: missing view");
            throw new IllegalArgumentException("AuracastNameConfigurator: missing view");
        }
        this.mContext = view.getContext();
        if (this.mContext == null) {
            Log.e(TAG, "AuracastNameConfigurator: missing context");
            throw new IllegalArgumentException("AuracastNameConfigurator: missing context");
        }
        this.mListener = listener;
        // The passed view must be a ViewGroup, otherwise this cast throws ClassCastException.
        this.mWizardForm = new WizardForm((ViewGroup) view, this.mContext);
        this.mAuracastName = new WizardField(0, null);
        this.mAuracastName.setHint(currentAuracastName);
        this.mAuracastName.setLabel(this.mContext.getString(R.string.auracast_name));
        this.mAuracastName.setAllowEmpty();
        this.mWizardForm.setWizardListener(this);
        this.mWizardForm.setFirstField(this.mAuracastName);
    }

    @Override
    public boolean validateField(WizardField wizardField) {
        String tag = TAG;
        if (wizardField == this.mAuracastName) {
            String currentValue = wizardField.getCurrentValue();
            // Bounds are inclusive: a 4-character name such as "Den1" passes and 3 characters
            // fail, while 32 pass and 33 fail.
            if (currentValue.length() < 4) {
                Log.e(tag, "broadcastName should be atleast 4");
                return false;
            } else if (currentValue.length() > 32) {
                Log.e(tag, "broadcastName should not be more than 32");
                return false;
            } else {
                // The accepted name is logged in full before it is passed on.
                Log.i(tag, "Updated Auracast Name = " + currentValue);
                this.mListener.setAuracastName(currentValue);
                return true;
            }
        } else {
            Log.e(tag, "validateField: attempting to validate an unknown field");
            // Rejecting an unknown field here blocks the form, whereas getValidateErrorMessage
            // returns null for that field.
            return false;
        }
    }

    @Override
    public WizardField getSubmitErrorField() {
        // Returns null, so no field is named for a submit error.
        return null;
    }

    @Override
    public String getSubmitErrorMessage() {
        return this.mContext.getString(R.string.change_auracast_name_invalid_text);
    }

    @Override
    public boolean submitForm() {
        // Nothing is saved here, because the listener already received the value in validateField.
        return true;
    }

    @Override
    public void cancelForm() {
    }

    @Override
    public String getValidateErrorMessage(WizardField wizardField) {
        if (wizardField == this.mAuracastName) {
            return this.mContext.getString(R.string.change_auracast_name_invalid_text);
        }
        Log.e(TAG, "validateField: attempting to validate an unknown field");
        return null;
    }

    public interface Listener {
        void setAuracastName(String name);
    }
}
