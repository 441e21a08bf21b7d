/*
 * Pairs a SearchHintEntity with a raw byte array of match information, held in public fields with
 * plain getters and setters. Equality and hashing use both parts. The entity is compared with its
 * own equals, and the bytes are compared by content, so two instances holding different arrays
 * with the same bytes are equal.
 */
package com.amazon.tv.settings.v2.database.searchtable;

import java.util.Arrays;

public final class SearchHintEntityWithMatchInfo {

    public SearchHintEntity searchHintEntity;
    /**
     * Compared, hashed and printed by content through java.util.Arrays, so a null array equals
     * only another null array.
     */
    public byte[] matchInfo;

    public SearchHintEntityWithMatchInfo() {}

    private SearchHintEntityWithMatchInfo(final SearchHintEntity searchHintEntity, final byte[] matchInfo) {
        this.searchHintEntity = searchHintEntity;
        this.matchInfo = matchInfo;
    }

    // Lets the other side of equals() confirm it accepts this type.
    public boolean canEqual(final Object other) {
        return other instanceof SearchHintEntityWithMatchInfo;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SearchHintEntityWithMatchInfo)) {
            return false;
        }
        final SearchHintEntityWithMatchInfo other = (SearchHintEntityWithMatchInfo) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final SearchHintEntity thisEntity = getSearchHintEntity();
        final SearchHintEntity otherEntity = other.getSearchHintEntity();
        if (thisEntity == null ? otherEntity != null : !thisEntity.equals(otherEntity)) {
            return false;
        }
        return Arrays.equals(getMatchInfo(), other.getMatchInfo());
    }

    public byte[] getMatchInfo() {
        return matchInfo;
    }

    public SearchHintEntity getSearchHintEntity() {
        return searchHintEntity;
    }

    @Override
    public int hashCode() {
        final SearchHintEntity entity = getSearchHintEntity();
        // With a null entity and null bytes the result is (43 + 59) * 59 = 6018, and
        // Arrays.hashCode(null) adds 0, giving 6018. Changing either field changes the hash, so an
        // instance must not be changed while it is stored in a hash-based collection.
        int result = ((entity == null ? 43 : entity.hashCode()) + 59) * 59;
        return Arrays.hashCode(getMatchInfo()) + result;
    }

    public void setMatchInfo(final byte[] matchInfo) {
        this.matchInfo = matchInfo;
    }

    public void setSearchHintEntity(final SearchHintEntity searchHintEntity) {
        this.searchHintEntity = searchHintEntity;
    }

    @Override
    public String toString() {
        return "SearchHintEntityWithMatchInfo(searchHintEntity=" + getSearchHintEntity() + ", matchInfo="
                + Arrays.toString(getMatchInfo()) + ")";
    }
}
