/*
 * Stand-in for the profile service client (com.amazon.prism.management.data): a profile's picture,
 * one URL per shape (e.g. "ROUND").
 */
package com.amazon.prism.management.data;

import java.util.HashMap;
import java.util.Map;

public class Avatar {
    private final Map<String, String> mUrls = new HashMap<>();

    public Avatar(Map<String, String> urlsByShape) {
        if (urlsByShape != null) {
            mUrls.putAll(urlsByShape);
        }
    }

    public String getUrl(String shape) {
        return mUrls.get(shape);
    }
}
