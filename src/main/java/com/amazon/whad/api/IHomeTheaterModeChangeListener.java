/*
 * Defines a one-way Binder callback that reports whether home theater mode is enabled, sending the
 * boolean as the int 1 or 0. Proxy packs the token and flag under transaction code 1. Stub
 * registers itself for DESCRIPTOR, so asInterface returns it directly in its own process and wraps
 * remote binders in a Proxy. onTransact verifies the token before it dispatches.
 */
package com.amazon.whad.api;

public interface IHomeTheaterModeChangeListener extends android.os.IInterface {
    void onHomeTheaterModeChange(boolean enabled) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IHomeTheaterModeChangeListener {
        private static final String DESCRIPTOR = "com.amazon.whad.api.IHomeTheaterModeChangeListener";

        static final class Proxy implements IHomeTheaterModeChangeListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public void onHomeTheaterModeChange(boolean enabled) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Encodes the flag as 1 or 0, and onTransact decodes any nonzero int as true.
                    _data.writeInt(enabled ? 1 : 0);
                    // Flag 1 sends the call one-way, with a null reply parcel.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    // Recycles the parcel in finally so it is released even if transact throws.
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this Stub as the local interface for DESCRIPTOR. Because of this,
            // queryLocalInterface in asInterface finds it and returns it directly instead of a
            // Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHomeTheaterModeChangeListener asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IHomeTheaterModeChangeListener)) {
                return new Proxy(iBinder);
            }
            return (IHomeTheaterModeChangeListener) iInterface;
        }

        public android.os.IBinder asBinder() {
            // Returns the Stub itself, since it is the Binder that receives transactions.
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    onHomeTheaterModeChange(data.readInt() != 0);
                    return true;
                // Answers a descriptor query by writing DESCRIPTOR into the reply.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
