/*
 * Job service that handles USB storage intents enqueued by UsbEventsReceiver. When the SDK API and
 * USB registration are enabled, onCreate binds to an external HDD registration service, and the
 * connection callback stores the binder in mUsbHddService for onHandleWork to read. Each intent is
 * first passed to the sysapps volume settings. On hybrid-port devices with the SDK API on, a
 * DISK_SCANNED intent also queries the HDD service and broadcasts a CONNECTED intent carrying the
 * registration status. onDestroy unbinds only when onCreate asked to bind.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.sdk.settings.hdd.ConnectedHddInfo;
import com.amazon.sdk.settings.hdd.IHddRegistrationService;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import java.util.Optional;

public class UsbEventsIntentService extends JobIntentService {
    public static final String TAG = Utils.getSafeTag("UsbEventsIntentService");
    /**
     * Null until onServiceConnected runs, so work that arrives earlier skips the HDD query.
     */
    public IHddRegistrationService mUsbHddService;
    private boolean mBindRequested;
    public final ServiceConnection mUsbHddServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName name, IBinder service) {
            IHddRegistrationService mUsbHddService = IHddRegistrationService.Stub.asInterface(service);
            UsbEventsIntentService.this.mUsbHddService = mUsbHddService;
            Log.d(UsbEventsIntentService.TAG, "Connected to service");
        }

        public final void onServiceDisconnected(ComponentName className) {
            Log.d(UsbEventsIntentService.TAG, "Disconnected from service");
        }
    };

    public final void onCreate() {
        super.onCreate();
        if (Utils.isFtveSdkApiEnabled(getApplicationContext()) && DeviceInfo.getInstance().isUsbRegistrationSupported()) {
            Optional<Intent> intent = Utils.getServiceIntentByMetadataKey(this, "com.amazon.tv.settings.hdd");
            if (intent.isPresent()) {
                Log.d(TAG, "Binding to external hdd service service");
                // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not
                // already running.
                bindService(intent.get(), this.mUsbHddServiceConnection, 1);
                this.mBindRequested = true;
                return;
            }
            // Without a matching service the bind flag stays false, so onDestroy skips unbinding.
            Log.e(TAG, "Could not find external hdd service to bind");
        }
    }

    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "unbinding ExternalHddService");
        // Unbinds only if a bind was requested, since unbinding an unbound connection
        // throws.
        if (this.mBindRequested) {
            unbindService(this.mUsbHddServiceConnection);
        }
    }

    public final void onHandleWork(Intent intent) {
        String action = intent.getAction();
        Context context = getApplicationContext();
        String str = TAG;
        Log.i(str, "Received intent : " + action);
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Work is ignored entirely unless Utils.isOobeComplete holds and the device supports USB
        // registration.
        if (Utils.isOobeComplete(context) && deviceInfo != null && deviceInfo.isUsbRegistrationSupported()) {
            FireTvSysappsLibFactory.getInstance("defaultImpl").createVolumeSettings(context).handleUsbEvent(context, intent);
            // This check comes after the event is handed off, so only SDK-API-enabled devices with
            // hybrid ports go on to the HDD query.
            if (!Utils.isFtveSdkApiEnabled(context) || !Utils.isUsbHybridPortsSupported(context)) {
                return;
            }
            if (!"android.os.storage.action.DISK_SCANNED".equals(action)) {
                return;
            }
            try {
                // Skips the query if the bind has not completed yet.
                if (this.mUsbHddService == null) {
                    Log.d(str, "hdd service not connected yet");
                    return;
                }
                ConnectedHddInfo connectedInfo = this.mUsbHddService.getConnectedHddInfo();
                Log.d(str, "got connectedInfo");
                if (connectedInfo != null) {
                    Log.d(str, "broadcasting USB Connected intent action: com.amazon.tv.usbhdd.CONNECTED");
                    // Reuses the parameter variable for a fresh broadcast intent, so the incoming
                    // intent is left unchanged.
                    intent = new Intent();
                    intent.setAction("com.amazon.tv.usbhdd.CONNECTED");
                    // The extra is true only when the connected drive is both registered and
                    // supported.
                    intent.putExtra("hdd_registration_status", connectedInfo.isRegistered && connectedInfo.isSupported);
                    sendBroadcast(intent);
                    return;
                }
                Log.d(str, "connectedInfo is null");
            } catch (RemoteException exception) {
                Log.e(str, "Remote exception while trying to get recording status : ", exception);
            }
        }
    }
}
