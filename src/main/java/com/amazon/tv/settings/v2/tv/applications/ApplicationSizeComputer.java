/*
 * Declares asynchronous app-size measurement. Both methods report through MeasureAppsSizeCallback,
 * which receives a map of String keys to AppSizeInfo.
 */
package com.amazon.tv.settings.v2.tv.applications;

import java.util.List;
import java.util.Map;

public interface ApplicationSizeComputer {

    public interface MeasureAppsSizeCallback {
        void onFinishedMeasuringApps(Map<String, AppSizeInfo> map);
    }

    void measureApplicationSizeAfterCacheRemoval(String packageName, MeasureAppsSizeCallback callback);

    void measureApplications(List<String> packageNames, MeasureAppsSizeCallback callback);
}
