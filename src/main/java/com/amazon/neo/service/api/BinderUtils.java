package com.amazon.neo.service.api;

import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

/**
 * Utility class to help binding neo services.
 *
 * BinderUtils abstracts the Neo binder calls related to publishing, getting and releasing
 * services.
 */
public class BinderUtils {

    /**
     * IServiceManager transaction id to get a service.
     */
    public static final int ANDROID_SERVICE_MANAGER_GET_SERVICE = 1;
    /**
     * Android Service framework descriptor for the interface.
     */
    public static final String ANDROID_OS_ISERVICE_MANAGER = "android.os.IServiceManager";
    /**
     * Status value meaning no exception, used in transactions on Android R and later.
     */
    protected static final int FOS8_NO_EXCEPTION = 0;
    /**
     * Android OS constant, defined in {@literal Build.VERSION_CODES#R}
     */
    protected static final int FOS8_SDK_VERSION = 30;

    /**
     * Work source UID written in the transaction header on Android R and later, meaning unset.
     */
    protected static final int FOS8_WORK_SOURCE_UNSET_UID = -1;

    /**
     * Transaction header constant for system calls.
     * <p>
     * The integer is formed from its four characters packed together.
     */
    protected static final int FOS8_BINDER_SYSTEM_HEADER = bPackChars('S', 'Y', 'S', 'T');
    /**
     * Service name to take the NeoServiceCoordinator from FireOS.
     */
    public static final String NEO_SERVICE_COORDINATOR = "neo-service-coordinator";
    /**
     * NeoServiceCoordinator transaction id to add a new service.
     */
    public static final int NEO_SERVICE_COORDINATOR_ADD_SERVICE = 0;
    /**
     * NeoServiceCoordinator transaction id to retrieve the requested service.
     */
    public static final int NEO_SERVICE_COORDINATOR_GET_SERVICE = 2;
    /**
     * NeoServiceCoordinator transaction id to remove a service.
     */
    public static final int NEO_SERVICE_COORDINATOR_RELEASE_SERVICE = 10;
    private static final String TAG = "BinderUtils";
    /**
     * Service name of the NeoServiceCoordinator for public services
     */
    private static final String NEO_SERVICE_COORDINATOR_PUBLIC = "neo-service-coordinator-public";
    /**
     * Used only to reach the service manager in getServiceBinder; replaceable through the
     * constructor or Builder.
     */
    private BinderInternal binderInternal;

    @FireOsSdk
    public BinderUtils() {
        binderInternal = new BinderInternal();
    }

    public BinderUtils(BinderInternal binderInternal) {
        this.binderInternal = binderInternal;
    }

    /**
     * Builder for {@link BinderUtils} instances.
     */
    public static class Builder {
        /**
         * Defaults to a new BinderInternal; build passes whatever was last set, including null.
         */
        private BinderInternal binderInternal;

        public Builder() {
            binderInternal = new BinderInternal();
        }

        public Builder withBinderInternal(BinderInternal binderInternal) {
            this.binderInternal = binderInternal;
            return this;
        }

        public BinderUtils build() {
            return new BinderUtils(binderInternal);
        }
    }

    /**
     * Packs four characters into an int, the first one in the highest byte.
     *
     * @param c1 First char
     * @param c2 Second char
     * @param c3 Third char
     * @param c4 Fourth char
     * @return Packed int from the four characters
     */
    private static int bPackChars(char c1, char c2, char c3, char c4) {
        // Each shift moves the earlier characters up one byte, e.g. 'A','B','C','D' packs to
        // 0x41424344.
        int val = 0;
        val = c1;
        val = val << 8 | c2;
        val = val << 8 | c3;
        val = val << 8 | c4;
        return val;
    }

    /**
     * Get a new {@link Parcel} to write the outgoing parameters to the call.
     */
    public Parcel getParamsParcel() {
        return Parcel.obtain();
    }

