/*
 * Declares getters for account id, sign-in state, directed id and group id.
 */
package com.amazon.identity.auth.device;

public interface EventMetadata {
    String getAccountId();
    boolean isSignedIn();
    String getDirectedId();
    String getGroupId();
}
