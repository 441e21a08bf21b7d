/*
 * Handles the cancel button of the uninstall or offload confirmation by recording a counter metric
 * and doing nothing else. The metric's dimensions are the package name, the source and a sourceKey
 * chosen by keepData.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;

import java.util.ArrayList;
import java.util.List;

public final class UninstallOrOffloadCancelListener implements DialogInterface.OnClickListener {
    public final ApplicationsActivity applicationsActivity;
    public final String packageName;
    public final String source;
    public final boolean keepData;

    public UninstallOrOffloadCancelListener(ApplicationsActivity applicationsActivity, String packageName, boolean keepData) {
        this.applicationsActivity = applicationsActivity;
        this.packageName = packageName;
        // Metrics always report the menu as the source
        this.source = "menu";
        this.keepData = keepData;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List dimensions = new ArrayList();
        dimensions.add(Pair.create("appName", this.packageName));
        dimensions.add(Pair.create("source", this.source));
        // When keepData is true the action is an offload, so the cancel is counted under the
        // offload key; when it is false the cancel is counted as an uninstall cancel.
        String sourceKey = this.keepData ? "offload_cancel_application_key_click" : "uninstall_cancel_application_key_click";
        dimensions.add(Pair.create("sourceKey", sourceKey));
        MinervaMetricHelper.recordCounterMetrics(this.applicationsActivity.mContext, "iwbyfje5", "b68j/2/02330400", "sourceCounter", dimensions);
    }
}
