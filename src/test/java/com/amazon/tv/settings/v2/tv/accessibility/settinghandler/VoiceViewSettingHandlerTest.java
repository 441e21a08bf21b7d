/*
 * Checks that the handler sends a toggle intent only when the requested state differs from the
 * current one, and that it reports success in both cases. update returns the flag set by the
 * callback, and the tests read it right after the call, so they pass only if the callback has
 * already run by then.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VoiceViewSettingHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without this, services started while the app launches would be returned first by
     * getNextStartedService.
     */
    @Before
    public void forgetTheStartsServices() {
        // the app's start queues services of its own (the overlay check)
        Shadows.shadowOf(app).clearStartedServices();
    }

    private AtomicBoolean update(boolean on) {
        AtomicBoolean succeeded = new AtomicBoolean();
        new VoiceViewSettingHandler().updateSettingAsync(app, on, UpdateMode.GUI, new SettingHandler.UpdateSettingCallback() {
            public void onUpdateSuccess() {
                succeeded.set(true);
            }

            public void onUpdateFailed() {
            }
        });
        return succeeded;
    }

    @Test
    public void turningVoiceViewOnStartsTheLoganToggleService() {
        assertTrue(update(true).get());
        // After the clear in setUp, the first started service must be the toggle request itself.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("com.amazon.logan.settings.TOGGLE_ON_OFF", started.getAction());
        assertEquals("com.amazon.logan", started.getPackage());
    }

    @Test
    public void askingForTheStateItAlreadyHasStartsNothing() {
        // No Logan preferences provider on this device: VoiceView reads as off.
        assertTrue(update(false).get());
        // Null means the queue is empty: the current state is read as off, so asking for off sends
        // no request.
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }
}
