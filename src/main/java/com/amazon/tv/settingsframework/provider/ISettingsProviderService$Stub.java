/*
 * Dispatches incoming Binder transactions for the settings provider interface to the service
 * behind a SettingsProviderBinder. Each call code checks the interface token, reads its optional
 * input, and casts this stub to SettingsProviderBinder. It then confirms through checkService that
 * the weakly held service still exists and calls the matching abstract service method. Replies
 * start with the no-exception header, then carry either a 1 marker plus a typed list taken from
 * the output object, or a 0 marker when there is no output. Codes 1 to 3 carry settings data;
 * codes 4 and 5 read a listener binder and return only the marker.
 */
package com.amazon.tv.settingsframework.provider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.tv.settingsframework.GetChildrenSettingsInputData;
import com.amazon.tv.settingsframework.GetChildrenSettingsOutputData;
import com.amazon.tv.settingsframework.GetSettingsInputData;
import com.amazon.tv.settingsframework.GetSettingsOutputData;
import com.amazon.tv.settingsframework.SetSettingsInputData;
import com.amazon.tv.settingsframework.SetSettingsOutputData;
import com.amazon.tv.settingsframework.listener.ISettingEventsListener;

public abstract class ISettingsProviderService$Stub extends Binder implements IInterface {
    public ISettingsProviderService$Stub() {
        // Registering under this descriptor lets queryLocalInterface on this binder return the
        // object itself for in-process callers; the same string is the token every case below
        // passes to enforceInterface.
        attachInterface(this, "com.amazon.tv.settingsframework.provider.ISettingsProviderService");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The nested tests route codes as follows: 1 falls through to the get-settings block at
        // the end, 2 to get-children, 3 to set-value, 4 to register and 5 to deregister; any other
        // code reaches the descriptor reply or the base Binder handling.
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            // For code 1598968902 the reply holds only the descriptor string, with
                            // no token check and no service call.
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString("com.amazon.tv.settingsframework.provider.ISettingsProviderService");
                            return true;
                        }
                        // enforceInterface throws a SecurityException when the caller's token
                        // differs, before any argument is read.
                        data.enforceInterface("com.amazon.tv.settingsframework.provider.ISettingsProviderService");
                        // The listener is read from the parcel but not passed on to the service.
                        IBinder listenerBinder = data.readStrongBinder();
                        if (listenerBinder != null) {
                            IInterface listenerInterface = listenerBinder.queryLocalInterface(
                                    "com.amazon.tv.settingsframework.listener.ISettingEventsListener");
                            if (listenerInterface != null && listenerInterface instanceof ISettingEventsListener) {
                                ISettingEventsListener listener = (ISettingEventsListener) listenerInterface;
                            }
                        }
                        // The cast requires this stub to be a SettingsProviderBinder; any other
                        // subclass fails here with ClassCastException.
                        SettingsProviderService.SettingsProviderBinder settingsProviderBinder =
                                (SettingsProviderService.SettingsProviderBinder) this;
                        // checkService throws RemoteException when the weakly held service has
                        // been collected, before its method is called.
                        settingsProviderBinder.checkService();
                        settingsProviderBinder.mService.get().deregisterListener();
                        reply.writeNoException();
                        // Register and deregister replies carry a single 0 after the header, since
                        // these calls have no output object.
                        reply.writeInt(0);
                        return true;
                    }
                    data.enforceInterface("com.amazon.tv.settingsframework.provider.ISettingsProviderService");
                    // The listener is read from the parcel but not passed on to the service.
                    IBinder listenerBinder = data.readStrongBinder();
                    if (listenerBinder != null) {
                        IInterface listenerInterface = listenerBinder.queryLocalInterface(
                                "com.amazon.tv.settingsframework.listener.ISettingEventsListener");
                        if (listenerInterface != null && listenerInterface instanceof ISettingEventsListener) {
                            ISettingEventsListener listener = (ISettingEventsListener) listenerInterface;
                        }
                    }
                    SettingsProviderService.SettingsProviderBinder settingsProviderBinder2 =
                            (SettingsProviderService.SettingsProviderBinder) this;
                    settingsProviderBinder2.checkService();
                    settingsProviderBinder2.mService.get().registerListener();
                    reply.writeNoException();
                    reply.writeInt(0);
                    return true;
                }
                data.enforceInterface("com.amazon.tv.settingsframework.provider.ISettingsProviderService");
                // A leading 0 means the caller sent no input object, and null is then passed
                // straight to setSettingsValue; any other value means a SetSettingsInputData
                // follows in the parcel.
                SetSettingsInputData setSettingsInputData = data.readInt() != 0
                        ? SetSettingsInputData.CREATOR.createFromParcel(data) : null;
                SettingsProviderService.SettingsProviderBinder settingsProviderBinder3 =
                        (SettingsProviderService.SettingsProviderBinder) this;
                settingsProviderBinder3.checkService();
                SetSettingsOutputData settingsValue = settingsProviderBinder3.mService.get().setSettingsValue(setSettingsInputData);
                reply.writeNoException();
                // A null result is sent as a 0 marker; otherwise 1 is followed by the list, so the
                // reader must check the marker before reading the list.
                if (settingsValue != null) {
                    reply.writeInt(1);
                    // Only the list field is written, not the output object as a whole Parcelable.
                    reply.writeTypedList(settingsValue.mSetSettingOutputList);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            data.enforceInterface("com.amazon.tv.settingsframework.provider.ISettingsProviderService");
            GetChildrenSettingsInputData getChildrenSettingsInputData = data.readInt() != 0
                    ? GetChildrenSettingsInputData.CREATOR.createFromParcel(data) : null;
            SettingsProviderService.SettingsProviderBinder settingsProviderBinder4 =
                    (SettingsProviderService.SettingsProviderBinder) this;
            settingsProviderBinder4.checkService();
            GetChildrenSettingsOutputData childrenSettingsData = settingsProviderBinder4.mService.get()
                    .getChildrenSettingsData(getChildrenSettingsInputData);
            reply.writeNoException();
            if (childrenSettingsData != null) {
                reply.writeInt(1);
                reply.writeTypedList(childrenSettingsData.mChildrenSettingOutputList);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
        data.enforceInterface("com.amazon.tv.settingsframework.provider.ISettingsProviderService");
        GetSettingsInputData getSettingsInputData = data.readInt() != 0
                ? GetSettingsInputData.CREATOR.createFromParcel(data) : null;
        SettingsProviderService.SettingsProviderBinder settingsProviderBinder5 =
                (SettingsProviderService.SettingsProviderBinder) this;
        settingsProviderBinder5.checkService();
        // Same framing as the other data cases: null input when the marker is 0, then the service
        // result preceded by a 0 or 1 marker.
        GetSettingsOutputData settingsData = settingsProviderBinder5.mService.get().getSettingsData(getSettingsInputData);
        reply.writeNoException();
        if (settingsData != null) {
            reply.writeInt(1);
            reply.writeTypedList(settingsData.mSettingOuputList);
        } else {
            reply.writeInt(0);
        }
        return true;
    }
}
