/*
 * Classifies HTTP status codes for the remote-config client and pairs each with a retryable flag.
 * fromInteger maps the ten listed codes to their constants and falls back to INTERNAL_SERVER_ERROR
 * for anything else, so 401 or 429, for example, are treated as a non-retryable server error.
 */
package com.amazon.tv.remoteconfig.network;

public enum HTTPStatusCode {

    SUCCESS(200, false),
    SUCCESS_WITH_NO_CONTENT(204, false),

    BAD_REQUEST(400, false),
    /**
     * FORBIDDEN is the only constant marked retryable.
     */
    FORBIDDEN(403, true),
    NOT_FOUND(404, false),

    /**
     * 432 and 532 are outside the standard HTTP status set.
     */
    NETWORK_ERROR(432, false),

    INTERNAL_SERVER_ERROR(500, false),
    BAD_GATEWAY(502, false),
    SERVICE_UNAVAILABLE(503, false),
    IO_ERROR(532, false);

    private final int errorCode;
    private final boolean isRetryable;

    HTTPStatusCode(int code, boolean isRetryable) {
        this.errorCode = code;
        this.isRetryable = isRetryable;
    }

    public static HTTPStatusCode fromInteger(int code) {
        switch (code) {
            case 200:
                return SUCCESS;
            case 204:
                return SUCCESS_WITH_NO_CONTENT;
            case 400:
                return BAD_REQUEST;
            case 403:
                return FORBIDDEN;
            case 404:
                return NOT_FOUND;
            case 432:
                return NETWORK_ERROR;
            case 500:
                return INTERNAL_SERVER_ERROR;
            case 502:
                return BAD_GATEWAY;
            case 503:
                return SERVICE_UNAVAILABLE;
            case 532:
                return IO_ERROR;
            default:
                // Unknown codes land here, including unlisted 2xx successes.
                return INTERNAL_SERVER_ERROR;
        }
    }
}
