/*
 * Stand-in for the profile service client (com.amazon.prism.management.requests): the request id.
 */
package com.amazon.prism.management.requests;

public class RequestContext {
    private final String mRequestId;

    RequestContext(String requestId) {
        mRequestId = requestId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getRequestId() {
        return mRequestId;
    }

    public static final class Builder {
        private String mRequestId;

        public Builder requestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public RequestContext build() {
            return new RequestContext(mRequestId);
        }
    }
}
