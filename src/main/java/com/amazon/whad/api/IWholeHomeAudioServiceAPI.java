/*
 * Defines a Binder interface for reading and setting gaming mode, a device-control mode and a
 * home-theater mode flag, and for registering home-theater listeners across processes. A caller
 * turns an IBinder into an implementation with Stub.asInterface, which returns the in-process
 * object when one is registered locally and a Proxy otherwise. Each Proxy method writes the
 * interface token, sends a fixed transaction code, and recycles its parcels. Getters wait for a
 * reply and decode an int as a boolean, while setters and listener calls are one-way and return
 * before the remote side acts.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


/**
 * Every method throws RemoteException because a Proxy call can fail when the remote process dies
 * or the transaction cannot be delivered.
 */
public interface IWholeHomeAudioServiceAPI extends IInterface {

    boolean getDeviceControlAvlsMode() throws RemoteException;

    boolean getGamingMode() throws RemoteException;

    boolean getHomeTheaterModeEnabled() throws RemoteException;

    void registerHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener) throws RemoteException;

    void setDeviceControlAvlsMode(boolean enable) throws RemoteException;

    void setGamingMode(boolean gamingModeEnabled) throws RemoteException;

    void unregisterHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener) throws RemoteException;

    public abstract class Stub extends Binder implements IWholeHomeAudioServiceAPI {
        public static final int $r8$clinit;

        static {
            $r8$clinit = 0;
        }

        /**
         * A null binder yields null rather than a Proxy, so callers must check the result before
         * use.
         */
        public static IWholeHomeAudioServiceAPI asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The descriptor string must match the one each Proxy writes as its interface token;
            // if the two strings differ, the local lookup misses and every call goes through a
            // Proxy.
            IInterface localInterface = iBinder.queryLocalInterface("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
            return (localInterface instanceof IWholeHomeAudioServiceAPI) ? (IWholeHomeAudioServiceAPI) localInterface : new Proxy(iBinder);
        }

        /**
         * Proxy holds no state besides the remote binder, so one instance can be shared, and each
         * call obtains and recycles its own parcels.
         */
        public static final class Proxy implements IWholeHomeAudioServiceAPI {
            public final IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final boolean getDeviceControlAvlsMode() throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
                    // The transaction code selects the remote operation; a code that is changed
                    // here and not on the receiving side reaches a different handler or none.
                    this.mRemote.transact(35, _data, _reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply,
                    // so the boolean is read only after a successful call.
                    _reply.readException();
                    // Any nonzero int decodes as true; for example a reply of 1 gives true and 0
                    // gives false.
                    if (_reply.readInt() != 0) {
                        _status = true;
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final boolean getGamingMode() throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
                    this.mRemote.transact(33, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _status = true;
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final boolean getHomeTheaterModeEnabled() throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
                    this.mRemote.transact(25, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _status = true;
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The listener travels as its binder, so the remote side can call it back in this
             * process.
             */
            public final void registerHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener wHOMEAudioServiceAPICallback) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
                    // A null listener is sent as a null binder rather than failing locally,
                    // leaving it to the remote side to handle.
                    if (wHOMEAudioServiceAPICallback != null) {
                        iBinder = wHOMEAudioServiceAPICallback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    // Flag 1 makes the call one-way: no reply parcel is used, so this returns
                    // before registration completes and remote errors never reach the caller.
                    this.mRemote.transact(28, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public final void setDeviceControlAvlsMode(boolean enable) throws RemoteException {
                int i = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
                    // The boolean is sent as an int, 1 for true and 0 for false, matching how the
                    // getters decode replies.
                    if (enable) {
                        i = 1;
                    }
                    _data.writeInt(i);
                    // Sent one-way, so a getDeviceControlAvlsMode call made right after this one
                    // is not guaranteed to see the new value.
                    this.mRemote.transact(34, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public final void setGamingMode(boolean gamingModeEnabled) throws RemoteException {
                int i = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
                    if (gamingModeEnabled) {
                        i = 1;
                    }
                    _data.writeInt(i);
                    // Also one-way with no reply, so a failure while applying gaming mode is not
                    // reported back here.
                    this.mRemote.transact(32, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public final void unregisterHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener wHOMEAudioServiceAPICallback) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
                    if (wHOMEAudioServiceAPICallback != null) {
                        iBinder = wHOMEAudioServiceAPICallback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    // The remote side has to match listeners by binder identity, so unregistering
                    // needs the same listener object that was registered.
                    this.mRemote.transact(29, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
