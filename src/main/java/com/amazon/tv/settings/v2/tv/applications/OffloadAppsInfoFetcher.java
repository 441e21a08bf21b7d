/*
 * Contract for fetching offloaded-app information for a context and an entitlement list, with the
 * result delivered as a string-to-string map through OffloadAppInfoCallback.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface OffloadAppsInfoFetcher {

    interface OffloadAppInfoCallback {
        void onOffloadAppsInfoResult(Map<String, String> result);
    }

    void getOffloadedAppsInfo(Context context, List<String> appsOnEntitlementList, OffloadAppInfoCallback mCallback);

}
