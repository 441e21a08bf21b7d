/*
 * Defines the client side of the factory-reset Binder service. asInterface turns an IBinder into
 * either the same-process implementation or a Proxy. Each Proxy method writes the interface token
 * and its arguments, sends a blocking transaction with a fixed code, and rethrows any remote
 * exception. The codes are 1 for factoryReset, 2 for registerListener and 3 for
 * deregisterListener, and the serving side must use the same codes and argument order.
 */
package com.amazon.sdk.settings.factoryreset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


public interface IFactoryResetService extends IInterface {

    public abstract class Stub extends Binder implements IFactoryResetService {
        public static final int $r8$clinit = 0;

        /**
         * Returns null for a null binder; a binder in this process that already implements the
         * interface is returned directly, so calls on it skip parceling.
         */
        public static IFactoryResetService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.amazon.sdk.settings.factoryreset.IFactoryResetService");
            return (localInterface instanceof IFactoryResetService) ? (IFactoryResetService) localInterface : new Proxy(iBinder);
        }

        /**
         * Holds the remote binder and marshals each call through it; the wrapped binder is final
         * and is never replaced after construction.
         */
        public static final class Proxy implements IFactoryResetService {
            public final IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void deregisterListener(IFactoryResetListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.factoryreset.IFactoryResetService");
                    // A null callback is sent as a null binder, so no exception arises on this
                    // side.
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void factoryReset(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.factoryreset.IFactoryResetService");
                    data.writeInt(i);
                    // Flags 0 makes the call synchronous, so transact waits for the reply before
                    // readException checks it.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void registerListener(IFactoryResetListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.factoryreset.IFactoryResetService");
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void deregisterListener(IFactoryResetListener callback) throws RemoteException;
    void factoryReset(int i) throws RemoteException;
    void registerListener(IFactoryResetListener callback) throws RemoteException;
}
