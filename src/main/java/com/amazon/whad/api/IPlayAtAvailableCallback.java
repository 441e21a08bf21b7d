/*
 * Defines a Binder callback that carries a message id and a play-at time in milliseconds from one
 * process to another. On the calling side, Proxy packs the interface token, the string and then
 * the long into a parcel and sends it one-way. On the receiving side, Stub checks the token, reads
 * the values back in the same order and calls onPlayAtAvailable. Both sides must keep DESCRIPTOR
 * and the order of fields identical.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayAtAvailableCallback extends IInterface
{
    void onPlayAtAvailable( String messageId
                          , long playAtMs
                          ) throws RemoteException;

    public abstract static class Stub extends Binder
                                      implements IPlayAtAvailableCallback
    {
        @Override
        public boolean onTransact( int code
                                 , Parcel data
                                 , Parcel reply
                                 , int flags
                                 ) throws RemoteException
        {
            switch( code )
            {
                // Writes the descriptor into the reply so a caller can learn which interface this
                // binder serves.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString( DESCRIPTOR );
                    return true;
                }
                case TRANSACTION_onPlayAtAvailable:
                {
                    // Rejects a parcel whose token differs from DESCRIPTOR, the token Proxy writes
                    // first.
                    data.enforceInterface( DESCRIPTOR );

                    // Java evaluates arguments left to right, so the string is read before the
                    // long, matching Proxy's write order.
                    onPlayAtAvailable( data.readString()
                                     , data.readLong()
                                     );
                    // Nothing is written to reply because Proxy sends this call one-way and passes
                    // no reply parcel.
                    return true;
                }
            }
            return super.onTransact( code
                                   , data
                                   , reply
                                   , flags
                                   );
        }

        static final int TRANSACTION_onPlayAtAvailable = FIRST_CALL_TRANSACTION;

        static final class Proxy implements IPlayAtAvailableCallback
        {
            private IBinder mRemote;

            Proxy( IBinder remote )
            {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public final void onPlayAtAvailable( String messageId
                                               , long playAtMs
                                               ) throws RemoteException
            {
                Parcel _data = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken( DESCRIPTOR );

                    _data.writeString( messageId );

                    _data.writeLong( playAtMs );

                    // With FLAG_ONEWAY, transact returns without waiting for the receiver to run
                    // onPlayAtAvailable.
                    mRemote.transact( TRANSACTION_onPlayAtAvailable
                                    , _data
                                    , null
                                    , FLAG_ONEWAY
                                    );
                }
                finally
                {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.amazon.whad.api.IPlayAtAvailableCallback";
    }
}
