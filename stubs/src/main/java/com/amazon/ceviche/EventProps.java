/*
 * Stand-in for the Ceviche UI analytics client (com.amazon.ceviche): the properties of one event.
 */
package com.amazon.ceviche;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventProps {
    private final Map<String, Object> mProps = new LinkedHashMap<>();

    public synchronized EventProps put(String key, String value) {
        mProps.put(key, value);
        return this;
    }

    public synchronized EventProps putStringMap(String key, Map map) {
        Map<String, String> copy = new LinkedHashMap<>();
        if (map != null) {
            for (Object entry : map.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                copy.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        mProps.put(key, copy);
        return this;
    }

    synchronized Map<String, Object> copy() {
        return new LinkedHashMap<>(mProps);
    }

    @Override
    public synchronized String toString() {
        return mProps.toString();
    }
}
