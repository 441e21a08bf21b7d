// Stand-in for com.amazon.android.amazonprofile.Profile (the device's profile service, absent here): a profile
// of a program (account) on the device.
package com.amazon.android.amazonprofile;

public class Profile {
    private final String mProfileId;
    private final String mProgramId;

    public Profile(String profileId, String programId) {
        mProfileId = profileId;
        mProgramId = programId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getProgramId() {
        return mProgramId;
    }
}
