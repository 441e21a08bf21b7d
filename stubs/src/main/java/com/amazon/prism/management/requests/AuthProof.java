/*
 * Stand-in for the profile service client (com.amazon.prism.management.requests): who asks (the
 * customer's directed id) and the access token proving it.
 */
package com.amazon.prism.management.requests;

public class AuthProof {
    private final String mCustomerDirectedId;
    private final String mAccessToken;

    AuthProof(String customerDirectedId, String accessToken) {
        mCustomerDirectedId = customerDirectedId;
        mAccessToken = accessToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getCustomerDirectedId() {
        return mCustomerDirectedId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public static final class Builder {
        private String mCustomerDirectedId;
        private String mAccessToken;

        public Builder customerDirectedId(String customerDirectedId) {
            mCustomerDirectedId = customerDirectedId;
            return this;
        }

        public Builder accessToken(String accessToken) {
            mAccessToken = accessToken;
            return this;
        }

        public AuthProof build() {
            return new AuthProof(mCustomerDirectedId, mAccessToken);
        }
    }
}
