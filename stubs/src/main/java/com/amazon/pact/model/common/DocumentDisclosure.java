/*
 * Stand-in for the privacy and consent tooling library (com.amazon.pact.model.common): the text of
 * a consent document and the answers it offers.
 */
package com.amazon.pact.model.common;

import java.util.ArrayList;
import java.util.List;

public class DocumentDisclosure {
    private String title;
    private String shortDescription;
    private List<DisplayableDocumentAction> actions = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public List<DisplayableDocumentAction> getActions() {
        return actions == null ? new ArrayList<DisplayableDocumentAction>() : actions;
    }
}
