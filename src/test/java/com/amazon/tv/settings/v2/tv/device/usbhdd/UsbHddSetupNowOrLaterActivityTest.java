/*
 * Checks the two answers to the prompt that UsbHddSetupNowOrLaterActivity shows on start. The
 * negative button posts a notification whose content intent targets UsbHddSettingActivity, and the
 * positive button starts UsbHddListActivity. Either answer must finish the activity. Each test
 * sets the US as country of purchase, then builds the activity straight to resumed.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The prompt shown when a USB drive is plugged in: set it up now, or later by a notification. */
@RunWith(RobolectricTestRunner.class)
public class UsbHddSetupNowOrLaterActivityTest {
    private UsbHddSetupNowOrLaterActivity mActivity;

    @Before
    public void setUp() {
        // The country is stored before the activity is built, since setup() runs onCreate through
        // onResume in one call.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "CountryOfPurchase", "US");
        mActivity = Robolectric.buildActivity(UsbHddSetupNowOrLaterActivity.class).setup().get();
    }

    private AlertDialog prompt() {
        // Checking the message first makes a wrong dialog fail here instead of at a button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Set up the connected USB drive now?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void laterPostsANotificationThatOpensTheHddSettings() {
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the click posted before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is looked up by tag UsbHddNotification and id 3.
        Notification notification = shadowOf(nm).getNotification("UsbHddNotification", 3);
        assertEquals("USB drive connected", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent returns the intent inside the PendingIntent, so its component shows where
        // a tap leads.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UsbHddSettingActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void nowOpensTheHddList() {
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(UsbHddListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }
}
