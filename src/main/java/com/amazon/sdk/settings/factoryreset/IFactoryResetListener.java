/*
 * Defines a Binder interface carrying one call, onResult, between processes: the service side
 * holds a Proxy that packs the status into a Parcel and sends transaction 1, and the listener side
 * extends Stub, whose onTransact unpacks it and calls onResult. asInterface picks the path,
 * returning the local object within one process and a Proxy otherwise.
 */
package com.amazon.sdk.settings.factoryreset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the factory reset service calls once with the reset status (transaction code 1);
 * status 0 is success, any other value a failure code of the service.
 */
public interface IFactoryResetListener extends IInterface {
    String DESCRIPTOR = "com.amazon.sdk.settings.factoryreset.IFactoryResetListener";

    void onResult(int status) throws RemoteException;

    abstract class Stub extends Binder implements IFactoryResetListener {
        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface find this
            // object and skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IFactoryResetListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (localInterface instanceof IFactoryResetListener)
                    ? (IFactoryResetListener) localInterface : new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The standard interface query is answered with the descriptor before the transaction
            // code is checked.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose interface token differs from the one the Proxy writes first.
            data.enforceInterface(DESCRIPTOR);
            onResult(data.readInt());
            // Pairs with reply.readException in Proxy.onResult, which then returns normally.
            reply.writeNoException();
            return true;
        }

        static final class Proxy implements IFactoryResetListener {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // Flags 0 makes the call wait for the reply, so onResult blocks until the
                    // listener's onResult has run.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
