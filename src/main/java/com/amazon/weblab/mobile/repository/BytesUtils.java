package com.amazon.weblab.mobile.repository;

import java.util.Arrays;

import org.json.JSONException;

/**
 * This utility provides method for manipulating bytes array
 */
public final class BytesUtils {

    /**
     * findNextDelimiter Finds the next delimiter start at a particular offset
     * @param data The JSON encoded bytes array.
     * @param delimiter The char that is used to find the next delimiter.
     * @param offset The index to start to find the first occurrence.
     * @return The index of the first delimiter, or -1 if none is found.
     */
    public static int findNextDelimiter(final byte[] data, final byte delimiter, int offset) {
        // A null array or an offset outside the array gives -1 rather than an exception.
        if (isOutOfBounds(offset, data)) {
            return -1;
        }

        for (int i = offset; i < data.length; i++) {
            if (data[i] == delimiter) {
                return i;
            }
        }

        return -1;
    }

    /**
     * findEndPositionOfString finds whether a bytes array contains a string
     * @param data The JSON encoded bytes array
     * @param pattern The bytes array associated with the string that will be caught.
     * @param start The starting index of the search.
     * @param length The end index of the search.
     * @return The ending index of the string is the string is found, else -1
     */
    public static int findEndPositionOfString(final byte[] data, final byte[] pattern, final int start, final int length) {
        // length is an inclusive last index, so it must be below data.length.
        if (pattern == null || isOutOfBounds(start, data, length)) {
            return -1;
        }
        int beginPatternIndex = -1;
        final int patternLen = pattern.length;
        if (!isOutOfBounds(start, data, length)) {
            int remainingBytesNum = 0;
            int dataIndex = start;

            // On a mismatch the match restarts at 0 from the byte after the first byte of the
            // partial match, so a partial prefix overlap cannot hide a match: "aab" is found in "aaab".
            while (dataIndex <= length) {
                if (pattern[remainingBytesNum] == data[dataIndex]) {
                    if (remainingBytesNum == (patternLen -1)) {
                        // With start index s and pattern length 3 matched ending at 10, this gives
                        // 8. The method then returns 10, the pattern's last byte.
                        beginPatternIndex = dataIndex - (patternLen -1);
                        break;
                    }
                    remainingBytesNum++;
                    dataIndex++;
                } else {
                    dataIndex = dataIndex - remainingBytesNum + 1;
                    remainingBytesNum = 0;
                }
            }
        }
        if (beginPatternIndex == -1) {
            return -1;
        }
        return beginPatternIndex + patternLen - 1;
    }

    /**
     * getRangeOfStringValue get a range containing the value of a key of type string
     * @param data The JSON encoded bytes array
     * @param pattern The bytes array associated with the key
     * @param offset Index to start the search.
     * @param length Last index to be searched
     * @return The range containing the string value
     * @throws JSONException If the indexes are out of bounds or the value cannot be found
     */
    public static int[] getRangeOfStringValue(final byte[] data, final byte[] pattern, final int offset, final int length) throws JSONException {

        if (isOutOfBounds(offset, data, length)) {
            throw new JSONException("Index out of bounds");
        }

        int startIndex = findEndPositionOfString(data, pattern, offset, length);
        if (startIndex == -1) {
            throw new JSONException("Property not found");
        }

        // This assumes the layout "key":"value" with no whitespace. The pattern ends at the key's
        // last byte, so for a closing quote at 10 the value starts at 13.
        startIndex += 3; // Skip the key's closing quote, the colon and the value's opening quote.
        if (isOutOfBounds(startIndex, data)) {
            throw new JSONException("Malformed JSON");
        }
        int endIndex = findNextDelimiter(data, LazyJSONKeys.QUOTE, startIndex);
        if (endIndex == -1) {
            throw new JSONException("Value not found");
        }
        // Both ends are inclusive. An empty value "" gives {13, 12}, which getStringFromRange then
        // reads as an empty string.
        return new int[]{startIndex, endIndex - 1};
    }

    /**
     * getStringFromRange retrieves a String from an bytes array
     * @param data The JSON encoded bytes array
     * @param range The range containing the string
     * @return The string value taking characters in the range.
     * @throws JSONException If the range is invalid for the data
     */
    public static String getStringFromRange(final byte[] data, final int[] range) throws JSONException {
        if (data == null || range.length != 2 || range[1] < range[0] - 1
                || isOutOfBounds(range[0], data, Math.max(range[0], range[1]))) {
            throw new JSONException("Index out of bounds");
        }
        // range[1] is inclusive, hence the +1. Bytes are decoded with the platform default
        // charset.
        return new String(Arrays.copyOfRange(data, range[0], range[1] + 1));
    }

    /**
     * isOutOfBounds Test whether the index exceed the bytes array size
     * @param index will the index of search
     * @param data the data containing the bytes array
     * @return True if the index are out of the data bytes array
     */
    public static boolean isOutOfBounds(int index, byte[] data) {
        return data == null || index < 0 || index >= data.length;
    }

    public static boolean isOutOfBounds(int index, byte[] data, int end) {
        // end must also be inside the array, and index must not pass end.
        return data == null || index < 0 || end >= data.length || index > end;
    }
}
