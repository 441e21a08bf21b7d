/*
 * Starts CameraConnectedService with different intents and records which activity, if any, it
 * launches. The new-camera action launches CameraAcknowledgeActivity, whose dialog is then shown
 * and confirmed to check that the button finishes the activity. An unknown action or an intent
 * with no action launches nothing.
 */
package com.amazon.tv.settings.v2.tv.usb.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The notifier app's "new camera" start shows the acknowledgement dialog, which its button closes. */
@RunWith(RobolectricTestRunner.class)
public class CameraConnectedServiceTest {
    /**
     * The only action for which the service is expected to launch anything.
     */
    private static final String ACTION = "com.amazon.feature.cameraconnectionnotifier.ACTION_NEW_CAMERA_DETECTED";

    @Test
    public void newCameraShowsTheAcknowledgementUntilConfirmed() {
        Application app = RuntimeEnvironment.getApplication();
        // The package is set to the app's own, so the intent is aimed at this app.
        Intent start = new Intent(ACTION).setPackage(app.getPackageName());
        // startCommand(0, 1) delivers the intent through onStartCommand with start id 1.
        Robolectric.buildService(CameraConnectedService.class, start).create().startCommand(0, 1);

        // getNextStartedActivity consumes the recorded intent, which is reused below so the
        // activity gets exactly what the service sent.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraAcknowledgeActivity.class.getName(), launched.getComponent().getClassName());

        ActivityController<CameraAcknowledgeActivity> controller =
                Robolectric.buildActivity(CameraAcknowledgeActivity.class, launched).setup();
        // setup() shows the dialog, so it is the newest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Camera Connected", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming finishes the activity once the looper has run the click.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void otherActionsLaunchNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(CameraConnectedService.class, new Intent("other")).create().startCommand(0, 1);
        // The second start uses start id 2 and an intent with a null action.
        Robolectric.buildService(CameraConnectedService.class, new Intent()).create().startCommand(0, 2);
        // Null here means neither start recorded an activity launch.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
