/*
 * Defines a binder callback with five notification calls, plus its Stub and Proxy pair. A caller
 * in another process holds a Proxy, which flattens each call's arguments into a Parcel and sends
 * them under a transaction code. The receiving Stub's onTransact reads the arguments back in the
 * same order and invokes the matching abstract method. asInterface chooses between the local
 * object and a new Proxy. Each Proxy method and its onTransact case must agree on code, token and
 * argument order, or the receiver reads wrong values.
 */
package jp.co.ixvano.carriermail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICarrierMailCallback extends IInterface {

    void notifyProgress(int arg0, int arg1) throws RemoteException;

    void notifyResult(int arg0, int arg1, String arg2, String arg3) throws RemoteException;

    void notifyMessage(int arg0, int arg1, String arg2, String arg3, String arg4) throws RemoteException;

    void notifyFlags(int arg0, int arg1, String arg2, boolean arg3, boolean arg4, boolean arg5) throws RemoteException;

    void notifyError(int arg0, int arg1, String arg2, String arg3, String arg4) throws RemoteException;

    /**
     * Receiving side: a concrete subclass implements the five notify methods and is handed out as
     * an IBinder.
     */
    public static abstract class Stub extends Binder implements ICarrierMailCallback {
        private static final String DESCRIPTOR = "";

        /**
         * Transaction codes shared by Proxy's transact calls and onTransact; renumbering them on
         * one side alone routes calls to the wrong handler.
         */
        public static final int TRANSACTION_NOTIFY_RESULT = 1;

        public static final int TRANSACTION_NOTIFY_PROGRESS = 2;

        public static final int TRANSACTION_NOTIFY_MESSAGE = 3;

        public static final int TRANSACTION_NOTIFY_FLAGS = 4;

        public static final int TRANSACTION_NOTIFY_ERROR = 5;

        public Stub() {
            // Registers this object under its descriptor, so that queryLocalInterface in the same
            // process returns it instead of a Proxy being built.
            this.attachInterface(this, StringDecoder.valueOf("", -55));
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a new Proxy that forwards every call over the binder.
         */
        public static ICarrierMailCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(StringDecoder.valueOf("", 36));
            if (iin != null && iin instanceof ICarrierMailCallback) {
               return (ICarrierMailCallback) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's interface-name query with the descriptor string.
            case INTERFACE_TRANSACTION:
                reply.writeString(StringDecoder.valueOf("", 82));
                return true;
            case TRANSACTION_NOTIFY_PROGRESS:
                // enforceInterface throws a SecurityException unless the caller's interface token
                // matches, so no arguments are read from a parcel written for another interface.
                data.enforceInterface(StringDecoder.valueOf("", -8));
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                this.notifyProgress(_arg0, _arg1);
                // writeNoException marks the reply as successful, so the Proxy's readException
                // returns without throwing.
                reply.writeNoException();
                return true;
            case TRANSACTION_NOTIFY_RESULT:
                data.enforceInterface(StringDecoder.valueOf("", 4));
                int _arg0_1 = data.readInt();
                int _arg1_1 = data.readInt();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                this.notifyResult(_arg0_1, _arg1_1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            case TRANSACTION_NOTIFY_MESSAGE:
                data.enforceInterface(StringDecoder.valueOf("", 3));
                int _arg0_2 = data.readInt();
                int _arg1_2 = data.readInt();
                String _arg2_1 = data.readString();
                String _arg3_1 = data.readString();
                String _arg4 = data.readString();
                this.notifyMessage(_arg0_2, _arg1_2, _arg2_1, _arg3_1, _arg4);
                reply.writeNoException();
                return true;
            case TRANSACTION_NOTIFY_ERROR:
                data.enforceInterface(TextDecoder.lastIndexOf(-98, ""));
                int _arg0_3 = data.readInt();
                int _arg1_3 = data.readInt();
                String _arg2_2 = data.readString();
                String _arg3_2 = data.readString();
                String _arg4_1 = data.readString();
                this.notifyError(_arg0_3, _arg1_3, _arg2_2, _arg3_2, _arg4_1);
                reply.writeNoException();
                return true;
            case TRANSACTION_NOTIFY_FLAGS:
                data.enforceInterface(TextDecoder.lastIndexOf(6, ""));
                int _arg0_4 = data.readInt();
                int _arg1_4 = data.readInt();
                String _arg2_3 = data.readString();
                // The three booleans travel as ints; any non-zero value reads as true, matching
                // the 1 and 0 the Proxy writes.
                boolean _arg3_3 = data.readInt() != 0;
                boolean _arg4_2 = data.readInt() != 0;
                boolean _arg5 = data.readInt() != 0;
                this.notifyFlags(_arg0_4, _arg1_4, _arg2_3, _arg3_3, _arg4_2, _arg5);
                reply.writeNoException();
                return true;
            }
            // Codes not listed here go to Binder.onTransact, which returns false for codes it does
            // not handle itself.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side: each call obtains two pooled parcels, writes the token and then the
         * arguments, blocks in transact until the remote handler returns, and then rethrows any
         * exception the reply carries.
         */
        private static class Proxy implements ICarrierMailCallback {
            private IBinder remoteBinder;

            public Proxy(IBinder remote) {
                remoteBinder = remote;
            }

            @Override
            public IBinder asBinder() {
                return remoteBinder;
            }

            public String getInterfaceName() {
                // Reports the interface descriptor without making a binder call.
                return TextDecoder.lastIndexOf(4, "");
            }

            @Override
            public void notifyProgress(int arg0, int arg1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(TextDecoder.lastIndexOf(41, ""));
                    _data.writeInt(arg0);
                    _data.writeInt(arg1);
                    // Flag 0 makes this a two-way call, so the reply parcel is filled before
                    // transact returns.
                    remoteBinder.transact(TRANSACTION_NOTIFY_PROGRESS, _data, _reply, 0);
                    // readException throws if the receiver wrote an exception into the reply
                    // instead of calling writeNoException.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyResult(int arg0, int arg1, String arg2, String arg3) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(TextDecoder.lastIndexOf(1953, ""));
                    // Ints come first, then the two strings, which is the order the
                    // TRANSACTION_NOTIFY_RESULT case reads them in.
                    _data.writeInt(arg0);
                    _data.writeInt(arg1);
                    _data.writeString(arg2);
                    _data.writeString(arg3);
                    remoteBinder.transact(TRANSACTION_NOTIFY_RESULT, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyMessage(int arg0, int arg1, String arg2, String arg3, String arg4) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(StringDecoder.valueOf("", -12));
                    // Two ints, then three strings, in the same order the
                    // TRANSACTION_NOTIFY_MESSAGE case reads them.
                    _data.writeInt(arg0);
                    _data.writeInt(arg1);
                    _data.writeString(arg2);
                    _data.writeString(arg3);
                    _data.writeString(arg4);
                    remoteBinder.transact(TRANSACTION_NOTIFY_MESSAGE, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyError(int arg0, int arg1, String arg2, String arg3, String arg4) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(TextDecoder.lastIndexOf(-14, ""));
                    // Same layout as notifyMessage but sent under TRANSACTION_NOTIFY_ERROR, so the
                    // receiver calls notifyError instead.
                    _data.writeInt(arg0);
                    _data.writeInt(arg1);
                    _data.writeString(arg2);
                    _data.writeString(arg3);
                    _data.writeString(arg4);
                    remoteBinder.transact(TRANSACTION_NOTIFY_ERROR, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyFlags(int arg0, int arg1, String arg2, boolean arg3, boolean arg4, boolean arg5) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(TextDecoder.lastIndexOf(99, ""));
                    _data.writeInt(arg0);
                    _data.writeInt(arg1);
                    _data.writeString(arg2);
                    // Each flag is written as 1 or 0 because the Stub decodes it with readInt() !=
                    // 0.
                    _data.writeInt(arg3 ? 1 : 0);
                    _data.writeInt(arg4 ? 1 : 0);
                    _data.writeInt(arg5 ? 1 : 0);
                    remoteBinder.transact(TRANSACTION_NOTIFY_FLAGS, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
