/*
 * Runs the privacy screen against a local HTTP server that answers the photos service's account
 * and enablement calls. Setup lowers the reported SDK level to 30 and points the service URL
 * global setting at the server. It also writes device and purchase settings, installs the needed
 * packages, registers an account, goes online, binds the core, and moves focus to the photos row.
 * The server keeps the enablement in a field and records the value of each PUT body. The tests
 * compare the row's shown state with that record, and teardown stops the server and restores the
 * static fields.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import com.amazon.android.service.DeviceSystemServices;
import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.tv.applications.ScreenHost;
import com.amazon.tv.settings.v2.tv.preferences.PreferencesActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The Amazon Photos row of the privacy screen (Fire OS before API 34) against a local Photos service: the row
 * shows the service's enablement, selecting it writes the other value, and a lost connection posts the notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AmazonPhotosSettingLayoutTest {
    /**
     * Saved so teardown can restore the real SDK level after setUp overrides it.
     */
    private final int mSdk = Build.VERSION.SDK_INT;
    /**
     * Written on the server's threads and read on the test thread, so it uses a copy-on-write
     * list.
     */
    private final List<String> mPuts = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server thread writes it and later requests read it. It starts as
     * DISABLED.
     */
    private volatile String mEnablement = "DISABLED";
    private HttpServer mServer;
    private PreferencesActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Clears the static storage and account manager, so nothing from an earlier test is
        // reused.
        LocalDataStorageV3.sInstance = null;
        AccountHelpers.sAccountManager = null;
        // Forces the SDK level to 30, so the row is built on the path for levels below 34.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // Port 0 lets the system pick a free port, and the URL below reads the chosen port back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
        ContentResolver resolver = ScreenHost.app().getContentResolver();
        Settings.Global.putString(resolver, "fos_photos_cloud_drive_url",
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/drive/v1/");
        Settings.Global.putString(resolver, "map.device_data.DeviceType", "AFTDT");
        Settings.Global.putString(resolver, "map.device_data.DSN", "G070001");
        Settings.Secure.putString(resolver, "CountryOfPurchase", "US");
        DeviceSystemServices.install(ScreenHost.app());
        ScreenHost.install("com.amazon.kso.blackbird", "Blackbird");
        ScreenHost.install("com.amazon.dpcclient", "DPC client");
        ScreenHost.register("viewer@example.com");
        ScreenHost.online();
        ScreenHost.bindCore();
        mActivity = ScreenHost.start(PreferencesActivity.class, new Intent("com.amazon.device.settings.action.PRIVACY_SETTINGS"));
        // Presses down at most ten times and stops as soon as the focused row's texts include the
        // photos title, which leaves that row focused.
        for (int i = 0; i < 10 && !ScreenHost.focused(mActivity).contains("Amazon Photos"); i++) {
            ScreenHost.key(mActivity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        LocalDataStorageV3.sInstance = null;
        AccountHelpers.sAccountManager = null;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    /** The Cloud Drive account and device-personalization calls the accessor makes. */
    private void serve(HttpExchange exchange) throws java.io.IOException {
        // The device lookup returns one device with account acct-1. That account's settings path
        // answers with the current enablement, after applying a PUT. Any other path gets an empty
        // JSON object.
        String path = exchange.getRequestURI().getPath();
        String body = "{}";
        if (path.endsWith("/devices/AFTDT:G070001")) {
            body = "{\"devices\":[{\"deviceAccount\":\"acct-1\"}]}";
        } else if (path.endsWith("/deviceAccounts/acct-1/settings/PhotosDisabled.Settings")) {
            if (exchange.getRequestMethod().equals("PUT")) {
                try {
                    mEnablement = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8)).getString("enablement");
                } catch (org.json.JSONException e) {
                    // A malformed body is rethrown as an IOException, the only checked exception
                    // this handler declares.
                    throw new java.io.IOException(e);
                }
                mPuts.add(mEnablement);
            }
            body = "{\"enablement\":\"" + mEnablement + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Every path answers 200 with the exact byte length, because the whole body is written
        // below.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Idles the host without sleeping and returns the final check, so the caller asserts it.
     */
    private boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ScreenHost.idle();
        }
        return done.getAsBoolean();
    }

    private boolean rowShows(String state) {
        // The row must show exactly two texts: the title and the state word.
        return ScreenHost.focused(mActivity).equals(List.of("Amazon Photos", state));
    }

    @Test
    public void selectingThePhotosRowWritesTheEnablementToTheService() {
        // The first GET returns DISABLED, so the row starts by showing Disabled.
        assertTrue(await(() -> rowShows("Disabled"), 5000));
        // Enabling applies at once.
        ScreenHost.key(mActivity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(await(() -> rowShows("Enabled"), 5000));
        // At this point exactly one PUT has been made, and it carried ENABLED.
        assertEquals(List.of("ENABLED"), mPuts);
        // Disabling asks first.
        ScreenHost.key(mActivity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Disabling opens a confirmation dialog. Only after its positive button is clicked does
        // the second PUT send DISABLED.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> rowShows("Disabled"), 5000));
        assertEquals(List.of("ENABLED", "DISABLED"), mPuts);
    }

    @Test
    public void lostConnectionPostsTheErrorNoticeAndKeepsTheState() {
        assertTrue(await(() -> rowShows("Disabled"), 5000));
        // Stopping the server before the press makes the next connection attempt fail.
        mServer.stop(0);
        ScreenHost.key(mActivity, KeyEvent.KEYCODE_DPAD_CENTER);
        NotificationManager manager = mActivity.getSystemService(NotificationManager.class);
        // The accessor retries a refused connection three times (at most 7 s of backoff) before it gives up.
        assertTrue(await(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 15000));
        // The first notification must carry the connection error title. The row keeps showing
        // Disabled because no write reached the server.
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Unable to connect", notice.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(await(() -> rowShows("Disabled"), 5000));
    }
}
