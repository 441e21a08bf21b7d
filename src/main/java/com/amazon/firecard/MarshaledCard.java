/*
 * Holds a card's state as plain public final fields, set once through the constructor and read
 * back through the Card getters. Timestamps are kept as nullable epoch-millisecond Longs and
 * turned into Date objects on demand. Several Card members return fixed answers instead of stored
 * data: the actor is "global", the presentation version is 0 and the card is never aggregate,
 * while comparison and extras throw UnsupportedOperationException. Equality and hashing cover
 * every field except extraData, with presentationData compared by content.
 */
package com.amazon.firecard;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

/**
 * An implementation of card that stores the card state even after unmarshaling.
 */
public final class MarshaledCard implements Card {
	/**
	 * Each field is stored exactly as passed to the constructor: nothing is checked for null, and
	 * the byte arrays are kept by reference.
	 */
	public final String cardId;
	public final String producerId;
	public final String groupId;
	public final Long instanceId;
	public final Long expiry;
	public final Long createTime;
	public final int cardRank;
	public final String target;
	public final CardOrder cardOrder;
	public final byte[] presentationData;
	public final byte[] extraData;

	public MarshaledCard(final String cardId,
	                     final String producerId,
	                     final String groupId,
	                     final Long instanceId,
	                     final Long expiry,
	                     final Long createTime,
	                     final int cardRank,
	                     final String target,
	                     final CardOrder cardOrder,
	                     final byte[] presentationData,
	                     final byte[] extraData) {
		this.cardId = cardId;
		this.producerId = producerId;
		this.groupId = groupId;
		this.instanceId = instanceId;
		this.expiry = expiry;
		this.createTime = createTime;
		this.cardRank = cardRank;
		this.target = target;
		this.cardOrder = cardOrder;
		this.presentationData = presentationData;
		this.extraData = extraData;
	}

	@Override
	public String getProducerId() {
		return this.producerId;
	}

	@Override
	public String getActorId() {
		return "global";
	}

	@Override
	public String getGroupId() {
		return this.groupId;
	}

	@Override
	public byte[] getPresentationData() {
		return this.presentationData;
	}

	@Override
	public int getPresentationVersion() {
		return 0;
	}

	@Override
	public Date getCreateTime() {
		// A new Date is built on each call from the stored millisecond value, so a null createTime
		// yields null rather than a date at epoch zero.
		return (this.createTime != null)
				? new Date(this.createTime)
				: null;
	}

	@Override
	public Date getExpiry() {
		return (this.expiry != null)
				? new Date(this.expiry)
				: null;
	}

	@Override
	public int getCardRank() {
		return this.cardRank;
	}

	@Override
	public CardOrder getCardOrder() {
		return this.cardOrder;
	}

	@Override
	public String getCardId() {
		return this.cardId;
	}

	@Override
	public Long getInstanceId() {
		return this.instanceId;
	}

	@Override
	public String getTarget() {
		return this.target;
	}

	@Override
	public boolean isAggregate() {
		return false;
	}

	@Override
	public int compareTo(final Card other) {
		// Comparing marshaled cards is not supported
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Object> getExtras() {
		// Extras are not available on a marshaled card
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MarshaledCard)) {
			return false;
		}
		MarshaledCard otherCard = (MarshaledCard) o;
		// True only when every listed field matches. Objects.equals treats two nulls as equal, and
		// Arrays.equals compares presentationData element by element, so two cards holding
		// separate arrays with the same bytes are equal; extraData plays no part.
		return !(!Objects.equals(this.cardId, otherCard.cardId)
				|| !Objects.equals(this.producerId, otherCard.producerId)
				|| !Objects.equals(this.groupId, otherCard.groupId)
				|| !Objects.equals(this.instanceId, otherCard.instanceId)
				|| !Objects.equals(this.expiry, otherCard.expiry)
				|| !Objects.equals(this.createTime, otherCard.createTime)
				|| this.cardRank != otherCard.cardRank
				|| !Objects.equals(this.cardOrder, otherCard.cardOrder)
				|| !Arrays.equals(this.presentationData, otherCard.presentationData)
				|| !Objects.equals(this.target, otherCard.target)
		);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, with presentationData hashed by content through
		// Arrays.hashCode, so equal cards get equal hash codes.
		return Objects.hash(this.cardId, this.producerId, this.groupId, this.instanceId, this.expiry, this.createTime, this.cardRank,
				this.cardOrder, this.target, Arrays.hashCode(this.presentationData));
	}
}
