/*
 * Stand-in for the AWS remote configuration SDK (...remoteconfiguration.internal): the attributes
 * sent with a sync, by name.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration.internal;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributesImpl {
    private final Map<String, String> mAttributes = new LinkedHashMap<>();

    /** Sets the attribute {@code name} to {@code value}; a null value removes it. */
    public synchronized void addAttributePrivate(String value, String name) {
        if (name == null) {
            throw new IllegalArgumentException("attribute name is null");
        }
        if (value == null) {
            mAttributes.remove(name);
        } else {
            mAttributes.put(name, value);
        }
    }

    public synchronized Map<String, String> getAllAttributes() {
        return new LinkedHashMap<>(mAttributes);
    }
}
