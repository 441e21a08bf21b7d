/*
 * Tests the parental controls PIN gate in front of a settings screen. With parental controls on,
 * checkParentalControls asks for a PIN instead of letting the screen open. The receiver then
 * handles the permission response broadcast. It uses the static request-id-to-action map to reopen
 * the approved screen, with a validated extra that lets the screen through the next check.
 */
package com.amazon.tv.parentalcontrols.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.PersistableBundle;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A settings screen behind the parental controls PIN: asked for, then reopened once approved. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlsGateTest {
    private static final String SCREEN = "com.amazon.device.settings.action.APPLICATIONS";

    /**
     * Builds the broadcast in the shape the receiver reads: the request id and result sit in a
     * PersistableBundle under EXTRA_RESPONSE_BUNDLE.
     */
    private static Intent response(String requestId, int result) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(RestrictionsManager.REQUEST_KEY_ID, requestId);
        bundle.putInt(RestrictionsManager.RESPONSE_KEY_RESULT, result);
        return new Intent(RestrictionsManager.ACTION_PERMISSION_RESPONSE_RECEIVED)
                .putExtra(RestrictionsManager.EXTRA_RESPONSE_BUNDLE, bundle);
    }

    @Test
    public void pinApprovalReopensTheScreenValidated() {
        Application app = RuntimeEnvironment.getApplication();
        // A value of 1 turns parental controls on. Without it, the gate lets the screen open, as
        // the last test shows.
        Settings.Secure.putInt(app.getContentResolver(), "PARENTAL_CONTROLS_STATE", 1);
        // Tells the receiver which action to reopen for this request id. Without the entry, an
        // approval has no screen to start.
        PCONPermissionsReceiver.sRequestIdToActionMap.put("pcon_apps", SCREEN);

        // true means the gate held the screen back and asked for the PIN.
        assertTrue(Utils.checkParentalControls(app, new Intent(SCREEN), "pcon_apps"));
        new PCONPermissionsReceiver().onReceive(app, response("pcon_apps", RestrictionsManager.RESULT_APPROVED));

        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(SCREEN, reopened.getAction());
        assertTrue(reopened.getBooleanExtra("parental_control_validated", false));
        // The extra added on approval makes the next check pass the screen through.
        assertFalse("a validated screen is not asked again", Utils.checkParentalControls(app, reopened, "pcon_apps"));
    }

    @Test
    public void deniedPinOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "PARENTAL_CONTROLS_STATE", 1);
        PCONPermissionsReceiver.sRequestIdToActionMap.put("pcon_apps", SCREEN);

        assertTrue(Utils.checkParentalControls(app, new Intent(SCREEN), "pcon_apps"));
        new PCONPermissionsReceiver().onReceive(app, response("pcon_apps", RestrictionsManager.RESULT_DENIED));
        // A denied response starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noPinWhenParentalControlsAreOff() {
        assertFalse(Utils.checkParentalControls(RuntimeEnvironment.getApplication(), new Intent(SCREEN), "pcon_apps"));
    }
}
