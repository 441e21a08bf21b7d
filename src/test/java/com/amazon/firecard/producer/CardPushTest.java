/*
 * Checks how card pushes leave the producer. When a provider answers under the device agent
 * authority, ProducerClientCompatibilityWrapper bulk-inserts the cards there; otherwise it starts
 * ProducerActionService with a Message that carries the cards. Other tests check the sync hash in
 * a service message, the compressed size carried through a parceled CardTransport, and that a
 * service start refused by the context becomes CardProducerClientException. FakeCda keeps what it
 * receives in static fields, which setUp clears before each test together with services the
 * application has already started.
 */
package com.amazon.firecard.producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardTransport;
import com.amazon.firecard.FireCard;
import com.amazon.firecard.producer.context.BasicProducerContext;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.SyncUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CardPushTest {
    /**
     * Package name used both as each card's producer and as the client's producer name.
     */
    private static final String PRODUCER = "com.amazon.tv.settings.v2";

    /** The launcher's card provider: answers the version call and keeps what is pushed. */
    public static class FakeCda extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance created by Robolectric received.
         */
        static Uri lastUri;
        static List<ContentValues> pushed = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Answers only "getVersion", with a version string under the full-version key; any other
         * method gets null.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putString("com.amazon.firecard.key.PROVIDER_CDA_FULL_VERSION", "1.4");
            return "getVersion".equals(method) ? b : null;
        }
        /**
         * Records the target Uri and every value; returning the count reports all rows as
         * inserted.
         */
        @Override public int bulkInsert(Uri uri, ContentValues[] values) {
            lastUri = uri;
            pushed.addAll(Arrays.asList(values));
            return values.length;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app's start queues services of its own (the overlay check)
        Shadows.shadowOf(app).clearStartedServices();
        // The provider's lists are static, so without clearing them one test's pushes would show
        // up in the next.
        FakeCda.pushed.clear();
        FakeCda.lastUri = null;
    }

    private static ArrayList<Card> oneCard() throws Exception {
        // The presentation data is the compressed JSON, and 25 is the rank checked after the push.
        Card.Builder builder = new Card.Builder(PRODUCER, "inputs", Compression.compress("{\"displayName\":\"Inputs\"}"), 25);
        ArrayList<Card> cards = new ArrayList<>();
        cards.add(new FireCard(builder));
        return cards;
    }

    @Test
    public void pushGoesToTheLauncherProvider() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.amazon.firecard.deviceagent.provider";
        // Creates the provider with the device agent authority, so the wrapper finds it and takes
        // the provider path.
        Robolectric.buildContentProvider(FakeCda.class).create(info);

        new ProducerClientCompatibilityWrapper(new BasicProducerContext(app), PRODUCER).push(oneCard());

        // Exactly one row per pushed card: one card in, one row recorded.
        assertEquals(1, FakeCda.pushed.size());
        ContentValues card = FakeCda.pushed.get(0);
        assertEquals("inputs", card.getAsString("card_id"));
        // The card is pushed as not aggregate.
        assertEquals(Boolean.FALSE, card.getAsBoolean("aggregate"));
        assertEquals(25, (int) card.getAsInteger("rank"));
        assertNotNull(FakeCda.lastUri);
    }

    @Test
    public void withoutProviderCardsGoThroughTheMessageService() throws Exception {
        // No provider is registered here, so the wrapper falls back to starting the message
        // service.
        new ProducerClientCompatibilityWrapper(new BasicProducerContext(app), PRODUCER).push(oneCard());

        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(ProducerActionService.class.getName(), started.getComponent().getClassName());
        Message message = started.getParcelableExtra("com.amazon.firecard.extra.MESSAGE");
        // The same message code is passed to SyncUtils.generateHash in the hash test.
        assertEquals(819, message.what);
        assertTrue(message.getData().containsKey("com.amazon.firecard.key.CARDS"));
    }

    @Test
    public void aServiceMessageCarriesItsSyncHash() throws Exception {
        new ServiceProducerClient(app, PRODUCER).push(oneCard());

        Message message = Shadows.shadowOf(app).getNextStartedService().getParcelableExtra("com.amazon.firecard.extra.MESSAGE");
        byte[] hash = message.getData().getByteArray("com.amazon.firecard.key.SYNC_HASH");
        // The four hash bytes, read big-endian by ByteBuffer, must equal the hash generated for
        // the same code and producer with a null third argument.
        assertEquals(SyncUtils.generateHash(819, PRODUCER, null), ByteBuffer.wrap(hash).getInt());
    }

    @Test
    public void aParceledCardCarriesItsCompressedSize() throws Exception {
        Card card = oneCard().get(0);
        Parcel parcel = Parcel.obtain();
        new CardTransport(card).writeToParcel(parcel, 0);
        // Rewinds so the reader starts at the first written byte.
        parcel.setDataPosition(0);

        CardTransport received = CardTransport.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // compressedSize equals the length of the presentation data, which already holds the
        // compressed bytes.
        assertEquals(card.getPresentationData().length, received.compressedSize);
    }

    @Test
    public void aMessageServiceThatCannotStartFailsThePush() throws Exception {
        // Every service start from this context throws, as the platform does when a start is not
        // allowed; getApplicationContext returns the wrapper itself, so the client cannot reach
        // the application's own startService.
        Context background = new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service");
            }
        };
        try {
            new ServiceProducerClient(background, PRODUCER).push(oneCard());
            // Reached only if push swallowed the failed start.
            fail("the cards were not sent");
        } catch (CardProducerClientException expected) {
            // the caller learns the cards did not go
        }
    }
}
