/*
 * Callback for loading the default profile id. It records a success or failure counter with the
 * owning EURestoreHandler's context, and in either case counts the shared latch down once.
 */
package com.amazon.tv.settings.v2.easyupgrade;

import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public final class DefaultProfileLoadCallback implements Callback {
    public final EURestoreHandler restoreHandler;
    public final CountDownLatch countDownLatch;

    /**
     * The caller supplies the latch and can wait on it until one of the two outcomes has been
     * reported.
     */
    public DefaultProfileLoadCallback(final EURestoreHandler restoreHandler, final CountDownLatch countDownLatch) {
        this.restoreHandler = restoreHandler;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public final void onSuccess(final Object response) {
        final Boolean isSucceeded = (Boolean) response;
        Log.i(EURestoreHandler.TAG, "loading default profile id successful");
        MinervaMetricHelper.recordCounterMetrics(
                restoreHandler.mContext,
                "wvdtkq44",
                "2yxo/2/02330400",
                "easyUpgradeCounter",
                Collections.singletonList(
                        Pair.create("easyUpgradeKey", "DEFAULT_PROFILE_UPDATE_SUCCESS")));
        // The latch is counted down after the metric is recorded, so a thread waiting on it
        // resumes only once the outcome is logged.
        countDownLatch.countDown();
    }

    @Override
    public final void onFailure() {
        Log.e(EURestoreHandler.TAG, "loading default profile id failed");
        MinervaMetricHelper.recordCounterMetrics(
                restoreHandler.mContext,
                "wvdtkq44",
                "2yxo/2/02330400",
                "easyUpgradeCounter",
                Collections.singletonList(
                        Pair.create("easyUpgradeKey", "DEFAULT_PROFILE_UPDATE_FAILED")));
        // The failure path also counts down, so a waiter is released whatever the outcome.
        countDownLatch.countDown();
    }
}
