/*
 * Returns a device serial number, taking the platform value from DeviceInfo2 when it is usable.
 * Otherwise it reads the value stored by CommonInfoGenerator. On that path it starts the
 * generator's initialisation if it has not begun, then blocks the calling thread up to
 * CommonInfoGenerator.initTimeoutMs waiting on the generator's latch.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

// Falls back to the common info generator when the platform serial number is missing or "unknown".
public final class SerialNumberProvider {
    public final Context context;

    public SerialNumberProvider(final Context context) {
        this.context = context;
    }

    public String getDeviceSerialNumber() {
        Context context = this.context;
        boolean valid = false;
        String dsn = DeviceInfo2.getDeviceSerialNumber(context);
        // The comparison ignores case under Locale.US, so "Unknown" and "UNKNOWN" also count as
        // missing.
        if (!TextUtils.isEmpty(dsn) && !dsn.toLowerCase(Locale.US).equals("unknown")) {
            valid = true;
        }
        if (!valid) {
            Logger.debug("ClientSideAmazonPlatformDependencyImpl");
            CommonInfoGenerator generator = CommonInfoGenerator.getInstance(this.context);
            if (!generator.initialized.get()) {
                Logger.debug("CommonInfoGetter", "Common Info Generator not initialized yet, starting init");
                generator.startInit();
            }

            // A timeout or an interrupt is only logged, and the storage read below still happens
            // even if initialisation has not finished.
            try {
                if (!generator.initLatch.await(CommonInfoGenerator.initTimeoutMs, TimeUnit.MILLISECONDS)) {
                    Logger.error("CommonInfoGetter", "We timed out waiting for common info to be generated");
                }
            } catch (InterruptedException e) {
                Logger.error("CommonInfoGetter", "We were interrupted waiting for common info to be generated", e);
            }

            dsn = generator.dataStorage.getValue("dcp.third.party.device.state", "serial.number");
            // A null result is logged with a fresh Throwable to record the stack trace, and null
            // is returned to the caller.
            if (dsn == null) {
                Logger.error("CommonInfoGetter", "Cannot generate the dsn", new Throwable());
            }
        }
        return dsn;
    }
}
