/*
 * Defines a Binder interface for asking a remote sub-authenticator whether an account may be
 * removed. The nested Proxy holds the remote IBinder and turns each call into a Parcel transaction
 * that the receiving Stub side unpacks. The caller passes a SubAuthenticatorResponse callback
 * along with the account type and directed id, because the method itself returns nothing.
 */
package com.amazon.dcp.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.identity.auth.accounts.SubAuthenticatorResponse;

public interface ISubAuthenticator extends IInterface {

    public abstract static class Stub extends Binder implements ISubAuthenticator {
        public static final int clinitFlag = 0;

        /**
         * Client-side implementation that forwards every call to the IBinder it was built with.
         */
        public static final class Proxy implements ISubAuthenticator {
            public final IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void getAccountRemovalAllowed(SubAuthenticatorResponse callback, String accountType, String directedId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must match the descriptor that the receiving stub checks, and the
                    // arguments must be written in the same order the stub reads them.
                    data.writeInterfaceToken("com.amazon.dcp.sso.ISubAuthenticator");
                    data.writeStrongInterface(callback);
                    data.writeString(accountType);
                    data.writeString(directedId);
                    // Transaction code 2 selects this method on the remote side, and flags 0 make
                    // the call synchronous, so it waits for the reply.
                    this.mRemote.transact(2, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Runs even when transact throws, so both pooled parcels are always returned.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void getAccountRemovalAllowed(SubAuthenticatorResponse callback, String accountType, String directedId) throws RemoteException;
}
