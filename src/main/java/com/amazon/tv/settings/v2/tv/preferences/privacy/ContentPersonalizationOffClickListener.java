/*
 * Dialog button handler that stores content personalization state 1 through the layout, then
 * closes the dialog; which button was pressed is ignored.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.DialogInterface;

/** The dialog's "Off" button: sets content personalization to Off. */
public final class ContentPersonalizationOffClickListener implements DialogInterface.OnClickListener {
    public final ShareAppViewingAndContentInfoLayout layout;

    public ContentPersonalizationOffClickListener(ShareAppViewingAndContentInfoLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any state but 2 makes the row read Off.
        layout.setState(1);
        dialog.dismiss();
    }
}
