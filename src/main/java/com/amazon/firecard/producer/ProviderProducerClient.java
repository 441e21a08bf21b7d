/*
 * Sends card pushes and delete-all requests for one producer to the card directory provider
 * through the ContentResolver, at a URI whose path carries the producer id. Every request URI is
 * tagged by buildSyncedUri with a hash of the current operation and, when known, the hash of the
 * previous request. That previous hash is loaded from disk once per instance, then replaced and
 * saved on every call. The hash is saved before the provider call runs, so it is stored even when
 * delete or bulkInsert then throws. Push keeps only cards whose producer maps to this client's
 * package, and provider failures are logged and rethrown as CardProducerClientException.
 */
package com.amazon.firecard.producer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.producer.context.ProducerContext;
import com.amazon.firecard.producer.contract.ProducerIdUtils;
import com.amazon.firecard.utility.RollingSyncLogCollector;
import com.amazon.firecard.utility.SyncUtils;
import com.amazon.firecard.utility.FireLog;
import com.amazon.tv.util.FrameTime;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Card producer client that talks to the CDA content provider and tags each request with
 * sync hashes.
 */
public final class ProviderProducerClient extends CardProducerClient
{
    public static final String TAG = FireLog.getTag(ProviderProducerClient.class);

    /**
     * Operation codes passed to SyncUtils.generateHash; both use the tag's hash as a base and
     * differ by their offsets, 0 for push and 3 for delete-all.
     */
    public static final int OP_CODE_PUSH = TAG.hashCode() + 0;
    public static final int OP_CODE_DELETE_ALL = TAG.hashCode() + 3;

    /**
     * Derived from the producer id; push compares each card's producer package against it, not the
     * producer id itself.
     */
    public final String packageName;

    public final ProducerContext context;
    public final String producerId;
    public final Uri cdaUri;

    /**
     * Set on the first buildSyncedUri call, even when loading fails, so the disk read is tried at
     * most once per instance.
     */
    public boolean initialSyncHashLoaded;
    /**
     * Hash of the last request built by this instance, sent as the previous hash on the next
     * request; null until loaded or set.
     */
    public Integer syncHash;

    /**
     * Constructor.
     *
     * @param context    The context to use for content resolution.
     * @param producerId The producer id.
     */
    public ProviderProducerClient(final ProducerContext context, final String producerId)
    {
        Objects.requireNonNull(context, "Cannot use null Context");

        this.context = context;

        if (TextUtils.isEmpty(producerId))
        {
            throw new IllegalArgumentException("Cannot use empty producer ID");
        }

        this.producerId = producerId;

        this.packageName = ProducerIdUtils.packageForProducer(producerId);

        final UriHelper.UriBuilder uriBuilder = new UriHelper.UriBuilder();
        // The URI path holds this producer id and an actor part set to null.
        uriBuilder.pathParts.put(UriHelper.UriKeys.PRODUCER, producerId);
        uriBuilder.pathParts.put(UriHelper.UriKeys.ACTOR, null);
        this.cdaUri = uriBuilder.build();
    }

    @Override
    public void deleteAll()
            throws CardProducerClientException
    {
        final ContentResolver resolver = context.getContentResolver();
        try
        {
            // The URI is built first, so the delete-all hash is already saved as the previous hash
            // before the provider is called.
            final Uri uri = buildSyncedUri(cdaUri,
                    SyncUtils.generateHash(OP_CODE_DELETE_ALL, null, null));
            resolver.delete(uri, null, null);
        }
        catch (final Exception e)
        {
            if (FireLog.isLoggable(TAG, Log.ERROR))
            {
                FireLog.e(TAG, "Failed to delete all cards.", e);
            }

            throw new CardProducerClientException(
                "Failed to delete all cards.", e);
        }
    }

