/*
 * Holds one dialog, and any click on the view this listener is set on dismisses that dialog.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.app.AlertDialog;
import android.view.View;

/** Dismisses the Your Ads Privacy Choices dialog. */
public final class AdsPrivacyChoicesDismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public AdsPrivacyChoicesDismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
