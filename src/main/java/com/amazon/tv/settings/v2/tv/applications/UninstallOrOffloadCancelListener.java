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
    public final ApplicationsActivity this$0;
    public final String val$packageName;
    public final String val$source;
    public final boolean val$keepData;

    public UninstallOrOffloadCancelListener(ApplicationsActivity this$0, String packageName, boolean keepData) {
        this.this$0 = this$0;
        this.val$packageName = packageName;
        // Metrics always report the menu as the source
        this.val$source = "menu";
        this.val$keepData = keepData;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List dimensions = new ArrayList();
        dimensions.add(Pair.create("appName", this.val$packageName));
        dimensions.add(Pair.create("source", this.val$source));
        // When keepData is true the action is an offload, so the cancel is counted under the
        // offload key; when it is false the cancel is counted as an uninstall cancel.
        String sourceKey = this.val$keepData ? "offload_cancel_application_key_click" : "uninstall_cancel_application_key_click";
        dimensions.add(Pair.create("sourceKey", sourceKey));
        MinervaMetricHelper.recordCounterMetrics(this.this$0.mContext, "iwbyfje5", "b68j/2/02330400", "sourceCounter", dimensions);
    }
}
