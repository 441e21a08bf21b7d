/*
 * Connects an on-screen keyboard to a search text field. The constructor reads the special key
 * codes from resources, opens a text-class input connection on the field and starts the language
 * engine with it. After that, onKey turns each key press into an edit: space and character keys
 * are committed straight through the engine's connection, while backspace and clear go to the
 * engine as commands. The key codes are static, so each new instance overwrites them for every
 * instance.
 */
package com.amazon.tv.settings.v2.search.keyboard;

import android.content.res.Resources;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.amazon.textinput.engine.DefaultLanguageEngine;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.tv.keyboardlibrary.AmazonKeyboardView;
import com.amazon.tv.settings.v2.R;

public final class SettingsSearchKeyboardController implements AmazonKeyboardView.OnKeyboardActionListener {

    /**
     * Set from resources by each constructor call, and onKey compares against them, so they hold
     * meaningful values only after a controller has been built.
     */
    public static int sKeyCodeSpacebar;
    public static int sKeyCodeBackspace;
    public static int sKeyCodeClear;

    public final DefaultLanguageEngine mLanguageEngine;

    public SettingsSearchKeyboardController(
        SettingsSearchKeyboardView mKeyboardView, EditText mSearchEditText) {
        mLanguageEngine =  new DefaultLanguageEngine();
        Resources res = mKeyboardView.getResources();
        sKeyCodeSpacebar = res.getInteger(R.integer.keyboard_key_code_space);
        sKeyCodeBackspace = res.getInteger(R.integer.keyboard_key_code_backspace);
        sKeyCodeClear = res.getInteger(R.integer.keyboard_key_code_clear);

        mKeyboardView.getContext();

        EditorInfo editorInfo = new EditorInfo();
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT;

        // The connection the engine writes to comes from the search field itself, so committed
        // text lands in that field.
        InputConnection ic = mSearchEditText.onCreateInputConnection(editorInfo);

        mLanguageEngine.startInput(ic, editorInfo, mKeyboardView);
    }

    @Override
    public final void onKey(final int[] keyCodes) {
        //Avoids all key codes except the first one
        if (keyCodes.length == 0) {
            // An empty code array is logged and dropped without touching the field.
            Log.w("SettingsSearchKeyboardController", "Unknown key with no code detected");
            return;
        }
        final int primaryCode = keyCodes[0];
        if (primaryCode == sKeyCodeSpacebar) {
            // Commit only while the engine has an active input session
            InputConnection ic = mLanguageEngine.mIc;
            if (ic != null && mLanguageEngine.mAttribute != null && mLanguageEngine.mListener != null) {
                ic.commitText(" ", 1);
            }
        } else if (primaryCode == sKeyCodeBackspace) {
            // Backspace and clear are handed to the engine with a count of 1 rather than edited
            // through the connection here.
            mLanguageEngine.onCommand(ILanguageEngine.Command.DELETE, 1);
        } else if (primaryCode == sKeyCodeClear) {
            mLanguageEngine.onCommand(ILanguageEngine.Command.CLEAR, 1);
        } else {
            // Any other code is taken as a character, e.g. 97 becomes "a"; the cast keeps only the
            // low 16 bits of the code.
            String keyValue = String.valueOf((char)primaryCode);
            InputConnection ic = mLanguageEngine.mIc;
            if (ic != null && mLanguageEngine.mAttribute != null && mLanguageEngine.mListener != null) {
                ic.commitText(keyValue, 1);
            }
        }
    }

    @Override
    public final void onKeyUp(final KeyEvent event) {
        // nothing to do
    }

    @Override
    public final void commitText() {
        // nothing to do
    }

    @Override
    public final void onCandidateSelected(int index) {
        // nothing to do
    }

    @Override
    public final void moveComposingRegionEnd(boolean capped) {
        // nothing to do
    }

}
