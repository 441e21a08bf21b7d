package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity$23;

public abstract class MoveAppCallback$Stub extends Binder implements IInterface {
    public MoveAppCallback$Stub() {
        attachInterface(this, "com.amazon.tv.settings.core.MoveAppCallback");
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only call codes 1 to 16777215 carry an interface token to check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.amazon.tv.settings.core.MoveAppCallback");
        }
        if (code == 1598968902) {
            reply.writeString("com.amazon.tv.settings.core.MoveAppCallback");
            return true;
        } else if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // The read order must match the sender: package name, then request id, then result
            // code.
            String packageName = data.readString();
            int requestId = data.readInt();
            int resultCode = data.readInt();
            ApplicationsActivity$23 applicationsActivity$23 = (ApplicationsActivity$23) this;
            // Each call builds a fresh PackageMoveObserver for its request id. The cast fails for
            // any subclass other than ApplicationsActivity$23.
            applicationsActivity$23.this$0.new PackageMoveObserver(requestId).onAppMoved(packageName, resultCode);
            reply.writeNoException();
            return true;
        }
    }
}
