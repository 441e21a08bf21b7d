package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.DialogInterface;

/** The dialog's "On" button: sets content personalization to On. */
public final class ShareAppViewingAndContentInfoLayout$4 implements DialogInterface.OnClickListener {
    public final ShareAppViewingAndContentInfoLayout this$0;

    public ShareAppViewingAndContentInfoLayout$4(ShareAppViewingAndContentInfoLayout layout) {
        this.this$0 = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this$0.setState(2);
        dialog.dismiss();
    }
}
