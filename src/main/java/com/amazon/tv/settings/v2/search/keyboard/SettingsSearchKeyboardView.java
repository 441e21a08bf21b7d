/*
 * Keyboard view for the settings search screen that loads its key layout from XML and adds
 * D-pad-right focus handling. Key events from another view arrive through onKey and follow the
 * same path as this view's own onKeyDown. A right press with no focused key restores the layout's
 * initial focus. A right press on a key with no right neighbour lets the activity move focus away,
 * and everything else goes to the base class.
 */
package com.amazon.tv.settings.v2.search.keyboard;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.tv.keyboardlibrary.AmazonKeyboard;
import com.amazon.tv.keyboardlibrary.AmazonKeyboardView;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.search.SettingsSearchActivity;
import com.amazon.tv.util.Utils;

public final class SettingsSearchKeyboardView extends AmazonKeyboardView
        implements View.OnKeyListener, ILanguageEngine.StatusUpdateListener {

    public static final String TAG = Utils.safeTag("SettingsSearchKeyboardView");
    public final AmazonKeyboard mKeyboard;
    public final SettingsSearchActivity settingsSearchActivity;
    public AmazonKeyboard.Key previouslyFocusedKey;

    public SettingsSearchKeyboardView(final SettingsSearchActivity settingsSearchActivity) {
        super(settingsSearchActivity);
        this.settingsSearchActivity = settingsSearchActivity;
        mKeyboard = new AmazonKeyboard(settingsSearchActivity, R.xml.search_keyboard);
        setFocusable(true);
        setInputFieldResId(R.layout.completion_view);
        onCreateExtractTextView();
        setKeyboard(mKeyboard);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyDown(int keycode, KeyEvent event) {
        AmazonKeyboard.Key focusedKey;
        // Without this reset, the next check would dereference a null focused key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && mKeyboard.getFocusedKey() == null) {
            Log.e(TAG, "Currently focused key is null, error when"
                    + " handing focus to the keyboard. Setting focus to default focused key");
            focusedKey = mKeyboard.getInitialFocus();
            mKeyboard.setFocusedKey(focusedKey);
            return true;
        }
        // Reached only when a key is focused; if the activity declines the focus change, the press
        // falls through to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT &&
                    mKeyboard.getFocusedKey().getRightKey() == null
                    && settingsSearchActivity.handleFocusChange(keycode)) {
                return true;
        }
        return super.onKeyDown(keycode, event);
    }
}
