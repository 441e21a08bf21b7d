package com.amazon.tv.settings.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.tv.util.UserLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A location change (country of residence, marketplace) reaches the app's location and is kept. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationChangedReceiverTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        try {
            WorkManager.getInstance(mApp); // the manifest's startup provider on a device
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(mApp, new Configuration.Builder().build());
        }
    }

    private void locationChanged(String cor, String pfm) {
        // The location service names no action: it sends to the receiver's component, as here.
        new UserLocationChangedReceiver().onReceive(mApp, new Intent()
                .setComponent(new android.content.ComponentName(mApp, UserLocationChangedReceiver.class))
                .putExtra("countryOfResidence", cor).putExtra("preferredMarketplace", pfm));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newLocationIsUsedAndKept() {
        locationChanged("CA", "A2EUQ1WTGCTBG2");
        assertEquals("CA", UserLocationManager.getCountryOfResidence());
        assertEquals("A2EUQ1WTGCTBG2", UserLocationManager.getPreferredMarketplace());
        assertEquals("CA", ((SettingsApplication) mApp).mPrefs.getString("countryOfResidence", null));
    }

    @Test
    public void aLocationWithoutMarketplaceIsIgnored() {
        locationChanged("CA", "A2EUQ1WTGCTBG2");
        locationChanged("DE", null);
        assertEquals("CA", UserLocationManager.getCountryOfResidence());
    }
}
