/*
 * Runs a multi-step text entry form through the soft keyboard. Each WizardField gets its own
 * EditText inside a hidden container, and the keyboard reads that field's labels, numbering,
 * errors and keyboard type from the EditText's input extras. setFirstField creates the EditTexts
 * by walking the next, advance and option links from the head, then numbers the fields. showWizard
 * opens the keyboard on a field, and onEditorAction validates through the WizardListener, records
 * back links, renumbers and calls restartEditor to move on, or copies all texts into the fields
 * and submits. All graph walks share each field's mVisited flag to stop on loops, so
 * clearVisitedFields must run between walks.
 */
package com.amazon.tv.view.inputmethod;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.tv.audio.LauncherAudioManager;
import com.amazon.tv.settings.v2.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WizardForm implements TextView.OnEditorActionListener {
    /**
     * Stored as nextLabel on fields that end their chain. While it is null, defineFieldActionLabel
     * does nothing and redefineFieldExtras stores null.
     */
    public String mDefaultActionLabel = null;
    /**
     * Inserted at 1x1 pixel and kept GONE until showWizard. It gives every field a focusable view
     * that showSoftInput and restartInput can target.
     */
    public final ViewGroup mContainer;
    public final Context mContext;
    /**
     * Set by restartEditor and showWizard. hideWizard takes its window token, and
     * sendBroadcastIfPasswordField reads its type.
     */
    public WizardField mCurrentField;
    public final String mFirstBackButtonLabel;
    /**
     * At this field the Back action cancels the form instead of going back, and the field gets the
     * first back label.
     */
    public WizardField mHeadField;
    /**
     * Created on each showWizard and released by hideWizard. checkValidation and the failed-submit
     * path use it without a null check, so they depend on showWizard having run.
     */
    public LauncherAudioManager mAudioManager;
    /**
     * Keys are the EditTexts made by defineField. onEditorAction ignores views missing from this
     * map, and clearVisitedFields reaches only the fields listed here.
     */
    public final HashMap<TextView, WizardField> mFieldsMap;
    /**
     * Optional. Without it every field passes validation, submit always succeeds, and Back at the
     * head only hides the form.
     */
    public WizardListener mWizardListener;

    public WizardForm(ViewGroup viewGroup, Context context) {
        this.mContext = context;
        this.mContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.wizard_container, viewGroup, false);
        // addView(child, width, height) sizes the container to 1x1 pixel. Index 1 requires the
        // parent to already hold at least one child.
        viewGroup.addView(this.mContainer, 1, 1);
        this.mContainer.setVisibility(View.GONE);
        // Shown as backLabel on the head field only.
        this.mFirstBackButtonLabel = context.getResources().getString(R.string.key_label_first_back);
        this.mFieldsMap = new HashMap<>();
    }

    /**
     * Fields outside mFieldsMap keep their flags.
     */
    public final void clearVisitedFields() {
        Iterator<WizardField> it = this.mFieldsMap.values().iterator();
        while (it.hasNext()) {
            it.next().mVisited = false;
        }
    }

    /**
     * Numbers the fields walking back from the given field to the head, storing the
     * resulting position and total in each field's input extras.
     */
    public final int defineLookBackFieldNumbers(int depth, WizardField wizardField) {
        // The recursion returns the depth at which it stopped, which equals the number of fields
        // from the head to the starting field. Each frame then numbers itself as count - depth +
        // 1. Example: for head A, then B, then C, with C called at depth 1, the walk stops at A at
        // depth 3, so A is 1 of 3, B is 2 of 3 and C is 3 of 3.
        int defineLookBackFieldNumbers;
        wizardField.mVisited = true;
        WizardField backField = wizardField.mBackField;
        // A field with no back link, or a back field already passed, also ends the walk. Such a
        // field is counted as first.
        if (backField == null || wizardField == this.mHeadField || backField.mVisited) {
            defineLookBackFieldNumbers = depth;
        } else {
            defineLookBackFieldNumbers = defineLookBackFieldNumbers(depth + 1, backField);
        }
        // Passing true creates the bundle if the view has none yet.
        Bundle inputExtras = wizardField.mInputField.getInputExtras(true);
        if (inputExtras != null) {
            inputExtras.putInt("fieldCount", defineLookBackFieldNumbers);
            inputExtras.putInt("fieldNumber", (defineLookBackFieldNumbers - depth) + 1);
        }
        return defineLookBackFieldNumbers;
    }

    /**
     * Follows the chain of following fields to its last field and renumbers from there backwards.
     */
    public final void defineLookBackFieldNumbers(WizardField wizardField) {
        // For a choice field (type 9), the branch of the option equal to the current value is
        // tried first, with index -1 when none matches. Then comes the first option that has a
        // branch, and only after that mNextField.
        WizardField optionNextField = null;
        if (wizardField.mType == 9) {
            int selectedIndex = -1;
            if (wizardField.mOptions != null) {
                String currentValue = wizardField.getCurrentValue();
                for (int i = 0; i < wizardField.mOptions.length; i++) {
                    if (currentValue.equals(wizardField.mOptions[i])) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            optionNextField = wizardField.getOptionNextField(selectedIndex);
            if (optionNextField == null) {
                int length = wizardField.mOptions != null ? wizardField.mOptions.length : 0;
                int optionIndex = 0;
                while (optionIndex < length && optionNextField == null) {
                    optionNextField = wizardField.getOptionNextField(optionIndex);
                    optionIndex++;
                }
            }
        }
        if (optionNextField == null) {
            optionNextField = wizardField.mNextField;
        }
        // A field that names itself as next, or leads to a field already passed, is treated as the
        // last field, so the walk cannot loop on it.
        if (optionNextField == null || wizardField == optionNextField || optionNextField.mVisited) {
            // Flags set on the forward walk must be cleared first, because the back walk stops at
            // any back field already flagged.
            clearVisitedFields();
            defineLookBackFieldNumbers(1, wizardField);
        } else {
            // Flagging before recursing lets a chain that loops back stop at this field.
            wizardField.mVisited = true;
            defineLookBackFieldNumbers(optionNextField);
        }
        // Both overloads set mVisited, so the flags are reset before the back walk and again once
        // the whole chain has been numbered.
        clearVisitedFields();
    }

    /**
     * Creates EditTexts depth-first for every field reachable through next, advance and option
     * links, each at most once thanks to mVisited. The flags are left set, so the caller must
     * clear them. A field that already has an EditText only gets its extras refreshed.
     */
    public final void defineField(WizardField wizardField) {
        if (wizardField.mInputField == null) {
            EditText editText = new EditText(this.mContext);
            editText.setOnEditorActionListener(this);
            editText.setInputType(wizardField.getInputType());
            // Phone (type 6) and card (type 7) fields get a formatting watcher unless one was
            // already supplied.
            if (wizardField.mTextWatcher == null) {
                if (wizardField.mType == 6) {
                    wizardField.mTextWatcher = new SimplePhoneFormattingTextWatcher(wizardField);
                } else if (wizardField.mType == 7) {
                    wizardField.mTextWatcher = new CreditCardFormattingTextWatcher();
                }
            }
            TextWatcher textWatcher = wizardField.mTextWatcher;
            if (textWatcher != null) {
                editText.addTextChangedListener(textWatcher);
            }
            // This entry lets onEditorAction find the field from the view that raised the action.
            this.mFieldsMap.put(editText, wizardField);
            this.mContainer.addView(editText);
            wizardField.mInputField = editText;
        }
        // Extras are written as each field is created, so labels, icons and keyboard type are in
        // place before the first restartEditor.
        redefineFieldExtras(wizardField);
        // The field is flagged after its own setup but before its links are followed, so a link
        // back to it ends the recursion.
        wizardField.mVisited = true;
        if (wizardField.mNextField != null && !wizardField.mNextField.mVisited) {
            defineField(wizardField.mNextField);
        }
        if (wizardField.mAdvanceField != null && !wizardField.mAdvanceField.mVisited) {
            defineField(wizardField.mAdvanceField);
        }
        int length = wizardField.mOptions != null ? wizardField.mOptions.length : 0;
        for (int i = 0; i < length; i++) {
            WizardField optionNextField = wizardField.getOptionNextField(i);
            if (optionNextField != null && !optionNextField.mVisited) {
                defineField(optionNextField);
            }
        }
    }

    /**
     * Walks forward along mNextField, or when that is absent, along the first option that has a
     * branch. It stores the default label as nextLabel on the field where the walk ends. That last
     * field must have an EditText.
     */
    public final void defineFieldActionLabel(WizardField wizardField) {
        // A field met again on a looping chain ends the walk, so the walk cannot recurse forever.
        if (this.mDefaultActionLabel != null && !wizardField.mVisited) {
            if (wizardField.mNextField == null) {
                int length = wizardField.mOptions != null ? wizardField.mOptions.length : 0;
                boolean found = false;
                int i = 0;
                while (i < length && !found) {
                    WizardField optionNextField = wizardField.getOptionNextField(i);
                    if (optionNextField != null) {
                        wizardField.mVisited = true;
                        defineFieldActionLabel(optionNextField);
                        // Flags are cleared after each nested walk returns, so every call leaves
                        // them clear for the next walk.
                        clearVisitedFields();
                        found = true;
                    }
                    i++;
                }
                if (!found) {
                    // Reaching here means the field has no next field and no option branch, so it
                    // ends the chain.
                    Bundle inputExtras = wizardField.mInputField.getInputExtras(true);
                    if (inputExtras != null) {
                        inputExtras.putString("nextLabel", this.mDefaultActionLabel);
                        return;
                    }
                    return;
                }
                return;
            }
            wizardField.mVisited = true;
            defineFieldActionLabel(wizardField.mNextField);
            clearVisitedFields();
        }
    }

    /**
     * Also runs after a successful submit and when Back is pressed on the head.
     */
    public final void hideWizard() {
        this.mContainer.setVisibility(View.GONE);
        // Keyboard and audio cleanup need a current field with an EditText. Without one, only the
        // container is hidden.
        if (this.mCurrentField != null && this.mCurrentField.mInputField != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.mCurrentField.mInputField.getWindowToken(), 0);
            if (this.mAudioManager != null) {
                this.mAudioManager.cleanupAudioContext();
                this.mAudioManager = null;
            }
        }
        // Focus moves to the container's parent so that it does not stay on a hidden EditText.
        if (this.mContainer.getParent() != null && (this.mContainer.getParent() instanceof ViewGroup)) {
            ((ViewGroup) this.mContainer.getParent()).requestFocus();
        }
    }

    /**
     * Returns true when no listener is set. On failure, the listener's message is written as
     * errorMessage, and restartInput makes the keyboard re-read the extras, so the error shows
     * while the same field stays current.
     */
    public final boolean checkValidation(WizardField wizardField) {
        if (this.mWizardListener != null) {
            TextView textView = wizardField.mInputField;
            Bundle inputExtras = textView.getInputExtras(true);
            boolean validateField = this.mWizardListener.validateField(wizardField);
            if (!validateField) {
                this.mAudioManager.playNavigationSoundEffect(R.raw.e_error_v2b);
                inputExtras.putString("errorMessage", this.mWizardListener.getValidateErrorMessage(wizardField));
                ((InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).restartInput(textView);
            }
            return validateField;
        }
        return true;
    }

    /**
     * Always returns true, so the action is consumed even for views not in the map and when
     * validation fails. actionId 0 and 7 are EditorInfo.IME_ACTION_UNSPECIFIED and
     * IME_ACTION_PREVIOUS; any other action moves forward or submits.
     */
    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (this.mFieldsMap.containsKey(textView)) {
            WizardField field = this.mFieldsMap.get(textView);
            Bundle inputExtras = field.mInputField.getInputExtras(true);
            if (inputExtras != null) {
                if (actionId == 0) {
                    // Advance button: jump to the field's advance field
                    if (checkValidation(field) && field.mAdvanceField != null) {
                        // The back link is stored before renumbering so the back walk counts from
                        // the head through this field, and so Back returns here.
                        field.mAdvanceField.mBackField = field;
                        defineLookBackFieldNumbers(field.mAdvanceField);
                        restartEditor(field.mAdvanceField);
                    }
                } else if (actionId == 7) {
                    // Back button: go to the previous field or cancel at the head
                    if (field.mBackField == null || field == this.mHeadField) {
                        if (this.mWizardListener != null) {
                            this.mWizardListener.cancelForm();
                        }
                        hideWizard();
                    } else {
                        // The error on the field being left is cleared so it does not show when
                        // the user returns to it.
                        inputExtras.putString("errorMessage", "");
                        restartEditor(field.mBackField);
                    }
                } else if (checkValidation(field)) {
                    inputExtras.putString("errorMessage", "");
                    // selectedIndex stays -1 when the field has no options or its text matches
                    // none of them; then only mNextField or submit remain.
                    int selectedIndex = -1;
                    if (field.mOptions != null) {
                        String currentValue = field.getCurrentValue();
                        for (int i = 0; i < field.mOptions.length; i++) {
                            if (currentValue.equals(field.mOptions[i])) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                    WizardField optionNextField = selectedIndex != -1 ? field.getOptionNextField(selectedIndex) : null;
                    // Option branches count only for choice fields (type 9). Any other field with
                    // options goes by mNextField.
                    if (field.mType == 9 && optionNextField != null) {
                        optionNextField.mBackField = field;
                        defineLookBackFieldNumbers(optionNextField);
                        restartEditor(optionNextField);
                    } else if (field.mNextField != null) {
                        field.mNextField.mBackField = field;
                        field.mVisited = false;
                        defineLookBackFieldNumbers(field.mNextField);
                        restartEditor(field.mNextField);
                    } else {
                        // Last field: copy all values back and submit the form
                        for (Map.Entry<TextView, WizardField> entry : this.mFieldsMap.entrySet()) {
                            // Texts are copied from every field in the form, including fields on
                            // branches not taken.
                            entry.getValue().setValue(entry.getKey().getText().toString());
                        }
                        boolean submitForm = true;
                        if (this.mWizardListener != null) {
                            submitForm = this.mWizardListener.submitForm();
                            if (!submitForm) {
                                this.mAudioManager.playNavigationSoundEffect(R.raw.e_error_v2b);
                                WizardField submitErrorField = this.mWizardListener.getSubmitErrorField();
                                EditText editText;
                                // The listener's error field is used only if its EditText belongs
                                // to this form. Otherwise the error shows on the field that
                                // submitted.
                                if (submitErrorField == null || submitErrorField.mInputField == null || !this.mFieldsMap.containsKey(submitErrorField.mInputField)) {
                                    submitErrorField = field;
                                    editText = field.mInputField;
                                } else {
                                    editText = submitErrorField.mInputField;
                                }
                                editText.getInputExtras(true).putString("errorMessage", this.mWizardListener.getSubmitErrorMessage());
                                restartEditor(submitErrorField);
                            }
                        }
                        // A failed submit leaves the form open on the error field. Only success
                        // plays the success sound and hides the form.
                        if (submitForm) {
                            if (this.mAudioManager != null) {
                                this.mAudioManager.playNavigationSoundEffect(R.raw.system_success);
                            }
                            hideWizard();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rewrites the extras the keyboard reads for this field from its current state, and does
     * nothing unless the field is modified and has an EditText. Runs on creation and on each
     * restartEditor.
     */
    public final void redefineFieldExtras(WizardField wizardField) {
        TextView textView;
        if (wizardField.mModified && (textView = wizardField.mInputField) != null) {
            if (wizardField.mType == 10) {
                // Read-only fields (type 10) show mValue directly.
                wizardField.mInputField.setText(wizardField.mValue);
            }
            Bundle inputExtras = textView.getInputExtras(true);
            if (inputExtras != null) {
                String labelIcon = "";
                // An explicit icon code of 1, 2, 3 or 7 wins. Otherwise email (type 2) and card
                // (type 7) fields fall back to their own icon, and any other field gets an empty
                // string.
                switch (wizardField.mFieldIcon) {
                    case 1:
                        labelIcon = "wifi";
                        break;
                    case 2:
                        labelIcon = "wifiLocked";
                        break;
                    case 3:
                        labelIcon = "email";
                        break;
                    case 7:
                        labelIcon = "card";
                        break;
                }
                if (labelIcon.isEmpty()) {
                    if (wizardField.mType == 2) {
                        labelIcon = "email";
                    } else if (wizardField.mType == 7) {
                        labelIcon = "card";
                    }
                }
                inputExtras.putString("labelIcon", labelIcon);
                inputExtras.putInt("minimumCharCount", wizardField.mMinimumCharacters);
                inputExtras.putInt("maximumCharCount", wizardField.mMaximumCharacters);
                inputExtras.putString("label", wizardField.mLabel);
                inputExtras.putByteArray("imageBytes", null);
                inputExtras.putString("description", wizardField.mDescription);
                inputExtras.putString("hint", wizardField.mHint);
                inputExtras.putBoolean("hideFieldNumber", false);
                inputExtras.putString("imagePackageName", wizardField.mImagePackageName);
                inputExtras.putInt("imageId", 0);
                // Type 12 falls into the type 9 case, so a date field also passes options when it
                // has them. Types with no case leave any earlier keyboardType in the bundle.
                switch (wizardField.mType) {
                    case 6:
                        inputExtras.putString("keyboardType", "NUMERIC");
                        break;
                    case 7:
                        inputExtras.putString("keyboardType", "SECRET_NUMBER");
                        break;
                    case 8:
                        inputExtras.putString("keyboardType", "IP");
                        break;
                    case 12:
                        inputExtras.putString("datePattern", wizardField.mDatePattern);
                        inputExtras.putBooleanArray("enablePicker", null);
                        inputExtras.putStringArray("pickerTitle", null);
                        inputExtras.putBoolean("is24HourView", false);
                        inputExtras.putLongArray("initialDates", null);
                        inputExtras.putString("keyboardType", "DATE_TIME_PICKER");
                        // falls through to also pass any options
                    case 9:
                        if (wizardField.mOptions != null) {
                            inputExtras.putStringArray("options", wizardField.mOptions);
                            break;
                        }
                        break;
                    case 10:
                        inputExtras.putString("keyboardType", "READ_ONLY");
                        break;
                    case 11:
                        inputExtras.putString("keyboardType", "INFORMATION");
                        break;
                }
                // backLabel is removed from non-head fields so that a value left from when the
                // field was head does not stay.
                if (wizardField.mBackField == null || wizardField == this.mHeadField) {
                    inputExtras.putString("backLabel", this.mFirstBackButtonLabel);
                } else {
                    inputExtras.remove("backLabel");
                }
                // nextLabel marks a field that ends the chain. A choice field ends it only when no
                // option has a branch and it has no next field; any other field ends it when it
                // has no next field. Example: a choice field whose second option leads on gets no
                // nextLabel, even while its first option is chosen.
                if (wizardField.mType == 9 && wizardField.mOptions != null) {
                    int length = wizardField.mOptions != null ? wizardField.mOptions.length : 0;
                    boolean hasOptionNextField = false;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        if (wizardField.getOptionNextField(i) != null) {
                            hasOptionNextField = true;
                            break;
                        }
                        i++;
                    }
                    if (hasOptionNextField || wizardField.mNextField != null) {
                        inputExtras.remove("nextLabel");
                    } else {
                        inputExtras.putString("nextLabel", this.mDefaultActionLabel);
                    }
                } else if (wizardField.mNextField == null) {
                    inputExtras.putString("nextLabel", this.mDefaultActionLabel);
                } else {
                    inputExtras.remove("nextLabel");
                }
                // Flagged whenever an advance field exists, which pairs with the actionId 0
                // handling in onEditorAction.
                if (wizardField.mAdvanceField != null) {
                    inputExtras.putBoolean("advanceVisible", true);
                } else {
                    inputExtras.putBoolean("advanceVisible", false);
                }
            }
        }
    }

    /**
     * Moves the form to the given field. It refreshes extras and input type, focuses the field,
     * puts the cursor at the end and restarts input so the keyboard re-reads the extras. A null
     * field, or one without an EditText, is ignored.
     */
    public final void restartEditor(WizardField wizardField) {
        EditText editText = wizardField != null ? wizardField.mInputField : null;
        if (editText != null) {
            redefineFieldExtras(wizardField);
            editText.setInputType(wizardField.getInputType());
            ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both dimensions, applied by the
            // requestLayout below.
            layoutParams.width = -2;
            layoutParams.height = -2;
            editText.requestLayout();
            editText.requestFocus();
            // The cursor position comes from the field's current value, not from the view's text.
            editText.setSelection(wizardField.getCurrentValue().length());
            InputMethodManager inputMethodManager = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.restartInput(editText);
            // mCurrentField is updated before the password check because that check reads it.
            this.mCurrentField = wizardField;
            sendBroadcastIfPasswordField();
        }
    }

    /**
     * Returns the field count reached through the given following field, starting from the
     * number of the current field and the count found so far.
     */
    public static int defineNextFieldNumber(WizardField wizardField, int fieldNumber, int currentCount) {
        // A null link leaves currentCount unchanged. For an already numbered field reached again,
        // when this field's number is at least the count so far, the total is the fields left from
        // that field added to fieldNumber. Example: a field numbered 2 of 5, reached from field 3,
        // gives 5 - 2 + 3 + 1 = 7. Missing or zero numbers keep currentCount.
        int count;
        if (wizardField != null) {
            if (wizardField.mVisited) {
                if (fieldNumber < currentCount) {
                    return currentCount;
                }
                if (wizardField.mInputField == null) {
                    return currentCount;
                }
                Bundle inputExtras = wizardField.mInputField.getInputExtras(true);
                if (inputExtras == null) {
                    return currentCount;
                }
                int visitedNumber = inputExtras.getInt("fieldNumber", 0);
                int visitedCount = inputExtras.getInt("fieldCount", 0);
                if (visitedNumber <= 0 || visitedCount <= 0) {
                    return currentCount;
                }
                count = visitedCount - visitedNumber + fieldNumber + 1;
            } else {
                // An unvisited field is always numbered as fieldNumber + 1. Its count is returned
                // only while currentCount still equals fieldNumber, meaning no earlier branch
                // raised it; otherwise the earlier count stands.
                count = generateFieldNumbers(fieldNumber + 1, wizardField);
                if (fieldNumber != currentCount) {
                    return currentCount;
                }
            }
            return count;
        }
        return currentCount;
    }

    /**
     * Numbers a field and, depth-first, everything after it, storing fieldNumber and the total
     * count in extras and returning that count. Option branches are folded first, then mNextField,
     * and a field with no links counts as last. Example: for A, then B, then C, C gets 3 of 3, B
     * gets 2 of 3 and A gets 1 of 3. Every field reached needs an EditText.
     */
    public static int generateFieldNumbers(int fieldNumber, WizardField wizardField) {
        wizardField.mVisited = true;
        int count = fieldNumber;
        if (wizardField.mType == 9) {
            int length = wizardField.mOptions != null ? wizardField.mOptions.length : 0;
            for (int i = 0; i < length; i++) {
                count = defineNextFieldNumber(wizardField.getOptionNextField(i), fieldNumber, count);
            }
        }
        int size = defineNextFieldNumber(wizardField.mNextField, fieldNumber, count);
        Bundle inputExtras = wizardField.mInputField.getInputExtras(true);
        if (inputExtras != null) {
            inputExtras.putInt("fieldNumber", fieldNumber);
            inputExtras.putInt("fieldCount", size);
        }
        // The advance field is numbered as the next position, but its count does not feed this
        // field's total.
        if (wizardField.mAdvanceField != null && !wizardField.mAdvanceField.mVisited) {
            generateFieldNumbers(fieldNumber + 1, wizardField.mAdvanceField);
        }
        return size;
    }

    public final void sendBroadcastIfPasswordField() {
        // Only types 1 and 5 send the broadcast. It is limited to one receiving package and to
        // receivers holding the named permission. mCurrentField must be set.
        if (this.mCurrentField.mType == 1 || this.mCurrentField.mType == 5) {
            Intent intent = new Intent("com.amazon.tv.ime.PASSWORD_FIELD_FOCUSED");
            intent.setPackage("com.amazon.ods.kindleconnect");
            this.mContext.sendBroadcast(intent, "com.amazon.tv.ime.permission.PASSWORD_FIELD_FOCUSED");
        }
    }

    /**
     * Rebuilds the whole form from a new head. Old fields lose their EditText, so defineField
     * makes fresh ones. Flags are cleared after creating the fields and again after numbering,
     * since each walk stops at fields already flagged.
     */
    public final void setFirstField(WizardField wizardField) {
        Iterator<WizardField> it = this.mFieldsMap.values().iterator();
        while (it.hasNext()) {
            WizardField next = it.next();
            next.mVisited = false;
            next.mInputField = null;
        }
        this.mContainer.removeAllViews();
        this.mFieldsMap.clear();
        this.mHeadField = wizardField;
        this.mCurrentField = wizardField;
        defineField(wizardField);
        clearVisitedFields();
        generateFieldNumbers(1, this.mHeadField);
        clearVisitedFields();
    }

    /**
     * Only stored. Fields pick it up when redefineFieldExtras runs during setFirstField or
     * restartEditor, so a label set after setFirstField reaches a field only once restartEditor
     * refreshes it.
     */
    public final void setActionLabel(String actionLabel) {
        this.mDefaultActionLabel = actionLabel;
    }

    public final void setWizardListener(WizardListener wizardListener) {
        this.mWizardListener = wizardListener;
    }

    /** Shows the form from its first field. */
    public final void showWizard() {
        showHeadWizard();
    }

    public final void showHeadWizard() {
        // Opening this way clears the head's error message.
        showWizard(this.mHeadField, true);
    }

    /**
     * Requires setFirstField first, since the field's EditText is used directly.
     * getInputExtras(false) creates no bundle, so a field without one has no error to clear.
     */
    public final void showWizard(WizardField wizardField, boolean clearError) {
        if (clearError && wizardField.mInputField != null) {
            Bundle inputExtras = wizardField.mInputField.getInputExtras(false);
            if (inputExtras != null) {
                inputExtras.putString("errorMessage", null);
            }
        }
        // Copies each field's stored value back into its EditText, the reverse of the copy on
        // submit, so any typed text not yet submitted is replaced.
        for (Map.Entry<TextView, WizardField> entry : this.mFieldsMap.entrySet()) {
            entry.getKey().setText(entry.getValue().mValue);
        }
        this.mContainer.setVisibility(View.VISIBLE);
        wizardField.mInputField.requestFocus();
        wizardField.mInputField.setSelection(wizardField.mInputField.getText().length());
        InputMethodManager inputMethodManager = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(wizardField.mInputField, 0);
        // From API level 34, input is also restarted so the keyboard reads this field's extras.
        if (Build.VERSION.SDK_INT >= 34) {
            inputMethodManager.restartInput(wizardField.mInputField);
        }
        this.mCurrentField = wizardField;
        sendBroadcastIfPasswordField();
        // A new audio manager is created each time the form is shown, and hideWizard releases it.
        this.mAudioManager = new LauncherAudioManager(this.mContext);
    }
}
