/*
 * Stand-in for the profile service client (com.amazon.prism.management.data): a profile enrolled in
 * a program, and whether it is the program's default profile.
 */
package com.amazon.prism.management.data;

public class EnrolledProfile {
    private final String mId;
    private final boolean mDefaultProfile;

    public EnrolledProfile(String id, boolean defaultProfile) {
        mId = id;
        mDefaultProfile = defaultProfile;
    }

    public String getId() {
        return mId;
    }

    public boolean isDefaultProfile() {
        return mDefaultProfile;
    }
}
