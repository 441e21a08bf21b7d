/*
 * Defines a Binder callback that reports whether data removal for a package succeeded, plus the
 * Stub that receives it. Stub.onTransact checks the interface token, answers descriptor queries,
 * and turns transaction 1 into an onDataRemoved call. Implementers subclass Stub and hand it to
 * the remote side as a binder.
 */
package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AppDataObserver extends IInterface {
    public void onDataRemoved(String packageName, boolean succeeded) throws RemoteException;

    public abstract static class Stub extends Binder implements AppDataObserver {
        public Stub() {
            attachInterface(this, "com.amazon.tv.settings.core.AppDataObserver");
        }

        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 0xffffff equals IBinder.LAST_CALL_TRANSACTION, so only user call codes have their
            // interface token checked. System codes such as INTERFACE_TRANSACTION carry no token.
            if (code >= 1 && code <= 0xffffff) {
                data.enforceInterface("com.amazon.tv.settings.core.AppDataObserver");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.amazon.tv.settings.core.AppDataObserver");
                return true;
            }
            switch (code) {
                case 1:
                    String packageName = data.readString();
                    boolean succeeded = data.readInt() != 0;
                    onDataRemoved(packageName, succeeded);
                    reply.writeNoException();
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
