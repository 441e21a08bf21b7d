/*
 * Handles the unlock callback for FallbackHome: it records a timer metric for the time from
 * onCreate to unlock, then calls launchHomeIntentWhenAvailable, which starts the real home or
 * keeps retrying.
 */
package com.amazon.tv.settings.v2.system;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.sysappsinternal.UserLockSettings;

import java.util.Collections;

final class FallbackHomeUserUnlockObserver implements UserLockSettings.UserUnlockStatusObserver {

    private final FallbackHome home;

    FallbackHomeUserUnlockObserver(final FallbackHome home) {
        this.home = home;
    }

    @Override
    public final void onUserUnlocked() {
        Log.i(FallbackHome.TAG, "Lock status changed");
        Log.i(FallbackHome.TAG, "Emitting loading anim to unlock duration metric");
        // Both stamps come from elapsedRealtime, so the result is in milliseconds and unaffected
        // by wall-clock changes; stamped at 5000 and unlocked at 7300 gives 2300.
        long loadingAnimToUnlock = SystemClock.elapsedRealtime() - home.mLoadingAnimStartTime;
        MinervaMetricHelper.recordTimerMetrics(home.getApplicationContext(),
                "wvdtkq44", "lyyb/2/02330400",
                "timer", loadingAnimToUnlock,
                Collections.singletonList(Pair.create("timerKey",
                        "METRIC_LOADING_ANIM_TO_UNLOCK_DURATION")));
        home.launchHomeIntentWhenAvailable();
    }
}
