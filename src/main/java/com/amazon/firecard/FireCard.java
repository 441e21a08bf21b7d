/*
 * Implements a concrete Card and also serves as the Jackson deserialization target through its
 * no-arg constructor. Each instance stamps its creation time in milliseconds. The builder
 * constructor copies the Builder's fields, then rejects null required fields and card ids
 * containing ':' or '/'. Getters hand out copies or read-only views. Ordering, expiry and group id
 * always return null, and isAggregate always returns false.
 */
package com.amazon.firecard;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class FireCard implements Card {
    public String producerId = null;
    public String cardId = null;
    public String actorId = null;
    public Long instanceId = null;
    public Long instanceIdInternal = null;
    public Long createTimeInternal = null;
    public Integer cardRank = null;
    public String target = null;
    public LinkedHashMap extras = null;
    public byte[] presentationData = null;
    public Integer presentationVersion = null;

    public FireCard() {
        // One clock reading serves as both the creation time and the fallback instance id.
        long currentTimeMillis = System.currentTimeMillis();
        this.instanceIdInternal = Long.valueOf(currentTimeMillis);
        this.createTimeInternal = Long.valueOf(currentTimeMillis);
    }

    public FireCard(Card.Builder builder) throws CardValidationException {
        // Runs the no-arg constructor first, so the internal timestamps exist before they are
        // checked.
        this();
        this.producerId = builder.producerId;
        this.cardId = builder.cardId;
        this.actorId = "global";
        this.instanceId = builder.instanceId;
        this.cardRank = builder.cardRank;
        this.presentationData = builder.presentationData;
        this.presentationVersion = builder.presentationVersion;
        this.target = builder.target;
        this.extras = builder.extras;
        // The checks run only after every field is assigned; presentationData is checked under the
        // label "presentations".
        ValidationUtils.checkNotNull(this.producerId, "producerId");
        ValidationUtils.checkNotNull(this.cardId, "cardId");
        // For example, "news/1" or "a:b" is rejected with the default card-id message.
        if (this.cardId.contains(":") || this.cardId.contains("/")) {
            throw new CardValidationException();
        }
        ValidationUtils.checkNotNull(this.instanceIdInternal, "instanceIdInternal");
        ValidationUtils.checkNotNull(this.createTimeInternal, "createTimeInternal");
        ValidationUtils.checkNotNull(this.cardRank, "cardRank");
        ValidationUtils.checkNotNull(this.presentationData, "presentations");
        ValidationUtils.checkNotNull(this.target, "target");
    }

    @Override
    public final int compareTo(Card card) {
        Card card2 = card;
        if (card2 == null) {
            return -1;
        }
        if (card2.getCardOrder() == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public final CardOrder getCardOrder() {
        return null;
    }

    @Override
    public final boolean isAggregate() {
        return false;
    }

    @Override
    public final String getCardId() {
        return this.cardId;
    }

    @Override
    public final Date getExpiry() {
        return null;
    }

    @Override
    public final Long getInstanceId() {
        Long l = this.instanceId;
        // An explicit instanceId from the builder wins; otherwise the creation-time millis are
        // used.
        return l != null ? l : this.instanceIdInternal;
    }

    @Override
    public final int getCardRank() {
        // Unboxes cardRank, so it must be set; the builder constructor guarantees this.
        return this.cardRank;
    }

    @Override
    public final String getActorId() {
        return this.actorId;
    }

    @Override
    public final String getProducerId() {
        return this.producerId;
    }

    @Override
    public final String getTarget() {
        return this.target;
    }

    @Override
    public final Map<String, Object> getExtras() {
        LinkedHashMap linkedHashMap = this.extras;
        if (linkedHashMap != null) {
            // The view blocks writes through it, but later changes to the stored map still show
            // through it.
            return Collections.unmodifiableMap(linkedHashMap);
        }
        return null;
    }

    @Override
    public final byte[] getPresentationData() {
        byte[] bArr = this.presentationData;
        if (bArr != null) {
            // Returns a copy, so callers cannot change the stored bytes.
            return Arrays.copyOf(bArr, bArr.length);
        }
        return null;
    }

    @Override
    public final int getPresentationVersion() {
        Integer num = this.presentationVersion;
        // An unset version reads as 0.
        if (num == null) {
            return 0;
        }
        return num.intValue();
    }

    @Override
    public final Date getCreateTime() {
        // Builds a new Date on each call from the stored millis.
        return new Date(this.createTimeInternal.longValue());
    }

    @Override
    public final String getGroupId() {
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FireCard)) {
            return false;
        }
        FireCard fireCard = (FireCard) obj;
        // Compares presentation bytes by content. It compares the builder's instanceId rather than
        // getInstanceId, and it ignores the internal timestamps and the extras.
        return Objects.equals(this.cardId, fireCard.cardId) && Objects.equals(this.producerId, fireCard.producerId) && Objects.equals(this.actorId, fireCard.actorId) && Objects.equals(this.instanceId, fireCard.instanceId) && Objects.equals(this.cardRank, fireCard.cardRank) && Arrays.equals(this.presentationData, fireCard.presentationData) && Objects.equals(this.presentationVersion, fireCard.presentationVersion) && Objects.equals(false, false) && Objects.equals(this.target, fireCard.target);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields equals compares, with fixed placeholders in unused slots, and
        // then folds in the presentation bytes by content.
        int iHash = Objects.hash(this.cardId, this.producerId, this.actorId, null, this.instanceId, null, null, this.cardRank, null, this.presentationVersion, false, this.target);
        return Arrays.hashCode(this.presentationData) + (31 * iHash);
    }
}
