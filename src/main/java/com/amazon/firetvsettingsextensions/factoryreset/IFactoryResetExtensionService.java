package com.amazon.firetvsettingsextensions.factoryreset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


/**
 * Interface for FactoryReset extension to allow applications to make Remote service calls to the
 * service implementation.
 */
public interface IFactoryResetExtensionService extends IInterface {

    /**
     * Binder base of the service, holding the client-side proxy.
     */
    abstract class Stub extends Binder implements IFactoryResetExtensionService {
        /**
         * Written as the interface token of every call, so it must match the service side exactly
         * or the call is rejected.
         */
        private static final String DESCRIPTOR =
                "com.amazon.firetvsettingsextensions.factoryreset.IFactoryResetExtensionService";

        public static IFactoryResetExtensionService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (localInterface instanceof IFactoryResetExtensionService) ? (IFactoryResetExtensionService) localInterface : new Proxy(iBinder);
        }

        /**
         * Proxy implementation for
         * {@link com.amazon.firetvsettingsextensions.factoryreset.IFactoryResetExtensionService}
         */
        public static final class Proxy implements IFactoryResetExtensionService {
            /**
             * Holds the IBinder for the Service implementation
             */
            public final IBinder mRemote;

            /**
             * Construct from an IBinder object.
             *
             * @param remote remote service interface
             */
            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public FactoryResetExtensionResponseCode factoryResetAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FactoryResetExtensionResponseCode _result;
                try {
                    // The token must come first; the service checks it before reading any
                    // arguments.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_factoryResetAll, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply, so it must be read
                    // before any result value.
                    _reply.readException();
                    // A leading zero int marks a null result; anything else is followed by the
                    // enum's name.
                    if ((0 != _reply.readInt())) {
                        _result = FactoryResetExtensionResponseCode.CREATOR
                                .createFromParcel(_reply);
                    } else {
                        // Callers must handle null as well as SUCCESS and FAILURE.
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * {@inheritDoc}
             */
            @Override public FactoryResetExtensionResponseCode
            factoryResetWithoutErasingRecordedPrograms() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                FactoryResetExtensionResponseCode _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as factoryResetAll: token, no arguments, then a null marker and
                    // the enum name in the reply.
                    mRemote.transact(Stub.TRANSACTION_factoryResetWithoutErasingRecordedPrograms,
                                     _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = FactoryResetExtensionResponseCode.CREATOR
                                .createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * {@inheritDoc}
             */
            @Override public
            void registerListener(
                    final IFactoryResetExtensionListener listener)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; the conditional adds nothing
                    // beyond passing the listener itself.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Flag 0 makes this a two-way call, so the caller blocks until the service
                    // replies.
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override public
            void deregisterListener(
                    final IFactoryResetExtensionListener listener)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Deregistration sends the same binder, so the service can match it against
                    // the one registered.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_deregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; both sides must
         * agree, so append new methods rather than insert.
         */
        static final int TRANSACTION_factoryResetAll = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_factoryResetWithoutErasingRecordedPrograms =
                (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_deregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    /**
     * Invokes factory reset for effectively erasing Local content including Recorded Programs and
     * Creates notifications at start and end and returns an Enum representing user result.
     *
     * @return Enum representing success/failure response.
     * @throws RemoteException if the remote call fails
     */
    FactoryResetExtensionResponseCode factoryResetAll() throws RemoteException;

    /**
     * Invokes factory reset for effectively erasing Local extra content except recorded programs
     * and Creates notifications at start and end and returns an Enum representing user result.
     *
     * @return Enum representing success/failure response.
     * @throws RemoteException if the remote call fails
     */
    FactoryResetExtensionResponseCode factoryResetWithoutErasingRecordedPrograms()
            throws RemoteException;

    /**
     * Registers an async listener callback to the FactoryReset service implementation.
     *
     * @param listener the listener binder
     * @throws RemoteException if the remote call fails
     */
    void registerListener(final IFactoryResetExtensionListener listener) throws RemoteException;

    /**
     * Deregisters an async listener callback from the FactoryReset service implementation.
     *
     * @param listener the listener binder
     * @throws RemoteException if the remote call fails
     */
    void deregisterListener(final IFactoryResetExtensionListener listener) throws RemoteException;
}
