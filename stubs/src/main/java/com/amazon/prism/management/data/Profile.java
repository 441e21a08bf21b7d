/*
 * Stand-in for the profile service client (com.amazon.prism.management.data): one profile of an
 * account.
 */
package com.amazon.prism.management.data;

public class Profile {
    private final String mProfileId;
    private final String mName;
    private final boolean mChild;
    private final Avatar mAvatar;

    public Profile(String profileId, String name, boolean child, Avatar avatar) {
        mProfileId = profileId;
        mName = name;
        mChild = child;
        mAvatar = avatar;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getName() {
        return mName;
    }

    public boolean isChild() {
        return mChild;
    }

    public Avatar getAvatar() {
        return mAvatar;
    }
}
