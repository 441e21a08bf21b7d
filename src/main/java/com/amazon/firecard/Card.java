/*
 * Describes a card: its identity, rank, target, presentation bytes, optional extras and ordering
 * data. Jackson deserializes the interface as FireCard. The nested Builder gathers the values that
 * FireCard's builder constructor copies and then validates.
 */
package com.amazon.firecard;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@JsonDeserialize(as = FireCard.class)
public interface Card extends Comparable<Card> {

    public static final class Builder {
        public final byte[] presentationData;
        public final int cardRank;
        public final String cardId;
        public final String producerId;
        public final String target;
        /**
         * Optional fields start null; for a null instanceId, FireCard reports its own creation
         * time instead.
         */
        public Long instanceId = null;
        public LinkedHashMap extras = null;
        public Integer presentationVersion;

        /**
         * Copies presentationData, so later changes to the caller's array do not reach the card; a
         * null array throws here. The target is always "settings".
         */
        public Builder(String producerId, String cardId, byte[] presentationData, int cardRank) {
            this.cardId = cardId;
            this.producerId = producerId;
            this.target = "settings";
            this.presentationData = Arrays.copyOf(presentationData, presentationData.length);
            this.cardRank = cardRank;
        }
    }

    String getActorId();

    CardOrder getCardOrder();

    Date getExpiry();

    Long getInstanceId();

    byte[] getPresentationData();

    int getPresentationVersion();

    boolean isAggregate();

    String getCardId();

    Date getCreateTime();

    Map<String, Object> getExtras();

    String getGroupId();

    int getCardRank();

    String getProducerId();

    String getTarget();
}
