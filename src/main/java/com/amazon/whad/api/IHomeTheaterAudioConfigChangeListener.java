/*
 * Defines a one-way Binder callback that delivers an integer audio configuration. Proxy writes the
 * descriptor token and the int into a Parcel and sends transaction code 1. Stub.onTransact checks
 * the token, reads the int and calls the implementation. asInterface hands back a local object
 * when queryLocalInterface finds one for the descriptor, and otherwise wraps the binder in a
 * Proxy.
 */
package com.amazon.whad.api;

public interface IHomeTheaterAudioConfigChangeListener extends android.os.IInterface {
    void onHomeTheaterAudioConfigChange(int config) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IHomeTheaterAudioConfigChangeListener {
        private static final String DESCRIPTOR = "com.amazon.whad.api.IHomeTheaterAudioConfigChangeListener";

        static final class Proxy implements IHomeTheaterAudioConfigChangeListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public void onHomeTheaterAudioConfigChange(int config) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(config);
                    // Flag 1 makes the call one-way, so no reply parcel is passed and the caller
                    // does not wait for the handler.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    // Recycles the parcel in finally so it is released even when transact throws
                    // RemoteException.
                    _data.recycle();
                }
            }
        }

        public static IHomeTheaterAudioConfigChangeListener asInterface(android.os.IBinder iBinder) {
            // A null binder gives null instead of a Proxy.
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IHomeTheaterAudioConfigChangeListener)) {
                return new Proxy(iBinder);
            }
            return (IHomeTheaterAudioConfigChangeListener) iInterface;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token differs from DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onHomeTheaterAudioConfigChange(data.readInt());
                    return true;
                // Answers a descriptor query by writing DESCRIPTOR into the reply.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
