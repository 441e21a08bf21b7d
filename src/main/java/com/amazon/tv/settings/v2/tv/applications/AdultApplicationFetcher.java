/*
 * Declares only a nested Callback that receives a list of strings.
 */
package com.amazon.tv.settings.v2.tv.applications;

import java.util.List;

public interface AdultApplicationFetcher {

    interface Callback {

        void onResult(List<String> adultApplications);
    }
}
