/*
 * Stand-in for the privacy and consent tooling library (com.amazon.pact.exceptions): a failure to
 * get consent documents.
 */
package com.amazon.pact.exceptions;

public class PactError extends Exception {
    public PactError(String message) {
        super(message);
    }

    public PactError(String message, Throwable cause) {
        super(message, cause);
    }
}
