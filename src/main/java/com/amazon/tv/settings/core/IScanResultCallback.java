/*
 * Binder interface that hands a list of WifiScanResult objects across processes in one call,
 * transaction code 1. The caller side wraps a remote IBinder in Proxy, which flattens the list
 * into a Parcel and sends it. The receiving side subclasses Stub, whose onTransact rebuilds the
 * list with WifiScanResult.CREATOR and calls the subclass's onScanCompleted. Both sides must agree
 * on DESCRIPTOR and on the code, because the token written first is checked before any data is
 * read.
 */
package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IScanResultCallback extends IInterface {
    void onScanCompleted(List<com.amazon.tv.settings.core.WifiScanResult> list) throws RemoteException;

    public static abstract class Stub extends Binder implements com.amazon.tv.settings.core.IScanResultCallback {
        /**
         * Written as the interface token at the start of each request and checked by
         * enforceInterface; it is also the answer to an interface-descriptor query.
         */
        private static final String DESCRIPTOR = "com.amazon.tv.settings.core.IScanResultCallback";

        static final class Proxy implements com.amazon.tv.settings.core.IScanResultCallback {
            public static com.amazon.tv.settings.core.IScanResultCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final void onScanCompleted(List<com.amazon.tv.settings.core.WifiScanResult> results) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.amazon.tv.settings.core.IScanResultCallback.Stub.DESCRIPTOR);
                    _data.writeTypedList(results);
                    // Flags 0 makes the call wait for a reply. Only when transact returns false
                    // and a default implementation was set is the call routed to it locally;
                    // otherwise readException rethrows any exception the remote side recorded.
                    if (this.mRemote.transact(1, _data, _reply, 0) || com.amazon.tv.settings.core.IScanResultCallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        com.amazon.tv.settings.core.IScanResultCallback.Stub.getDefaultImpl().onScanCompleted(results);
                    }
                } finally {
                    _reply.recycle();
                    // Both parcels come from a shared pool, so they are returned in finally even
                    // when transact or readException throws.
                    _data.recycle();
                }
            }
        }

        public static com.amazon.tv.settings.core.IScanResultCallback getDefaultImpl() {
            return com.amazon.tv.settings.core.IScanResultCallback.Stub.Proxy.sDefaultImpl;
        }

        public Stub() {
            // Registering this object under DESCRIPTOR lets a same-process queryLocalInterface
            // return it directly instead of going through a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                onScanCompleted(data.createTypedArrayList(WifiScanResult.CREATOR));
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }
}
