// Stand-in for com.amazon.naatyam.Policy (the partner management policy SDK, absent here): the key/value
// policy a partner set for the device.
package com.amazon.naatyam;

import java.util.Collections;
import java.util.Map;

public class Policy {
    private final Map<String, Object> mKeyValues;

    public Policy(Map<String, Object> keyValues) {
        mKeyValues = Collections.unmodifiableMap(keyValues);
    }

    public Map<String, Object> getKeyValues() {
        return mKeyValues;
    }
}
