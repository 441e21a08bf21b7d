package com.amazon.tv.settings.v2.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.firecard.CardTransport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The launcher asks for the settings cards; the app builds them and hands them to the card agent. */
@RunWith(RobolectricTestRunner.class)
public class CardPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Settings.Secure.putString(app.getContentResolver(), "CountryOfPurchase", "US");
        // the manifest's startup provider sets WorkManager up on a device; Robolectric installs no providers
        try {
            WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // the app's start queues services of its own (the overlay check)
        shadowOf(app).clearStartedServices();
    }

    /**
     * Runs the started CardPushService until it tells the launcher the cards changed, and returns the ids
     * of the cards it handed to the card agent (here the message service: the launcher's provider is absent).
     */
    private List<String> runPush(Intent start) throws InterruptedException {
        assertEquals(CardPushService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(CardPushService.class, start).create().startCommand(0, 1);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                Message message = next.getParcelableExtra("com.amazon.firecard.extra.MESSAGE");
                if (message != null && message.what == 819) { // add-or-replace; the delete-all goes first
                    message.getData().setClassLoader(CardTransport.class.getClassLoader());
                    for (CardTransport card : message.getData().<CardTransport>getParcelableArrayList("com.amazon.firecard.key.CARDS")) {
                        ids.add(card.unmarshaledCard.getCardId());
                    }
                }
            }
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.amazon.tv.launcher.intent.action.CARDS_UPDATED".equals(sent.getAction())) {
                    return ids;
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("the cards were not pushed; sent so far: " + ids);
    }

    @Test
    public void refreshRequestPushesTheSettingsCards() throws Exception {
        app.sendBroadcast(new Intent("com.amazon.firecard.action.REFRESH_CARDS"));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> ids = runPush(shadowOf(app).getNextStartedService());
        assertTrue(ids.toString(), ids.contains("accessibility") && ids.contains("device") && ids.contains("account"));
        // the network card shows only while no OOBE app handles the frozen-mode transition
        assertTrue(ids.toString(), ids.contains("network"));
    }

    @Test
    public void signInPushesTheCardsAgainAndSchedulesItsFollowUpJobs() throws Exception {
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        shadowOf(Looper.getMainLooper()).idle();

        android.app.job.JobScheduler jobs = app.getSystemService(android.app.job.JobScheduler.class);
        // remote config fetch and default profile update
        assertNotNull(jobs.getPendingJob(1016));
        assertNotNull(jobs.getPendingJob(1014));
        assertTrue(runPush(shadowOf(app).getNextStartedService()).contains("account"));
    }

    @Test
    public void aPushThatFailsStillStopsTheService() throws Exception {
        // A frozen-mode transition is pending, but no OOBE app is installed to open it.
        Settings.Global.putInt(app.getContentResolver(), "frozen_mode_transition_pending", 1);
        CardPushService service = Robolectric.buildService(CardPushService.class,
                new Intent(app, CardPushService.class)).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
