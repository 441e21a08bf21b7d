/*
 * Passes storage media events by hand through MediaEventsReceiver and MediaEventsService, then
 * checks the titles of the notifications that get posted. setUp clears the MediaEventsHandler and
 * ExternalStorageHelper singletons. It also turns on the external storage feature and registers
 * one mounted public volume with the StorageManager shadow. Each event gets a fresh service, so
 * the unsafe-removal test shows that memory of an earlier event lives in the handler singleton and
 * not in the service.
 */
package com.amazon.tv.settings.v2.tv.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** USB drive events sent to the app become the user's notices: mounted, removed unsafely, ejected. */
@RunWith(RobolectricTestRunner.class)
public class MediaEventsServiceTest {
    private Context mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        // Both fields are static, so without this reset a handler or helper left by an earlier
        // test could be reused, along with what it remembers.
        MediaEventsHandler.sInstance = null;
        ExternalStorageHelper.sInstance = null;
        // A device with a USB port for storage, and a drive plugged in.
        shadowOf(mApp.getPackageManager()).setSystemFeature("com.amazon.capability.external_storage", true);
        // The temp directory is used because it exists on any host, so the volume's path points at
        // a real directory.
        File mountPoint = new File(System.getProperty("java.io.tmpdir"));
        StorageVolume drive = new StorageVolume("public:8,1", mountPoint, mountPoint, "USB drive",
                false, true, false, true, false, 0L, UserHandle.CURRENT, null, "1234-ABCD", Environment.MEDIA_MOUNTED);
        // Registers the volume with the shadowed StorageManager, where the code under test can
        // find a mounted drive.
        shadowOf(mApp.getSystemService(StorageManager.class)).addStorageVolume(drive);
    }

    /** Runs the work the receiver queues for a broadcast, as the job scheduler would. */
    private void deliver(String action, int type) {
        // The "type" extra is what the handler branches on: MEDIA_REMOVED with 1 gives the
        // unsafe-removal title, while 0 on its own gives drive_removed_title.
        Intent event = new Intent(action).putExtra("type", type);
        // The receiver runs first so anything it records happens as it would on a real broadcast;
        // the work it queues is not run from the scheduler but handed to the service directly
        // below.
        new MediaEventsReceiver().onReceive(mApp, event);
        MediaEventsService service = Robolectric.buildService(MediaEventsService.class).create().get();
        service.onHandleWork(event);
        // A fixed five rounds of idle plus a 20 ms sleep, about 100 ms in all, with no early exit.
        for (int i = 0; i < 5; i++) { // the notice is built on an AsyncTask
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reads EXTRA_TITLE from every posted notification; String.valueOf turns a missing title into
     * the text "null", so such a notice still shows up in the list.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    @Test
    public void aMountedDriveIsAnnounced() {
        // A mount event with type 2 posts exactly one notice.
        deliver("com.amazon.tv.usb.MEDIA_MOUNTED", 2);
        assertEquals(List.of("USB Drive Connected"), titles());
    }

    @Test
    public void anUnsafeRemovalIsAnnouncedOnceNotAgainByTheEjectThatFollows() {
        deliver("com.amazon.tv.usb.MEDIA_REMOVED", 1);
        assertEquals(List.of("USB Drive Removed Unsafely"), titles());
        // The handler singleton remembers the unsafe removal, and that memory is what keeps the
        // following type 0 event from posting a second notice.
        assertEquals(true, MediaEventsHandler.getInstance().isBadMediaRemoval());
        deliver("com.amazon.tv.usb.MEDIA_REMOVED", 0);
        // The list is unchanged: still one notice, with the same title.
        assertEquals(List.of("USB Drive Removed Unsafely"), titles());
    }

    @Test
    public void anEjectAloneIsAnnouncedAsRemoved() {
        deliver("com.amazon.tv.usb.MEDIA_REMOVED", 0);
        assertEquals(1, titles().size());
        // Compared against the string resource, so the check follows whatever the resource holds.
        assertEquals(mApp.getString(com.amazon.tv.settings.v2.R.string.drive_removed_title), titles().get(0));
    }
}
