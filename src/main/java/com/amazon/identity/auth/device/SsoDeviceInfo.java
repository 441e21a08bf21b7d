/*
 * Supplies device and application details to the session base class through the application-wide
 * AppContext held in registry. The id comes from an application-information query on the current
 * package, with the device serial as fallback. The token is the device serial and the secret is
 * the device type. The timestamp is a fixed number returned after platform info is initialized,
 * and reset and close only log.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import com.amazon.identity.auth.device.framework.MAPApplicationInformationQueryer;

public class SsoDeviceInfo extends BaseSession {
    public static final int initFlag;
    public final AppContext registry;

    public SsoDeviceInfo(Context context) {
        registry = AppContext.getInstance(context.getApplicationContext());
    }

    @Override
    public final String getId() {
        // registry is itself a Context, so it serves both as the query target and as the source of
        // the package name.
        Context applicationContext = this.registry;
        String applicationName = MAPApplicationInformationQueryer.getInstance(applicationContext).queryPackageInfo(applicationContext.getPackageName());
        if (applicationName == null) {
            // A null query result falls back to the serial number from getToken, so the id is then
            // the serial.
            applicationName = getToken();
        }
        return applicationName;
    }

    @Override
    public final long getTimestamp() {
        Logger.info("SSODeviceInfo", new StringBuilder("Amazon Device Info will try to get build number").toString());
        Logger.info("ClientSideAmazonPlatformDependencyImpl", "getBuildNumber() in ClientSideAmazonPlatformDependencyImpl is called, returning default value");
        // Runs for its initialization effect only; the returned constant does not depend on it.
        PlatformInfo.ensureInitialized();
        return 130050002;
    }

    @Override
    public final void reset() {
        Logger.info("SSODeviceInfo", new StringBuilder("Amazon Device Info will try to get device secret").toString());
        Logger.warn("ClientSideAmazonPlatformDependencyImpl", "getDeviceSecret() in ClientSideAmazonPlatformDependencyImpl is called which is not expected");
    }

    @Override
    public String getToken() {
        Logger.info("SSODeviceInfo", new StringBuilder("Amazon Device Info will try to get central device serial").toString());
        return new SerialNumberProvider(this.registry).getDeviceSerialNumber();
    }

    @Override
    public final String getSecret() {
        Logger.info("SSODeviceInfo", new StringBuilder("Amazon Device Info will try to get central device type").toString());
        return ChildDeviceTypes.getDeviceType(this.registry);
    }

    @Override
    public final void close() {
        synchronized (DhaSupport.class) {
        }
        Logger.info("SSODeviceInfo", new StringBuilder("This should be a 1p device, DHA is not supported").toString());
    }

    static {
        initFlag = 0;
    }
}
