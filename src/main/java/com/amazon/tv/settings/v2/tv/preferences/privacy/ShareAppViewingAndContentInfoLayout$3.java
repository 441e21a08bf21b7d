package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.DialogInterface;

/** The dialog's "Off" button: sets content personalization to Off. */
public final class ShareAppViewingAndContentInfoLayout$3 implements DialogInterface.OnClickListener {
    public final ShareAppViewingAndContentInfoLayout this$0;

    public ShareAppViewingAndContentInfoLayout$3(ShareAppViewingAndContentInfoLayout layout) {
        this.this$0 = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this$0.setState(1);
        dialog.dismiss();
    }
}
