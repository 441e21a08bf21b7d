package com.amazon.tv.settings.v2.util;

import android.util.Log;

/**
 * Utility class for handling storage information and formatting.
 */
public final class StorageDetailsUtils {

    private static final String TAG = "StorageDetailsUtils";

    /**
     * Formats storage values into a more human-readable format with a maximum of two decimal places.
     *
     * @param totalBytes     Total storage available in bytes.
     * @param availableBytes Available storage in bytes.
     * @return The formatted used, available and total storage values.
     */
    public static StorageDisplayValues formatStorageValues(long totalBytes, long availableBytes) {
        // Check for invalid input
        if (totalBytes <= 0 || availableBytes < 0 || availableBytes > totalBytes) {
            Log.e(TAG, "Invalid storage values: total=" + totalBytes + ", available=" + availableBytes);
            return StorageDisplayValues.PLACEHOLDER_VALUES;
        }

        // Pick the unit from the total size
        StorageUnit appropriateUnit = getAppropriateStorageUnit(totalBytes);
        String totalFormatted = formatValueWithSymbol(appropriateUnit.getSymbol(), (double) totalBytes / appropriateUnit.getBytesPerUnit());
        // Format available storage in the same unit
        String availableFormatted = formatValueWithSymbol(appropriateUnit.getSymbol(), (double) availableBytes / appropriateUnit.getBytesPerUnit());
        // Calculate the difference (used storage)
        double used = parseStorageValue(totalFormatted) - parseStorageValue(availableFormatted);
        String usedFormatted = formatValueWithSymbol(appropriateUnit.getSymbol(), used);

        return new StorageDisplayValues(usedFormatted, availableFormatted, totalFormatted);
    }

    /**
     * Picks the largest unit that the given size reaches.
     */
    private static StorageUnit getAppropriateStorageUnit(long bytes) {
        // Units are decimal (powers of 1000), not binary.
        if (bytes >= 1000000000000L) {
            return StorageUnit.TB;
        } else if (bytes >= 1000000000L) {
            return StorageUnit.GB;
        } else if (bytes >= 1000000L) {
            return StorageUnit.MB;
        } else if (bytes >= 1000L) {
            return StorageUnit.KB;
        }
        return StorageUnit.B;
    }

    /**
     * Formats a value with its unit symbol.
     *
     * @param symbol The storage unit symbol (e.g., "B", "KB").
     * @param value  The numerical value to format.
     * @return A formatted string with the value and its unit symbol.
     */
    public static String formatValueWithSymbol(String symbol, double value) {
        // Trailing zeros are stripped and then a dangling separator is removed, so 12.50 becomes
        // "12.5" and 32.00 becomes "32". The "0*$" pattern runs on the whole string, so an
        // integer-looking value such as "10" would lose its zero, but %.2f always adds decimals
        // first.
        String formattedValue = String.format("%.2f", value).replaceAll("0*$", "").replaceAll("[.,]$", "");
        return String.format("%s %s", formattedValue, symbol);
    }

    /**
     * Parses a storage value string (with unit) to a double value.
     *
     * @param value The storage value string to parse.
     * @return The parsed double value.
     */
    public static double parseStorageValue(String value) {
        // Remove all non-numeric characters except decimal points and comma (for locales that use comma as decimal separator)
        String cleanValue = value.replaceAll("[^\\d.,]", "");

        // If both comma and decimal point exist, handle them
        if (cleanValue.contains(",") && cleanValue.contains(".")) {
            // In many European formats, period is used as thousands separator and comma as decimal
            cleanValue = cleanValue.replace(".", "").replace(",", ".");
        }
        // If only comma exists, treat it as decimal separator (common in many European locales)
        else if (cleanValue.contains(",")) {
            cleanValue = cleanValue.replace(",", ".");
        }

        // An input with no digits throws NumberFormatException.
        return Double.parseDouble(cleanValue);
    }

    private enum StorageUnit {
        B("B", 1L),
        KB("KB", 1000L),
        MB("MB", 1000000L),
        GB("GB", 1000000000L),
        TB("TB", 1000000000000L);

        private final String symbol;
        private final long bytesPerUnit;

        StorageUnit(String symbol, long bytesPerUnit) {
            this.symbol = symbol;
            this.bytesPerUnit = bytesPerUnit;
        }

        String getSymbol() {
            return symbol;
        }

        long getBytesPerUnit() {
            return bytesPerUnit;
        }
    }

    public static final class StorageDisplayValues {
        /**
         * Shared placeholder returned for invalid input.
         */
        public static final StorageDisplayValues PLACEHOLDER_VALUES = new StorageDisplayValues(
                "0.0 GB", "0.0 GB", "0.0 GB"
        );

        public final String used;
        public final String available;
        public final String total;

        public StorageDisplayValues(String used, String available, String total) {
            this.used = used;
            this.available = available;
            this.total = total;
        }
    }
}
