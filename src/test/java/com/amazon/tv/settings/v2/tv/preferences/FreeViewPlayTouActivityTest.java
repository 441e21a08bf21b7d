/*
 * Opens the terms-of-use screen through its action, checking first that the action resolves to
 * this activity, and presses a dialog button. Accepting should store 1 in a secure setting and
 * finish the activity. Cancelling should leave the setting unset and also finish it.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Freeview Play terms screen: accepting stores the acceptance, cancelling stores nothing. */
@RunWith(RobolectricTestRunner.class)
public class FreeViewPlayTouActivityTest {
    private static final Intent TOU = new Intent("com.amazon.tv.settings.action.FREEVIEW_PLAY_TOU_ACCEPTANCE");

    private Activity open() {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(TOU, 0);
        // Checks the action is routed to this activity before building it directly.
        assertEquals(FreeViewPlayTouActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(FreeViewPlayTouActivity.class, TOU).setup().get();
    }

    private int accepted() {
        // Defaults to 0, so an unwritten setting reads as not accepted.
        return Settings.Secure.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "fvp_tou_accepted_state", 0);
    }

    @Test
    public void turnOnStoresTheAcceptanceAndFinishes() throws Exception {
        Activity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog must show a non-empty message.
        assertTrue(((TextView) dialog.findViewById(com.amazon.tv.settings.v2.R.id.message)).getText().length() > 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Acceptance may finish only after work off the main thread, so the test drains the looper
        // and sleeps in turns for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, accepted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStoresNothing() {
        Activity activity = open();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling is expected to finish after a single drain.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, accepted());
        assertTrue(activity.isFinishing());
    }
}
