/*
 * Receives disk events from the registration service. A subclass of Stub is sent as a binder, and
 * each incoming transaction is checked against the interface token and dispatched to one of three
 * abstract callbacks. Code 1 carries a registration result int, code 2 reports a connected disk
 * and code 3 a disconnected one.
 */
package com.amazon.sdk.settings.hdd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHddEventsListener extends IInterface {

    public abstract class Stub extends Binder implements IHddEventsListener {
        /**
         * Attaching itself lets queryLocalInterface on this binder return the object, so callers
         * in the same process need no parceling.
         */
        public Stub() {
            attachInterface(this, "com.amazon.sdk.settings.hdd.IHddEventsListener");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        // Matches Binder's INTERFACE_TRANSACTION, which is answered with the
                        // descriptor; other unknown codes fall to Binder's default handling.
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString("com.amazon.sdk.settings.hdd.IHddEventsListener");
                        return true;
                    }
                    data.enforceInterface("com.amazon.sdk.settings.hdd.IHddEventsListener");
                    onHddDisconnected();
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.amazon.sdk.settings.hdd.IHddEventsListener");
                onHddConnected();
                reply.writeNoException();
                return true;
            }
            data.enforceInterface("com.amazon.sdk.settings.hdd.IHddEventsListener");
            hddRegistrationCallback(data.readInt());
            reply.writeNoException();
            return true;
        }
    }

    void hddRegistrationCallback(int result) throws RemoteException;
    void onHddConnected() throws RemoteException;
    void onHddDisconnected() throws RemoteException;
}
