/*
 * An immutable pair of country of residence and preferred marketplace, either of which may be
 * null, with value-based equality and hashing.
 */
package com.amazon.tv.util;

public final class UserLocation {
    public final String mCountryOfResidence;
    public final String mPreferredMarketplace;

    public UserLocation(String corValue, String pfmValue) {
        this.mCountryOfResidence = corValue;
        this.mPreferredMarketplace = pfmValue;
    }

    /**
     * Two instances are equal when each field is equal or both are null. An instance of a subclass
     * never equals one of this exact class.
     */
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || UserLocation.class != o.getClass()) {
            return false;
        }
        UserLocation other = (UserLocation) o;
        if (this.mCountryOfResidence != null) {
            if (!this.mCountryOfResidence.equals(other.mCountryOfResidence)) {
                return false;
            }
        } else if (other.mCountryOfResidence != null) {
            return false;
        }
        if (this.mPreferredMarketplace != null) {
            return this.mPreferredMarketplace.equals(other.mPreferredMarketplace);
        }
        return other.mPreferredMarketplace == null;
    }

    public final int hashCode() {
        // A null field adds 0, so two locations with both fields null hash to 0.
        return ((this.mCountryOfResidence != null ? this.mCountryOfResidence.hashCode() : 0) * 31) + (this.mPreferredMarketplace != null ? this.mPreferredMarketplace.hashCode() : 0);
    }
}
