/*
 * Wraps one untyped store object whose meaning is fixed by kind when the object is built. Kind 2
 * holds a HashMap from annotation type to annotation, kind 0 holds a storage object from the
 * dcp_data_storage_factory system service, and any other kind holds a 1000-entry LruCache of
 * hashed keys. The annotation methods cast store to HashMap and getSafeKey casts it to LruCache.
 * Each method therefore works only on an instance of the matching kind; on any other instance the
 * cast throws ClassCastException.
 */
package com.amazon.identity.auth.device;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;
import com.fasterxml.jackson.databind.util.Annotations;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;

public final class AnnotationMap implements Annotations {
    // 0: holds the data storage, 2: holds an annotation map, any other: holds a key cache
    public final int kind;
    public Object store;

    /**
     * Returns one input unchanged when the other is null, has no map or has an empty map, so the
     * result can be an existing instance. Otherwise it copies secondary's annotations first and
     * primary's second, so primary wins on a duplicate type: if both hold an annotation of type A,
     * the merged map keeps primary's A.
     */
    public static AnnotationMap merge(AnnotationMap primary, AnnotationMap secondary) {
        if (primary == null || primary.store == null || ((HashMap) primary.store).isEmpty()) {
            return secondary;
        }
        if (secondary == null || secondary.store == null || ((HashMap) secondary.store).isEmpty()) {
            return primary;
        }
        HashMap map = new HashMap();
        for (Annotation annotation : (Collection<Annotation>) ((HashMap) secondary.store).values()) {
            map.put(annotation.annotationType(), annotation);
        }
        for (Annotation annotation2 : (Collection<Annotation>) ((HashMap) primary.store).values()) {
            map.put(annotation2.annotationType(), annotation2);
        }
        return new AnnotationMap(map);
    }

    @Override
    public final Annotation get(Class type) {
        if (((HashMap) this.store) == null) {
            return null;
        }
        return (Annotation) ((HashMap) this.store).get(type);
    }

    /**
     * Returns true at the first listed class found as a key, and false for a null map or an empty
     * array.
     */
    public final boolean hasOneOf(Class[] annoClasses) {
        if (((HashMap) this.store) != null) {
            for (Class cls : annoClasses) {
                if (((HashMap) this.store).containsKey(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int size() {
        return ((HashMap) this.store) == null ? 0 : ((HashMap) this.store).size();
    }

    public AnnotationMap(AppContext appContext) {
        this.kind = 0;
        Object storage = AppContext.getInstance(appContext.getApplicationContext()).getSystemService("dcp_data_storage_factory");
        this.store = ((StorageProvider) storage).getStorage();
    }

    /**
     * Reads the cache under a lock on it, and on a miss hashes the key with SHA-256 into a hex
     * string outside the lock before storing it. Two threads that miss together may both hash and
     * both store the same value. If hashing throws, the stack trace is printed and null is cached
     * and returned.
     */
    public final String getSafeKey(Key key) {
        String keyString;
        synchronized (this.store) {
            keyString = (String) ((LruCache) this.store).cache.get(key);
        }
        if (keyString == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                key.updateDiskCacheKey(messageDigest);
                keyString = Util.sha256BytesToHex(messageDigest.digest());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
            }
            synchronized (this.store) {
                ((LruCache) this.store).put(key, keyString);
            }
        }
        return keyString;
    }

    public final boolean has(Class type) {
        if (((HashMap) this.store) == null) {
            return false;
        }
        return ((HashMap) this.store).containsKey(type);
    }

    @Override
    public final String toString() {
        // Only kind 2 prints its map, and prints [null] when the map is missing; other kinds use
        // Object's default text.
        switch (kind) {
            case 2:
                if (((HashMap) this.store) == null) {
                    return "[null]";
                }
                return ((HashMap) this.store).toString();
            default:
                return super.toString();
        }
    }

    /**
     * Kind 2 leaves store null, which the annotation methods treat as an empty map; every other
     * kind gets a 1000-entry LruCache.
     */
    public AnnotationMap(int kind) {
        this.kind = kind;
        if (kind != 2) {
            this.store = new LruCache<>(1000);
        }
    }

    /**
     * Keeps the given map itself without copying it, so later changes to that map show through.
     */
    public AnnotationMap(HashMap map) {
        this.kind = 2;
        this.store = map;
    }
}
