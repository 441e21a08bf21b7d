/*
 * Writes cards straight to the card directory provider at one fixed authority URI through the
 * ContentResolver, with no producer path, actor or sync hashes. deleteAll removes rows whose
 * producer_id column equals this client's id, and push bulk-inserts only cards whose producer id
 * exactly matches it. Card conversion failures during push are logged and swallowed, so the caller
 * sees no exception and nothing is inserted.
 */
package com.amazon.firecard.producer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.ProcessingException;
import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.utility.RollingSyncLogCollector;
import com.amazon.firecard.utility.FireLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Card producer client that accesses {@link #CDA_URI} directly through the ContentResolver,
 * without provider clients or sync hashes.
 */
public final class UnsafeProviderProducerClient extends CardProducerClient
{
    public static final String TAG = FireLog.getTag(UnsafeProviderProducerClient.class);

    /**
     * Both delete and bulkInsert use this URI; only delete narrows its rows, through the
     * producer_id selection.
     */
    public static final Uri CDA_URI =
        new Uri.Builder()
            .scheme("content")
            .authority("com.amazon.firecard.deviceagent.provider")
            .build();

    public final String producerId;

    public final Context context;

    /**
     * Construct a producer client that writes straight to the card directory provider.
     *
     * @param context       A context that will be used to get providers to the directory.
     * @param producerId    A non-empty producer ID that identifies this producer.
     */
    public UnsafeProviderProducerClient(final Context context, final String producerId)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Cannot use null Context");
        }

        if (TextUtils.isEmpty(producerId))
        {
            throw new IllegalArgumentException("Cannot use empty producer ID");
        }

        // The application context is kept, so the client does not hold on to a shorter-lived
        // context it was given.
        this.context = context.getApplicationContext();
        this.producerId = producerId;
    }

    @Override
    public void deleteAll() throws CardProducerClientException
    {
        final WhereArgs whereArgs;
        String producerId = this.producerId;

        if (producerId == null)
        {
            whereArgs = new WhereArgs(null, null);
        }
        else
        {
            // The ? placeholder is bound to the producer id through the selection arguments rather
            // than joined into the SQL text.
            String where = "producer_id=? ";
            whereArgs = new WhereArgs(where, new String[] { producerId });
        }

        // The number of deleted rows returned by the provider is not used.
        context.getContentResolver().delete(CDA_URI, whereArgs.where, whereArgs.selectionArgs);
    }

    @Override
    public void push(final ArrayList<Card> cards) throws CardProducerClientException
    {
        try
        {
            final String producerId = this.producerId;
            final ArrayList<ContentValues> valuesArray = new ArrayList<ContentValues>();

            for (Card card : cards)
            {
                // An exact id match is required; a card with a null producer id never matches,
                // since the constructor rejects an empty id.
                if (Objects.equals(producerId, card.getProducerId()))
                {
                    final ContentValues cv = CardContentValueUtils.toCardContentValues(card);
                    valuesArray.add(cv);
                }
                else if (FireLog.isLoggable(TAG, Log.ERROR))
                {
                    final String errorMessage = "Expected producer id: " + producerId +
                        " is different from " + card.getProducerId() +
                        " . WARNING: Proxy producers are not supported by this class";
                    FireLog.e(TAG, errorMessage);
                }
            }

            // Return early when every card was skipped, so the provider is not called with an
            // empty array.
            if (valuesArray.isEmpty())
            {
                return; // nothing to push
            }

            final ContentResolver resolver = context.getContentResolver();
            // Conversion runs for all cards before this call, so a conversion error in any card
            // means no card is inserted.
            int count = resolver.bulkInsert(CDA_URI,
                valuesArray.toArray(new ContentValues[valuesArray.size()]));

            // Compared against the number of values submitted, so cards skipped for a mismatched
            // producer do not trigger this message.
            if (count != valuesArray.size() && FireLog.isLoggable(TAG, Log.INFO))
            {
                String message = "only " + count + " cards were added when "
                    + valuesArray.size() + " cards should have been added";
                Log.i(TAG, message);
                RollingSyncLogCollector.getInstance().collectLog(TAG, message);
            }
        }
        catch (final IOException | ProcessingException e)
        {
            if (FireLog.isLoggable(TAG, Log.ERROR))
            {
                FireLog.e(TAG, "cannot convert passed in cards to content values. Ignoring push", e);
            }
        }
    }

    /**
     * Pairs a selection clause with its arguments; both null would select every row at the URI.
     */
    public static final class WhereArgs
    {
        public final String[] selectionArgs;
        public final String where;

        public WhereArgs(final String where, final String[] selectionArgs)
        {
            this.where = where;
            this.selectionArgs = selectionArgs;
        }
    }
}
