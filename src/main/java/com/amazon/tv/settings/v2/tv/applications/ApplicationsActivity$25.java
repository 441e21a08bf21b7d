/*
 * Handles the confirm button of the uninstall or offload dialog. It builds the metric dimensions
 * and picks the progress text and sourceKey from keepData. It then shows the activity's info
 * dialog and queues the actual work as an ApplicationsActivity$25$1 on mMainHandler, so this
 * handler returns before the uninstall starts.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.DialogInterface;
import android.util.Pair;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.Utils;

import java.util.ArrayList;

public final class ApplicationsActivity$25 implements DialogInterface.OnClickListener {
    public final ApplicationsActivity this$0;
    public final String val$packageName;
    public final String val$source;
    public final boolean val$keepData;

    public ApplicationsActivity$25(ApplicationsActivity this$0, String packageName, boolean keepData, String source) {
        this.this$0 = this$0;
        this.val$packageName = packageName;
        this.val$source = source;
        this.val$keepData = keepData;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList dimensions = new ArrayList();
        dimensions.add(Pair.create("appName", this.val$packageName));
        dimensions.add(Pair.create("source", this.val$source));
        String infoString;
        if (this.val$keepData) {
            infoString = this.this$0.getString(R.string.app_offload_progress_dialog_text);
            dimensions.add(Pair.create("sourceKey", "offload_action_application_key_click"));
        } else {
            infoString = this.this$0.getString(R.string.app_uninstall_progress_dialog_text);
            dimensions.add(Pair.create("sourceKey", "uninstall_action_application_key_click"));
        }
        if (this.this$0.mDialog == null) {
            // The dialog is created only when mDialog is null; an existing dialog is reused as it
            // is, and its text is not updated here.
            this.this$0.mDialog = Utils.createInfoDialog(this.this$0, infoString, null, false, true);
        }
        // This check avoids calling show on a dialog that is already visible from an earlier
        // confirmation.
        if (!this.this$0.mDialog.isShowing()) {
            this.this$0.mDialog.show();
        }
        this.this$0.mMainHandler.post(new ApplicationsActivity$25$1(this, dimensions));
    }
}
