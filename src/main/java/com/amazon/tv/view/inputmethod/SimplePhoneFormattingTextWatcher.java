/*
 * Reformats a phone number as it is typed. afterTextChanged strips every non-digit and formats the
 * digits with PhoneNumberUtils for the country of a locale chosen at construction. It then writes
 * the result back with the cursor at the end.
 */
package com.amazon.tv.view.inputmethod;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.amazon.tv.util.Utils;

import java.util.Locale;

public final class SimplePhoneFormattingTextWatcher implements TextWatcher {
    public Locale mFormatLocale;
    public boolean mSelfChange = false;

    /**
     * Falls back to the default locale when there is no field or when the field's locale is null.
     */
    public SimplePhoneFormattingTextWatcher(WizardField wizardField) {
        if (wizardField == null) {
            this.mFormatLocale = Locale.getDefault();
            return;
        }
        Locale locale = wizardField.mLocale;
        this.mFormatLocale = locale == null ? Locale.getDefault() : locale;
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable editable) {
        if (this.mSelfChange) {
            return;
        }
        // Set before replace, so the nested afterTextChanged call that replace triggers returns at
        // once.
        this.mSelfChange = true;
        String text = editable.toString();
        String digits = text != null ? Utils.ANY_BUT_DIGITS.matcher(text).replaceAll("") : null;
        String formatted = PhoneNumberUtils.formatNumber(digits, this.mFormatLocale.getCountry());
        // When formatting yields null or empty, the typed text is left as it is, non-digits
        // included.
        if (!TextUtils.isEmpty(formatted)) {
            editable.replace(0, editable.length(), formatted, 0, formatted.length());
            Selection.setSelection(editable, editable.length());
        }
        this.mSelfChange = false;
    }
}
