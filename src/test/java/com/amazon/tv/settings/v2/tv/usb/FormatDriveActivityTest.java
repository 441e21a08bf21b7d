/*
 * Exercises the USB drive format flow under Robolectric. The activity's two confirmation dialogs
 * start ExternalStorageFormatter, which launches a progress activity, then a result activity, and
 * raises and later clears the observer's formatting flag. setUp plants a mounted vfat drive on the
 * application's storage observer. It also routes the core service intent to a local
 * SettingsCoreBinder, so the formatter's bind connects in-process. Real sleeps are mixed with
 * main-looper idling because parts of the work run off the main thread or on delayed posts. Two
 * further tests cover a formatter with no drive and the text of the error dialog.
 */
package com.amazon.tv.settings.v2.tv.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.amazon.tv.settings.core.SettingsCoreBinder;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Formatting a drive: two confirmations, then the formatter service asks the settings core and reports back. */
@RunWith(RobolectricTestRunner.class)
public class FormatDriveActivityTest {
    private Application mApp;
    /**
     * The drive that setUp plants on the observer; the first test reaches it only through the
     * activity, and the second test replaces it with null.
     */
    private ExternalStorage mDrive;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Stores a country of purchase in the shadowed secure settings before any component under
        // test starts and reads it.
        android.provider.Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        // Built in Environment.MEDIA_MOUNTED state, so the drive looks mounted to the code that
        // looks it up.
        mDrive = new ExternalStorage("disk:8,0", "public:8,1", "1234-ABCD", new File("/mnt/media_rw/1234-ABCD"),
                "vfat", null, Environment.MEDIA_MOUNTED);
        // Writes straight into the observer held by the application instance, which is where the
        // activity and the formatter find the current drive.
        SettingsApplication.sInstance.mExternalStorageObserver.mExternalStorage = mDrive;
        Intent core = Utils.createCoreServiceIntent();
        // Any bindService for the core service intent now connects to this in-process
        // SettingsCoreBinder, so the formatter can reach the settings core without a real service.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(core, core.getComponent(), new SettingsCoreBinder(mApp));
        // Drops service starts recorded during setup, so the polling loop below only sees a start
        // caused by the dialogs.
        shadowOf(mApp).clearStartedServices();
    }

    /**
     * Presses a button on whichever AlertDialog is newest, then idles the main looper so work the
     * click posts, such as showing the next dialog, runs before the next call.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmingTwiceStartsTheFormatterWhichReportsTheResult() throws Exception {
        // setup() runs create, start and resume, which is what puts the first confirmation dialog
        // on screen.
        Robolectric.buildActivity(FormatDriveActivity.class).setup();
        click(DialogInterface.BUTTON_POSITIVE); // Format
        click(DialogInterface.BUTTON_POSITIVE); // Erase
        // Polls at most three times with a 50 ms sleep each, about 150 ms in all, and stops as
        // soon as a service start is recorded; if none appears, getNextStartedService returns null
        // and the getComponent call below throws.
        for (int i = 0; i < 3 && shadowOf(mApp).peekNextStartedService() == null; i++) {
            Thread.sleep(50); // the drive is looked up on an AsyncTask
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getNextStartedService consumes the recorded intent, which is then reused to build the
        // real service with the same extras.
        Intent formatter = shadowOf(mApp).getNextStartedService();
        assertEquals(ExternalStorageFormatter.class.getName(), formatter.getComponent().getClassName());

        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as the system
        // would for a first start.
        ExternalStorageFormatter service = Robolectric.buildService(ExternalStorageFormatter.class, formatter)
                .create().startCommand(0, 1).get();
        // The formatter's first visible effect is to start the in-progress activity.
        Intent inProgress = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.amazon.tv.settings.usb.action.FORMAT_IN_PROGRESS", inProgress.getAction());
        // Feeding that same intent to FormatDialogActivity is what shows the progress dialog whose
        // title is checked next.
        Robolectric.buildActivity(FormatDialogActivity.class, inProgress).setup();
        assertEquals("Formatting USB Drive", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.amazon.tv.settings.v2.R.id.progress_dialog_title)).getText().toString());
        Thread.sleep(700); // the format runs 500 ms after the start, once the core service is bound
        // The flag is read after the sleep but before the looper is idled, while the result
        // activity has not been started yet.
        assertTrue(SettingsApplication.sInstance.mExternalStorageObserver.mFormattingInProgress); // notices muted
        // Idling runs the posted work that starts the result activity.
        shadowOf(Looper.getMainLooper()).idle();
        String result = shadowOf(mApp).getNextStartedActivity().getAction();
        // Either result passes, because only the reporting of a result is under test; the action
        // itself is the failure message.
        assertTrue(result, result.equals("com.amazon.tv.settings.usb.action.FORMAT_COMPLETE_EXTERNAL")
                || result.equals("com.amazon.tv.settings.usb.action.FORMAT_ERROR"));
        // Advancing the main looper's clock by 10 s runs delayed tasks, after which the formatting
        // flag must be down again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(SettingsApplication.sInstance.mExternalStorageObserver.mFormattingInProgress);
    }

    @Test
    public void withoutADriveTheFormatterReportsAnError() throws Exception {
        SettingsApplication.sInstance.mExternalStorageObserver.mExternalStorage = null;
        // No intent is passed, so the formatter is started with nothing but the null drive set
        // above.
        Robolectric.buildService(ExternalStorageFormatter.class).create().startCommand(0, 1);
        // The in-progress activity is launched even without a drive.
        assertEquals("com.amazon.tv.settings.usb.action.FORMAT_IN_PROGRESS", shadowOf(mApp).getNextStartedActivity().getAction());
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        // After the same 700 ms wait as above and an idle, the reported result is the error.
        assertEquals("com.amazon.tv.settings.usb.action.FORMAT_ERROR", shadowOf(mApp).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedFormatPointsToTheHelp() {
        // The FORMAT_ERROR action on its own is enough for the dialog activity to show the error
        // message.
        Robolectric.buildActivity(FormatDialogActivity.class,
                new Intent("com.amazon.tv.settings.usb.action.FORMAT_ERROR")).setup();
        assertEquals("The drive could not be formatted. For help, see Settings > Help.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
