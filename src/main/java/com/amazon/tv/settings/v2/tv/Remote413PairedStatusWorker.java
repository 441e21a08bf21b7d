/*
 * Polls for a paired Remote413 for up to five minutes. Each round registers a result callback on
 * the shared paired-state getter, asks for the state and waits up to 30 seconds. The first round
 * that reports paired stores 1 in the show_dc_settings global setting, broadcasts a card refresh
 * and may start onboarding for the reported addresses. If the deadline passes or the work is
 * stopped, 0 is stored and the refresh is still sent. On every exit the getter is unregistered,
 * destroyed and removed from the cache.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.media3.ui.SharedInstances;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.v2.connectivity.ConnectivityControllerRemote413PairedStateGetter;
import com.amazon.tv.settings.v2.connectivity.ControllerManagerRemote413PairedStateGetter;
import com.amazon.tv.settings.v2.connectivity.IRemote413PairedStateGetter;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class Remote413PairedStatusWorker extends Worker {
    public static final String TAG = Utils.getSafeTag(Remote413PairedStatusWorker.class.getSimpleName());

    public Remote413PairedStatusWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }
    @Override
    public final ListenableWorker.Result doWork() {
        Log.i(TAG, "Starting Remote413 paired status check");

        // Get the appropriate paired state getter, created once and cached
        Context context = getApplicationContext();
        // Built when missing and stored in a static field; the getter type depends on whether
        // the connectivity manager feature is present.
        if (SharedInstances.sPairedDeviceInfoGetter == null) {
            if (context.getPackageManager().hasSystemFeature("com.fireos.sdk.connectivity_manager")) {
                Log.i("PairedDeviceGetterFact", "Picking ConnectivityController");
                SharedInstances.sPairedDeviceInfoGetter = new ConnectivityControllerRemote413PairedStateGetter(context);
            } else {
                Log.i("PairedDeviceGetterFact", "Picking ControllerManager");
                SharedInstances.sPairedDeviceInfoGetter = new ControllerManagerRemote413PairedStateGetter(context);
            }
        }
        // A getter left in the static field by another run is reused here, and this run's finally
        // block also destroys it.
        IRemote413PairedStateGetter pairedStateGetter = SharedInstances.sPairedDeviceInfoGetter;

        try {
            // Set timeout for the entire operation
            final long totalTimeout = 300000L;
            // The deadline is checked only at the top of each round, so a round that starts just
            // before it can run up to 30 s past the 300000 ms.
            final long endTime = System.currentTimeMillis() + totalTimeout;

            while (!isStopped() && System.currentTimeMillis() < endTime) {
                long startTime = System.currentTimeMillis();

                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // Starts false, so a round whose callback never fires within the wait counts as
                // not paired.
                final AtomicBoolean ab = new AtomicBoolean(false);
                final AtomicReference<List<String>> atomicRef = new AtomicReference<List<String>>(null);

                // Register callback
                pairedStateGetter.registerRemote413ResultCallback(
                        new IRemote413PairedStateGetter.Remote413PairedStateCallback() {
                            @Override
                            public void onResult(final boolean remote413PairedState, final List<String> bluetoothAddresses) {
                                Log.i(TAG, "Remote413 paired state: " + remote413PairedState);
                                ab.set(remote413PairedState);
                                atomicRef.set(bluetoothAddresses);
                                countDownLatch.countDown();
                            }
                        }
                );

                // Initiate the check
                pairedStateGetter.getRemote413PairedState();
                // The await's result is ignored; a timeout leaves ab false and atomicRef null.
                countDownLatch.await(30000L, TimeUnit.MILLISECONDS);
                if (ab.get()) {
                    processPairedStateResult(true, atomicRef.get());
                    return Result.success();
                } else {
                    final long elapsedTime = System.currentTimeMillis() - startTime;
                    // Pads each round to 30000 ms. A reply after 4000 ms leaves 26000 ms of sleep,
                    // so at most about ten rounds fit in the five minutes.
                    final long sleepTime = 30000L - elapsedTime;
                    if (sleepTime > 0) {
                        Thread.sleep(sleepTime);
                    }
                }
            }
            // Reached on the deadline or when the worker is stopped; both cases record not paired.
            Log.i(TAG, "Timeout waiting for paired Lindbergh");
            processPairedStateResult(false, null);
            return Result.success();
        } catch (InterruptedException e) {
            Log.w(TAG, "Interrupted while waiting for paired state result", e);
            // An interruption during the wait or the sleep asks WorkManager to run the work again,
            // without writing any result.
            return Result.retry();
        } finally {
            // Always unregister callback and destroy getter
            pairedStateGetter.unregisterRemote413ResultCallback();
            // The cached getter is destroyed and the static field cleared, so later runs build a
            // new instance.
            pairedStateGetter.destroy();
            // Cleared only if the field still points at this instance, so a getter cached
            // meanwhile by another run is not lost.
            if (SharedInstances.sPairedDeviceInfoGetter == pairedStateGetter) {
                SharedInstances.sPairedDeviceInfoGetter = null;
            }
        }
    }

    /**
     * The paired flag is written as 1 or 0 before the refresh broadcast is sent, and the same
     * broadcast goes out for both results.
     */
    public final void processPairedStateResult(final boolean remote413PairedState, final List<String> pairedDeviceAddressList) {
        // Persist the paired state in Settings.Global.
        Settings.Global.putInt(getApplicationContext().getContentResolver(),
                "show_dc_settings",
                remote413PairedState ? 1 : 0);

        // Broadcast to trigger a refresh of the Settings card.
        Intent intent = new Intent("com.amazon.tv.settings.REFRESH_SETTINGS_CARD");
        // Only receivers that hold the PRODUCER_CALLBACK_ACCESS permission get this broadcast.
        getApplicationContext().sendBroadcast(intent, "com.amazon.firecard.permission.PRODUCER_CALLBACK_ACCESS");
        Log.i(TAG, "Refresh Settings card intent has been sent.");

        // Check if we have paired Lindbergh devices and initiate L onboarding
        if (remote413PairedState && pairedDeviceAddressList != null && !pairedDeviceAddressList.isEmpty()) {
            // Onboarding is tried only for a paired result with a non-empty address list. The
            // timeout path passes null and never gets here.
            com.amazon.tv.settings.v2.Utils.startLuckyLOnBoardingIfNecessary(getApplicationContext(), pairedDeviceAddressList);
        }
    }
}
