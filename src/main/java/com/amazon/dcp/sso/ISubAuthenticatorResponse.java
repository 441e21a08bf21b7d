/*
 * Defines the Binder contract for sending a result or an error across processes. Stub receives
 * transactions and dispatches them to onResult or onError. Proxy, which asInterface hands out for
 * a binder in another process, packs the same calls into parcels. Both sides must write and read
 * the same interface token and field order. onResult sends a presence flag before the bundle, so a
 * null bundle survives the trip.
 */
package com.amazon.dcp.sso;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The answer channel a sub-authenticator (another app's account service) reports a request's
 * result through: onResult with the result bundle, or onError with a code and message.
 */
public interface ISubAuthenticatorResponse extends IInterface {
    String DESCRIPTOR = "com.amazon.dcp.sso.ISubAuthenticatorResponse";

    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements ISubAuthenticatorResponse {
        /**
         * These transaction codes are shared by both sides: onResult is the first call code and
         * onError the next, so reordering them would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the object itself when it lives in this process (so no
         * parceling happens), or a Proxy otherwise.
         */
        public static ISubAuthenticatorResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISubAuthenticatorResponse) {
                return (ISubAuthenticatorResponse) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResult:
                    // Rejects a parcel whose interface token is not this descriptor before any
                    // field is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the caller sent null; any other value means a
                    // bundle follows.
                    onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder, which answers its standard transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements ISubAuthenticatorResponse {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 and then the bundle, or flag 0 alone, matching the read in
                    // onTransact.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    // Pooled parcels are given back even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
