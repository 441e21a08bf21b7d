/*
 * Defines a Binder interface with one call, restoreDevice, and a server-side Stub that unmarshals
 * incoming transactions and dispatches them to the implementation. The Stub registers itself under
 * DESCRIPTOR, so callers in the same process can reach it directly. For a restore transaction,
 * onTransact reads a nullable RestoreInfo marked by a leading int, then an optional observer
 * binder. It then calls restoreDevice and writes nothing to the reply.
 */
package com.amazon.tv.easyupgradelib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RestoreManager extends IInterface
{
    void restoreDevice(RestoreInfo restoreInfo, RestoreObserver restoreObserver) throws RemoteException;


    public abstract class Stub extends Binder implements RestoreManager
    {
        private static final String DESCRIPTOR = "com.amazon.tv.easyupgradelib.RestoreManager";
        private static final int TRANSACTION_RESTORE_DEVICE = 1;

        public Stub()
        {
            // Lets queryLocalInterface with DESCRIPTOR return this object to callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    // Answers Binder's descriptor query, which identifies which interface this
                    // object implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_RESTORE_DEVICE:
                    // Throws if the parcel's interface token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    RestoreInfo arg0;
                    // A leading 0 marks a null RestoreInfo; any other value means a parcelled
                    // object follows.
                    if (0 != data.readInt())
                    {
                        arg0 = RestoreInfo.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        arg0 = null;
                    }

                    RestoreObserver arg1 = null;
                    IBinder remote = data.readStrongBinder();
                    if (remote != null)
                    {
                        // An observer in the same process is used directly; otherwise calls go
                        // across processes through a proxy.
                        IInterface iin = remote.queryLocalInterface("com.amazon.tv.easyupgradelib.RestoreObserver");
                        if (iin != null && iin instanceof RestoreObserver)
                        {
                            arg1 = (RestoreObserver) iin;
                        }
                        else
                        {
                            arg1 = new RestoreObserver.Stub.Proxy(remote);
                        }
                    }
                    this.restoreDevice(arg0, arg1);
                    return true;
                default:
                    // Codes this interface does not define fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
