/*
 * Declares a Binder interface for asking another process about registered USB devices and
 * recording state. Stub.asInterface turns an IBinder into a caller-side object, and Proxy packs
 * each call into a Parcel, sends it with a fixed transaction code, rethrows any remote exception
 * and unpacks the reply.
 */
package com.amazon.sdk.settings.usb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IUSBDeviceRegistrationService extends IInterface {

    public abstract ArrayList getRegisteredAndConnectedUSBDevices() throws RemoteException;
    public abstract boolean isRecordingInProgress() throws RemoteException;

    public static abstract class Stub extends Binder implements IUSBDeviceRegistrationService {

        private static final String DESCRIPTOR = "com.amazon.sdk.settings.usb.IUSBDeviceRegistrationService";

        /**
         * A null binder yields null; a binder from the same process returns its local
         * implementation directly, otherwise calls go through a new Proxy.
         */
        public static IUSBDeviceRegistrationService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (localInterface instanceof IUSBDeviceRegistrationService) ? (IUSBDeviceRegistrationService) localInterface : new Proxy(iBinder);
        }

        public static final class Proxy implements IUSBDeviceRegistrationService {

            /**
             * Binder that every transaction is sent to; asBinder hands out this same object.
             */
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends transaction 1 carrying only the interface token and rebuilds the reply as a
             * list of USBDeviceDetails using its CREATOR.
             */
            @Override
            public final ArrayList getRegisteredAndConnectedUSBDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call, so the reply is filled before
                    // transact returns.
                    mRemote.transact(1, data, reply, 0);
                    // Rethrows an exception written by the remote side before any result is read.
                    reply.readException();
                    return reply.createTypedArrayList(USBDeviceDetails.CREATOR);
                }
                finally {
                    // Both parcels go back to the pool in finally, also when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses transaction code 8, which must match the code the service side dispatches on.
             */
            @Override public final boolean isRecordingInProgress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    // The boolean arrives as an int, any non-zero value meaning true.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
