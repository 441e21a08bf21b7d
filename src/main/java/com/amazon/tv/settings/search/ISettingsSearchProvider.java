/*
 * Binder interface that returns the settings search tree as a list of SearchHint objects.
 * asInterface returns the local Stub when the binder lives in this process and otherwise wraps the
 * binder in Proxy. Proxy sends transaction 1 and rebuilds the list from the reply. Stub.onTransact
 * checks the token, calls getSettingsSearchTree and writes the list back. Both sides must agree on
 * the descriptor string and the typed-list format.
 */
package com.amazon.tv.settings.search;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISettingsSearchProvider extends IInterface {
    List<SearchHint> getSettingsSearchTree() throws RemoteException;

    public abstract static class Stub extends Binder implements ISettingsSearchProvider {

        public static final class Proxy implements ISettingsSearchProvider {
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final List<SearchHint> getSettingsSearchTree() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.amazon.tv.settings.search.ISettingsSearchProvider");
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList uses SearchHint.CREATOR to rebuild each element, and a
                    // null list written by the service comes back as null.
                    return _reply.createTypedArrayList(SearchHint.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.amazon.tv.settings.search.ISettingsSearchProvider");
        }

        public static ISettingsSearchProvider asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.amazon.tv.settings.search.ISettingsSearchProvider");
            // queryLocalInterface returns the object registered by attachInterface in this
            // process, so local calls skip marshalling entirely.
            if (iin instanceof ISettingsSearchProvider) {
                return (ISettingsSearchProvider) iin;
            }
            return new Proxy(obj);
        }

        public final IBinder asBinder() {
            return this;
        }

        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // The token is checked only for code 1, inside its case, rather than before
                    // the switch.
                    data.enforceInterface("com.amazon.tv.settings.search.ISettingsSearchProvider");
                    List<SearchHint> _result = getSettingsSearchTree();
                    reply.writeNoException();
                    // writeTypedList must follow writeNoException so the Proxy reads the exception
                    // header first and then the list.
                    reply.writeTypedList(_result);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.amazon.tv.settings.search.ISettingsSearchProvider");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
