/*
 * Stand-in for the profile service client (com.amazon.prism.management.responses): the profiles
 * enrolled in a program.
 */
package com.amazon.prism.management.responses;

import com.amazon.prism.management.data.EnrolledProfile;

import java.util.ArrayList;
import java.util.List;

public class ListEnrolledProfilesResponse {
    private final List<EnrolledProfile> mEnrolledProfiles;

    public ListEnrolledProfilesResponse(List<EnrolledProfile> enrolledProfiles) {
        mEnrolledProfiles = enrolledProfiles == null ? new ArrayList<EnrolledProfile>() : new ArrayList<>(enrolledProfiles);
    }

    public List<EnrolledProfile> getEnrolledProfiles() {
        return mEnrolledProfiles;
    }
}
