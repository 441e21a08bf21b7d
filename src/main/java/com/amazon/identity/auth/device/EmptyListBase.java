/*
 * An EmptyListAdapter backed by the immutable list from Collections.emptyList().
 */
package com.amazon.identity.auth.device;

import java.util.Collections;

public final class EmptyListBase extends EmptyListAdapter {
    public EmptyListBase() {
        super(Collections.emptyList());
    }
}
