/*
 * Runs PhotosAccessor against an HTTP server on a free local port that answers three drive service
 * paths: endpoint discovery, a device lookup by device type and serial, and the photos setting of
 * the device account found there. The setting resource reads back and stores the enablement in the
 * test's own field, and settingStatus lets a test make that resource fail. Device type and serial
 * go into global settings before each test, and accessor() points the service URL setting at the
 * server.
 */
package com.amazon.fossettingsphotosaccessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import com.amazon.fossettingsphotosaccessor.exceptions.CloudDriveException;
import com.amazon.fossettingsphotosaccessor.exceptions.PhotosSettingException;
import com.amazon.fossettingsphotosaccessor.network.CloudDriveServiceApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading and setting Amazon Photos enablement against a local Cloud Drive service. */
@RunWith(RobolectricTestRunner.class)
public class PhotosAccessorTest {
    private HttpServer server;
    private String base;
    private String enablement = "ENABLED";
    /**
     * Status of the setting resource only; the other paths keep their own status.
     */
    private int settingStatus = 200;

    @Before
    public void startDrive() throws IOException {
        // Port 0 asks the system for any free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Built after binding, so the real port is known.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::serve);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // The device path in serve joins these two values with a colon.
        Settings.Global.putString(context.getContentResolver(), "map.device_data.DeviceType", "AFTDT");
        Settings.Global.putString(context.getContentResolver(), "map.device_data.DSN", "G070001");
    }

    @After
    public void stopDrive() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        String body = "{}";
        // Both URLs point back at this server, so the calls that follow also arrive here.
        if (path.equals("/drive/v1/account/endpoint")) {
            body = "{\"metadataUrl\":\"" + base + "drive/v1/\",\"contentUrl\":\"" + base + "content/\"}";
        } else if (path.equals("/drive/v2/device-personalization/devices/AFTDT:G070001")) {
            body = "{\"devices\":[{\"deviceAccount\":\"acct-1\"}]}";
        } else if (path.equals("/drive/v2/device-personalization/deviceAccounts/acct-1/settings/PhotosDisabled.Settings")) {
            // Set for both GET and PUT, so a refusal status fails reads and writes alike.
            status = settingStatus;
            if (method.equals("PUT")) {
                try {
                    // A PUT stores the enablement from the request body; a body that is not JSON
                    // answers 400 and keeps the old value.
                    enablement = new JSONObject(read(exchange.getRequestBody())).optString("enablement");
                } catch (org.json.JSONException e) {
                    status = 400;
                }
            } else {
                body = "{\"enablement\":\"" + enablement + "\"}";
            }
        } else if (!path.equals("/drive/v1/account")) {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The body length is known up front, so the response is sent with a fixed length rather
        // than chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private PhotosAccessor accessor() {
        Context context = RuntimeEnvironment.getApplication();
        // Set on each call because the server's port differs from test to test.
        Settings.Global.putString(context.getContentResolver(), CloudDriveServiceApi.SETTING_SERVICE_URL, base + "drive/v1/");
        return new PhotosAccessor(context);
    }

    @Test
    public void readsAndSetsPhotosEnablement() throws Exception {
        PhotosAccessor accessor = accessor();
        assertSame(PhotosEnablement.ENABLED, accessor.getPhotosEnablementSetting());

        accessor.setPhotosEnablementSetting(PhotosEnablement.DISABLED);
        // The server stored the enablement sent in the PUT body.
        assertEquals("DISABLED", enablement);
        // The read after the write sees the stored DISABLED.
        assertSame(PhotosEnablement.DISABLED, accessor.getPhotosEnablementSetting());
    }

    @Test
    public void serviceRefusalIsASettingError() {
        // Only the setting resource answers 403; discovery and device lookup still succeed, so the
        // failure comes from the setting call.
        settingStatus = 403;
        try {
            accessor().getPhotosEnablementSetting();
            fail("the service refused");
        } catch (PhotosSettingException expected) {
            // The HTTP refusal arrives wrapped, and its cause is exactly CloudDriveException, not
            // a subclass.
            assertEquals(CloudDriveException.class, expected.getCause().getClass());
        }
    }

    @Test
    public void noServiceConfiguredIsASettingError() {
        try {
            // Built directly instead of through accessor(), so this test never sets the service
            // URL.
            new PhotosAccessor(RuntimeEnvironment.getApplication()).getPhotosEnablementSetting();
            fail("no Cloud Drive service is configured");
        } catch (PhotosSettingException expected) {
            // the endpoints are unknown, so nothing is asked
        }
    }
}
