package com.amazon.tv.settings.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.usb.ExternalStorageFormatter$1;
import com.amazon.tv.settings.v2.tv.usb.ExternalStorageFormatter$1$1;
import com.amazon.tv.settings.v2.tv.usb.ExternalStorageFormatter$1$2;

/**
 * The handlers cast this to ExternalStorageFormatter$1, so any other subclass throws
 * ClassCastException on its first call.
 */
public abstract class FormatCallback$Stub extends Binder implements IInterface {
    public FormatCallback$Stub() {
        attachInterface(this, "com.amazon.tv.settings.core.FormatCallback");
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.amazon.tv.settings.core.FormatCallback");
        }
        // 1598968902 is IBinder.INTERFACE_TRANSACTION. The reply carries only the descriptor so
        // callers can check which interface they hold.
        if (code == 1598968902) {
            reply.writeString("com.amazon.tv.settings.core.FormatCallback");
            return true;
        }
        switch (code) {
            case 1:
                // The finished call carries one int, which is read and ignored.
                data.readInt();
                ExternalStorageFormatter$1 finishedCallback = (ExternalStorageFormatter$1) this;
                Log.i("ExternalStorageFormatter", "Format volume has finished.");
                // onTransact runs on a binder thread, so the follow-up work is posted to the
                // formatter's UI handler rather than run here.
                finishedCallback.this$0.mUiHandler.post(new ExternalStorageFormatter$1$1(finishedCallback));
                reply.writeNoException();
                return true;
            case 2:
                int errorCode = data.readInt();
                ExternalStorageFormatter$1 errorCallback = (ExternalStorageFormatter$1) this;
                Log.e("ExternalStorageFormatter", "An error occurred while formatting the volume. code = " + errorCode);
                errorCallback.this$0.mUiHandler.post(new ExternalStorageFormatter$1$2(errorCallback));
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
