/*
 * Writes one account attribute into the value view chosen when its callback was built, on the UI
 * thread, as single-line text, hiding the view when the value is null.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.view.View;
import android.widget.TextView;

public final class UiUpdateRunnable implements Runnable {
    public final String attributeValue;
    public final UiCustomerAttributeCallback callback;

    public UiUpdateRunnable(UiCustomerAttributeCallback callback, String attributeValue) {
        this.callback = callback;
        this.attributeValue = attributeValue;
    }

    @Override // java.lang.Runnable
    public void run() {
        TextView textView = this.callback.mTextView;
        // Skips the update when no view was supplied.
        if (textView != null) {
            textView.setSingleLine(true);
            textView.setText(this.attributeValue);
            textView.setVisibility(this.attributeValue != null ? View.VISIBLE : View.GONE);
        }
    }
}
