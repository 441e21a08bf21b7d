/*
 * Declares the storage operations implementers must provide: mutators that return a boolean result
 * and readers that return strings, maps and sets, most of them keyed by an account string and a
 * key. Several parameters and results use raw HashMap, ArrayList, List and HashSet types, so the
 * compiler does not check element types and implementers and callers must agree on them.
 */
package com.amazon.identity.auth.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface StorageApi {
    public boolean removeAccount(String account);

    public boolean setValue(String account, String key);

    public boolean setScopedValue(String account, String key, String value);

    public boolean addAccount(String account, String key, HashMap entries);

    public boolean setAllValues(String key, HashMap values);

    boolean addAccountWithTags(String tableName, String uid, HashMap values, ArrayList keysWithTag);

    public boolean replaceAllValues(String appName, Map<String, String> scopedTokens);

    public boolean removeValue(String account, String key, String value);

    public String getValue(String account, String key);

    public String getScopedValue(String account, String key);

    HashMap getValuesForKeys(String id, List keys);

    public HashSet getSetForAccount(String account);

    public Set<String> getAllKeys();

    public HashSet getAllSets();

    HashSet getStringSet(String s);
}
