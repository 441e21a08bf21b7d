/*
 * Hands a finished web-service response to the RequestManager's ActorFlowCallback instead of
 * parsing it, so parseResponse always returns null.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.kcpsdk.auth.ParseErrorException;

import java.io.IOException;

public final class AmazonWebserviceCallHandler implements ActorResponseParser {
    public final RequestManager requestWriter;

    public AmazonWebserviceCallHandler(RequestManager requestManager) {
        this.requestWriter = requestManager;
    }

    @Override // com.amazon.identity.auth.device.ActorResponseParser
    public final String extractErrorMessage(ErrorPayload errorPayload) {
        // No message is taken from any error payload.
        return null;
    }

    @Override // com.amazon.identity.auth.device.ActorResponseParser
    public final Object parseResponse(RequestTracker requestTracker, byte[] body) throws ParseErrorException, IOException {
        RequestManager requestManager = this.requestWriter;
        // The order is: the tracker first, then the body when one exists, then onCancel after the
        // completion log, which runs even when the body is null.
        requestManager.callback.onResult(requestTracker);
        ActorFlowCallback actorFlowCallback = requestManager.callback;
        if (body != null) {
            actorFlowCallback.onData(body.length, body);
        }
        Logger.logInfo("AmazonWebserviceCall", "Request complete");
        actorFlowCallback.onCancel();
        return null;
    }
}
