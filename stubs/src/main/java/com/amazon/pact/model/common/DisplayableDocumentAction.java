/*
 * Stand-in for the privacy and consent tooling library (com.amazon.pact.model.common): one answer a
 * consent document offers, with the label shown once it is chosen.
 */
package com.amazon.pact.model.common;

public class DisplayableDocumentAction {
    private DisplayableDocumentActionType action;
    private String statusLabel;

    public DisplayableDocumentActionType getAction() {
        return action;
    }

    public String getStatusLabel() {
        return statusLabel;
    }
}
