/*
 * Receives the factory-reset result callback over Binder and turns it into local work on the
 * settings activity. It reads one status int and logs whether it was zero (success) or not. In
 * both cases it then broadcasts that a reset was initiated and starts FactoryResetService.
 */
package com.amazon.sdk.settings.factoryreset;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.FactoryResetActivity;
import com.amazon.tv.settings.v2.tv.FactoryResetActivity$5;
import com.amazon.tv.settings.v2.tv.FactoryResetService;

public abstract class IFactoryResetListener$Stub extends Binder implements IInterface {
    public IFactoryResetListener$Stub() {
        attachInterface(this, "com.amazon.sdk.settings.factoryreset.IFactoryResetListener");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            // This code matches Binder's INTERFACE_TRANSACTION query, which is answered with the
            // descriptor string; any other unknown code goes to Binder's default handling.
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.amazon.sdk.settings.factoryreset.IFactoryResetListener");
            return true;
        }
        data.enforceInterface("com.amazon.sdk.settings.factoryreset.IFactoryResetListener");
        int readInt = data.readInt();
        // The cast requires the running instance to be a FactoryResetActivity$5; its this$0 field
        // supplies the activity whose context starts the service.
        FactoryResetActivity factoryResetActivity = ((FactoryResetActivity$5) this).this$0;
        if (readInt == 0) {
            int countBackDoor = FactoryResetActivity.sCountBackDoor;
            Log.d("FactoryResetActivity", "Received Success callback");
            factoryResetActivity.broadcastFactoryResetInitiated();
            factoryResetActivity.startService(new Intent(factoryResetActivity.mContext, FactoryResetService.class));
        } else {
            int countBackDoor = FactoryResetActivity.sCountBackDoor;
            Log.d("FactoryResetActivity", "Received Failure callback; status= " + readInt);
            factoryResetActivity.broadcastFactoryResetInitiated();
            factoryResetActivity.startService(new Intent(factoryResetActivity.mContext, FactoryResetService.class));
        }
        // Writing no exception lets the caller's readException return normally.
        reply.writeNoException();
        return true;
    }
}
