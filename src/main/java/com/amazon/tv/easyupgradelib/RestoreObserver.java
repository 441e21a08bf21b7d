/*
 * Binder interface for one one-way call that reports a restore result across processes.
 * asInterface returns the local Stub when caller and implementation share a process and a Proxy
 * otherwise. The Proxy writes the interface token and the enum's name into a parcel, and the
 * Stub's onTransact checks the token, turns the name back into the enum and calls
 * onRestoreCompleted. Both sides must agree on the descriptor and the transaction code.
 */
package com.amazon.tv.easyupgradelib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the settings app to the EasyUpgrade app when a restore has finished.
 */
public interface RestoreObserver extends IInterface {
    void onRestoreCompleted(RestoreResultCode resultCode) throws RemoteException;

    abstract class Stub extends Binder implements RestoreObserver {
        private static final String DESCRIPTOR = "com.amazon.tv.easyupgradelib.RestoreObserver";
        /**
         * Transaction code shared by Proxy and Stub; it equals IBinder.FIRST_CALL_TRANSACTION, and
         * changing it on one side alone breaks the call.
         */
        private static final int TRANSACTION_ON_RESTORE_COMPLETED = 1;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RestoreObserver asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls skip parceling
            // entirely.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RestoreObserver) {
                return (RestoreObserver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_ON_RESTORE_COMPLETED:
                    data.enforceInterface(DESCRIPTOR);
                    final String name = data.readString();
                    // A null name stands for a null result code; an unknown name makes valueOf
                    // throw IllegalArgumentException.
                    this.onRestoreCompleted(name == null ? null : RestoreResultCode.valueOf(name));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements RestoreObserver {
            private final IBinder mRemote;

            public Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onRestoreCompleted(final RestoreResultCode resultCode) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The enum crosses the process boundary as its name, so both sides must use
                    // the same constant names.
                    data.writeString(resultCode == null ? null : resultCode.name());
                    // FLAG_ONEWAY makes the call return without waiting for the receiver, which is
                    // why no reply parcel is passed.
                    mRemote.transact(TRANSACTION_ON_RESTORE_COMPLETED, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
