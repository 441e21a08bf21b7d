package com.amazon.tv.settings.v2.tv.applications;

import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.app;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.focused;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.key;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.start;
import static com.amazon.tv.settings.v2.tv.applications.ScreenHost.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The installed-apps list opened straight by its action, measured with real text: its rows are laid out on the screen
 * (the list header is measured at the list's width, not wrapped one letter a line) and DOWN moves through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageApplicationsRowsTest {
    @After
    public void forgetTheAccounts() {
        // the account store is a process-wide singleton over this test's database
        com.amazon.identity.auth.device.storage.LocalDataStorageV3.sInstance = null;
    }

    @Test
    public void downFromFilterReachesSort() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ScreenHost.bindCore();
        Settings.Secure.putString(app().getContentResolver(), "CountryOfPurchase", "US");
        ScreenHost.register("a@b.c");
        ScreenHost.install("com.example.alpha", "Alpha");
        ScreenHost.install("com.example.beta", "Beta");
        ApplicationsActivity activity = start(ApplicationsActivity.class,
                new Intent("com.amazon.device.settings.action.MANAGE_APPLICATIONS").setPackage(app().getPackageName()));
        for (int i = 0; i < 40 && !texts(activity).contains("Beta"); i++) {
            Thread.sleep(25);
            ScreenHost.idle();
        }
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Sort", focused(activity).get(0));
    }
}
