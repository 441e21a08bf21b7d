/*
 * Checks that the advertising id details fragment, created by its provider and added to a plain
 * activity, shows a fixed title and the advertising_id value from secure settings.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "Your Advertising ID" details pane shows the device's current advertising id. */
@RunWith(RobolectricTestRunner.class)
public class YourAdvertisingIdDetailsTest {
    @Test
    public void detailsPaneShowsTheStoredAdvertisingId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The id is written before the fragment exists so that the view built on commit can read
        // it.
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "6f1c2a3e-ad1d");
        // The provider is called with null and 0, which is enough to build the pane here.
        Fragment pane = new YourAdvertisingIdDetailsProvider().createFragment(null, 0);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, pane).commitNow();
        // Idling the main looper runs any work posted while the view was built before its texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = pane.getView().findViewById(R.id.advertisingId_pane_title);
        TextView id = pane.getView().findViewById(R.id.advertisingId_pane_text);
        assertEquals("Your Advertising ID", title.getText().toString());
        assertEquals("6f1c2a3e-ad1d", id.getText().toString());
    }
}
