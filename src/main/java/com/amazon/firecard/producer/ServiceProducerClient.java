package com.amazon.firecard.producer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.utility.RollingSyncLogCollector;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Card producer client that sends its requests as messages to {@link ProducerActionService}.
 */
public final class ServiceProducerClient extends CardProducerClient
{
    /**
     * The tag is taken from the base client class, so log lines from this client appear under that
     * tag.
     */
    public static final String TAG = FireLog.getTag(CardProducerClient.class);

    /** Largest number of cards sent in a single message. */
    private static final int MAX_CARDS_PER_MESSAGE = 3;

    public final Context context;

    public final String producerId;

    /**
     * Constructor.
     *
     * @param context    The context used to start the service.
     * @param producerId The producer id.
     */
    public ServiceProducerClient(final Context context, final String producerId)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Cannot use null Context");
        }

        if (TextUtils.isEmpty(producerId))
        {
            throw new IllegalArgumentException("Cannot use empty producer ID");
        }

        // Stores the application context because it outlives the caller and is used later to start
        // the service.
        this.context = context.getApplicationContext();
        this.producerId = producerId;
    }

    /**
     * Deletes all the cards for this producer from the CDA.
     */
    @Override
    public void deleteAll() throws CardProducerClientException
    {
        sendMessageToCda(new CardMessageBuilders.DeleteBuilder(producerId));
    }

    /**
     * Send the cards to the CDA, split into messages of at most three cards.
     *
     * @param cards The cards to send to the service.
     * @throws CardProducerClientException declared by the producer client contract.
     */
    @Override
    public void push(final ArrayList<Card> cards)
            throws CardProducerClientException
    {
        // A null list throws here rather than being reported by the warning text.
        if (cards.size() == 0)
        {
            if (FireLog.isLoggable(TAG, Log.WARN))
            {
                String message = "Cannot add null or empty list of cards.";
                Log.w(TAG, message);
                RollingSyncLogCollector.getInstance().collectLog(TAG, message);
            }
            return;
        }

        final String producerId = this.producerId;

        // Lists above three cards are split: seven cards go as [0,3), [3,6), [6,7). Sub-lists are
        // views of the caller's list, so it must not change while messages are built.
        if (cards.size() > MAX_CARDS_PER_MESSAGE)
        {
            List<Card> subCards;
            for (int i = 0; i < cards.size(); i = i + MAX_CARDS_PER_MESSAGE)
            {
                int toIndex = i + MAX_CARDS_PER_MESSAGE;
                if (toIndex > cards.size())
                {
                    toIndex = cards.size();
                }

                subCards = cards.subList(i, toIndex);
                final CardMessageBuilders.PushBuilder builder = new CardMessageBuilders.PushBuilder(producerId, subCards);
                sendMessageToCda(builder);
            }
        }
        else
        {
            // Small lists are copied so later changes by the caller do not reach the message.
            final ArrayList<Card> toAdd = new ArrayList<Card>(cards);
            final CardMessageBuilders.PushBuilder builder = new CardMessageBuilders.PushBuilder(producerId, toAdd);

            sendMessageToCda(builder);
        }
    }

    public void sendMessageToCda(final CardMessageBuilder builder) throws CardProducerClientException
    {
        final Message message = builder.buildMessage(builder.opCode, builder.producerId);

        // The sync hash goes with the message; the service saves it once the message is delivered.
        Bundle bundle = message.getData();
        bundle.putByteArray("com.amazon.firecard.key.SYNC_HASH", builder.getHash());

        final Intent intent = new Intent(context, ProducerActionService.class)
                .putExtra("com.amazon.firecard.extra.MESSAGE", message);

        try
        {
            // Starting a background service can throw IllegalStateException under background
            // limits; the caller then gets it wrapped in a CardProducerClientException.
            context.startService(intent);
        }
        catch (final IllegalStateException e)
        {
            // The service could not be started; the message was not delivered.
            if (FireLog.isLoggable(TAG, Log.ERROR))
            {
                FireLog.e(TAG, "Couldn't start CDA message queue service (ProducerActionService)", e);
            }
            throw new CardProducerClientException("Couldn't start CDA message queue service (ProducerActionService)", e);
        }
    }
}
