/*
 * A value pair of session id and marketplace id, compared on both fields with nulls allowed.
 */
package com.amazon.weblab.mobile.model;

/**
 * The session and marketplace treatments are assigned for.
 */
public final class SessionInfo {
    public final String mSessionId;
    public final String mMarketplaceId;

    public SessionInfo(final String sessionId, final String marketplaceId) {
        mSessionId = sessionId;
        mMarketplaceId = marketplaceId;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof SessionInfo)) {
            return false;
        }
        final SessionInfo other = (SessionInfo) o;
        return same(mSessionId, other.mSessionId) && same(mMarketplaceId, other.mMarketplaceId);
    }

    private static boolean same(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, so equal objects hash the same; for example, two null fields give
        // 31 * 0 + 0 = 0.
        return 31 * (mSessionId == null ? 0 : mSessionId.hashCode())
                + (mMarketplaceId == null ? 0 : mMarketplaceId.hashCode());
    }
}
