/*
 * Stand-in for the profile service client (com.amazon.prism.management.responses): the profile
 * asked for.
 */
package com.amazon.prism.management.responses;

import com.amazon.prism.management.data.Profile;

public class GetProfileResponse {
    private final Profile mProfile;

    public GetProfileResponse(Profile profile) {
        mProfile = profile;
    }

    public Profile getProfile() {
        return mProfile;
    }
}
