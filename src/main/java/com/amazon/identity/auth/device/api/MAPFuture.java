package com.amazon.identity.auth.device.api;

import java.util.concurrent.Future;

/**
 * The pending result of a request; get throws MAPCallbackErrorException (unchecked) when the
 * request ended with an error bundle.
 */
public interface MAPFuture<T> extends Future<T> {
}
