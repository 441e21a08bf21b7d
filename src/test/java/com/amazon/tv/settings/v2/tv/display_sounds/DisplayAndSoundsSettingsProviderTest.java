/*
 * Checks the provider service that the device's settings framework calls for the IR LED setting.
 * getSettingData returns an entry only for the "ir_led_setting" id, and only while the provider's
 * config has showIrLedSettings set. setSettingData flips the LED state stored in Settings.Global
 * and ignores every other id. A package-replaced broadcast makes the app send a register
 * broadcast. Each test builds the service through Robolectric and changes its mSystemConfig field
 * directly.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.android.display.AmazonIrLedManager;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.models.SystemConfig;
import com.fireos.sdk.ftve.settings.GetSettingDataInput;
import com.fireos.sdk.ftve.settings.SetSettingDataInput;
import com.fireos.sdk.ftve.settings.model.Action;
import com.fireos.sdk.ftve.settings.model.BooleanSettingData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The IR LED setting the device's settings framework reads and sets through this provider service. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAndSoundsSettingsProviderTest {

    @After
    public void tearDown() {
        // The config is cleared after each test, so the next test does not start from a config
        // cached by this one.
        DeviceConfig.sSystemConfig = null;
    }

    private static int ledState() {
        // Defaults to 1 when the key was never written, so an untouched LED reads as on.
        return Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                AmazonIrLedManager.KEY_IR_LED_STATE, 1);
    }

    @Test
    public void irLedIsListedOnlyWhereTheSystemConfigShowsIt() {
        DisplayAndSoundsSettingsProvider provider = Robolectric.buildService(DisplayAndSoundsSettingsProvider.class).create().get();
        // Asks for two ids. Only the IR LED id is recognised, so at most one entry can come back.
        GetSettingDataInput ask = new GetSettingDataInput(List.of("ir_led_setting", "other_setting"));
        // With the default config the IR LED is hidden, and neither id yields data.
        assertTrue(provider.getSettingData(ask).getSettingData().isEmpty());

        provider.mSystemConfig.showIrLedSettings = true;
        List<?> data = provider.getSettingData(ask).getSettingData();
        assertEquals(1, data.size());
        // Nothing has written the LED state yet, so the reported value is on (true).
        assertTrue(((BooleanSettingData) data.get(0)).getValue());
    }

    @Test
    public void eachSetTogglesTheLedAndOtherSettingsAreIgnored() {
        DisplayAndSoundsSettingsProvider provider = Robolectric.buildService(DisplayAndSoundsSettingsProvider.class).create().get();
        provider.mSystemConfig.showIrLedSettings = true;
        // Reads the setting once before any set.
        provider.getSettingData(new GetSettingDataInput(List.of("ir_led_setting")));

        // The action's value is "off", but it does not decide the result: the first set turns the
        // LED from 1 to 0, and the same action sent again turns it back to 1.
        SetSettingDataInput toggle = new SetSettingDataInput(Map.of("a", new Action("ir_led_setting", "off")));
        // One set result for the one recognised action.
        assertEquals(1, provider.setSettingData(toggle).getSetResults().size());
        assertEquals(0, ledState());
        assertFalse(provider.mIsLedEnabled);
        provider.setSettingData(toggle);
        assertEquals(1, ledState());

        SetSettingDataInput other = new SetSettingDataInput(Map.of("b", new Action("other_setting", "on")));
        // An unknown id gives no set result and leaves the stored LED state at 1.
        assertTrue(provider.setSettingData(other).getSetResults().isEmpty());
        assertEquals(1, ledState());
    }

    /** After the app is updated the provider asks the device's settings framework to register it again. */
    @Test
    public void packageReplacedReRegistersTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager.getInstance throws IllegalStateException until it is initialised. In that
        // case it is set up with a default configuration, so code run from the broadcast that uses
        // WorkManager finds it ready.
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException e) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // setPackage addresses the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every broadcast sent so far for the register action. get() fails the test if
        // none was sent.
        Intent register = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.amazon.tv.fss.action.REGISTER_PROVIDER".equals(i.getAction())).findFirst().get();
        assertEquals("com.amazon.tv.fss", register.getPackage());
        assertEquals(DisplayAndSoundsSettingsProvider.class.getName(),
                register.getStringExtra("com.amazon.tv.fss.PROVIDER_ID"));
    }
}
