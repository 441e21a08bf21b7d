/*
 * Stand-in for the privacy and consent tooling library (com.amazon.pact.model.common): one consent
 * document as last seen, with the user's answer.
 */
package com.amazon.pact.model.common;

public class DocumentSnapshot {
    private String documentId;
    private String name;
    private String namespaceId;
    private String featureGroup;
    private DocumentResponseStatus responseStatus;
    private DocumentDisclosure disclosure;

    public String getDocumentId() {
        return documentId;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public String getFeatureGroup() {
        return featureGroup;
    }

    public DocumentResponseStatus getResponseStatus() {
        return responseStatus == null ? DocumentResponseStatus.NONE : responseStatus;
    }

    public DocumentDisclosure getDisclosure() {
        return disclosure == null ? new DocumentDisclosure() : disclosure;
    }
}
