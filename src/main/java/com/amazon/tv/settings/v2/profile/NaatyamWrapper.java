/*
 * Holds one Naatyam instance that NaatyamDeviceProfile reads directly.
 */
package com.amazon.tv.settings.v2.profile;

import com.amazon.naatyam.Naatyam;

public final class NaatyamWrapper {
    public final Naatyam mNaatyam;

    public NaatyamWrapper(Naatyam naatyam) {
        mNaatyam = naatyam;
    }
}
