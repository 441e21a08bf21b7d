/*
 * Checks that the privacy settings provider still returns the advertising id after its ad id
 * manager disconnects from the service. The id comes from the secure setting, and the cursor's
 * second row is expected to hold the key name and its value.
 */
package com.amazon.tv.settings.v2.tv.preferences.details.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.dpc.settings.contracts.PrivacySettingsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsProviderTest {
    @Test
    public void advertisingIdIsStillReadAfterTheAdIdServiceDisconnects() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "ad-1");
        PrivacySettingsProvider provider = Robolectric.setupContentProvider(PrivacySettingsProvider.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Disconnecting after setup, then idling, makes the query below run with no service
        // connection.
        provider.mAmazonAdIdManager.disconnectFromService();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor cursor = provider.query(PrivacySettingsContract.Paths.ADVERTISING_SETTINGS_PATH, null, null, null, null);
        // Position 1 is the second row. Column 0 holds the key name and column 1 its value.
        cursor.moveToPosition(1);
        assertEquals("advertisingId", cursor.getString(0));
        assertEquals("ad-1", cursor.getString(1));
    }
}
