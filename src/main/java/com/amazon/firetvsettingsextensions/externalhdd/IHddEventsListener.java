/*
 * Callback contract through which the HDD settings service reports drive events to a client. A
 * client subclasses Stub, implements the four callbacks and passes the object to registerListener.
 * Incoming transactions are dispatched by code: 1 onSuccess, 2 onFailure with an optional status,
 * 3 onConnected, 4 onDisconnected, while the interface-descriptor code answers with the
 * descriptor. Any other code goes to Binder's default handling.
 */
package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHddEventsListener extends IInterface {
    void onConnected() throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onFailure(HddOperationStatus hddOperationStatus) throws RemoteException;

    void onSuccess() throws RemoteException;

    abstract class Stub extends Binder implements IHddEventsListener {
        /**
         * Returns itself, because the Stub is the Binder that gets written into the registration
         * parcel.
         */
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Each branch checks the interface token, runs one callback, then writes a no-exception
         * reply.
         */
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            // INTERFACE_TRANSACTION ('_NTF')
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            // Answers a descriptor query from the caller with the name this stub
                            // was attached under.
                            reply.writeString("com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener");
                            return true;
                        }
                        data.enforceInterface("com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener");
                        onDisconnected();
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface("com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener");
                    onConnected();
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener");
                // A 0 marker passes null to onFailure; otherwise the HddOperationStatus is read
                // from the rest of the data parcel.
                onFailure(data.readInt() != 0 ? HddOperationStatus.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener");
            onSuccess();
            reply.writeNoException();
            return true;
        }

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface find this object when caller and
            // listener share a process.
            attachInterface(this, "com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener");
        }
    }
}
