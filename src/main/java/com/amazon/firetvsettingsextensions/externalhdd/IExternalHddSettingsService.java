/*
 * Defines the client side of a Binder IPC contract for managing external hard drives: registering,
 * deregistering and renaming drives, listing them, querying the connected drive, the last USB port
 * event and recording state, and adding or removing event listeners. Callers get an implementation
 * from Stub.asInterface, which returns the in-process object directly or wraps a remote binder in
 * Proxy. Each Proxy method writes the interface token and its arguments into a data Parcel, sends
 * a fixed transaction code, rethrows any exception the service reported, then reads the result
 * from the reply. Nullable parcelable results are preceded by an int marker, where 0 means null.
 */
package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IExternalHddSettingsService extends IInterface {

    HddOperationStatus deregisterHdd(HddId hddId) throws RemoteException;

    void deregisterListener(String listenerType) throws RemoteException;

    ConnectedHddInfo getConnectedHddInfo() throws RemoteException;

    /**
     * The raw list holds HddInfo elements, because Proxy builds it with HddInfo.CREATOR.
     */
    ArrayList getHddEntries() throws RemoteException;

    UsbPortEventInfo getLastUsedUsbPortEvent() throws RemoteException;

    boolean isRecording() throws RemoteException;

    HddOperationStatus registerHdd(HddId hddId) throws RemoteException;

    /**
     * The listener is sent as a binder, so the service can later call its onConnected,
     * onDisconnected, onSuccess and onFailure methods across processes.
     */
    void registerListener(String listenerType, IHddEventsListener.Stub listener) throws RemoteException;

    HddOperationStatus setHddName(HddId hddId, String hddName) throws RemoteException;

    /**
     * Abstract Binder base for the service; asInterface is the entry point that picks between a
     * local object and a Proxy.
     */
    abstract class Stub extends Binder implements IExternalHddSettingsService {

        public static final class Proxy implements IExternalHddSettingsService {
            /**
             * Binder of the remote service; every Proxy call transacts on it, and asBinder hands
             * it back unchanged.
             */
            public final IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            public final HddOperationStatus deregisterHdd(HddId hddId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The finally block recycles both pooled parcels even when transact or
                // readException throws.
                try {
                    // The service checks this descriptor against its own, so the string must match
                    // exactly or the call is rejected.
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    // The 1 marks a non-null HddId, followed by its only field; hddId must not be
                    // null here because hddNum is read directly.
                    data.writeInt(1);
                    data.writeInt(hddId.hddNum);
                    // Code 4 selects deregisterHdd; the other methods use 1 and 3 through 10, and
                    // each must match the service's dispatch.
                    this.mRemote.transact(4, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply, before any result is
                    // read.
                    reply.readException();
                    // A reply starting with 0 yields null without reading further; a non-zero
                    // marker is followed by the HddOperationStatus fields.
                    return reply.readInt() != 0 ? HddOperationStatus.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void deregisterListener(String listenerType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    // The listener type string picks which registration to remove, matching the
                    // value passed to registerListener.
                    data.writeString(listenerType);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final ConnectedHddInfo getConnectedHddInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    // Sends only the token; the reply carries an optional ConnectedHddInfo behind
                    // the null marker.
                    this.mRemote.transact(10, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? ConnectedHddInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final ArrayList getHddEntries() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList reads a count and then that many HddInfo elements; a
                    // count of -1 gives null instead of an empty list.
                    return reply.createTypedArrayList(HddInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final UsbPortEventInfo getLastUsedUsbPortEvent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? UsbPortEventInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean isRecording() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    // The boolean comes back as an int, where any non-zero value means a recording
                    // is in progress.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final HddOperationStatus registerHdd(HddId hddId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    // Registration uses the same HddId encoding as deregisterHdd: marker 1, then
                    // hddNum.
                    data.writeInt(1);
                    data.writeInt(hddId.hddNum);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? HddOperationStatus.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void registerListener(String listenerType, IHddEventsListener.Stub stub) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    data.writeString(listenerType);
                    // A null listener is written as a null binder, so the service receives no
                    // callback object.
                    data.writeStrongBinder(stub != null ? stub : null);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final HddOperationStatus setHddName(HddId hddId, String hddName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
                    data.writeInt(1);
                    data.writeInt(hddId.hddNum);
                    // The name is written after the id, and the service must read them in this
                    // order.
                    data.writeString(hddName);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? HddOperationStatus.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null rather than a Proxy.
         */
        public static IExternalHddSettingsService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder lives in this process and
            // attached this descriptor, so calls then skip parceling entirely.
            IInterface localInterface = iBinder.queryLocalInterface("com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService");
            return (localInterface == null || !(localInterface instanceof IExternalHddSettingsService)) ? new Proxy(iBinder) : (IExternalHddSettingsService) localInterface;
        }
    }
}
