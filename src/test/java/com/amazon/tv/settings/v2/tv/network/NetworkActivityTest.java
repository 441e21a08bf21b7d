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
import android.net.IpConfiguration;
import android.net.NetworkInfo;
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
import com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settings.v2.wifi.BuellerAccessPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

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
        ScreenHost.bindCore();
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
        ScreenHost.key(mActivity, keyCode);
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

    private WifiManager wifi() {
        return (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
    }

    /** The saved networks are read on the handler's executor; its result reaches the screen on the main looper. */
    private void awaitSavedNetworks() throws Exception {
        ((ExecutorService) mActivity.mNetworkHandler.mExecutor).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves down the list until the focused row shows the text; the details pane follows after its delay. */
    private void focusRow(String title) {
        for (int i = 0; i < 15 && !title.equals(mActivity.mFocusedNodeTitle); i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(title, mActivity.mFocusedNodeTitle);
    }

    /** What the keyboard does: text into the focused wizard field, then one of its buttons. */
    private void enter(String text, int imeAction) {
        EditText field = (EditText) mActivity.getWindow().getDecorView().findFocus();
        field.setText(text);
        field.onEditorAction(imeAction);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerLocker(int button) {
        AlertDialog locker = (AlertDialog) ShadowDialog.getLatestDialog();
        locker.getButton(button).performClick();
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

    /** An open network's config stays open: a password set on it is no WEP key. */
    @Test
    public void openNetworkConfigTakesNoWepKey() {
        BuellerAccessPoint cafe = new BuellerAccessPoint("Cafe");
        cafe.setPassword("secret123");
        assertNull(cafe.mWifiConfig.wepKeys[0]);
    }

    /** A saved network: the menu key arms forgetting (the pane asks to confirm), the click forgets it. */
    @Test
    public void menuKeyThenClickForgetsASavedNetwork() throws Exception {
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        cafe.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        cafe.status = WifiConfiguration.Status.ENABLED; // saved, not the current network
        wifi().addNetwork(cafe);
        open();
        awaitSavedNetworks();
        assertTrue(screen().toString(), screen().contains("Saved"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        focusRow("Cafe");

        press(KeyEvent.KEYCODE_MENU);
        assertTrue(screen().toString(), screen().contains("Forget Cafe? Press SELECT to confirm."));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(configured("Cafe"));
        assertEquals(NetworkActivity.FORGET_STATE.DEFAULT, mActivity.mForgetState);
    }

    /** Home with a static address: the advance button leads from the password to the IP fields; the saved network keeps them. */
    @Test
    public void staticIpJoinSavesTheAddressesEntered() {
        open();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        enter("secret123", EditorInfo.IME_NULL);
        enter("192.168.1.50", EditorInfo.IME_ACTION_DONE);
        enter("192.168.1.1", EditorInfo.IME_ACTION_DONE);
        enter("24", EditorInfo.IME_ACTION_DONE);
        enter("8.8.8.8", EditorInfo.IME_ACTION_DONE);
        enter("8.8.4.4", EditorInfo.IME_ACTION_DONE);
        answerLocker(DialogInterface.BUTTON_NEGATIVE);

        WifiConfiguration home = configured("Home");
        assertNotNull(home);
        assertEquals(IpConfiguration.IpAssignment.STATIC, home.getIpAssignment());
        assertEquals("192.168.1.50/24", home.getStaticIpConfiguration().getIpAddress().toString());
        assertEquals("/192.168.1.1", home.getStaticIpConfiguration().getGateway().toString());
        assertEquals(2, home.getStaticIpConfiguration().getDnsServers().size());
    }

    /** Saying yes to the locker question saves passwords to the locker (and uploads them) before the join. */
    @Test
    public void lockerQuestionAnsweredYesTurnsTheLockerOn() throws Exception {
        open();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        enter("secret123", EditorInfo.IME_ACTION_DONE);
        answerLocker(DialogInterface.BUTTON_POSITIVE);
        // The answer is stored off the main thread.
        for (int i = 0; i < 200 && Settings.Secure.getString(mApp.getContentResolver(), "CRED_LOCKER_FLAG") == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("true", Settings.Secure.getString(mApp.getContentResolver(), "CRED_LOCKER_FLAG"));
        assertNotNull(configured("Home"));
    }

    /** A wrong password: the network is refused and drops, so it is forgotten and the password field comes back with the error. */
    @Test
    public void wrongPasswordForgetsTheNetworkAndAsksAgain() throws Exception {
        open();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        enter("wrongpass", EditorInfo.IME_ACTION_DONE);
        answerLocker(DialogInterface.BUTTON_NEGATIVE);
        WifiConfiguration home = configured("Home");
        home.getNetworkSelectionStatus().setNetworkSelectionDisableReason(2);
        wifi().updateNetwork(home);
        mApp.sendBroadcast(new Intent("android.net.wifi.CONFIGURED_NETWORKS_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        awaitSavedNetworks();

        mApp.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(configured("Home"));
        EditText password = (EditText) mActivity.getWindow().getDecorView().findFocus();
        assertEquals(mApp.getString(com.amazon.tv.settings.v2.R.string.wifi_invalid_password_message),
                password.getInputExtras(false).getString("errorMessage"));
    }

    /** Join Other Network: name, security, password, summary; the network is saved as hidden and joined. */
    @Test
    public void joinOtherNetworkAddsAHiddenNetwork() {
        open();
        focusRow(mApp.getString(com.amazon.tv.settings.v2.R.string.bueller_add_network_settings_title));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        enter("Attic", EditorInfo.IME_ACTION_DONE);
        enter(mApp.getString(com.amazon.tv.settings.v2.R.string.wpa_psk_network), EditorInfo.IME_ACTION_DONE);
        enter("hunter22", EditorInfo.IME_ACTION_DONE);
        EditText summary = (EditText) mActivity.getWindow().getDecorView().findFocus();
        assertTrue(summary.getText().toString(), summary.getText().toString().startsWith("Network: Attic"));
        summary.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        WifiConfiguration attic = configured("Attic");
        assertNotNull(attic);
        assertTrue(attic.hiddenSSID);
        assertEquals("\"hunter22\"", attic.preSharedKey);
        assertNull(ShadowToast.getLatestToast()); // joined within the check's time
    }

    /** The locker switch: on stores the flag; off asks twice, then clears it, deletes the passwords and counts the removal. */
    @Test
    public void lockerSwitchTurnsOnAndOffWithConfirmation() {
        open();
        focusRow(mApp.getString(com.amazon.tv.settings.v2.R.string.wifi_locker_title));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("true", Settings.Secure.getString(mApp.getContentResolver(), "CRED_LOCKER_FLAG"));
        assertEquals("com.amazon.wifilocker.UPLOAD_CREDENTIALS", shadowOf(mApp).getBroadcastIntents().get(
                shadowOf(mApp).getBroadcastIntents().size() - 1).getAction());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        answerLocker(DialogInterface.BUTTON_POSITIVE);
        assertEquals("false", Settings.Secure.getString(mApp.getContentResolver(), "CRED_LOCKER_FLAG"));
        answerLocker(DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.amazon.wifilocker.DELETE_CREDENTIALS", shadowOf(mApp).getBroadcastIntents().get(
                shadowOf(mApp).getBroadcastIntents().size() - 1).getAction());
        assertEquals("1", Settings.Secure.getString(mApp.getContentResolver(), "WIFI_LOCKER_REMOVE_COUNT"));
    }
}
