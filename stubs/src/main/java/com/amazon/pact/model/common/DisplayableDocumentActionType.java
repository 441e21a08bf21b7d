/*
 * Stand-in for the privacy and consent tooling library (com.amazon.pact.model.common): the kind of
 * answer a consent document offers.
 */
package com.amazon.pact.model.common;

public enum DisplayableDocumentActionType {
    ACCEPT, REJECT
}
