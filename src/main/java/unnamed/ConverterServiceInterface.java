/*
 * Defines a four-call Binder interface for the converter service, with a stub that unpacks
 * incoming transactions and a proxy that packs outgoing ones. A caller passes the service's
 * IBinder to asInterface and then calls start2, isRunning, cancel or stop. The proxy writes the
 * descriptor token and a fixed code, and the stub's onTransact checks the token and runs the
 * matching method. Both sides must use the same descriptor string and the same codes 1 to 4.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConverterServiceInterface extends IInterface {
	abstract class ConverterServiceStub extends Binder implements ConverterServiceInterface {
		public ConverterServiceStub() {
			super.attachInterface(this, "com.dralatro.videoconverter.Iserviceconverter");
		}

		/**
		 * Returns null for a null binder and the object itself when the binder is local and
		 * implements this interface. In every other case it returns a proxy that sends each call
		 * across the binder.
		 */
		public static ConverterServiceInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface("com.dralatro.videoconverter.Iserviceconverter");
			if (localInterface != null && localInterface instanceof ConverterServiceInterface) {
				return (ConverterServiceInterface) localInterface;
			}
			return new ConverterServiceProxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Codes 1 to 4 map to start2, isRunning, cancel and stop. enforceInterface rejects data
		 * whose token does not match the descriptor before any method runs.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case 1: {
				data.enforceInterface("com.dralatro.videoconverter.Iserviceconverter");
				start2();
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface("com.dralatro.videoconverter.Iserviceconverter");
				boolean result = isRunning();
				reply.writeNoException();
				// The boolean travels as an int, 1 for true and 0 for false, and the proxy reads
				// it back with readInt() != 0.
				reply.writeInt((result) ? 1 : 0);
				return true;
			}
			case 3: {
				data.enforceInterface("com.dralatro.videoconverter.Iserviceconverter");
				cancel();
				reply.writeNoException();
				return true;
			}
			case 4: {
				data.enforceInterface("com.dralatro.videoconverter.Iserviceconverter");
				stop();
				reply.writeNoException();
				return true;
			}
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString("com.dralatro.videoconverter.Iserviceconverter");
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static final class ConverterServiceProxy implements ConverterServiceInterface {
			private IBinder remote;

			ConverterServiceProxy(IBinder binder) {
				remote = binder;
			}

			public final IBinder asBinder() {
				return remote;
			}

			public final void start2() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.dralatro.videoconverter.Iserviceconverter");
					// Flag 0 makes the call wait for the reply, and readException then rethrows
					// any exception the remote side wrote. The finally block recycles both parcels
					// even when transact throws.
					remote.transact(1, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final boolean isRunning() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result = false;
				try {
					data.writeInterfaceToken("com.dralatro.videoconverter.Iserviceconverter");
					remote.transact(2, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public final void cancel() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.dralatro.videoconverter.Iserviceconverter");
					remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.dralatro.videoconverter.Iserviceconverter");
					remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	void start2() throws RemoteException;

	boolean isRunning() throws RemoteException;

	void cancel() throws RemoteException;

	void stop() throws RemoteException;
}
