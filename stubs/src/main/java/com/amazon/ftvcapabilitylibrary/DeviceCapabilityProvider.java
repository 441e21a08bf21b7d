// Stand-in for com.amazon.ftvcapabilitylibrary.DeviceCapabilityProvider (the device capability library, absent
// here): a capability is supported when the device declares its system feature
// ("com.amazon.capability.<name>", see Capability.getFeatureName) in PackageManager.
package com.amazon.ftvcapabilitylibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import com.amazon.ftvcapabilitylibrary.constants.Capability;

public class DeviceCapabilityProvider {
    private final Context mContext;

    public DeviceCapabilityProvider(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isSupported(Capability capability) {
        if (capability == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        return pm != null && pm.hasSystemFeature(capability.getFeatureName());
    }
}
