/*
 * Immutable value telling whether SMS retrieval is supported, together with an app hash. Lombok
 * generates its builder, toString, equals and hashCode over both fields.
 */
package com.amazon.identity.auth.device;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public final class SmsRetrieverSupportInfo {
    public final boolean mIsSupported;
    public final String mAppHash;

    @Builder
    public SmsRetrieverSupportInfo(boolean isSupported, String appHash) {
        mIsSupported = isSupported;
        mAppHash = appHash;
    }

    public final String getAppHash() {
        return mAppHash;
    }

    public final boolean isSupported() {
        return mIsSupported;
    }
}
