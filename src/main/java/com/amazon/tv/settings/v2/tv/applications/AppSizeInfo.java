/*
 * Holds an immutable set of size figures for one app, assembled with the mutable Builder; any
 * field the Builder never sets stays zero.
 */
package com.amazon.tv.settings.v2.tv.applications;

import java.io.Serializable;

public final class AppSizeInfo implements Serializable {
    public final long mCacheSize;
    public final long mCodeSize;
    public final long mDataSize;
    public final long mExternalTotalSize;
    public final long mTotalSize;

    public static final class Builder {
        public long mCacheSize;
        public long mCodeSize;
        public long mDataSize;
        public long mExternalTotalSize;
        public long mTotalSize;

        public AppSizeInfo build() {
            // The argument order here must match the constructor's, which differs from the field
            // declaration order: code, data, external total, total, then cache.
            return new AppSizeInfo(mCodeSize, mDataSize, mExternalTotalSize, mTotalSize, mCacheSize);
        }
    }

    public AppSizeInfo(long codeSize, long dataSize, long externalTotalSize, long totalSize, long cacheSize) {
        mCodeSize = codeSize;
        mDataSize = dataSize;
        mExternalTotalSize = externalTotalSize;
        mTotalSize = totalSize;
        mCacheSize = cacheSize;
    }
}
