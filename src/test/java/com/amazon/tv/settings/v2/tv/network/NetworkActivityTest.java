package com.amazon.tv.settings.v2.tv.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.tv.settings.core.SettingsCoreBinder;
import com.amazon.tv.settings.v2.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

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
        ShadowLog.stream = System.out;
        ShadowLog.setLoggable(NetworkActivity.TAG, android.util.Log.DEBUG);
        mApp = RuntimeEnvironment.getApplication();
        DeviceSystemServices.install(mApp);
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
        r.BSSID = "02:00:00:00:00:0" + (ssid.length() % 10);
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

    @Test
    public void securedNetworkOpensPasswordWizard() {
        mActivity = Robolectric.buildActivity(NetworkActivity.class,
                new Intent("android.settings.WIFI_SETTINGS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SCREEN " + screen());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        System.out.println("SCREEN " + screen());
        View f = mActivity.getWindow().getDecorView().findFocus();
        System.out.println("FOCUS " + f);
    }
}
