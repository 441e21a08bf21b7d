/*
 * Binder interface that reports storage usage (used bytes, total bytes and an internal-or-not
 * flag) across processes as transaction code 1. Proxy packs the three values behind the DESCRIPTOR
 * token and sends them to a remote IBinder. A Stub subclass receives them in onTransact, which
 * checks the token and calls onStorageDetailsUpdated with the same values. If transact reports the
 * code as unhandled and a default implementation is set, the proxy calls that implementation
 * instead.
 */
package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StorageMeasurementResult extends IInterface {
    void onStorageDetailsUpdated(long totalUsedBytes, long totalBytes, boolean isInternal) throws RemoteException;

    public static abstract class Stub extends Binder implements com.amazon.tv.settings.core.StorageMeasurementResult {
        private static final String DESCRIPTOR = "com.amazon.tv.settings.core.StorageMeasurementResult";

        static final class Proxy implements com.amazon.tv.settings.core.StorageMeasurementResult {
            public static com.amazon.tv.settings.core.StorageMeasurementResult sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final void onStorageDetailsUpdated(long totalUsedBytes, long totalBytes, boolean isInternal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.amazon.tv.settings.core.StorageMeasurementResult.Stub.DESCRIPTOR);
                    _data.writeLong(totalUsedBytes);
                    _data.writeLong(totalBytes);
                    // The flag travels as an int, 1 for true and 0 for false; the reader treats
                    // any nonzero value as true.
                    _data.writeInt(isInternal ? 1 : 0);
                    if (this.mRemote.transact(1, _data, _reply, 0) || com.amazon.tv.settings.core.StorageMeasurementResult.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        com.amazon.tv.settings.core.StorageMeasurementResult.Stub.getDefaultImpl().onStorageDetailsUpdated(totalUsedBytes, totalBytes, isInternal);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static com.amazon.tv.settings.core.StorageMeasurementResult getDefaultImpl() {
            return com.amazon.tv.settings.core.StorageMeasurementResult.Stub.Proxy.sDefaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are evaluated left to right, so the two readLong calls take used bytes
                // then total bytes in the order the proxy wrote them; swapping the writes on
                // either side would mix the values up without any error.
                onStorageDetailsUpdated(data.readLong(), data.readLong(), data.readInt() != 0);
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
