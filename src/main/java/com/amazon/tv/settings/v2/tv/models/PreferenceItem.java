/*
 * Immutable holder of a preference row's title resource, action id and metrics name; the details
 * resource is always set_default_browser_details, whatever the arguments.
 */
package com.amazon.tv.settings.v2.tv.models;

import com.amazon.tv.settings.v2.R;

public final class PreferenceItem {

    public final int mActionId;

    public final int mDetailsResId;

    public final String mMetricsName;

    public final int mTitleResId;

    public PreferenceItem(int titleResId, int actionId, String metricsName) {
        this.mTitleResId = titleResId;
        this.mDetailsResId = R.string.set_default_browser_details;
        this.mActionId = actionId;
        this.mMetricsName = metricsName;
    }
}
