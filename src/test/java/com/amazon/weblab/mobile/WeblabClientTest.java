/*
 * Tests the weblab client end to end against an in-process HTTP server whose base URL goes into
 * Settings.Global. One test fetches assignments and checks that the fetched treatment replaces the
 * default and that a trigger request follows. Another checks that, after a server error, the next
 * update fails without reaching the server. The last test writes a repository to disk and reads it
 * back with both storage formats. Each request path the server receives is recorded in requests
 * for the assertions.
 */
package com.amazon.weblab.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.repository.FileStorage;
import com.amazon.weblab.mobile.repository.FlatBufferStorage;
import com.amazon.weblab.mobile.repository.Repository;
import com.amazon.weblab.mobile.service.InternalServerErrorException;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeblabClientTest {
    private static final String WEBLAB = "FTV_SETTINGS_SEARCH_RELEASE_V2_1256578";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Synchronized because the server's own threads add to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    @After
    public void tearDown() {
        // serve may not have run in a test, so server can still be null here; stop(0) shuts down
        // without waiting for open exchanges.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Binds to loopback on port 0 so the system picks a free port. Every path answers with status;
     * a path ending in /assignments gets the assignments body and any other path gets {}. The
     * stored URL ends in /weblab, which is why the paths expected later start with /weblab/.
     */
    private void serve(int status, String assignments) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The length sent in the headers must be the byte count, so the body is encoded to
            // UTF-8 first.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/assignments") ? assignments : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Settings.Global.putString(context.getContentResolver(), "weblab_service_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/weblab");
    }

    /**
     * Gives the weblab the default treatment C and points the repository at a fresh temporary
     * folder, so no cached assignments carry over from another test; the inner client is taken
     * from the wrapper's mClient field.
     */
    private WeblabClientBase newClient() throws Exception {
        MobileWeblabClientAttributes attributes = new MobileWeblabClientAttributes("Test", "FireTvSettings",
                "1.0.0.0", 2, "35", 1);
        attributes.addWeblab(WEBLAB, "C");
        MobileWeblabRuntimeConfiguration configuration = new MobileWeblabRuntimeConfiguration(
                MobileWeblabRuntimeConfiguration.DEFAULT_TTL, 1, 4, MobileWeblabRuntimeConfiguration.DEFAULT_CACHE_POLICY,
                1, false, false, MobileWeblabRuntimeConfiguration.DEFAULT_REPOSITORY_TYPE,
                folder.newFolder().getAbsolutePath());
        return new WeblabClientWithNameValidation(attributes, configuration, "123-4567890-1234567",
                "ATVPDKIKX0DER", "amzn1.account.TEST", context).mClient;
    }

    /**
     * Reads the weblab's current assignment straight from the repository and wraps it in a
     * WeblabBase that shares the client's session, customer info, executor and proxy.
     * getTreatmentAndRecordTrigger then answers the treatment and may send a trigger request; the
     * result's future reports the outcome of that request.
     */
    private MobileWeblabTreatmentAndTriggerResult evaluate(WeblabClientBase client) {
        TreatmentAssignment assignment = ((Repository) client.mRepository).getTreatmentAssignment(WEBLAB);
        return new WeblabBase(assignment, client.mSessionInfo, client.mCustomerInfo, client.mExecutor, client.mProxy,
                "Test").getTreatmentAndRecordTrigger();
    }

    @Test
    public void treatmentFetchedFromTheServiceIsUsedAndTriggered() throws Exception {
        serve(200, "{\"InvalidWeblabs\": {}, \"Assignments\": {\"" + WEBLAB
                + "\": {\"Treatment\": \"T1\", \"AllocationVersion\": 7, \"MayTrigger\": true}}}");
        WeblabClientBase client = newClient();
        // Before any update the repository holds only the default from newClient, and the later
        // request list shows that no trigger is sent for this evaluation.
        assertEquals("C", evaluate(client).mTreatment);

        // The fetch completes inside updateImpl, so T1 is already in the repository when the next
        // line evaluates.
        client.updateImpl();
        MobileWeblabTreatmentAndTriggerResult result = evaluate(client);

        assertEquals("T1", result.mTreatment);
        // Waiting on the future makes sure the trigger request has reached the server before
        // requests is checked.
        assertEquals(MobileWeblabTriggerResult.SUCCESS, result.mFuture.get(10, TimeUnit.SECONDS));
        assertEquals(List.of("/weblab/assignments", "/weblab/trigger"), requests);
        // The update is expected to have written the repository's storage file to disk.
        assertTrue(new File(((FileStorage) ((Repository) client.mRepository).mStorage).mFile.getPath()).exists());
    }

    @Test
    public void serverErrorBacksOffFurtherRequests() throws Exception {
        serve(500, "{}");
        WeblabClientBase client = newClient();
        // The first update reaches the server, gets status 500 and fails with
        // InternalServerErrorException.
        try {
            client.updateImpl();
            fail("a server error must fail the update");
        } catch (InternalServerErrorException expected) {
            // the service failed
        }
        // The client's backoff policy refuses the second update before any request is sent, which
        // is why requests holds only one path and the default C is still in effect.
        try {
            client.updateImpl();
            fail("the request right after a server error must be held back");
        } catch (MobileWeblabException expected) {
            assertTrue(expected.getMessage().contains("ExponentialBackoffRequestRatePolicy"));
        }
        assertEquals(1, requests.size());
        assertEquals("C", evaluate(client).mTreatment);
    }

    @Test
    public void cachedTreatmentsAreRestoredFromTheBackup() throws Exception {
        // Runs the round trip once with FileStorage and once with FlatBufferStorage, each in its
        // own new folder.
        checkBackupRoundTrip(false);
        checkBackupRoundTrip(true);
    }

    /**
     * Saves a locked assignment and session info through one Repository, then restores into a
     * second Repository on the same folder. Both use the storage name Main, so the second one
     * reads the file the first wrote. The assertions check that the treatment, the lock flag and
     * the marketplace id all survive.
     */
    private void checkBackupRoundTrip(boolean flatBuffer) throws Exception {
        File dir = folder.newFolder();
        Repository written = new Repository(null, storage(dir, flatBuffer));
        written.mApplicationVersion = "1.0.0.0";
        written.mSessionInfo = new com.amazon.weblab.mobile.model.SessionInfo("s", "m");
        TreatmentAssignment locked = new TreatmentAssignment(WEBLAB, "T2", "3", 1L, 2L, false, 5L);
        // The lock is set after construction so the test can show the flag is persisted along with
        // the treatment.
        locked.mLocked = true;
        written.pushAll(Collections.singletonMap(WEBLAB, locked), null);
        written.save();

        Repository read = new Repository(null, storage(dir, flatBuffer));
        read.restore();
        assertEquals("T2", read.getTreatmentAssignment(WEBLAB).getTreatment());
        assertTrue(read.getTreatmentAssignment(WEBLAB).isLocked());
        assertEquals("m", read.mSessionInfo.mMarketplaceId);
    }

    private static FileStorage storage(File dir, boolean flatBuffer) {
        // FlatBufferStorage is returned as a FileStorage, so either kind can be handed to
        // Repository.
        return flatBuffer ? new FlatBufferStorage(dir.getPath(), "Main") : new FileStorage(dir.getPath(), "Main");
    }
}
