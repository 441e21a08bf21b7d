/*
 * Stand-in for the profile service client (com.amazon.prism.management.requests): asks for the
 * profiles enrolled in a program.
 */
package com.amazon.prism.management.requests;

public class ListEnrolledProfilesRequest {
    private final String mProgramName;
    private final AuthProof mProof;
    private final RequestContext mContext;

    ListEnrolledProfilesRequest(String programName, AuthProof proof, RequestContext context) {
        mProgramName = programName;
        mProof = proof;
        mContext = context;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getProgramName() {
        return mProgramName;
    }

    public AuthProof getProof() {
        return mProof;
    }

    public RequestContext getContext() {
        return mContext;
    }

    public static final class Builder {
        private String mProgramName;
        private AuthProof mProof;
        private RequestContext mContext;

        public Builder programName(String programName) {
            mProgramName = programName;
            return this;
        }

        public Builder proof(AuthProof proof) {
            mProof = proof;
            return this;
        }

        public Builder context(RequestContext context) {
            mContext = context;
            return this;
        }

        public ListEnrolledProfilesRequest build() {
            return new ListEnrolledProfilesRequest(mProgramName, mProof, mContext);
        }
    }
}
