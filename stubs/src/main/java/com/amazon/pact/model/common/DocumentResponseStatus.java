/*
 * Stand-in for the privacy and consent tooling library (com.amazon.pact.model.common): the user's
 * answer to a consent document so far.
 */
package com.amazon.pact.model.common;

public enum DocumentResponseStatus {
    NONE, ACCEPTED, REJECTED, CUSTOMIZED
}
