/*
 * Stand-in for the shared image cache service client (com.amazon.sics): a failed cache operation.
 */
package com.amazon.sics;

public class SicsException extends Exception {
    public SicsException(String message) {
        super(message);
    }
}