    /**
     * Push {@link com.amazon.firecard.Card}s into the Card Directory.
     *
     * @param cards Cards to push.
     * @throws CardProducerClientException The cards could not be pushed.
     */
    @Override
    public void push(final ArrayList<Card> cards) throws CardProducerClientException
    {
        try
        {
            final ArrayList<ContentValues> cardContentValuesList = new ArrayList<ContentValues>();

            for (final Card card : cards)
            {
                // Matching by package lets this client push cards for any producer id that maps to
                // the same package, not only its own id.
                final String packageForCard = ProducerIdUtils.packageForProducer(card.getProducerId());

                // Only cards whose producer belongs to this client's package are accepted
                if (!packageName.equals(packageForCard))
                {
                    if (FireLog.isLoggable(TAG, Log.ERROR))
                    {
                        FireLog.e(TAG, producerId + " is not authorized to push cards with producerId=" + card
                                .getProducerId() + ". Skipping add");
                    }
                    continue;
                }

                final ContentValues cv = CardContentValueUtils.toCardContentValues(card);
                cardContentValuesList.add(cv);
            }

            if (cardContentValuesList.isEmpty())
            {
                return; // nothing to push
            }

            final ContentResolver resolver = context.getContentResolver();

            // Combine the per-card hashes of the pushed values into one push hash
            final FrameTime idExtractor = new FrameTime();
            // Example with two cards whose per-card hashes are h1 and h2: (0 * 31 + h1) * 31 + h2
            // = 31 * h1 + h2, with int overflow wrapping, so the same cards in another order give
            // a different hash.
            int pushHash;
            if (cardContentValuesList.size() < 1)
            {
                pushHash = SyncUtils.generateHash(OP_CODE_PUSH, null, null);
            }
            else
            {
                pushHash = 0;
                for (final ContentValues values : cardContentValuesList)
                {
                    if (values == null)
                    {
                        continue;
                    }
                    pushHash = pushHash * 31 + SyncUtils.generateHash(OP_CODE_PUSH,
                            idExtractor.getCardId(values), idExtractor.getInstanceId(values));
                }
            }

            final Uri uri = buildSyncedUri(cdaUri, pushHash);
            // The returned count is compared with the number of values sent to report partial
            // inserts.
            int numCardsAdded =
                resolver.bulkInsert(uri, cardContentValuesList.toArray(new ContentValues[cardContentValuesList.size()]));

            // Compared with the number of values submitted, so skipped foreign cards do not
            // trigger this message.
            if (numCardsAdded != cardContentValuesList.size() && FireLog.isLoggable(TAG, Log.INFO))
            {
                final String logMessage = "only " + numCardsAdded + " cards were added when "
                    + cardContentValuesList.size() + " cards should have been added";

                Log.i(TAG, logMessage);
                RollingSyncLogCollector.getInstance().collectLog(TAG, logMessage);
            }
        }
        catch (final Exception e)
        {
            if (FireLog.isLoggable(TAG, Log.ERROR))
            {
                FireLog.e(TAG, "Failed to push cards", e);
            }

            throw new CardProducerClientException(
                "Failed to push cards", e);
        }
    }

    /*
     * Builds a syncable URI with the provided hash and stores that hash as the previous one.
     */
    public Uri buildSyncedUri(final Uri baseUri, final int hash)
    {
        final Uri.Builder uriBuilder = baseUri.buildUpon();

        if (!initialSyncHashLoaded)
        {
            // The flag is set before loading, so a failed read is not retried; syncHash then stays
            // null and no previous hash is appended.
            initialSyncHashLoaded = true;

            try
            {
                final byte[] savedHash = SyncUtils.loadSyncHash(context.getAndroidContext());
                // A 4-byte record is read as a big-endian int, so bytes 0, 0, 1, 0 give 256; any
                // other length is folded with Arrays.hashCode; no record gives null.
                syncHash = savedHash == null ? null
                        : savedHash.length == 4 ? Integer.valueOf(ByteBuffer.wrap(savedHash).asIntBuffer().get())
                        : Integer.valueOf(Arrays.hashCode(savedHash));
            }
            catch (final IOException e)
            {
                if (FireLog.isLoggable(TAG, Log.ERROR))
                {
                    FireLog.e(TAG, "Failed to load initial sync from disk.", e);
                }
            }
        }

        if (syncHash != null)
        {
            // The previous hash is added only when one is known, so the first request of a fresh
            // install carries only SYNC_HASH.
            uriBuilder.appendQueryParameter("com.amazon.firecard.key.PREV_SYNC_HASH", Integer.toString(syncHash));
        }

        // The new hash replaces the previous one in memory before saving, so the next call sends
        // it as the previous hash even if the save fails.
        syncHash = hash;

        try
        {
            // A save failure is only logged and the request still goes out with its hash.
            SyncUtils.saveSyncHash(context.getAndroidContext(), null, syncHash);
        }
        catch (final IOException e)
        {
            if (FireLog.isLoggable(TAG, Log.ERROR))
            {
                FireLog.e(TAG, "Failed to save sync to disk.", e);
            }
        }

        uriBuilder.appendQueryParameter("com.amazon.firecard.key.SYNC_HASH", Integer.toString(hash));

        return uriBuilder.build();
    }

}
