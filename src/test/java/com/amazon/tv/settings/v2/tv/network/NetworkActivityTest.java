package com.amazon.tv.settings.v2.tv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.tv.settings.core.SettingsCoreBinder;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate;
import com.amazon.tv.settings.v2.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The network screen, opened by the Wi-Fi settings action, over networks the test puts in reach. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NetworkActivityTest {
    private Application mApp;
    private NetworkActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(mApp);
        // A process-wide singleton: each test gets one for its own application's Wi-Fi.
        WifiNetworkDelegate.sInstance = null;
        Settings.Secure.putString(mApp.getContentResolver(), "CountryOfPurchase", "US");
        Intent core = Utils.createCoreServiceIntent();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(core, core.getComponent(),
                new SettingsCoreBinder(mApp));
        List<ScanResult> results = new ArrayList<>();
        results.add(scan("Home", "[WPA2-PSK-CCMP][ESS]", -45));
        results.add(scan("Cafe", "[ESS]", -70));
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    private static ScanResult scan(String ssid, String caps, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:" + (10 + level % 50);
        r.capabilities = caps;
        r.level = level;
        r.frequency = 2437;
        return r;
    }

    private void press(int keyCode) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private List<String> screen() {
        List<String> out = new ArrayList<>();
        texts(mActivity.getWindow().getDecorView(), out);
        return out;
    }

    private void open() {
        mActivity = Robolectric.buildActivity(NetworkActivity.class,
                new Intent("android.settings.WIFI_SETTINGS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration c : ((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(c.SSID)) {
                return c;
            }
        }
        return null;
    }

    /** Home (WPA2): the click opens the password field; submitting asks about saving it, then joins. */
    @Test
    public void securedNetworkAsksForThePasswordAndJoins() {
        open();
        assertTrue(screen().toString(), screen().containsAll(List.of("Home", "Cafe")));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        EditText password = (EditText) mActivity.getWindow().getDecorView().findFocus();
        assertNull(configured("Home"));

        password.setText("secret123");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        // The Wi-Fi locker question holds the connect until it is answered.
        assertNull(configured("Home"));
        AlertDialog locker = (AlertDialog) ShadowDialog.getLatestDialog();
        locker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WifiConfiguration home = configured("Home");
        assertNotNull(home);
        assertEquals("\"secret123\"", home.preSharedKey);
        assertEquals("\"Home\"", ((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
    }

    /** Cafe (open): the click joins at once, with no password field. */
    @Test
    public void openNetworkJoinsWithoutAPassword() {
        open();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(mActivity.getWindow().getDecorView().findFocus() instanceof EditText);
        assertNotNull(configured("Cafe"));
        assertNull(configured("Home"));
    }
}
