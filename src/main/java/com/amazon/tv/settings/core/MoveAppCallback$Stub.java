/*
 * Binder stub that receives app-move results. After the token check and the descriptor reply,
 * transaction 1 is decoded into onAppMoved, and any other code falls through to Binder's default
 * handling. Subclasses implement onAppMoved.
 */
package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


public abstract class MoveAppCallback$Stub extends Binder implements IInterface {
    public MoveAppCallback$Stub() {
        attachInterface(this, "com.amazon.tv.settings.core.MoveAppCallback");
    }

    public abstract void onAppMoved(String packageName, int resultCode);

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only call codes 1 to LAST_CALL_TRANSACTION carry an interface token to check.
        if (code >= 1 && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.amazon.tv.settings.core.MoveAppCallback");
        }
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.amazon.tv.settings.core.MoveAppCallback");
            return true;
        } else if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        } else {
            String packageName = data.readString();
            // The parcel carries the package name, a request id, then the result code. They must
            // be read in that order to reach resultCode, and only the name and the result code are
            // passed on.
            int requestId = data.readInt();
            int resultCode = data.readInt();
            onAppMoved(packageName, resultCode);
            reply.writeNoException();
            return true;
        }
    }
}
