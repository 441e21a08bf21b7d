/*
 * Carries the result of one account attribute lookup back to the screen: onResult hands the value
 * to the UI thread through a UiUpdateRunnable, and only while the fragment is still added. The
 * attribute key and default value go to the base class.
 */
package com.amazon.tv.settings.v2.tv.device.details;

import android.widget.TextView;

import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;

public final class UiCustomerAttributeCallback extends AccountHelpers.CustomerAttributeCallback {
    public final TextView mTextView;

    public final SystemDetailsFragment fragment;

    @Override // com.amazon.tv.settings.v2.tv.accounts.AccountHelpers.CustomerAttributeCallback
    public final void onResult(String result) {
        // While the fragment is added, getActivity() is non-null, which the next line relies on.
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().runOnUiThread(new UiUpdateRunnable(this, result));
        }
    }

    public UiCustomerAttributeCallback(SystemDetailsFragment fragment, String key, String defValue, TextView textView) {
        super(key, defValue);
        this.fragment = fragment;
        this.mTextView = textView;
    }
}
