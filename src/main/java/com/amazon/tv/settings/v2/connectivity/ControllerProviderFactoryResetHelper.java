/*
 * Wipes paired external controllers off the UI thread during factory reset and then tells a
 * registered RemoteWipeCallback. wipeRemotes starts a WipeControllersTask that sends the reset
 * command through the app's ContentResolver. When the task finishes on the main thread, it reads
 * mRemoteWipeCallback at that moment, so the callback must be registered before the wipe
 * completes. cleanUp cancels the current task, after which the callback is not called.
 */
package com.amazon.tv.settings.v2.connectivity;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.settings.v2.FactoryReset;
import com.amazon.tv.settings.v2.tv.FactoryResetService;

import com.amazon.tv.UnhandledException;

public final class ControllerProviderFactoryResetHelper implements IFactoryResetHelper {
    public final Context mContext;
    /**
     * Read only when the task finishes, not when it starts; if it is null then, the completion is
     * logged as a bad state and nobody is told.
     */
    public RemoteWipeCallback mRemoteWipeCallback;
    /**
     * Holds the task from the latest wipeRemotes call; cleanUp cancels it and clears the field.
     */
    public WipeControllersTask mWipeControllersTask;

    public final class WipeControllersTask extends AsyncTask {
        public final ContentResolver mResolver;

        public WipeControllersTask(ContentResolver aResolver) {
            this.mResolver = aResolver;
        }

        @Override
        public final Object doInBackground(Object[] paramArrayOfParams) {
            try {
                // Runs on the background thread; every outcome, including a thrown error, returns
                // null, so onPostExecute still runs unless the task was cancelled.
                new FactoryReset().sendResetCmdToExControllers(this.mResolver);
                return null;
            } catch (SecurityException e) {
                StringBuilder exceptionMessage = new StringBuilder();
                exceptionMessage.append("Probably the user account was not signed in while attempting Factory Reset!");
                exceptionMessage.append("Exception Trace:: ");
                exceptionMessage.append(e);
                Log.wtf("CP_FactoryReset", exceptionMessage.toString());
                return null;
            } catch (Throwable th) {
                // Any other error is handed to UnhandledException and then falls through to the
                // null return below.
                UnhandledException.onException("CP_FactoryReset", th);
            }
            return null;
        }

        @Override
        public final void onCancelled(Object aVoid) {
            if (Log.isLoggable("CP_FactoryReset", Log.DEBUG)) {
                Log.d("CP_FactoryReset", "WipeControllersTask::onCancelled");
            }
        }

        @Override
        public final void onPostExecute(Object aVoid) {
            if (Log.isLoggable("CP_FactoryReset", Log.DEBUG)) {
                Log.d("CP_FactoryReset", "WipeControllersTask::onPostExecute");
            }
            RemoteWipeCallback callback = ControllerProviderFactoryResetHelper.this.mRemoteWipeCallback;
            if (callback != null) {
                // The service's callback records the wipe and, once the account is deregistered
                // too, moves on to the master clear.
                Log.i(FactoryResetService.TAG, "Controller wiped");
                callback.onRemoteWiped();
            } else {
                Log.w("CP_FactoryReset", "Bad State: RemoteWipeCallback is null!");
            }
        }
    }

    public ControllerProviderFactoryResetHelper(Context context) {
        this.mContext = context;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IFactoryResetHelper
    public final void wipeRemotes() {
        this.mWipeControllersTask = new WipeControllersTask(this.mContext.getContentResolver());
        this.mWipeControllersTask.execute(new Void[0]);
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IFactoryResetHelper
    public final void cleanUp() {
        WipeControllersTask wipeControllersTask = this.mWipeControllersTask;
        if (wipeControllersTask != null) {
            // cancel(true) may interrupt the background thread if the reset command is still being
            // sent.
            wipeControllersTask.cancel(true);
            this.mWipeControllersTask = null;
        }
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IFactoryResetHelper
    public final void unregisterRemoteWipeCallback() {
        this.mRemoteWipeCallback = null;
    }

    @Override // com.amazon.tv.settings.v2.connectivity.IFactoryResetHelper
    public final void registerRemoteWipeCallback(RemoteWipeCallback remoteWipeCallback) {
        this.mRemoteWipeCallback = remoteWipeCallback;
    }
}
