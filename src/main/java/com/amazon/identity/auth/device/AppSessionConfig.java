/*
 * Holds a key plus a namespace and name pair, built in one of three ways: the key derived from
 * namespace and name through StorageKeys, the key given whole, or all three parsed from a
 * "namespace/name" string. A further constructor reuses the same three fields for an app version,
 * session info and treatment map.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.storage.StorageKeys;
import com.amazon.weblab.mobile.model.SessionInfo;

import java.util.HashMap;

public final class AppSessionConfig
{
    public final String key;
    public final Object namespace;
    public final Object name;

    public AppSessionConfig(String namespace, String name)
    {
        key = StorageKeys.build(namespace, name);
        this.namespace = namespace;
        this.name = name;
    }

    public AppSessionConfig(String key, String namespace, String name)
    {
        this.key = key;
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Rejects a null or empty version or treatment map, and a null info, with
     * IllegalArgumentException before any field is set.
     */
    public AppSessionConfig(String appVersion, SessionInfo info, HashMap treatments)
    {
        if(appVersion == null || appVersion.isEmpty())
            throw new IllegalArgumentException("appVersion can't be null or empty");
        if(info == null)
            throw new IllegalArgumentException("info can't be null");
        if(treatments == null || treatments.isEmpty())
        {
            throw new IllegalArgumentException("treatments can't be null or empty");
        } else
        {
            key = appVersion;
            namespace = info;
            name = treatments;
            return;
        }
    }

    // Splits "namespace/name" at the first slash; without a slash the whole string is the name.
    public static AppSessionConfig parse(String s)
    {
        int slashIndex = s.indexOf('/');
        String namespacePart;
        String namePart;
        // E.g. "prefs/a/b" gives namespace "prefs" and name "a/b", and "prefs" gives a null
        // namespace and name "prefs"; in both cases the full input becomes the key.
        if (slashIndex == -1) {
            namespacePart = null;
            namePart = s;
        } else {
            namespacePart = s.substring(0, slashIndex);
            namePart = s.substring(slashIndex + 1);
        }
        return new AppSessionConfig(s, namespacePart, namePart); 
    }


}
