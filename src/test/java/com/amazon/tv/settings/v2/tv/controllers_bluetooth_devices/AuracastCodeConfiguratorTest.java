/*
 * Builds AuracastCodeConfigurator on a bare activity's root view and checks its length rule by
 * setting the code field and validating it directly.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The Auracast passcode form passes on a code of 4 to 16 characters and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class AuracastCodeConfiguratorTest {
    @Test
    public void onlyACodeOfFourToSixteenCharactersIsSaved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        List<String> saved = new ArrayList<>();
        // saved collects every code the configurator passes on; the starting code "1234" given
        // here is not among them.
        AuracastCodeConfigurator configurator = new AuracastCodeConfigurator(root, saved::add, "1234");
        configurator.mWizardForm.showWizard();

        // Worked cases: 3 characters is one under the minimum of 4, and the next value has 17, one
        // over 16, so both fail and nothing is saved. "4821", with 4 characters, is the only value
        // passed on.
        configurator.mAuracastCode.mInputField.setText("123");
        assertFalse(configurator.validateField(configurator.mAuracastCode));
        configurator.mAuracastCode.mInputField.setText("12345678901234567");
        assertFalse(configurator.validateField(configurator.mAuracastCode));
        configurator.mAuracastCode.mInputField.setText("4821");
        assertTrue(configurator.validateField(configurator.mAuracastCode));
        assertEquals(List.of("4821"), saved);
    }
}
