/*
 * Opens CustomizableButtonsActivity for one remote identifier, presses SELECT on two rows and
 * reads the editor intent each press starts. press drains the main looper once after the key, with
 * no real-time wait.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each shortcut row opens the shortcut editor for its button of the remote the screen was opened for. */
@RunWith(RobolectricTestRunner.class)
public class CustomizableButtonsActivityTest {
    private static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachRowOpensTheEditorForItsButtonOfThisRemote() {
        // The value given under the DSN key comes back as REMOTE_IDENTIFIER on every editor
        // intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomizableButtonsActivity.class)
                .putExtra("CUSTOMIZABLE_SHORTCUT_DSN_KEY", "G070VM1234");
        Activity activity = Robolectric.buildActivity(CustomizableButtonsActivity.class, open).setup().get();

        // The first row is focused on opening, so SELECT here starts the editor for button 1.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.customizableshortcut.FULL_SCREEN", editor.getAction());
        assertEquals("KEYCODE_BUTTON_1", editor.getStringExtra("BUTTON_TYPE"));
        assertEquals("G070VM1234", editor.getStringExtra("REMOTE_IDENTIFIER"));

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // getNextStartedActivity pops one intent per call, so this returns the launch from the
        // second row, button 2.
        editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("KEYCODE_BUTTON_2", editor.getStringExtra("BUTTON_TYPE"));
        assertEquals("G070VM1234", editor.getStringExtra("REMOTE_IDENTIFIER"));
    }
}
