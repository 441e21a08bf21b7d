package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.app.AlertDialog;
import android.view.View;

/** Dismisses the Your Ads Privacy Choices dialog. */
public final class YourAdsPrivacyChoicesLayout$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final AlertDialog f$0;

    public YourAdsPrivacyChoicesLayout$$ExternalSyntheticLambda0(AlertDialog dialog) {
        this.f$0 = dialog;
    }

    @Override
    public final void onClick(View view) {
        f$0.dismiss();
    }
}
