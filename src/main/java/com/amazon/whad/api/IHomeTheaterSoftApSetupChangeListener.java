/*
 * Defines a one-way Binder callback that reports whether soft AP setup is enabled, sending the
 * boolean as the int 1 or 0. Proxy writes the token and flag and sends transaction code 1.
 * Stub.onTransact verifies the token, decodes the flag and calls the implementation. asInterface
 * gives null for a null binder, a local object when queryLocalInterface finds one, and otherwise a
 * Proxy.
 */
package com.amazon.whad.api;

public interface IHomeTheaterSoftApSetupChangeListener extends android.os.IInterface {
    void onHomeTheaterSoftApSetupChange(boolean enabled) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IHomeTheaterSoftApSetupChangeListener {
        private static final String DESCRIPTOR = "com.amazon.whad.api.IHomeTheaterSoftApSetupChangeListener";

        static final class Proxy implements IHomeTheaterSoftApSetupChangeListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public void onHomeTheaterSoftApSetupChange(boolean enabled) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Encodes the flag as 1 or 0, and onTransact turns any nonzero int back into
                    // true.
                    _data.writeInt(enabled ? 1 : 0);
                    // Flag 1 makes the call one-way, so the reply parcel is null and the caller
                    // does not block.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    // Recycles the parcel in finally so it is released even when transact throws.
                    _data.recycle();
                }
            }
        }

        public static IHomeTheaterSoftApSetupChangeListener asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IHomeTheaterSoftApSetupChangeListener)) {
                return new Proxy(iBinder);
            }
            return (IHomeTheaterSoftApSetupChangeListener) iInterface;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token differs from DESCRIPTOR before the
                    // flag is read.
                    data.enforceInterface(DESCRIPTOR);
                    onHomeTheaterSoftApSetupChange(data.readInt() != 0);
                    return true;
                // Answers a descriptor query by writing DESCRIPTOR into the reply.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
