/*
 * Binder IPC contract with one synchronous call, attachCertificate, that sends a single string.
 * The stub is the receiving side: its constructor registers itself under a descriptor, and
 * onTransact checks the interface token, reads the string and calls the implementation.
 * asInterface gives callers either the local stub itself or a proxy that writes the token and
 * string into a Parcel and transacts with the remote binder. The token the proxy writes has to
 * match the descriptor the stub enforces, or the call fails.
 */
package jp.co.ixvano.carriermail.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.CarrierMailFault22;
import jp.co.ixvano.carriermail.StringDecoder;

public interface IAppLinkService extends IInterface {
	void attachCertificate(String str) throws RemoteException;

	static abstract class AppLinkServiceStub extends Binder implements IAppLinkService {
		private static final String DESCRIPTOR = "";

		/**
		 * The only custom transaction code; onTransact and the proxy both use it to route
		 * attachCertificate.
		 */
		public static final int TRANSACTION_attachCertificate = IBinder.FIRST_CALL_TRANSACTION + 0;

		public AppLinkServiceStub() {
			attachInterface(this, StringResolver.valueOf("", -40));
		}

		public static IAppLinkService asInterface(IBinder iBinder) {
			IAppLinkService iAppLinkService;
			// A null binder yields null rather than a proxy.
			if (iBinder == null) {
				iAppLinkService = null;
			} else {
				IInterface queryLocalInterface = iBinder
						.queryLocalInterface(StringDecoder.lastIndexOf(-4, ""));
				// queryLocalInterface returns the object registered by attachInterface only in the
				// same process, where calls then go straight to the stub without marshalling;
				// otherwise the binder is wrapped in a proxy.
				if (queryLocalInterface == null || !(queryLocalInterface instanceof IAppLinkService)) {
					iAppLinkService = new AppLinkServiceProxy(iBinder);
				} else {
					iAppLinkService = (IAppLinkService) queryLocalInterface;
				}
			}
			return iAppLinkService;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
			try {
				switch (i) {
				// INTERFACE_TRANSACTION is the system query for the interface name; the reply
				// carries the descriptor.
				case IBinder.INTERFACE_TRANSACTION:
					parcel2.writeString(StringResolver.valueOf("", 36));
					return true;
				case TRANSACTION_attachCertificate:
					// enforceInterface throws SecurityException when the caller's token differs
					// from the expected descriptor, so a mismatched caller never reaches
					// attachCertificate.
					parcel.enforceInterface(StringDecoder.lastIndexOf(53, ""));
					attachCertificate(parcel.readString());
					// Writing no-exception first lets the proxy's readException return normally.
					parcel2.writeNoException();
					return true;
				}
				// Codes not handled here fall back to Binder's default handling.
				return super.onTransact(i, parcel, parcel2, i2);
			} catch (CarrierMailFault22 e) {
				return false;
			}
		}

		private static class AppLinkServiceProxy implements IAppLinkService {
			private IBinder mRemote;

			public AppLinkServiceProxy(IBinder iBinder) {
				this.mRemote = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return StringDecoder.lastIndexOf(86, "");
			}

			@Override
			public void attachCertificate(String str) throws RemoteException {
				Parcel obtain = Parcel.obtain();
				Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(StringResolver.valueOf("", 130));
					obtain.writeString(str);
					// Flags 0 makes the call synchronous: it blocks until the remote onTransact
					// has written its reply.
					this.mRemote.transact(TRANSACTION_attachCertificate, obtain, obtain2, 0);
					// readException rethrows, on the calling side, an exception that the remote
					// side wrote into the reply.
					obtain2.readException();
				} finally {
					// Both parcels go back to the pool in finally, even when transact throws
					// RemoteException.
					obtain2.recycle();
					obtain.recycle();
				}
			}
		}
	}
}
