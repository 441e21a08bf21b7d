/*
 * Binder IPC contract for a listener that is told whether a factory-reset extension step
 * succeeded, or failed with a response code. On the receiving side, Stub.onTransact decodes each
 * incoming call and dispatches it to the implementor's onSuccess or onFailure. On the calling
 * side, Proxy packs the arguments into a Parcel and sends them with matching codes. asInterface
 * picks between the local object and a Proxy, so both ends must share the descriptor and the codes
 * 1 and 2.
 */
package com.amazon.firetvsettingsextensions.factoryreset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFactoryResetExtensionListener extends IInterface {
    abstract class Stub extends Binder implements IFactoryResetExtensionListener {
        private static final String DESCRIPTOR = "com.amazon.firetvsettingsextensions.factoryreset.IFactoryResetExtensionListener";

        static final class Proxy implements IFactoryResetExtensionListener {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final void onFailure(FactoryResetExtensionResponseCode factoryResetExtensionResponseCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A leading int says whether a response code follows: 1 and then the parcelled
                    // object, or 0 for null. Stub reads the same flag in case 2.
                    if (factoryResetExtensionResponseCode != null) {
                        data.writeInt(1);
                        factoryResetExtensionResponseCode.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 selects onFailure in Stub.onTransact, and flags 0 make this a
                    // blocking call that waits for the reply.
                    this.mRemote.transact(2, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool whether the call succeeded or threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IFactoryResetExtensionListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Callers in the same process get the local object with no parcelling; all other calls
            // go through a Proxy.
            return (localInterface == null || !(localInterface instanceof IFactoryResetExtensionListener)) ? new Proxy(iBinder) : (IFactoryResetExtensionListener) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onFailure(data.readInt() != 0 ? FactoryResetExtensionResponseCode.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                // This is the standard interface-descriptor query code, and it replies with the
                // descriptor without enforcing the token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onFailure(FactoryResetExtensionResponseCode factoryResetExtensionResponseCode) throws RemoteException;

    void onSuccess() throws RemoteException;
}
