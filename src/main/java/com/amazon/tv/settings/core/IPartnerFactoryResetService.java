/*
 * Client-side proxy for a remote factory-reset service. onFactoryReset marshals the interface
 * token and one long argument, sends transaction 1 through the held binder, and reads back a
 * boolean. Both parcels are obtained per call and recycled in finally, even when transact or
 * readException throws.
 */
package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPartnerFactoryResetService extends IInterface {
    boolean onFactoryReset() throws RemoteException;

    public abstract static class Stub extends Binder implements IPartnerFactoryResetService {

        public static final class Proxy implements IPartnerFactoryResetService {
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final boolean onFactoryReset() throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.tv.settings.core.IPartnerFactoryResetService");
                    // The long follows the token as the call's only argument, so the receiving
                    // side must read it in this position.
                    _data.writeLong(5000);
                    this.mRemote.transact(1, _data, _reply, 0);
                    // readException rethrows any exception the remote side reported, before the
                    // result is read.
                    _reply.readException();
                    // Booleans travel as ints: any non-zero value means true and 0 means false.
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
