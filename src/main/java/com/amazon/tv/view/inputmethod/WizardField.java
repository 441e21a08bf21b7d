/*
 * Holds the settings and state for one field of a multi-field input sequence. It links to the
 * fields before and after it and, for each option, to the field that option leads to. The text
 * setters mark mModified only when the new value differs. getCurrentValue reads the bound EditText
 * rather than mValue.
 */
package com.amazon.tv.view.inputmethod;

import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

public final class WizardField {
    public WizardField mAdvanceField;
    public WizardField mBackField;
    public EditText mInputField;
    public WizardField mNextField;
    public final Object mProvider = new Object() {
    };
    public int mFieldIcon;
    public int mMinimumCharacters;
    public int mMaximumCharacters;
    public boolean mModified;
    public boolean mVisited;
    public String[] mOptions;
    public String mLabel;
    public final String mDatePattern;
    public final String mDescription;
    public String mHint;
    public String mValue;
    public final String mImagePackageName;
    public TextWatcher mTextWatcher;
    public final Locale mLocale;
    public final int mType;
    public WizardField[] mOptionNextFields;

    public WizardField(int type, String[] options) {
        this.mFieldIcon = 0;
        this.mMinimumCharacters = -1;
        this.mMaximumCharacters = -1;
        this.mInputField = null;
        this.mModified = false;
        this.mVisited = false;
        this.mNextField = null;
        this.mOptions = null;
        this.mOptionNextFields = null;
        this.mLabel = "";
        this.mDatePattern = "";
        this.mDescription = "";
        this.mHint = "";
        this.mValue = "";
        this.mImagePackageName = "";
        this.mTextWatcher = null;
        this.mLocale = Locale.getDefault();
        this.mType = type;
        this.mValue = "";
        // mOptions was just set to null, so a null or empty options array leaves changed false,
        // mOptions and mOptionNextFields null and mModified false. A non-empty array is copied,
        // gets a next-field array of the same length with every slot null, and sets mModified.
        int length = options == null ? 0 : options.length;
        String[] currentOptions = this.mOptions;
        int currentLength = currentOptions != null ? currentOptions.length : 0;
        boolean changed = length != currentLength;
        if (!changed) {
            for (int index = 0; index < length; index++) {
                if (!options[index].equals(this.mOptions[index])) {
                    changed = true;
                    break;
                }
            }
        }
        if (changed) {
            this.mOptions = length != 0 ? options.clone() : null;
            this.mOptionNextFields = new WizardField[length];
            this.mModified = true;
        }
    }

    // Values are android.text.InputType class/variation/flag combinations.
    public final int getInputType() {
        // Worked bits: 129 is text class 1 plus password variation 128, 33 is 1 plus email-address
        // variation 32, 2 is the number class, 18 is 2 plus number-password variation 16, and
        // 131073 is 1 plus the multi-line flag 131072.
        switch (this.mType) {
            case 1:
                return 129;
            case 2:
                return 33;
            case 3:
            case 4:
            case 6:
            case 7:
                return 2;
            case 5:
                return 18;
            case 10:
            case 11:
                return 131073;
            default:
                return 1;
        }
    }

    public final String getCurrentValue() {
        EditText editText = this.mInputField;
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }

    /**
     * Returns null when there are no options or the index falls outside 0 to length-1, so callers
     * need no range check. An in-range slot may still be null until it is filled.
     */
    public final WizardField getOptionNextField(int index) {
        WizardField[] nextFields = this.mOptionNextFields;
        if (nextFields == null || index < 0 || index >= nextFields.length) {
            return null;
        }
        return nextFields[index];
    }

    public final void setValue(String value) {
        // value must be non-null; a null value throws here.
        if (!value.equals(this.mValue)) {
            this.mValue = value;
            this.mModified = true;
        }
    }

    public final void setLabel(String label) {
        if (!this.mLabel.equals(label)) {
            this.mLabel = label;
            this.mModified = true;
        }
    }

    public final void setHint(String hint) {
        if (!this.mHint.equals(hint)) {
            this.mHint = hint;
            this.mModified = true;
        }
    }

    /**
     * Linking fields does not set mModified, unlike the text setters.
     */
    public final void setNextField(WizardField nextField) {
        this.mNextField = nextField;
    }

    public final void setBackField(WizardField backField) {
        this.mBackField = backField;
    }

    /**
     * A minimum of 0 or less, including the starting -1, is raised to 1 and marks the field
     * modified; a positive minimum is left unchanged.
     */
    public final void setAllowEmpty() {
        int minimum = this.mMinimumCharacters;
        if ((minimum <= 0) != true || 1 == minimum) {
            return;
        }
        this.mMinimumCharacters = 1;
        this.mModified = true;
    }
}
