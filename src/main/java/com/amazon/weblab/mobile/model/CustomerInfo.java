package com.amazon.weblab.mobile.model;

/**
 * The customer a treatment is assigned to; the directed id is null for an unregistered device.
 */
public final class CustomerInfo {
    public String mDirectedId;

    public CustomerInfo(final String directedId) {
        mDirectedId = directedId;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof CustomerInfo)) {
            return false;
        }
        final String other = ((CustomerInfo) o).mDirectedId;
        return mDirectedId == null ? other == null : mDirectedId.equals(other);
    }

    @Override
    public int hashCode() {
        return mDirectedId == null ? 0 : mDirectedId.hashCode();
    }
}
