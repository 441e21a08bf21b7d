package com.amazon.identity.auth.device;

/**
 * A challenge the sign-in server answered with instead of signing in: its reason, the page to
 * complete it on, its context, and the authentication it asks for.
 */
public final class ResponseHandler {
    public final String reason;
    public final String uri;
    public final String challengeContext;
    public final String requiredAuthenticationMethod;
    public final String additionalInfo;

    public ResponseHandler(String reason, String uri, String challengeContext, String requiredAuthenticationMethod,
            String additionalInfo) {
        this.reason = reason;
        this.uri = uri;
        this.challengeContext = challengeContext;
        this.requiredAuthenticationMethod = requiredAuthenticationMethod;
        this.additionalInfo = additionalInfo;
    }
}
