/*
 * Provides a sort key for cards. Two CardOrder values compare their group values first and fall
 * back to their card values only when the groups tie. Each OrderValues orders by rank ascending,
 * then producer rank ascending, then firstSeen descending. The Builder supplies the card values,
 * and the group values are optional.
 */
package com.amazon.firecard;

import java.util.Objects;

public final class CardOrder implements Comparable {
    public OrderValues groupValues;
    public OrderValues cardValues;

    public CardOrder() {
    }

    /**
     * Card values always come from the builder, and group values come from the builder only when
     * they were set.
     */
    public CardOrder(Builder builder) {
        this.cardValues = builder.cardValues;
        OrderValues builderGroupValues = builder.groupValues;
        // Cards without explicit group values are ordered by their own values.
        this.groupValues = builderGroupValues != null ? builderGroupValues : this.cardValues;
    }

    public static final class Builder {
        public OrderValues groupValues;
        public final OrderValues cardValues;

        /**
         * The argument order is rank, producerRank, firstSeen, matching the order CardTransport
         * writes and reads them.
         */
        public Builder(long rank, int producerRank, long firstSeen) {
            this.cardValues = new OrderValues(rank, producerRank, firstSeen);
        }
    }

    public static final class OrderValues implements Comparable<OrderValues> {
        public int producerRank;
        public long firstSeen;
        public long rank;

        public OrderValues() {
        }

        public OrderValues(long rank, int producerRank, long firstSeen) {
            this.rank = rank;
            this.producerRank = producerRank;
            this.firstSeen = firstSeen;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof OrderValues)) {
                return false;
            }
            OrderValues other = (OrderValues) obj;
            return this.rank == other.rank && this.producerRank == other.producerRank && this.firstSeen == other.firstSeen;
        }

        @Override
        public final int hashCode() {
            // Mixes the three fields consistently with equals. For example, producerRank 1, rank 2
            // and firstSeen 3 give (31*32 + 2)*31 + 3 = 30817.
            int iHashCode = ((((31 * (this.producerRank + 31)) + ((int) (this.rank ^ (this.rank >>> 32)))) * 31) + ((int) (this.firstSeen ^ (this.firstSeen >>> 32))));
            return iHashCode;
        }

        @Override
        public final String toString() {
            return "OrderValues [rank=" + this.rank + ", pRank=" + this.producerRank + ", firstSeen=" + this.firstSeen + "]";
        }

        @Override
        public final int compareTo(OrderValues orderValues) {
            OrderValues orderValues2 = orderValues;
            // The int producerRank is widened to long for the second comparison.
            int iCompare = Long.compare(this.rank, orderValues2.rank);
            if (iCompare == 0) {
                iCompare = Long.compare(this.producerRank, orderValues2.producerRank);
                if (iCompare == 0) {
                    // Later first-seen values sort first.
                    return Long.compare(orderValues2.firstSeen, this.firstSeen);
                }
            }
            return iCompare;
        }
    }

    @Override
    public final int compareTo(Object obj) {
        // The cast throws ClassCastException for other types. Cards in the same group, with equal
        // group values, are then ordered by their card values.
        CardOrder order2 = (CardOrder) obj;
        int iCompareTo = this.groupValues.compareTo(order2.groupValues);
        return iCompareTo == 0 ? this.cardValues.compareTo(order2.cardValues) : iCompareTo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CardOrder)) {
            return false;
        }
        CardOrder order = (CardOrder) obj;
        // Objects.equals allows either side's values to be null.
        return Objects.equals(this.cardValues, order.cardValues) && Objects.equals(this.groupValues, order.groupValues);
    }

    @Override
    public final int hashCode() {
        OrderValues orderValues = this.cardValues;
        // Matches equals by hashing both value sets, using 0 for a null one.
        int iHashCode = (31 * ((orderValues == null ? 0 : orderValues.hashCode()) + 31)) + (this.groupValues != null ? this.groupValues.hashCode() : 0);
        return iHashCode;
    }

    @Override
    public final String toString() {
        return "CardOrder [cardValues=" + this.cardValues + ", groupValues=" + this.groupValues + "]";
    }
}
