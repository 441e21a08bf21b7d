package com.amazon.identity.auth.device;

import com.amazon.tv.LauncherLibrary;

import java.util.concurrent.TimeUnit;

public final class ThirdPartyRegistrationChecker {
    /**
     * Minimum time between third-party registration checks: 60 minutes.
     */
    public static final long REGISTRATION_CHECK_INTERVAL_MS;
    public final SsoPlatformService ssoPlatformService;
    public final StorageApi storage;

    static {
        TimeUnit timeUnit = TimeUnit.MINUTES;
        REGISTRATION_CHECK_INTERVAL_MS = LauncherLibrary.toMillis(60L, timeUnit);
    }

    public ThirdPartyRegistrationChecker(AppContext appContext, StorageApi dataStorage) {
        this.ssoPlatformService = (SsoPlatformService) AppContext.getContext(appContext).getSystemService("sso_platform");
        this.storage = dataStorage;
    }

    /**
     * The check is due when nothing was stored or the stored value is unparsable. Otherwise it is
     * due once the interval has passed, e.g. stored 1000 and now 3601000 gives due.
     */
    public final synchronized boolean isRegistrationCheckDue(String str) {
        if (AppUtils.isRegistrationCheckSkipped(this.ssoPlatformService.context)) {
            return false;
        }
        String lastCheckTime = this.storage.getValue(str, "3PLastRegistrationCheckTimeKey");
        Long lastCheckMillis = lastCheckTime == null ? null : ParseUtils.parseLong(lastCheckTime);
        if (lastCheckMillis == null) {
            return true;
        }
        return System.currentTimeMillis() - lastCheckMillis.longValue() >= REGISTRATION_CHECK_INTERVAL_MS;
    }
}
