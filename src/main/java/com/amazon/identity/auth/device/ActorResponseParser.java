/*
 * Declares how response bytes for a tracked request become an object, and how an error payload
 * yields a message.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.kcpsdk.auth.ParseErrorException;

import java.io.IOException;

public interface ActorResponseParser {
  Object parseResponse(RequestTracker requestTracker, byte[] responseBytes) throws ParseErrorException, IOException;
  
  String extractErrorMessage(ErrorPayload errorPayload);
}
