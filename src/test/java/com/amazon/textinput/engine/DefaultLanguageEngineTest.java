/*
 * Drives DefaultLanguageEngine against a real EditText's input connection: commands return false
 * before startInput, then set, delete and clear the field's text.
 */
package com.amazon.textinput.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultLanguageEngineTest {
    @Test
    public void searchTextIsSetAndDeletedThroughTheInputConnection() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        DefaultLanguageEngine engine = new DefaultLanguageEngine();
        // No connection has been started yet, so the command reports false.
        assertFalse(engine.onCommand(ILanguageEngine.Command.SET_TEXT, "wifi"));

        engine.startInput(ic, info, new ILanguageEngine.StatusUpdateListener() { });
        assertTrue(engine.onCommand(ILanguageEngine.Command.SET_TEXT, "wifi"));
        // DELETE 1 removes one character from the end: "wifi" becomes "wif".
        assertTrue(engine.onCommand(ILanguageEngine.Command.DELETE, 1));
        assertEquals("wif", field.getText().toString());
        assertTrue(engine.onCommand(ILanguageEngine.Command.CLEAR, null));
        assertEquals("", field.getText().toString());
        // On the now empty field, DELETE returns false.
        assertFalse(engine.onCommand(ILanguageEngine.Command.DELETE, 1));
    }
}
