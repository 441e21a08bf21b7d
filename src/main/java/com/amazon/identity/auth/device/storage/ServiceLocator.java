/*
 * Resolves the application context and fetches two system services from it by name in the
 * constructor. It also holds a 15-second timeout constant and a zero-length array in the field
 * lock.
 */
package com.amazon.identity.auth.device.storage;

import com.amazon.identity.auth.device.AlarmScheduler;
import com.amazon.identity.auth.device.AppContext;
import com.amazon.identity.auth.device.framework.PendingIntentWrapper;
import com.amazon.identity.mobi.common.utils.SystemWrapper;

import java.util.concurrent.TimeUnit;

public final class ServiceLocator {
    /**
     * 15 seconds converted to milliseconds, which is 15000.
     */
    public static final long ALARM_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(15L, TimeUnit.SECONDS);
    public final Object[] lock = new Object[0];
    public final AppContext context;
    public final AlarmScheduler alarmService;
    public final SystemWrapper systemWrapper;

    public ServiceLocator(AppContext context) {
        this.context = AppContext.getApplicationContext(context);
        // Each cast assumes the named service has that type; any other type throws
        // ClassCastException during construction.
        alarmService = ((AlarmScheduler) (this.context.getSystemService("sso_alarm_maanger")));
        systemWrapper = ((SystemWrapper) (this.context.getSystemService("dcp_system")));
    }

    /**
     * A non-static inner class, so each instance is tied to the ServiceLocator that created it.
     */
    public final class ScheduledAlarm {
        public final Long expiryTime;

        public ScheduledAlarm(final PendingIntentWrapper pendingIntent, final Long expiryTime) {
            this.expiryTime = expiryTime;
        }
    }
}
