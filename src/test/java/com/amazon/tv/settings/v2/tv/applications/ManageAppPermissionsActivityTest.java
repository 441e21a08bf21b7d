/*
 * Opens the runtime permissions screen for apps installed through ScreenHost with the permissions
 * they request, drives it with D-pad keys and checks the outcome through
 * PackageManager.checkPermission. setUp binds the default core service and installs
 * "com.example.game" asking for the camera and fine location. The tests cover granting from a
 * permission row, the auto-revoke switch, an app that asks for nothing, and naming the package
 * through the intent's data URI instead of an extra.
 */
package com.amazon.tv.settings.v2.tv.applications;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CALENDAR;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.app;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.focused;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.key;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.start;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.amazon.tv.settingslib.details.TextDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One app's runtime permissions, opened from the app's options by action with the package. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ManageAppPermissionsActivityTest {
    private static final String ACTION = "com.amazon.device.settings.action.APPLICATION_PERMISSION_SETTINGS";

    @Before
    public void setUp() {
        ScreenHost.bindCore();
        ScreenHost.install("com.example.game", "Game", CAMERA, ACCESS_FINE_LOCATION);
    }

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED for the camera on the game package.
     */
    private static int camera() {
        return app().getPackageManager().checkPermission(CAMERA, "com.example.game");
    }

    @Test
    public void allowingTheCameraGrantsItThroughTheCoreService() {
        ManageAppPermissionsActivity activity = start(ManageAppPermissionsActivity.class,
                new Intent(ACTION).putExtra("packageName", "com.example.game"));
        assertTrue(texts(activity).contains("Camera"));
        assertTrue(texts(activity).contains("Location"));
        // The camera starts denied, so the grant below comes from the screen and not from the
        // install.
        assertEquals(PackageManager.PERMISSION_DENIED, camera());

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // For the camera the first choice offered is "Allow while using the app"; the calendar
        // test below gets a plain "Allow" instead.
        assertEquals("Allow while using the app", focused(activity).get(0));
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        assertEquals(PackageManager.PERMISSION_GRANTED, camera());
    }

    @Test
    public void allowingTheCalendarGrantsIt() {
        ScreenHost.install("com.example.cal", "Cal", READ_CALENDAR);
        ManageAppPermissionsActivity activity = start(ManageAppPermissionsActivity.class,
                new Intent(ACTION).putExtra("packageName", "com.example.cal"));
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Allow", focused(activity).get(0));
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PackageManager.PERMISSION_GRANTED, app().getPackageManager().checkPermission(READ_CALENDAR, "com.example.cal"));
    }

    @Test
    public void theAutoRevokeSwitchTurnsOffAndOn() {
        ManageAppPermissionsActivity activity = start(ManageAppPermissionsActivity.class,
                new Intent(ACTION).putExtra("packageName", "com.example.game"));
        // Two DOWN presses move past the permission rows to the auto-revoke switch, which starts
        // on.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Remove permissions if app isn't used", focused(activity).get(0));
        assertTrue(activity.mAutoRevokePermissionsBooleanGetter.get());

        // Each center press flips the switch, and the getter follows it off and back on.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(activity.mAutoRevokePermissionsBooleanGetter.get());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.mAutoRevokePermissionsBooleanGetter.get());
    }

    @Test
    public void anAppThatAsksForNoPermissionsStillOpens() {
        ScreenHost.install("com.example.clock", "Clock");
        ManageAppPermissionsActivity activity = start(ManageAppPermissionsActivity.class,
                new Intent(ACTION).putExtra("packageName", "com.example.clock"));
        // The screen still opens and shows the app's label even when there are no permission rows.
        assertTrue(texts(activity).contains("Clock"));
    }

    @Test
    public void packageFromTheDataUriAndDetailsNameTheApp() {
        // Here the package comes from the data URI instead of the packageName extra.
        Intent byUri = new Intent(ACTION, Uri.parse("package:com.example.game"));
        // The launcher's intent names no component: the manifest must offer the action with the package scheme.
        assertEquals(ManageAppPermissionsActivity.class.getName(),
                app().getPackageManager().resolveActivity(byUri, 0).activityInfo.name);
        ManageAppPermissionsActivity activity = start(ManageAppPermissionsActivity.class, byUri);
        assertEquals("com.example.game", activity.mSelectedAppInfo.packageName);

        TextDetailsFragment pane = (TextDetailsFragment) activity.mPermissionDetailsProvider
                .getDetailsProvider(activity, RuntimePermissionManager.PermissionGroup.CAMERA)
                .createFragment(null, 0);
        Bundle args = pane.getArguments();
        // Takes the value under whichever key the arguments bundle iterates first, so the check
        // assumes the text is that entry.
        String text = args.getString(args.keySet().iterator().next());
        // The app's label "Game" is substituted into the camera description.
        assertEquals("Allow Game to take pictures and record video.\n\n"
                + "Your choice is saved and applies the next time the app asks.", text);
    }
}
