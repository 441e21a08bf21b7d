/*
 * Checks that platform settings actions resolve, through the manifest, to the two shim activities,
 * and checks what each one does once started. open resolves the action with the package manager,
 * asserts which activity the intent filter picks, then builds that activity with the same intent
 * and runs it through setup.
 */
package com.amazon.tv.settings.v2.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.amazon.tv.settings.v2.tv.applications.ScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Platform settings intents the TV has no screen for resolve to shims: to the launcher's settings, or nothing. */
@RunWith(RobolectricTestRunner.class)
public class CTSShimsTest {
    /**
     * The flags are carried on the activity's intent, which is how the forward-result case is set
     * up. If resolveActivity returns null, this fails with a NullPointerException rather than an
     * assertion message.
     */
    private static <T extends Activity> T open(String action, Class<T> expected, int flags) {
        Intent intent = new Intent(action).addFlags(flags);
        ResolveInfo info = ScreenHost.app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void settingsIntentGoesToTheLauncherSettingsNode() {
        CTSDummySettingsHandler shim = open("android.settings.SETTINGS", CTSDummySettingsHandler.class, 0);
        Intent home = shadowOf(shim).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("l_settings", home.getStringExtra("navigate_node"));
        assertTrue(shim.isFinishing());
    }

    @Test
    public void aForwardedResultIsNotRedirectedAndTheShimClosesLater() {
        CTSDummySettingsHandler shim = open("android.settings.SECURITY_SETTINGS", CTSDummySettingsHandler.class,
                Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // With FLAG_ACTIVITY_FORWARD_RESULT the shim starts nothing and stays open at first.
        assertNull(shadowOf(shim).getNextStartedActivity());
        assertFalse(shim.isFinishing());
        // The shim finishes from a delayed post, and advancing the looper by 1 s is enough for it
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shim.isFinishing());
    }

    @Test
    public void intentHandlerJustCloses() {
        assertTrue(open("android.settings.NFC_SETTINGS", CTSDummyIntentHandler.class, 0).isFinishing());
    }
}
