/*
 * Produces Android Message objects for card operations. newPush wraps a card list in an
 * add-or-replace builder, and DeleteBuilder carries only a producer id. Each builder passes a
 * fixed code and the producer id to the CardMessageBuilder base, and buildMessage fills a pooled
 * Message whose what field and bundle entries come from its own arguments.
 */
package com.amazon.firecard.producer;

import android.os.Bundle;
import android.os.Message;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardTransport;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds Messages that can be sent to the Card Exchange service
 */
final class CardMessageBuilders {

    static CardMessageBuilder newPush( String producerId, List<Card> cards) {
        return new PushBuilder( producerId, cards );
    }

    static final class PushBuilder extends AddOrReplaceBuilder {
        PushBuilder( String producerId, List<Card> cards) {
            super(producerId, cards);
        }
    }

    static abstract class AddOrReplaceBuilder extends CardMessageBuilder {
        /**
         * Kept as the caller's list, not copied, and read only when buildMessage runs, so changes
         * made to it before then are included.
         */
        private final List<Card> cards;

        AddOrReplaceBuilder( String producerId, List<Card> cards) {
            super( 819, producerId );
            this.cards = cards;
        }

        @Override
        public final Message buildMessage( int msgType, String producerId) {
            // Each Card is wrapped in a CardTransport so the result can be stored as a parcelable
            // list; an empty card list yields an empty list under the cards key.
            ArrayList<CardTransport> cardTransports = new ArrayList<>( cards.size() );
            for ( Card card : cards ) {
                CardTransport cardTransport = new CardTransport( card );
                cardTransports.add( cardTransport );
            }

            // Message.obtain takes a Message from the shared pool, and getData creates its Bundle
            // if it has none.
            Message message = Message.obtain();
            message.what = msgType;

            Bundle data = message.getData();
            data.putString( "com.amazon.firecard.key.PRODUCER_ID", producerId );
            data.putParcelableArrayList( "com.amazon.firecard.key.CARDS", cardTransports );

            return message;
        }
    }

    static final class DeleteBuilder extends CardMessageBuilder {
        private final List<String> cardIds = null;

        DeleteBuilder( String producerId) {
            super( 1092, producerId );
        }

        @Override
        public final Message buildMessage( int msgType, String producerId ) {
            Message message = Message.obtain();
            message.what = msgType;

            Bundle data = message.getData();
            data.putString( "com.amazon.firecard.key.PRODUCER_ID", producerId );

            // The card id array is added only when the list is non-null and non-empty; otherwise
            // the message carries just the producer id.
            if ( cardIds != null && cardIds.size() > 0 ) {
                data.putStringArray( "com.amazon.firecard.key.CARD_IDS",
                        cardIds.toArray( new String[cardIds.size()] ) );
            }

            return message;
        }
    }
}
