/*
 * Dialog button handler that stores content personalization state 2 through the layout, then
 * closes the dialog whatever button index arrives.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.content.DialogInterface;

/** The dialog's "On" button: sets content personalization to On. */
public final class ContentPersonalizationOnClickListener implements DialogInterface.OnClickListener {
    public final ShareAppViewingAndContentInfoLayout layout;

    public ContentPersonalizationOnClickListener(ShareAppViewingAndContentInfoLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only state 2 makes the row read On, and the dialog closes even when the store fails.
        layout.setState(2);
        dialog.dismiss();
    }
}