    /**
     * Get privileged service binder reference.
     *
     * The service might not be available at connection time so this method will add it
     * to the list of pending requests on the callback and will complete and remove it from
     * that list once it gets released.
     *
     * @param name Name of the service
     * @param cb ServiceCallback callback reference for completion
     */
    @FireOsSdk
    public void getPrivilegedService(final String name, final ServiceCallback cb) {
        getServiceByHandle(name, cb, getServiceCoordinator());
    }

    /**
     * Get service binder reference for a given userId.
     *
     * The service might have not been published in the NSC at the moment of the call but
     * will be retrieved once it gets released. Provided callback will remain as pending
     * request.
     *
     * @param name     Name of the service
     * @param userId   userId to retrieve the scoped binder reference to
     * @param callback ServiceCallback callback reference for completion
     */
    public void getPrivilegedServiceAsUser(final String name, final ServiceCallback callback, int userId) {
        // A missing coordinator is reported through the callback, so callers always hear back
        // through cb and never via a return value or exception.
        IBinder coordinator = getServiceCoordinator();
        if (coordinator == null) {
            callback.onServiceFailed(name, "Failed to get the Service Coordinator");
            return;
        }

        // The coordinator calls this binder later if the service was not ready yet. A nonzero
        // leading int means failure followed by a reason string; zero means a service binder
        // follows.
        final Binder br = new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (data.readInt() != 0) {
                    String reason = data.readString();
                    callback.onServiceFailed(name, reason);
                } else {
                    IBinder r = data.readStrongBinder();
                    if (r != null) {
                        callback.onServiceConnected(name, r);
                    } else {
                        callback.onServiceFailed(name, "Failed to launch the service.");
                    }
                }
                // The request is dropped from the pending list on either status.
                callback.mPendingRequests.remove(this);
                // Returning false reports the code as unhandled to the binder runtime; the
                // callbacks have already run by then.
                return false;
            }
        };
        Parcel data = getParamsParcel();
        Parcel reply = getReplyParcel();

        // Write order must match what the coordinator reads: name, reply binder, callback token,
        // then the user id. getServiceByHandle sends the same layout without the user id.
        data.writeString(name);
        data.writeStrongBinder(br);
        data.writeStrongBinder(callback.mToken);
        data.writeInt(userId);

        boolean result = false;
        try {
            result = coordinator.transact(NEO_SERVICE_COORDINATOR_GET_SERVICE, data, reply, 0);

            if (!result) {
                callback.onServiceFailed(name, "Binder transaction to get service failed!");
                return;
            }
        } catch (RemoteException e) {
            callback.onServiceFailed(name, "Get service binder remote call failed!");
            return;
        }
        // The reply begins with a status int; the binder is only read after a zero status.
        int exception = reply.readInt();
        if (exception != FOS8_NO_EXCEPTION) {
            callback.onServiceFailed(name, "Binder transaction got exception!");
            return;
        }

        // A null binder means the service is not published yet, so br is kept pending until the
        // coordinator calls it back.
        IBinder res = reply.readStrongBinder();
        if (res != null) {
            callback.onServiceConnected(name, res);
        } else {
            // Add a pending request
            callback.mPendingRequests.add(br);
        }
    }

    /**
     * Get public service binder reference.
     *
     * The service might not be available at connection time so this method will add it
     * to the list of pending requests on the callback and will complete and remove it from
     * that list once it gets published.
     *
     * @param name Name of the service
     * @param cb ServiceCallback callback reference for completion
     */
    @FireOsSdk
    public void getPublicService(final String name, final ServiceCallback cb) {
        getServiceByHandle(name, cb, getPublicServiceCoordinator());
    }

    /**
     * Get an {@link IBinder} for the public NeoServiceCoordinator native system service.
     */
    @FireOsSdk
    public IBinder getPublicServiceCoordinator() {
        return getServiceBinder(NEO_SERVICE_COORDINATOR_PUBLIC);
    }

    /**
     * Get a new {@link Parcel} to write the reply result as param the call.
     */
    public Parcel getReplyParcel() {
        return Parcel.obtain();
    }

    /**
     * Get privileged service binder reference.
     * <p>
     * The service might not be available at connection time so this method will add it to the
     * list of PendingRequests on the callback and will complete and remove it from that list once
     * it gets registered via {@link BinderUtils#registerService}
     *
     * @param name Name of the service
     * @param cb   Callback reference for completion
     * @deprecated Use {@link BinderUtils#getPrivilegedService}
     */
    @Deprecated
    public void getService(final String name, final ServiceCallback cb) {
        getPrivilegedService(name, cb);
    }

    /**
     * Get an {@link IBinder} for the given system service by querying the service manager
     * obtained through {@link BinderInternal#getGlobalContextObject()}.
     *
     * @param name The string for the service that is connected
     */
    public IBinder getServiceBinder(final String name) {
        IBinder sm = binderInternal.getGlobalContextObject();
        IBinder res = null;
        if (sm != null) {
            Parcel data = getParamsParcel();
            // Request layout for the service manager: a strict-mode int, then on R and later a
            // work source uid and the system header, then the interface descriptor and the service
            // name. Dropping the version branch misaligns the header on one platform range.
            data.writeInt(FOS8_NO_EXCEPTION);
            if (Build.VERSION.SDK_INT >= FOS8_SDK_VERSION) {
                data.writeInt(FOS8_WORK_SOURCE_UNSET_UID);
                data.writeInt(FOS8_BINDER_SYSTEM_HEADER);
            }
            data.writeString(ANDROID_OS_ISERVICE_MANAGER);
            data.writeString(name);

            Parcel reply = getReplyParcel();

            try {
                if (sm.transact(ANDROID_SERVICE_MANAGER_GET_SERVICE, data, reply, 0)) {
                    // Only replies on R and later start with a status int, so reading it on older
                    // versions would consume part of the binder.
                    if (Build.VERSION.SDK_INT >= FOS8_SDK_VERSION) {
                        int exception = reply.readInt();
                        if (exception != FOS8_NO_EXCEPTION) {
                            Log.e(TAG,
                                "Binder transaction to get service failed, invalid AIDL status!");
                            return null;
                        }
                    }
                    res = reply.readStrongBinder();
                } else {
                    Log.e(TAG, "Binder transaction to get service failed!");
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Get service binder failed!", e);
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
        return res;
    }

    /**
     * Get service binder reference.
     *
     * The service might not be available at connection time so this method will add it
     * to the list of pending requests on the callback and will complete and remove it from
     * that list once it gets released.
     *
     * @param name Name of the service
     * @param cb ServiceCallback callback reference for completion
     * @param coordinator NSC Binder object to run the binder calls against
     */
    public void getServiceByHandle(final String name, final ServiceCallback cb, final IBinder coordinator) {
        if (coordinator == null) {
            cb.onServiceFailed(name, "Failed to get the Service Coordinator");
            return;
        }

        // Same callback protocol as in getPrivilegedServiceAsUser: a nonzero int followed by a
        // reason string, or zero followed by the binder; either path removes br from the
        // pending list.
        final Binder br = new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                if (data.readInt() != 0) {
                    String reason = data.readString();
                    cb.onServiceFailed(name, reason);
                } else {
                    IBinder r = data.readStrongBinder();
                    if (r != null) {
                        cb.onServiceConnected(name, r);
                    } else {
                        cb.onServiceFailed(name, "Failed to launch the service.");
                    }
                }
                cb.mPendingRequests.remove(this);
                return false;
            }
        };
        Parcel data = getParamsParcel();
        Parcel reply = getReplyParcel();

        // Order read by the coordinator: name, reply binder, then the token that ties the request
        // to this callback.
        data.writeString(name);
        data.writeStrongBinder(br);
        data.writeStrongBinder(cb.mToken);

        boolean result = false;
        try {
            result = coordinator.transact(NEO_SERVICE_COORDINATOR_GET_SERVICE, data, reply, 0);

            if (!result) {
                cb.onServiceFailed(name, "Binder transaction to get service failed!");
                return;
            }
        } catch (RemoteException e) {
            cb.onServiceFailed(name, "Get service binder remote call failed!");
            return;
        }
        int exception = reply.readInt();
        if (exception != FOS8_NO_EXCEPTION) {
            cb.onServiceFailed(name, "Binder transaction got exception!");
            return;
        }

        // Null means not yet published; br stays registered and the coordinator invokes it once
        // the service appears.
        IBinder res = reply.readStrongBinder();
        if (res != null) {
            cb.onServiceConnected(name, res);
        } else {
            // Add a pending request
            cb.mPendingRequests.add(br);
        }
    }

    /**
     * Get an {@link IBinder} for the NeoServiceCoordinator native system service.
     */
    @FireOsSdk
    public IBinder getServiceCoordinator() {
        return getServiceBinder(NEO_SERVICE_COORDINATOR);
    }

    /**
     * Register service binder reference in the NeoServiceCoordinator.
     *
     * @param serviceName      Name of the service
     * @param caller           The IBinder associated to the callback (usually the service itself)
     * @param serviceInterface Reference the interface associated to the binder service
     * @return true if the service could be successfully added, false otherwise
     */
    @FireOsSdk
    public boolean registerService(final String serviceName, final IBinder caller,
        final IBinder serviceInterface) {
        Log.i(TAG, String.format("Add service %s to NSC", serviceName));

        Parcel reply = getReplyParcel();
        Parcel data = getParamsParcel();

        // The parcel is filled before the coordinator lookup, so a null coordinator returns false
        // with the parcel already written.
        data.writeString(serviceName);
        data.writeStrongBinder(caller);
        data.writeStrongBinder(serviceInterface);

        IBinder neoServiceCoordinatorBinder = getServiceCoordinator();
        if (neoServiceCoordinatorBinder == null) {
            Log.e(TAG, "Failed to get NEO Service Coordinator binder!");
            return false;
        }

        try {
            // Success only means the transaction was delivered; the reply content is not checked.
            if (!neoServiceCoordinatorBinder
                .transact(NEO_SERVICE_COORDINATOR_ADD_SERVICE, data, reply, 0)) {
                Log.e(TAG, "Binder transaction to register service failed!");
                return false;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to add service in coordinator", e);
            return false;
        }
        Log.i(TAG, String.format("Service %s added in coordinator", serviceName));
        return true;
    }

    /**
     * Release privileged binder service provided.
     *
     * @param binderService {@link IBinder} reference for the service to be released.
     * @return true if the method worked fine, otherwise, false
     */
    @FireOsSdk
    public boolean releasePrivilegedService(final IBinder binderService) {
        if (binderService == null) {
            Log.e(TAG, "releasePrivilegedService was called with a null IBinder");
            return false;
        }

        Parcel reply = getReplyParcel();
        Parcel data = getParamsParcel();

        // Only the binder is sent; the coordinator identifies the service to release from it.
        data.writeStrongBinder(binderService);

        IBinder neoServiceCoordinatorBinder = getServiceCoordinator();
        if (neoServiceCoordinatorBinder == null) {
            Log.e(TAG, "Failed to get NEO Service Coordinator binder!");
            return false;
        }

        try {
            if (!neoServiceCoordinatorBinder
                .transact(NEO_SERVICE_COORDINATOR_RELEASE_SERVICE, data, reply, 0)) {
                Log.e(TAG, "Binder transaction to release service failed!");
                return false;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to release service from coordinator", e);
            return false;
        }
        Log.i(TAG, "Binder released from coordinator");
        return true;
    }
}
