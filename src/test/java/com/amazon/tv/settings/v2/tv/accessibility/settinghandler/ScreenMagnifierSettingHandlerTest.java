/*
 * Checks when the screen magnifier handler reports success for an update. The first test asks for
 * 1 and then changes the secure magnification setting twice, to 1 and then to 0; only one
 * confirmation may follow, so the handler must stop listening after the first change. The second
 * test stores 1 before asking for 1, and expects success without any service being started for the
 * toggle package.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.sysappsinternal.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ScreenMagnifierSettingHandlerTest {
    @Test
    public void anUpdateIsConfirmedByTheNextChangeOnly() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger confirmations = new AtomicInteger();
        new ScreenMagnifierSettingHandler().updateSettingAsync(app, 1, UpdateMode.GUI, new SettingHandler.UpdateSettingCallback() {
            public void onUpdateSuccess() {
                confirmations.incrementAndGet();
            }

            public void onUpdateFailed() {
            }
        });

        // The first change after the request is the one that confirms it.
        Settings.Secure.putInt(app.getContentResolver(), Constants.KEY_DISPLAY_MAGNIFICATION_SETTING, 1);
        // A second change with a different value must not produce a second confirmation.
        Settings.Secure.putInt(app.getContentResolver(), Constants.KEY_DISPLAY_MAGNIFICATION_SETTING, 0);

        assertEquals(1, confirmations.get());
    }

    @Test
    public void askingForTheValueItAlreadyHasLeavesTheMagnifierOn() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Constants.KEY_DISPLAY_MAGNIFICATION_SETTING, 1);
        AtomicInteger confirmations = new AtomicInteger();
        new ScreenMagnifierSettingHandler().updateSettingAsync(app, 1, UpdateMode.GUI, new SettingHandler.UpdateSettingCallback() {
            public void onUpdateSuccess() {
                confirmations.incrementAndGet();
            }

            public void onUpdateFailed() {
            }
        });

        // The magnifier service only toggles, so no request may reach it.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Drains the queue of started services; any of them aimed at the toggle package fails
            // the test.
            assertNotEquals("com.amazon.logan", started.getPackage());
        }
        // Success is reported even though nothing was sent, because the value already matched.
        assertEquals(1, confirmations.get());
    }
}
