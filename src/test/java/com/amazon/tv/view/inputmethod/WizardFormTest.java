/*
 * Drives a two-field WizardForm through the editor actions a keyboard would send, with a listener
 * that records each callback it receives. The empty first field is rejected and stays current;
 * once filled it passes, and the second field becomes current with focus. A done action on the
 * second field then validates it and submits. The final assertions check the order of the calls,
 * that each field's text was copied into its value, and that the form's container is no longer
 * visible.
 */
package com.amazon.tv.view.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A two-field form: each field is checked before the next one opens, the last one submits. */
@RunWith(RobolectricTestRunner.class)
public class WizardFormTest {

    /**
     * Records each validate, submit and cancel call as a string in calls so the test can check
     * their order; a field passes validation only when its current value is not empty.
     */
    static final class Listener implements WizardListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public String getValidateErrorMessage(WizardField field) {
            // The same message for every field; the test reads it back from the input extras of
            // the field that failed.
            return "Enter at least one character";
        }

        @Override
        public WizardField getSubmitErrorField() {
            // No submit error field or message is needed, because submitForm returns true here.
            return null;
        }

        @Override
        public String getSubmitErrorMessage() {
            return null;
        }

        @Override
        public boolean validateField(WizardField field) {
            calls.add("validate " + field.mLabel);
            return !field.getCurrentValue().isEmpty();
        }

        @Override
        public boolean submitForm() {
            calls.add("submit");
            return true;
        }

        @Override
        public void cancelForm() {
            calls.add("cancel");
        }
    }

    @Test
    public void fieldsAreCheckedInTurnAndTheLastOneSubmits() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        WizardForm form = new WizardForm(root, activity);
        Listener listener = new Listener();
        form.setWizardListener(listener);

        WizardField name = new WizardField(0, null);
        name.setLabel("name");
        WizardField code = new WizardField(3, null);
        code.setLabel("code");
        // Only name is handed to the form; code is reached through name's next-field link, so that
        // link sets the order of the fields.
        name.setNextField(code);
        form.setFirstField(name);
        form.showWizard();
        assertEquals(View.VISIBLE, form.mContainer.getVisibility());

        // An empty first field fails its check and stays current, with the error for the IME.
        form.onEditorAction(name.mInputField, EditorInfo.IME_ACTION_NEXT, null);
        assertSame(name, form.mCurrentField);
        assertEquals("Enter at least one character", name.mInputField.getInputExtras(false).getString("errorMessage"));

        name.mInputField.setText("Living room");
        form.onEditorAction(name.mInputField, EditorInfo.IME_ACTION_NEXT, null);
        assertSame(code, form.mCurrentField);
        assertTrue(code.mInputField.hasFocus());

        code.mInputField.setText("1234");
        form.onEditorAction(code.mInputField, EditorInfo.IME_ACTION_DONE, null);
        // name is validated twice because the first, empty attempt also counts as a call, while
        // code is validated once, just before submit; cancel never appears.
        assertEquals(List.of("validate name", "validate name", "validate code", "submit"), listener.calls);
        assertEquals("Living room", name.mValue);
        assertEquals("1234", code.mValue);
        // After submitForm returns true the form hides itself, so its container is expected to be
        // something other than VISIBLE.
        assertFalse(form.mContainer.getVisibility() == View.VISIBLE);
    }
}
