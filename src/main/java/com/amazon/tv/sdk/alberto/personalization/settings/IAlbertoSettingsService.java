/*
 * Defines the binder interface of the remote settings service and a client Proxy that marshals
 * each method into a Parcel transaction. Every request starts with the interface descriptor token,
 * followed by the arguments in the order the server must read them. It is sent under the
 * transaction code kept in Stub. Read methods block, rethrow any exception the service wrote, and
 * then unpack the reply. Write methods are one-way, so they return without a reply.
 */
package com.amazon.tv.sdk.alberto.personalization.settings;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IAlbertoSettingsService extends IInterface {

    ArrayList getAllowlistedProviders() throws RemoteException;

    /**
     * Returns the stored 0-based state value for a feature name. ContentPersonalizationSettings
     * treats 0 to 2 as valid.
     */
    int getState(String name) throws RemoteException;

    boolean getStateForApp(String appName) throws RemoteException;

    boolean isFeatureAvailable() throws RemoteException;

    boolean isSyncRecentContentSettingVisible() throws RemoteException;

    /**
     * The proxy sends writes one-way, so it cannot report a failure that happens inside the
     * service.
     */
    void setStateForAllApps(int state, long timestamp) throws RemoteException;

    void setStateForApp(String appName, int state, long timestamp) throws RemoteException;

    void setStateForFeature(String feature, int state, long timestamp) throws RemoteException;

    public abstract class Stub extends Binder implements IAlbertoSettingsService {

        /**
         * Written first in every request and passed to queryLocalInterface by
         * AlbertoServiceProvider, so both ends must use this exact string.
         */
        private static final String DESCRIPTOR = "com.amazon.tv.sdk.alberto.personalization.settings.IAlbertoSettingsService";
        /**
         * The code sent for each method, which must match the codes the server dispatches on. None
         * of them is 1000, the code AlbertoServiceProvider uses to fetch the binder.
         */
        private static final int TRANSACTION_getAllowlistedProviders = 2;
        private static final int TRANSACTION_getState = 9;
        private static final int TRANSACTION_getStateForApp = 10;
        private static final int TRANSACTION_isFeatureAvailable = 1;
        private static final int TRANSACTION_isSyncRecentContentSettingVisible = 13;
        private static final int TRANSACTION_setStateForAllApps = 5;
        private static final int TRANSACTION_setStateForApp = 4;
        private static final int TRANSACTION_setStateForFeature = 3;


        public static final class Proxy implements IAlbertoSettingsService {

            /**
             * Remote binder used for every transaction. asBinder returns it unchanged.
             */
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final ArrayList getAllowlistedProviders() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so the reply is filled before transact
                    // returns.
                    this.mRemote.transact(Stub.TRANSACTION_getAllowlistedProviders, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getState(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The name follows the token, and the server reads them in the same order.
                    data.writeString(name);
                    this.mRemote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean getStateForApp(String appName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appName);
                    this.mRemote.transact(TRANSACTION_getStateForApp, data, reply, 0);
                    reply.readException();
                    // Booleans travel as ints, and any nonzero value reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isFeatureAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isFeatureAvailable, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isSyncRecentContentSettingVisible() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isSyncRecentContentSettingVisible, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setStateForAllApps(int state, long timestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                // No reply parcel is needed: flag 1 below is IBinder.FLAG_ONEWAY, so transact
                // returns without waiting and nothing comes back to read.
                Parcel reply = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    data.writeLong(timestamp);
                    this.mRemote.transact(TRANSACTION_setStateForAllApps, data, reply, 1);
                } finally {
                    // Only the request parcel was obtained, so only it is recycled.
                    data.recycle();
                }
            }

            @Override
            public final void setStateForApp(String appName, int state, long timestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appName);
                    // The order app name, state, timestamp must match the order the server reads.
                    data.writeInt(state);
                    data.writeLong(timestamp);
                    this.mRemote.transact(TRANSACTION_setStateForApp, data, reply, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void setStateForFeature(String feature, int state, long timestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(feature);
                    // The state is the stored 0-based value, already converted by
                    // ContentPersonalizationSettings.
                    data.writeInt(state);
                    data.writeLong(timestamp);
                    this.mRemote.transact(TRANSACTION_setStateForFeature, data, reply, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
