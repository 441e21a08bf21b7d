/*
 * Holds one deprecated constant: a fixed array of identifier strings named EUROPE.
 */
package com.amazon.tv.util;

@Deprecated
public final class AmazonMarketplace {
    public static final String[] EUROPE = new String[]{"A1F83G8C2ARO7P", "A1PA6795UKMFR9", "A13V1IB3VIYZZH", "APJ6JRA9NG5V4", "A1RKKUPIHCS9HS"};
}
