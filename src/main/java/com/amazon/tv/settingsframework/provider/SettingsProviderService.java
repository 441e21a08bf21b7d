/*
 * Abstract Android service that exposes five settings operations over Binder. Subclasses implement
 * the abstract methods, and the SettingsProviderBinder built in onCreate forwards incoming
 * transactions to them. The binder reaches the service only through a WeakReference, and
 * checkService turns a collected service into a RemoteException for the caller.
 */
package com.amazon.tv.settingsframework.provider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.GetChildrenSettingsInputData;
import com.amazon.tv.settingsframework.GetChildrenSettingsOutputData;
import com.amazon.tv.settingsframework.GetSettingsInputData;
import com.amazon.tv.settingsframework.GetSettingsOutputData;
import com.amazon.tv.settingsframework.SetSettingsInputData;
import com.amazon.tv.settingsframework.SetSettingsOutputData;

import java.lang.ref.WeakReference;

public abstract class SettingsProviderService extends Service {
    /**
     * Set in onCreate and returned by onBind; a subclass that overrides onCreate without calling
     * super leaves it null, so onBind returns null.
     */
    public SettingsProviderBinder mSettingsProviderBinder;

    @FireOsSdk
    public abstract void deregisterListener();

    @FireOsSdk
    public abstract GetChildrenSettingsOutputData getChildrenSettingsData(GetChildrenSettingsInputData getChildrenSettingsInputData);

    @FireOsSdk
    public abstract GetSettingsOutputData getSettingsData(GetSettingsInputData input);

    @FireOsSdk
    public abstract void registerListener();

    @FireOsSdk
    public abstract SetSettingsOutputData setSettingsValue(SetSettingsInputData setSettingsInputData);

    @Override // android.app.Service
    @FireOsSdk
    public void onCreate() {
        super.onCreate();
        // One binder per service instance, so every bind receives the same object.
        this.mSettingsProviderBinder = new SettingsProviderBinder(this);
    }

    @Override // android.app.Service
    @FireOsSdk
    public final IBinder onBind(Intent intent) {
        return this.mSettingsProviderBinder;
    }

    public static final class SettingsProviderBinder extends ISettingsProviderService$Stub {
        /**
         * A weak reference does not keep the service reachable; once it is collected, get()
         * returns null.
         */
        public final WeakReference<SettingsProviderService> mService;

        public SettingsProviderBinder(SettingsProviderService serviceInput) {
            this.mService = new WeakReference<>(serviceInput);
        }

        /**
         * Each transaction calls this before using mService, so a collected service reaches the
         * caller as a RemoteException logged under the SettingsProviderService tag.
         */
        public final void checkService() throws RemoteException {
            if (this.mService.get() == null) {
                String message = "BaseSettingsProvider reference is null.";
                Log.e("SettingsProviderService", message);
                throw new RemoteException(message);
            }
        }
    }
}
