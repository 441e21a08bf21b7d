/*
 * Client side of the hard-disk registration Binder service. asInterface picks a same-process
 * implementation or wraps the binder in a Proxy, and each Proxy method sends one synchronous
 * transaction and decodes the reply. The codes are 1 getHddEntries, 2 getConnectedHddInfo, 3
 * registerHdd, 4 deregisterHdd, 5 setHddName, 6 getHddNameLimit, 7 getHddStorageLimit, 8
 * registerListener and 9 deregisterListener. Every reply is read the same way: readException
 * first, which rethrows a remote failure, then the result.
 */
package com.amazon.sdk.settings.hdd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IHddRegistrationService extends IInterface {

    public abstract class Stub extends Binder implements IHddRegistrationService {

        /**
         * A null binder yields null; otherwise the local interface is used only when it implements
         * this interface, and a Proxy forwards calls across processes in every other case.
         */
        public static IHddRegistrationService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.amazon.sdk.settings.hdd.IHddRegistrationService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IHddRegistrationService)) {
                return new Proxy(iBinder);
            }
            return (IHddRegistrationService) queryLocalInterface;
        }

        public static final class Proxy implements IHddRegistrationService {
            /**
             * Set once in the constructor; every call is sent through this binder.
             */
            public final IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final int deregisterHdd(HddId id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    // The leading 1 marks a present HddId ahead of its number; id must be
                    // non-null, or reading hddNum throws before any transaction is sent.
                    data.writeInt(1);
                    data.writeInt(id.hddNum);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    // The int result is read before finally recycles the reply, so the value
                    // survives recycling.
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void deregisterListener(IHddEventsListener.Stub stub) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    // The stub is itself a binder, so it is written as is; null is sent as a null
                    // binder.
                    data.writeStrongBinder(stub == null ? null : stub);
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final ConnectedHddInfo getConnectedHddInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    // Sends only the interface token, since this call takes no arguments.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // A zero marker means the service returned no info, so the caller gets null;
                    // otherwise the ConnectedHddInfo fields follow the marker.
                    if (reply.readInt() != 0) {
                        return ConnectedHddInfo.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final ArrayList getHddEntries() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList reads a count followed by that many HddEntry records; a
                    // negative count yields null rather than a list.
                    return reply.createTypedArrayList(HddEntry.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getHddNameLimit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    // The limits arrive as plain ints with no marker, so whatever the service
                    // returns is passed straight back.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getHddStorageLimit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int registerHdd(HddId id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    data.writeInt(1);
                    data.writeInt(id.hddNum);
                    // Code 3 here and code 4 in deregisterHdd are all that tell the two calls
                    // apart, since both send the same marker and number.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void registerListener(IHddEventsListener.Stub stub) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    data.writeStrongBinder(stub == null ? null : stub);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int setHddName(HddId id, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.sdk.settings.hdd.IHddRegistrationService");
                    // The argument order is marker, number, then name; a null name is sent as a
                    // null string.
                    data.writeInt(1);
                    data.writeInt(id.hddNum);
                    data.writeString(name);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int deregisterHdd(HddId id) throws RemoteException;
    void deregisterListener(IHddEventsListener.Stub stub) throws RemoteException;
    ConnectedHddInfo getConnectedHddInfo() throws RemoteException;
    ArrayList getHddEntries() throws RemoteException;
    int getHddNameLimit() throws RemoteException;
    int getHddStorageLimit() throws RemoteException;
    int registerHdd(HddId id) throws RemoteException;
    void registerListener(IHddEventsListener.Stub stub) throws RemoteException;
    int setHddName(HddId id, String name) throws RemoteException;
}
