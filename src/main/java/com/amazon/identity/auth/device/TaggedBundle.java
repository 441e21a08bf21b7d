/*
 * Pairs a string tag with a Bundle; both references are fixed at construction.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

public final class TaggedBundle {
    public final Bundle bundle;
    public final String tag;

    public TaggedBundle(String tag, Bundle bundle) {
        this.tag = tag;
        this.bundle = bundle;
    }
}
