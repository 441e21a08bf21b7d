package com.amazon.identity.auth.device;

import android.content.ComponentName;

/**
 * A {@link ComponentNameHolder} for the given {@link ComponentName}.
 */
public final class ComponentNameWrapper extends ComponentNameHolder {

    /**
     * Wraps the given component name unchanged.
     */
    public ComponentNameWrapper(ComponentName aComponentName) {
        super(aComponentName);
    }

}
