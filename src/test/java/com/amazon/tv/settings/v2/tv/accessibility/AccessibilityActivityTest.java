/*
 * Drives the accessibility screen under Robolectric the way a remote would: the activity is found
 * from its action, D-pad keys are sent as down and up pairs, and results are read back from
 * Settings.Global names with the "sol_" prefix. press idles the main looper after every key so
 * work posted by one key runs before the next, and shownTexts gathers the labels of the visible
 * view tree for assertions on what is on screen. The backup tests install the upgrade app's
 * content provider before pressing keys and then poll it, because its value appears only after the
 * backup has run.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.easyupgrade.EasyUpgradeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Accessibility screen, opened the way the launcher does, driven with the remote's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AccessibilityActivityTest {
    private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private Activity activity;

    @Before
    public void openTheScreen() throws Exception {
        // a device has its country of purchase set; the screen's texts are looked up by it
        Settings.Secure.putString(cr, "CountryOfPurchase", "US");
        // Resolving by action rather than naming a class means the test fails if the manifest
        // stops offering this action.
        Intent intent = new Intent("com.amazon.device.settings.action.ACCESSIBILITY");
        String cls = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The class is loaded from the resolved name, so the test follows whichever activity the
        // manifest maps the action to; setup() takes it through create, start and resume.
        activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
        // Runs anything the screen posted while starting, so the first key press lands on a
        // settled layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each key is sent as ACTION_DOWN then ACTION_UP, and the looper is idled after the pair, so
     * focus moves and clicks finish before the next key.
     */
    private void press(int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<String> shownTexts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * A view that is GONE or INVISIBLE is skipped together with its whole subtree, so hidden
     * labels never count as shown; the texts are collected depth first in view-tree order.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns null when the screen has not written that name yet.
     */
    private String sol(String id) {
        return Settings.Global.getString(cr, "sol_" + id);
    }

    @Test
    public void captionsTurnOnAndTheChosenTextSizeIsWritten() {
        // From the first focused row, two center presses turn captions on, as the next assertion
        // checks.
        press(OK, OK);
        assertEquals("true", sol("accessibility.captions_on_off"));
        // the caption text options show beside their preview
        press(DOWN, OK);
        // The whole list is passed as the failure message, so a failed run shows what was actually
        // on screen.
        assertTrue(shownTexts().toString(), shownTexts().contains("Text Size"));
        press(OK, DOWN, DOWN, OK);
        assertEquals("LARGE", sol("accessibility.captions_text_size"));
    }

    /** The value the upgrade app keeps for a setting once its backup has run, or null after 5 s. */
    private String backedUp(String name) throws InterruptedException {
        // 250 tries with a 20 ms sleep between them gives the 5 s limit; the loop ends as soon as
        // the name is found.
        for (int i = 0; i < 250; i++) {
            // The cursor is closed each round by try-with-resources; column 0 holds the setting
            // name and column 1 its value.
            try (Cursor c = cr.query(Uri.parse("content://com.amazon.tv.easyupgrade/setting"), null, null, null, null)) {
                while (c.moveToNext()) {
                    if (name.equals(c.getString(0))) {
                        return c.getString(1);
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void textBackgroundOpacityLeavesTheBackedUpBackgroundColorAColor() throws Exception {
        // The provider must exist under this authority before the keys are pressed, so the backup
        // has a target to write to.
        Robolectric.buildContentProvider(EasyUpgradeProvider.class).create("com.amazon.tv.easyupgrade");
        press(OK, OK, DOWN, DOWN, OK, DOWN, OK, DOWN, OK);
        // Proves the opacity change was written before checking what the backup kept for the
        // matching color.
        assertNotNull(sol("accessibility.captions_background_opacity"));
        assertEquals("BLACK", backedUp("setting_cc_text_background_color"));
    }

    @Test
    public void textOpacityLeavesTheBackedUpTextColorAColor() throws Exception {
        Robolectric.buildContentProvider(EasyUpgradeProvider.class).create("com.amazon.tv.easyupgrade");
        press(OK, OK, DOWN, OK, DOWN, DOWN, OK, DOWN, OK);
        assertNotNull(sol("accessibility.captions_text_opacity"));
        assertEquals("WHITE", backedUp("setting_cc_text_color"));
    }

    @Test
    public void windowOpacityLeavesTheBackedUpWindowColorAColor() throws Exception {
        Robolectric.buildContentProvider(EasyUpgradeProvider.class).create("com.amazon.tv.easyupgrade");
        press(OK, OK, DOWN, DOWN, DOWN, OK, DOWN, OK, DOWN, OK);
        assertNotNull(sol("accessibility.captions_win_background_opacity"));
        assertEquals("NONE", backedUp("setting_cc_window_background_color"));
    }

    @Test
    public void resetToDefaultsPutsTheCaptionStyleBack() {
        press(OK, OK);
        // These values are written behind the screen's back so that reset has non-default values
        // to undo.
        Settings.Global.putString(cr, "sol_accessibility.captions_text_size", "LARGE");
        Settings.Global.putString(cr, "sol_accessibility.captions_edge_type", "RAISED");
        // Five DOWN presses reach the reset row; the assertion below guards that path if rows are
        // added or removed.
        press(DOWN, DOWN, DOWN, DOWN, DOWN);
        assertTrue(shownTexts().contains("Reset to Defaults"));
        press(OK);
        assertEquals("NORMAL", sol("accessibility.captions_text_size"));
        assertEquals("NONE", sol("accessibility.captions_edge_type"));
    }

    @Test
    public void audioTypeChoiceGoesToLiveTv() {
        press(DOWN, DOWN, DOWN, DOWN, OK, OK, OK);
        assertTrue(shownTexts().contains("Audio Description and Spoken Subtitles"));
        press(DOWN, DOWN, DOWN, OK);
        // The choice is written under a livetv name, not an accessibility one, even though it is
        // made on this screen.
        assertEquals("AUDIO_DESC+SPOKEN_SUBS", sol("livetv.audio_type"));
    }
}
