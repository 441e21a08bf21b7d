/*
 * Maps small integer enum values to status codes, retry flags and display strings through plain
 * switch tables, with no shared state between methods. UseCaseStatusDetails uses getCode to
 * validate parcels: a code counts as known only if getCode returns it for some enum value. The
 * code, flag and HTTP-method lookups throw on an unknown input, while the two stringValueOf
 * methods fall back to the text "null".
 */
package com.amazon.sdk.settings.usb;

public final class ErrorCodeEnumUtils {

    /**
     * Inputs 1 to 6 give codes 0 to 5 and 7 gives 9, so an input of 4 returns 3; any other input,
     * 8 included, reaches the default.
     */
    public static int getCode(final int usbSupportStatusEnumValue) {
        switch (usbSupportStatusEnumValue) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 9;
            default:
                // throw null raises a NullPointerException, so an unknown value ends in an
                // unchecked exception rather than a sentinel code.
                throw null;
        }
    }

    /**
     * Accepts 1 to 8 and returns true only for 2, 3, 4 and 7; anything else throws a
     * NullPointerException.
     */
    public static boolean getMIsRetryable(final int usbSupportStatusEnumValue) {
        switch (usbSupportStatusEnumValue) {
            case 1:
                return false;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return false;
            case 6:
                return false;
            case 7:
                return true;
            case 8:
                return false;
            default:
                throw null;
        }
    }

    /**
     * Returns the HTTP method name for 1 to 8 in alphabetical order, from CONNECT at 1 to TRACE at
     * 8.
     */
    public static String getMValue(final int enumValue) {
        switch (enumValue) {
            case 1:
                return "CONNECT";
            case 2:
                return "DELETE";
            case 3:
                return "GET";
            case 4:
                return "HEAD";
            case 5:
                return "OPTIONS";
            case 6:
                return "POST";
            case 7:
                return "PUT";
            case 8:
                return "TRACE";
            default:
                throw null;
        }
    }

    public static String stringValueOf(final int httpVerbEnumValue) {
        String str;
        switch (httpVerbEnumValue) {
            case 1:
                str = "HttpVerbConnect";
                break;
            case 2:
                str = "HttpVerbDelete";
                break;
            case 3:
                str = "HttpVerbGet";
                break;
            case 4:
                str = "HttpVerbHead";
                break;
            case 5:
                str = "HttpVerbOptions";
                break;
            case 6:
                str = "HttpVerbPost";
                break;
            case 7:
                str = "HttpVerbPut";
                break;
            case 8:
                str = "HttpVerbTrace";
                break;
            default:
                // An unknown value here does not throw; it yields the four-letter string "null",
                // not a null reference.
                str = "null";
                break;
        }
        return str;
    }

    /**
     * Same 1 to 8 range and "null" fallback as stringValueOf; 1 is the only success value and
     * every other known value names a kind of failure.
     */
    public static String stringValueOfResponseStatus(final int responseStatusEnumValue) {
        String str;
        switch (responseStatusEnumValue) {
            case 1:
                str = "SUCCESS";
                break;
            case 2:
                str = "FAILED_SERVER_IS_DOWN";
                break;
            case 3:
                str = "FAILED_RETRIEVING_DATA";
                break;
            case 4:
                str = "FAILED_SERVER_ERROR";
                break;
            case 5:
                str = "FAILED_CLIENT_ERROR";
                break;
            case 6:
                str = "FAILED_TOO_MANY_REDIRECTS";
                break;
            case 7:
                str = "FAILED_SENDING_DATA";
                break;
            case 8:
                str = "FAILED_UNKNOWN";
                break;
            default:
                str = "null";
                break;
        }
        return str;
    }
}
