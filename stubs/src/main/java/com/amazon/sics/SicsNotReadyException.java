/*
 * Stand-in for the shared image cache service client (com.amazon.sics): the cache is not ready yet.
 */
package com.amazon.sics;

public class SicsNotReadyException extends SicsException {
    public SicsNotReadyException(String message) {
        super(message);
    }
}
