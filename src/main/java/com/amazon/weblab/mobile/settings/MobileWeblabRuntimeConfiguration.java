package com.amazon.weblab.mobile.settings;

import amazon.speech.simclient.event.UnboxedEnums;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Defines various configurations of client applications such
 * as cache and communication policies.
 */
public final class MobileWeblabRuntimeConfiguration implements IMobileWeblabRuntimeConfiguration, ICacheConfiguration {
    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms, which is one day.
     */
    public static final Interval DEFAULT_TTL = new Interval(24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
    /**
     * Default cache policy code; stored in mUpdatePolicy and compared through UnboxedEnums
     * like the endpoint.
     */
    public static final int DEFAULT_CACHE_POLICY = 3;
    public static final int DEFAULT_ENDPOINT = 1;
    public static final int DEFAULT_REPOSITORY_TYPE = 1;
    public final Interval mTtl;
    public final int mRetries;
    public final int mMaxDegree;
    public final int mUpdatePolicy;
    public int mEndpoint;
    public final boolean mCleanUpAtInit;
    public boolean mUpdateAtInit;
    public final int mRepositoryType;
    public String mDirectory;

    /**
     * Initializes an instance of {@link MobileWeblabRuntimeConfiguration}.
     * @param ttl Duration in which the cache will expire, or how often it should be refreshed with data from the backend.
     * @param retries The number of times to retry updating the cache.
     * @param maxDegreeOfParallelism The number of concurrent (parallel) backend calls to make during a cache update.
     * @param cachePolicy The caching policy to use.
     * @param endpoint The desired backend endpoint.
     * @param cleanupAtInit remove stale data from the cache during Client initialization.
     * @param updateAtInit refresh cache immediately during Client initialization.
     * @param repositoryType Type of persistence used by Cache.
     * @param directory Directory used for cache persistence. Must exist and be readable and writable by the application.
     */
    public MobileWeblabRuntimeConfiguration(final Interval ttl,
            final int retries,
            final int maxDegreeOfParallelism,
            final int cachePolicy,
            final int endpoint,
            final boolean cleanupAtInit,
            final boolean updateAtInit,
            final int repositoryType,
            final String directory) {

        // Only the directory is validated; ttl, retries, parallelism and the int codes are stored
        // as given, and ttl may be null.
        this.mTtl = ttl;
        this.mRetries = retries;
        this.mMaxDegree = maxDegreeOfParallelism;
        this.mUpdatePolicy = cachePolicy;
        this.mEndpoint = endpoint;
        this.mCleanUpAtInit = cleanupAtInit;
        this.mUpdateAtInit = updateAtInit;
        this.mRepositoryType = repositoryType;

        // Null and empty are rejected before constructing the File, so the existence and access
        // checks always see a real path.
        if (directory == null || directory.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }

        File dir = new File(directory);

        if (!dir.exists()) {
            throw new IllegalArgumentException(directory + " doesn't exist");
        }

        if (!dir.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        }

        // Both permissions are checked now so a cache directory that cannot be read or written
        // fails at construction rather than at the first cache access.
        if (!dir.canRead() || !dir.canWrite()) {
            throw new IllegalArgumentException("Application needs read and write access to " + directory);
        }

        // The directory is assigned only after every check passes, so any constructed instance
        // holds a non-null existing directory path.
        this.mDirectory = directory;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof MobileWeblabRuntimeConfiguration) {
            final MobileWeblabRuntimeConfiguration config = (MobileWeblabRuntimeConfiguration) o;
            return config.mDirectory.equals(this.mDirectory)
                    && UnboxedEnums.equals(config.mEndpoint, this.mEndpoint)
                    && config.mMaxDegree == this.mMaxDegree && config.mRetries == this.mRetries
                    && (config.mTtl == null ? this.mTtl == null : config.mTtl.equals(this.mTtl))
                    && UnboxedEnums.equals(config.mUpdatePolicy, this.mUpdatePolicy)
                    && config.mCleanUpAtInit == this.mCleanUpAtInit && config.mUpdateAtInit == this.mUpdateAtInit
                    && config.mRepositoryType == this.mRepositoryType;
        }

        return false;
    }

    @Override
    public final int getRepositoryType() {
        return this.mRepositoryType;
    }

    @Override
    public final int hashCode() {
        final int seed = 31;
        int result = 1;
        // 1231 and 1237 are the same true and false constants Boolean.hashCode uses.
        result = seed * result + (this.mCleanUpAtInit ? 1231 : 1237);
        result = seed * result + ((this.mDirectory == null) ? 0 : this.mDirectory.hashCode());
        // A zero code hashes as 0; other codes go through UnboxedEnums.ordinal, keeping the
        // hash consistent with the UnboxedEnums.equals comparison.
        result = seed * result + ((this.mEndpoint == 0) ? 0 : UnboxedEnums.ordinal(this.mEndpoint));
        result = seed * result + this.mMaxDegree;
        result = seed * result + this.mRetries;
        result = seed * result + ((this.mTtl == null) ? 0 : this.mTtl.hashCode());
        result = seed * result + (this.mUpdateAtInit ? 1231 : 1237);
        result = seed * result + ((this.mUpdatePolicy == 0) ? 0 : UnboxedEnums.ordinal(this.mUpdatePolicy));
        return result;
    }
}
