/*
 * Declares only a nested callback that receives the entitlement list as strings.
 */
package com.amazon.tv.settings.v2.tv.applications;

import java.util.List;

public interface AppEntitlementInfoFetcher {
    interface AppEntitlementInfoCallback {
        void onAppEntitlementInfoFetched(List<String> appsOnEntitlementList);
    }

}
