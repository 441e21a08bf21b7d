package com.amazon.identity.kcpsdk.auth;

/**
 * Errors of the sign-in server the client knows by their code; the server's reason is kept with
 * the last one parsed.
 */
public enum PandaError {
    PandaErrorUnknown("Unknown");

    public final String mErrorCode;
    public String mErrorReason;

    PandaError(String errorCode) {
        this.mErrorCode = errorCode;
    }
}
