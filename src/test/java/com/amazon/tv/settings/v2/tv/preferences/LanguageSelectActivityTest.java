/*
 * Opens the Language screen and moves focus down three rows with full down-and-up key events, each
 * followed by a looper drain. It then presses centre and expects a started service intent with the
 * overlay install action, a Spanish language code and the language-select reason.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Choosing a language from the Language screen first installs the language overlays for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LanguageSelectActivityTest {
    @Test
    public void choosingSpanishAsksTheOverlayServiceForIt() {
        Application app = RuntimeEnvironment.getApplication();
        LanguageSelectActivity activity = Robolectric.buildActivity(LanguageSelectActivity.class,
                new Intent("com.amazon.device.settings.action.LANGUAGE")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears services started while opening, so the next started service comes from the
        // choice.
        shadowOf(app).clearStartedServices();
        // English (US), English/Japanese, English/Spanish, then Spanish (US).
        for (int i = 0; i < 3; i++) {
            // Each press is a down then an up event, drained before the next so focus has moved.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedService();
        assertEquals("com.amazon.storage.rro.action.INSTALL_RROS", install.getAction());
        // Any language code starting with "es" passes; the failure message shows the actual value.
        assertTrue(install.getStringExtra("locale_language"), install.getStringExtra("locale_language").startsWith("es"));
        assertEquals("LANGUAGE_SELECT", install.getStringExtra("install_reason"));
    }
}
