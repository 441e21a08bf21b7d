package com.amazon.tv.settings.v2.security;

/**
 * Shared constants for wifi validation.
 */
public class WifiValidatorConstants {

    // Pending - Transactions waiting for approval
    // Approved - Transactions approved, also as part of consistency check
    public enum TransactionStatus {
        APPROVED,
        PENDING,
        EXPIRED,
        DENIED,
        CANCELLED
    }
}
