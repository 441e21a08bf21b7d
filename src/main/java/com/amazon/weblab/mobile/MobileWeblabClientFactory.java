/*
 * Holds one process-wide map from string keys to weakly referenced client objects.
 */
package com.amazon.weblab.mobile;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final public class MobileWeblabClientFactory {
    public static final HashMap<String, WeakReference<Object>> sClients = new HashMap<>();
}
