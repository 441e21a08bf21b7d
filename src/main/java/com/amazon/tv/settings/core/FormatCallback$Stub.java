/*
 * Receives format results over Binder. onTransact verifies the descriptor token on call codes and
 * then dispatches by code: transaction 1 becomes onSuccess, and transaction 2 becomes onFailure
 * with the error code read from the parcel. Subclasses supply the abstract methods, and
 * attachInterface in the constructor lets same-process lookups find the object directly.
 */
package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of the format callback: code 1 is onSuccess, code 2 is onFailure(errorCode).
 */
public abstract class FormatCallback$Stub extends Binder implements IInterface {
    public FormatCallback$Stub() {
        attachInterface(this, "com.amazon.tv.settings.core.FormatCallback");
    }

    public abstract void onStarted();

    public abstract void onSuccess();

    public abstract void onFailure(int errorCode);

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= 1 && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.amazon.tv.settings.core.FormatCallback");
        }
        // For INTERFACE_TRANSACTION the reply carries only the descriptor so
        // callers can check which interface they hold.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.amazon.tv.settings.core.FormatCallback");
            return true;
        }
        switch (code) {
            case 1:
                // The int in a code 1 parcel is read and discarded before onSuccess runs, which
                // consumes the parcel's arguments in wire order.
                data.readInt();
                onSuccess();
                // writeNoException lets the caller's readException return normally, and it must
                // precede any reply data.
                reply.writeNoException();
                return true;
            case 2:
                onFailure(data.readInt());
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
