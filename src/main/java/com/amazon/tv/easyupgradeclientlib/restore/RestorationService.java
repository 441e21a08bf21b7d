/*
 * Android bound service that takes restore requests over a RestoreManager binder and runs them in
 * the background. Each restoreDevice call queues a RestoreSettingsTask on a single-thread
 * executor, so restores run one after another off the binder thread. Each task is paired with a
 * RestoreCompletionCallback stamped with the request time. isServiceAlive is set on bind and
 * cleared on destroy, and the callback reads it before reporting a result.
 */
package com.amazon.tv.easyupgradeclientlib.restore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amazon.tv.easyupgradeclientlib.Utils;

import com.amazon.tv.easyupgradelib.RestoreInfo;
import com.amazon.tv.easyupgradelib.RestoreManager;
import com.amazon.tv.easyupgradelib.RestoreObserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RestorationService extends Service {
    public static final String TAG = Utils.getSafeTag("RestorationService");
    // Executor service to execute the restoration task
    public ExecutorService mExecutorService;

    /**
     * Read by RestoreCompletionCallback on the executor thread to decide whether the observer is
     * notified.
     */
    public boolean isServiceAlive;

    public final RestoreManager.Stub mBinder = new RestoreManager.Stub() {
        @Override
        public void restoreDevice(final RestoreInfo restoreInfo, final RestoreObserver restoreObserver) {
            Log.i(TAG, "Restore requested");
            mExecutorService.execute(new RestoreSettingsTask(RestorationService.this, restoreInfo,
                    new RestoreCompletionCallback(RestorationService.this, System.currentTimeMillis(), restoreObserver)));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind( Intent intent ) {
        isServiceAlive = true;
        return mBinder;
    }

    @Override
    public void onDestroy() {
        isServiceAlive = false;
        mExecutorService.shutdown();
        Log.i(TAG, "Service is Destroyed");
        super.onDestroy();
    }
}
