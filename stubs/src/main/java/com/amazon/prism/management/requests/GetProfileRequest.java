/*
 * Stand-in for the profile service client (com.amazon.prism.management.requests): asks for one
 * profile of a program.
 */
package com.amazon.prism.management.requests;

public class GetProfileRequest {
    private final String mProfileId;
    private final String mProgramName;
    private final AuthProof mProof;
    private final RequestContext mContext;

    GetProfileRequest(String profileId, String programName, AuthProof proof, RequestContext context) {
        mProfileId = profileId;
        mProgramName = programName;
        mProof = proof;
        mContext = context;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getProfileId() {
        return mProfileId;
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
        private String mProfileId;
        private String mProgramName;
        private AuthProof mProof;
        private RequestContext mContext;

        public Builder profileId(String profileId) {
            mProfileId = profileId;
            return this;
        }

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

        public GetProfileRequest build() {
            return new GetProfileRequest(mProfileId, mProgramName, mProof, mContext);
        }
    }
}
