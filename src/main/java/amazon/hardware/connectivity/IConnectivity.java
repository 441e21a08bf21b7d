/*
 * Declares a binder interface that reads and writes a wake-on-network setting, with a Proxy that
 * turns each call into a Parcel transaction on a remote IBinder. Each proxy call writes the
 * interface token, sends a synchronous transaction, rethrows any exception the remote side
 * reported, and then recycles both parcels.
 */
package amazon.hardware.connectivity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectivity extends IInterface {
	boolean getWakeOnNetworkSetting() throws RemoteException;
	void setWakeOnNetworkSetting(boolean enable) throws RemoteException;

	public static abstract class Stub extends Binder implements IConnectivity {
		public static final int CLINIT_FLAG = 0;

		public static final class Proxy implements IConnectivity {
			public final IBinder mRemote;

			public Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public final boolean getWakeOnNetworkSetting() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				boolean result;
				try {
					data.writeInterfaceToken("amazon.hardware.connectivity.IConnectivity");
					// Flags 0 makes the call synchronous, so reply is filled in before
					// readException checks it.
					this.mRemote.transact(4, data, reply, 0);
					reply.readException();
					// Any nonzero int reads as true.
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public final void setWakeOnNetworkSetting(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken("amazon.hardware.connectivity.IConnectivity");
					byte value;
					if (enable) {
						value = 1;
					} else {
						value = 0;
					}

					// The boolean goes over the wire as an int, 1 or 0.
					data.writeInt(value);
					this.mRemote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
