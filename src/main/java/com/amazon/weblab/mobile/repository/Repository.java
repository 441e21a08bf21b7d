/*
 * Keeps the weblab treatments in a concurrent map keyed by weblab name, together with the app
 * version and session they belong to. restore replaces all three from the storage's backup, save
 * writes them back as one entry, and pushAll merges fresh treatments in. Storage failures in
 * either direction come out as MobileWeblabException.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.identity.auth.device.AppSessionConfig;
import com.amazon.weblab.mobile.cache.ICachePolicy;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The treatments in memory, with the session and app version they belong to, backed up to and
 * restored from a storage.
 */
public final class Repository implements IRepository {
    public final ICachePolicy mCachePolicy;
    public final IStorage mStorage;
    public IRepository mFailsafeRepository;
    public SessionInfo mSessionInfo;
    public String mApplicationVersion;
    public CustomerInfo mCustomerInfo;
    public final ConcurrentHashMap<String, TreatmentAssignment> mTreatments = new ConcurrentHashMap<>();

    public Repository(final ICachePolicy cachePolicy, final IStorage storage) {
        // Only the storage is checked; the cache policy may be null.
        if (storage == null) {
            throw new IllegalArgumentException("storage can't be null");
        }
        mCachePolicy = cachePolicy;
        mStorage = storage;
    }

    /** Replaces the memory contents with the stored backup. */
    public void restore() throws MobileWeblabException {
        final AppSessionConfig entity;
        try {
            entity = mStorage.readBackup();
        } catch (IOException | RuntimeException e) {
            throw new MobileWeblabException("Could not restore the weblab cache", e);
        }
        // The fields change only after the read has succeeded, so a failed restore leaves memory
        // as it was.
        mApplicationVersion = entity.key;
        mSessionInfo = (SessionInfo) entity.namespace;
        // Clearing first drops weblabs that the backup no longer holds, instead of mixing the two
        // sets.
        mTreatments.clear();
        mTreatments.putAll((Map<String, TreatmentAssignment>) entity.name);
    }

    /** Writes the memory contents to the storage. */
    public void save() throws MobileWeblabException {
        try {
            // The treatments are copied into a plain map, so the stored entry is a snapshot even
            // while other threads change the live map.
            mStorage.writeBackup(new AppSessionConfig(mApplicationVersion, mSessionInfo, new HashMap<>(mTreatments)));
        } catch (IOException | RuntimeException e) {
            throw new MobileWeblabException("Could not save the weblab cache", e);
        }
    }

    public void pushAll(final Map<String, TreatmentAssignment> treatmentAssignments, final CustomerInfo customerInfo) {
        mCustomerInfo = customerInfo;
        // This is a merge: a weblab in the new map replaces the cached entry, and all other
        // entries stay as they are.
        mTreatments.putAll(treatmentAssignments);
    }

    public TreatmentAssignment getTreatmentAssignment(final String weblab) {
        return mTreatments.get(weblab);
    }

    public void clear() {
        mTreatments.clear();
    }
}
