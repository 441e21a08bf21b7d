package com.amazon.tv.settings.v2.util;

/**
 * A class defining country-of-purchase (COP) strings.
 */
public final class CountryOfPurchase {
    public enum Country {
        US("US",1),
        CA("CA",2),
        IN("IN",3),
        DE("DE",4),
        GB("GB",5),
        ES("ES",6),
        JP("JP",7),
        /**
         * mId does not follow declaration order: FR carries 9 but precedes IT with 8, so ordinal()
         * cannot stand in for mId.
         */
        FR("FR",9),
        IT("IT",8);

        public String mCop;
        int mId;

        Country(String aCop, int aId) {
            mCop = aCop;
            mId  = aId;
        }

        // Falls back to US when no country matches the given code.
        public static Country getCopFromStr(String aCop) {
            for (Country copEnum : Country.values()) {
                // Matching is exact and case-sensitive, so "us", null or any unlisted code matches
                // nothing and falls through to US.
                if (copEnum.mCop.equals(aCop)) {
                    return copEnum;
                }
            }

            return US;
        }
    }
}
