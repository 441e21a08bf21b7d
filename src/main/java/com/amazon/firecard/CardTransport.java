/*
 * Wraps a card so it can cross process boundaries as a Parcelable. On the sending side it holds a
 * Card and lazily builds a MarshaledCard from it: extras are written as JSON and compressed, and
 * the total byte size is recorded. writeToParcel writes that size and then the marshaled fields in
 * a fixed order. The Parcel constructor reads them back in the same order, so a received instance
 * carries only the MarshaledCard and no Card.
 */
package com.amazon.firecard;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.Map;

public final class CardTransport implements Parcelable {
    /**
     * Its static mapper serializes the extras map to JSON in getMarshaledCard.
     */
    public static final SerializationHelper HELPER;
    public MarshaledCard marshaledCard = null;
    public final Card unmarshaledCard;
    /**
     * Stays -1 until getMarshaledCard runs on the sending side; a received transport takes the
     * value the sender wrote.
     */
    public int compressedSize = -1;

    public static final Parcelable.Creator<CardTransport> CREATOR;

    static {
        FireLog.getTag(CardTransport.class);
        HELPER = new SerializationHelper();
        CREATOR = new Parcelable.Creator<CardTransport>() {
            @Override
            public final CardTransport createFromParcel(Parcel source) {
                return new CardTransport(source);
            }

            @Override
            public final CardTransport[] newArray(int size) {
                return new CardTransport[size];
            }
        };
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format and must match the reads in CardTransport(Parcel). Dates
     * are sent as epoch-millis Longs through writeValue, so a null survives the round trip.
     */
    public static void writeMarshaledCard(Parcel parcel, MarshaledCard marshaledCard) {
        parcel.writeString(marshaledCard.cardId);
        parcel.writeString(marshaledCard.producerId);
        parcel.writeString(marshaledCard.target);
        parcel.writeInt(marshaledCard.cardRank);
        parcel.writeValue(marshaledCard.instanceId);
        Object createTime;
        if (marshaledCard.getCreateTime() != null) {
            createTime = Long.valueOf(marshaledCard.getCreateTime().getTime());
        } else {
            createTime = null;
        }
        parcel.writeValue(createTime);
        Object expiry;
        if (marshaledCard.getExpiry() != null) {
            expiry = Long.valueOf(marshaledCard.getExpiry().getTime());
        } else {
            expiry = null;
        }
        parcel.writeValue(expiry);
        parcel.writeValue(marshaledCard.groupId);
        CardOrder cardOrder = marshaledCard.cardOrder;
        if (cardOrder != null) {
            // A presence byte of 1 comes first, then six values: rank, producerRank and firstSeen
            // for the card values, then the same three for the group values.
            parcel.writeByte((byte) 1);
            parcel.writeLong(cardOrder.cardValues.rank);
            parcel.writeInt(cardOrder.cardValues.producerRank);
            parcel.writeLong(cardOrder.cardValues.firstSeen);
            parcel.writeLong(cardOrder.groupValues.rank);
            parcel.writeInt(cardOrder.groupValues.producerRank);
            parcel.writeLong(cardOrder.groupValues.firstSeen);
        } else {
            parcel.writeByte((byte) 0);
        }
        parcel.writeValue(marshaledCard.presentationData);
        parcel.writeValue(marshaledCard.extraData);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        try {
            // Marshaling happens before the size is written, because getMarshaledCard is what sets
            // compressedSize. Its checked exceptions are wrapped, since writeToParcel cannot throw
            // them.
            MarshaledCard marshaled = getMarshaledCard();
            parcel.writeInt(this.compressedSize);
            writeMarshaledCard(parcel, marshaled);
        } catch (IOException | ProcessingException e) {
            throw new RuntimeException("Error while writing Card to Parcel", e);
        }
    }

    public CardTransport(Parcel parcel) {
        this.unmarshaledCard = null;
        this.marshaledCard = null;
        // Reads in exactly the order writeToParcel and writeMarshaledCard write, beginning with
        // the size.
        this.compressedSize = parcel.readInt();
        String cardId = parcel.readString();
        String producerId = parcel.readString();
        String target = parcel.readString();
        int cardRank = parcel.readInt();
        Long instanceId = (Long) parcel.readValue(null);
        Long createTime = (Long) parcel.readValue(null);
        Long expiry = (Long) parcel.readValue(null);
        String groupId = (String) parcel.readValue(null);
        CardOrder cardOrder = null;
        if (parcel.readByte() == 1) {
            // Java evaluates arguments left to right, so the reads take rank, producerRank and
            // firstSeen in their written order.
            CardOrder.Builder builder = new CardOrder.Builder(parcel.readLong(), parcel.readInt(), parcel.readLong());
            builder.groupValues = new CardOrder.OrderValues(parcel.readLong(), parcel.readInt(), parcel.readLong());
            cardOrder = new CardOrder(builder);
        }
        // The two byte arrays are read last: presentation data first, then extras, matching the
        // write order.
        this.marshaledCard = new MarshaledCard(cardId, producerId, groupId, instanceId, expiry, createTime, cardRank, target, cardOrder, (byte[]) parcel.readValue(null), (byte[]) parcel.readValue(null));
    }

    /**
     * Returns the cached MarshaledCard when there is one; otherwise builds it once from the
     * wrapped Card and stores it.
     */
    public final MarshaledCard getMarshaledCard() throws IOException, ProcessingException {
        String json;
        if (this.marshaledCard != null) {
            return this.marshaledCard;
        }
        Card card = this.unmarshaledCard;
        if (card == null) {
            throw new IllegalStateException("MarshaledCard and unmarshaled Card both null");
        }
        byte[] presentationData = card.getPresentationData();
        byte[] compressedExtras = null;
        if (card.getExtras() != null) {
            Map<String, Object> extras = card.getExtras();
            try {
                json = SerializationHelper.mapper.writeValueAsString(extras);
            } catch (JsonProcessingException e) {
                throw new ProcessingException(e);
            }
        } else {
            json = null;
        }
        if (json != null) {
            compressedExtras = Compression.compress(json);
        }
        if (presentationData == null) {
            throw new RuntimeException("Compressed presentation data should never be null");
        }
        // For example, extras that compress to 120 bytes plus 800 presentation bytes give a
        // compressedSize of 920; with no extras the size is 800.
        int length = compressedExtras != null ? compressedExtras.length : 0;
        length += presentationData.length;
        this.compressedSize = length;
        Long createTime = null;
        Long expiry = card.getExpiry() != null ? Long.valueOf(card.getExpiry().getTime()) : null;
        if (card.getCreateTime() != null) {
            createTime = Long.valueOf(card.getCreateTime().getTime());
        }
        MarshaledCard marshaledCard = new MarshaledCard(card.getCardId(), card.getProducerId(), card.getGroupId(), card.getInstanceId(), expiry, createTime, card.getCardRank(), card.getTarget(), card.getCardOrder(), presentationData, compressedExtras);
        this.marshaledCard = marshaledCard;
        return marshaledCard;
    }

    /**
     * The MarshaledCard is built only when the card is first parceled or requested.
     */
    public CardTransport(Card card) {
        this.unmarshaledCard = card;
    }
}
