/*
 * Checks that the on-screen keyboard of the settings search screen edits the query text. It opens
 * the activity on a landscape TV configuration and gives default focus to the keyboard. Each
 * remote key press is then dispatched as a down/up pair, followed by running the main looper.
 * Tests either move focus with D-pad keys or jump straight to a key by its code. They then check
 * the query text and whether the search bar is shown.
 */
package com.amazon.tv.keyboardlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.search.SettingsSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The keyboard library's keyboard on the settings search screen types into the query. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SearchKeyboardTest {
    private SettingsSearchActivity mSearch;
    private AmazonKeyboardView mKeyboard;
    private EditText mQuery;

    @Before
    public void openSearch() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // getInstance throws IllegalStateException before WorkManager has been initialized,
            // and initializing twice also throws. Probing first means initialization happens just
            // once per process.
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        mSearch = Robolectric.buildActivity(SettingsSearchActivity.class).setup().get();
        // A remote-driven device (no touch mode) gives the window its default focus: the keyboard.
        mSearch.getWindow().getDecorView().restoreDefaultFocus();
        mKeyboard = mSearch.mKeyboardView;
        mQuery = mSearch.findViewById(R.id.search_input);
        assertTrue(mKeyboard.isFocused());
    }

    private void press(int keyCode) {
        // Both events are needed, because a key may act on its down or its up event. Idling then
        // runs whatever the press posted.
        mSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressKeyWithCode(int code) {
        // setFocusedKey is expected to return false when no key has this code, so a wrong code
        // fails here instead of typing something else.
        assertTrue(mKeyboard.setFocusedKey(code));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void keysPressedWithTheRemoteTypeIntoTheQuery() {
        press(KeyEvent.KEYCODE_DPAD_CENTER);   // "q" has the first focus
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);   // "w"
        assertEquals("qw", mQuery.getText().toString());
        // The search bar is shown once the query has text.
        assertEquals(View.VISIBLE, mSearch.findViewById(R.id.search_bar_fragment).getVisibility());
    }

    @Test
    public void deleteRemovesOneCharacterAndClearEmptiesTheQuery() {
        pressKeyWithCode('a');
        pressKeyWithCode('b');
        pressKeyWithCode(mSearch.getResources().getInteger(R.integer.keyboard_key_code_backspace));
        assertEquals("a", mQuery.getText().toString());

        pressKeyWithCode(mSearch.getResources().getInteger(R.integer.keyboard_key_code_clear));
        assertEquals("", mQuery.getText().toString());
        // Clearing to an empty query hides the search bar again.
        assertEquals(View.GONE, mSearch.findViewById(R.id.search_bar_fragment).getVisibility());
    }

    @Test
    public void spaceCountsOnlyAfterText() {
        int space = mSearch.getResources().getInteger(R.integer.keyboard_key_code_space);
        pressKeyWithCode(space);
        // A space typed into an empty query is dropped, so "t v" holds just the one space typed
        // between letters.
        assertEquals("", mQuery.getText().toString());
        pressKeyWithCode('t');
        pressKeyWithCode(space);
        pressKeyWithCode('v');
        assertEquals("t v", mQuery.getText().toString());
    }
}
