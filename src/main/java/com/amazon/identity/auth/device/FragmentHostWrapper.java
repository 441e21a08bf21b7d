/*
 * Wraps an untyped host and forwards noteStateNotSaved to its fragment manager after casting the
 * host to FragmentHostCallback.
 */
package com.amazon.identity.auth.device;

import android.support.v4.app.FragmentHostCallback;

public final class FragmentHostWrapper {

    public final Object host;

    public FragmentHostWrapper(final Object host) {
        this.host = host;
    }

    public void noteStateNotSaved() {
        ((FragmentHostCallback) host).mFragmentManager.noteStateNotSaved();
    }
}
