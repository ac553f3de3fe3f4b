/*
 * Defines a one-method binder service that takes two strings and returns a string, with the
 * matching Stub and Proxy. Proxy.query writes the token and both strings in order, transacts with
 * TRANSACTION_QUERY, and reads a string from the reply. onTransact produces that string by calling
 * the subclass's query with the strings in the same order. A StringPairException during lookup or
 * dispatch becomes a null interface or an unhandled transaction instead of propagating.
 */
package jp.co.ixvano.carriermail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStringPairService extends IInterface {

    String query(String arg0, String arg1) throws RemoteException;

    public static abstract class Stub extends Binder implements IStringPairService {
        private static final String DESCRIPTOR = "";

        public static final int TRANSACTION_QUERY = 1;

        public Stub() {
            this.attachInterface(this, TextDecoder.lastIndexOf(152, ""));
        }

        public static IStringPairService asInterface(IBinder binder) {
            try {
                if (binder == null) {
                    return null;
                }
                // Inside this process the registered Stub itself is returned; across processes the
                // binder is wrapped in a new Proxy.
                IInterface iin = binder.queryLocalInterface(TextDecoder.lastIndexOf(205, ""));
                if (iin != null && iin instanceof IStringPairService) {
                   return (IStringPairService) iin;
                }
                return new Proxy(binder);
            } catch (StringPairException e) {
                // A StringPairException here is reported the same way as a null binder: no
                // interface.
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
                    reply.writeString(StringDecoder.valueOf("", 58));
                    return true;
                case TRANSACTION_QUERY:
                    data.enforceInterface(StringDecoder.valueOf("", -55));
                    String _arg0 = data.readString();
                    // The strings are read in the order the Proxy wrote them, so swapping either
                    // side swaps query's arguments.
                    String _arg1 = data.readString();
                    String _result = this.query(_arg0, _arg1);
                    reply.writeNoException();
                    // A null result from query is carried through, since writeString accepts null
                    // and readString returns it.
                    reply.writeString(_result);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            } catch (StringPairException e) {
                // Returning false marks the transaction as not handled; the exception does not
                // reach the caller as such.
                return false;
            }
        }

        private static class Proxy implements IStringPairService {
            private IBinder remoteBinder;

            public Proxy(IBinder remote) {
                remoteBinder = remote;
            }

            @Override
            public IBinder asBinder() {
                return remoteBinder;
            }

            public String getInterfaceName() {
                return StringDecoder.valueOf("", -49);
            }

            @Override
            public String query(String arg0, String arg1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(StringDecoder.valueOf("", 143));
                    _data.writeString(arg0);
                    _data.writeString(arg1);
                    // Flag 0 means transact waits until the remote query has returned.
                    remoteBinder.transact(TRANSACTION_QUERY, _data, _reply, 0);
                    _reply.readException();
                    // The string is read only after readException, so a remote failure throws
                    // before any result is taken.
                    _result = _reply.readString();
                } finally {
                    // Both pooled parcels are returned in finally, also when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
