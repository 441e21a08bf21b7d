/*
 * Stand-in for the privacy and consent tooling library (com.amazon.pact.model.common): which
 * consent documents to get (namespace and feature group).
 */
package com.amazon.pact.model.common;

public class DocumentContext {
    private final String mFeatureGroup;
    private final String mNamespaceId;

    DocumentContext(String featureGroup, String namespaceId) {
        mFeatureGroup = featureGroup;
        mNamespaceId = namespaceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getFeatureGroup() {
        return mFeatureGroup;
    }

    public String getNamespaceId() {
        return mNamespaceId;
    }

    public static final class Builder {
        private String mFeatureGroup;
        private String mNamespaceId;

        public Builder withFeatureGroup(String featureGroup) {
            mFeatureGroup = featureGroup;
            return this;
        }

        public Builder withNamespaceId(String namespaceId) {
            mNamespaceId = namespaceId;
            return this;
        }

        public DocumentContext build() {
            return new DocumentContext(mFeatureGroup, mNamespaceId);
        }
    }
}
