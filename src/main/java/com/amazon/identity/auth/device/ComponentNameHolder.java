/*
 * Wraps a possibly null ComponentName so that equality, hashing and printing all follow the name.
 */
package com.amazon.identity.auth.device;

import android.content.ComponentName;

/**
 * Holds a component name; equal when the names are equal.
 */
public class ComponentNameHolder {
    public final ComponentName componentName;

    public ComponentNameHolder(ComponentName componentName) {
        this.componentName = componentName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ComponentNameHolder
                && ObjectUtils.nullSafeEquals(componentName, ((ComponentNameHolder) other).componentName);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which keeps hashing consistent with comparing holders by their
        // names.
        return componentName == null ? 0 : componentName.hashCode();
    }

    @Override
    public String toString() {
        // Prints the short form, for example "pkg/.Cls" when the class sits in the component's own
        // package.
        return componentName == null ? "null" : componentName.flattenToShortString();
    }
}
