/*
 * Defines a one-method binder service that takes a string and returns an int, with the matching
 * Stub and Proxy. Proxy.count writes the token and the string, transacts with TRANSACTION_COUNT,
 * and reads an int from the reply; onTransact produces that int by calling the subclass's count. A
 * CountException raised while resolving or dispatching becomes a null interface or an unhandled
 * transaction instead of propagating.
 */
package jp.co.ixvano.carriermail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICountService extends IInterface {

    int count(String value) throws RemoteException;

    public static abstract class Stub extends Binder implements ICountService {
        private static final String DESCRIPTOR = "";

        public static final int TRANSACTION_COUNT = 1;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in the same process find
            // this object directly.
            this.attachInterface(this, StringDecoder.valueOf("", 3));
        }

        public static ICountService asInterface(IBinder binder) {
            try {
                if (binder == null) {
                    return null;
                }
                IInterface iin = binder.queryLocalInterface(StringDecoder.valueOf("", 47));
                if (iin != null && iin instanceof ICountService) {
                   return (ICountService) iin;
                }
                return new Proxy(binder);
            } catch (CountException e) {
                return null;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(TextDecoder.lastIndexOf(6, ""));
                    return true;
                case TRANSACTION_COUNT:
                    // The call is rejected with a SecurityException when the caller's token
                    // differs from this descriptor.
                    data.enforceInterface(StringDecoder.valueOf("", 6));
                    String _arg0 = data.readString();
                    int _result = this.count(_arg0);
                    // The int result follows writeNoException, matching the Proxy's read order of
                    // readException and then readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            } catch (CountException e) {
                // Returning false reports the code as not handled instead of letting the exception
                // reach the binder thread.
                return false;
            }
        }

        private static class Proxy implements ICountService {
            private IBinder remoteBinder;

            public Proxy(IBinder remote) {
                remoteBinder = remote;
            }

            @Override
            public IBinder asBinder() {
                return remoteBinder;
            }

            public String getInterfaceName() {
                return StringDecoder.valueOf("", 6);
            }

            @Override
            public int count(String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                	_data.writeInterfaceToken(StringDecoder.valueOf("", 667));
                	_data.writeString(value);
                    // Flag 0 makes the call wait for the reply, so the reply parcel is filled when
                    // transact returns.
                    remoteBinder.transact(TRANSACTION_COUNT, _data, _reply, 0);
                    _reply.readException();
                    // The int is read only after readException, so a remote failure throws here
                    // instead of returning a value.
                    _result = _reply.readInt();
                } finally {
                    // Both parcels are recycled in finally whether or not the call succeeded.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
