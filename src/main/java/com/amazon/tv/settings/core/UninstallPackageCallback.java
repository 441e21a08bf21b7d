/*
 * Defines the uninstall-completion callback and its Stub. The Stub attaches its descriptor so
 * same-process lookups find it, checks the token on call codes, and answers INTERFACE_TRANSACTION.
 * It turns transaction 1 into onUninstallComplete, and other codes go to Binder's default
 * handling.
 */
package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UninstallPackageCallback extends IInterface {
    void onUninstallComplete(int returnCode, String packageName) throws RemoteException;

    public abstract static class Stub extends Binder implements UninstallPackageCallback {
        public Stub() {
            attachInterface(this, "com.amazon.tv.settings.core.UninstallPackageCallback");
        }

        public final IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes 1 to LAST_CALL_TRANSACTION carry an interface token to check.
            if (code >= 1 && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.amazon.tv.settings.core.UninstallPackageCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.amazon.tv.settings.core.UninstallPackageCallback");
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // The wire order is package name then return code, the reverse of the method's
                // parameter order. The name must therefore be read into a local before the int.
                String packageName = data.readString();
                onUninstallComplete(data.readInt(), packageName);
                // Writing no exception lets the caller's readException return normally.
                reply.writeNoException();
                return true;
            }
        }
    }
}
