// Stand-in for com.amazon.tv.sysappsinternal.IpConfigWrapper (platform sysapps library, absent here):
// an interface's IP assignment (static or DHCP) and its static details.
package com.amazon.tv.sysappsinternal;

public class IpConfigWrapper {
    private final boolean mStatic;
    private final StaticIpDetails mStaticIpDetails;

    public IpConfigWrapper(boolean isStatic, StaticIpDetails staticIpDetails) {
        mStatic = isStatic;
        mStaticIpDetails = staticIpDetails;
    }

    public boolean isIpAssignmentStatic() {
        return mStatic;
    }

    /** The static details; empty (null address) when the assignment is DHCP. */
    public StaticIpDetails getStaticIpDetails() {
        return mStaticIpDetails != null ? mStaticIpDetails : new StaticIpDetails(null, 0, null, null);
    }
}
