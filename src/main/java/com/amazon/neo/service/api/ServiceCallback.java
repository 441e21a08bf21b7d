package com.amazon.neo.service.api;

import android.os.Binder;
import android.os.IBinder;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

import java.util.ArrayList;

/**
 * The onServiceConnected and onServiceFailed callbacks will be called on the context of
 * {@link android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)} in the
 * thread pool of the process. These callbacks should be non-blocking methods that don't execute
 * any transactions to the same otherwise it could trigger lock starvation.
 */
public abstract class ServiceCallback {

    @FireOsSdk
    public ServiceCallback() {
        // Token that identifies this callback's requests to the coordinator
        mToken = new Binder();
        // Holds reply binders waiting on unpublished services; entries are added and removed on
        // binder threads with no synchronization.
        mPendingRequests = new ArrayList<IBinder>();
    }

    protected ArrayList<IBinder> mPendingRequests;
    protected IBinder mToken;

    /**
     * Service connection callback. This callback will not be called in case of failure or service
     * connection.
     *
     * @param componentName  name of the service as provided by the service itself
     * @param privilegedBinder Wrapped instance of the service connected.
     */
    @FireOsSdk
    public abstract void onServiceConnected(String componentName, IBinder privilegedBinder);

    /**
     * Service failure callback. This callback will not be called in case of success connection.
     *
     * @param componentName name of the service that is failed
     * @param reason        reason of the service binder failure
     */
    @FireOsSdk
    public abstract void onServiceFailed(String componentName, String reason);
}
