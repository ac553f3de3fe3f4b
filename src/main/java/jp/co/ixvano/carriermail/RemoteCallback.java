/*
 * Binder interface with one call, submit, which passes an ICountService and an IStringPairService
 * to a callback that may live in another process. Stub is the receiving side: a subclass
 * implements submit, and onTransact reads the two binders from the Parcel and calls it.
 * asInterface returns the local object when the binder is in the same process; otherwise it wraps
 * the binder in Proxy, which writes both binders and sends TRANSACTION_SUBMIT. Proxy's interface
 * token and the descriptor checked by enforceInterface must match, or the call is rejected.
 */
package jp.co.ixvano.carriermail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <b>AIDL</b>
 *
 */
public interface RemoteCallback extends IInterface {
    /**
     * CarrierBindService calls this once per registration. Either argument may be null, and Proxy
     * then writes a null binder in its place.
     */
    void submit(ICountService params0, IStringPairService params1) throws RemoteException;

    abstract class Stub extends Binder implements RemoteCallback {

        private static final String emptyDescriptor = "";

        /**
         * Sent by Proxy.submit and matched in onTransact. It equals
         * IBinder.FIRST_CALL_TRANSACTION.
         */
        public static final int TRANSACTION_SUBMIT = 1;

        /**
         * Ctr.
         */
        public Stub() {
            // Registers this object under a descriptor so that queryLocalInterface can return it
            // directly inside the same process.
            this.attachInterface(this, StringResolver.valueOf("", 73));
        }

        /**
         * Returns null for a null binder. In-process callers get the Stub itself, and
         * cross-process callers get a Proxy.
         */
        public static jp.co.ixvano.carriermail.RemoteCallback asInterface(android.os.IBinder b) {
            RemoteCallback im = null;
            try {
                if (b != null) {
                    final IInterface iInterface = b.queryLocalInterface(StringDecoder.lastIndexOf(645, ""));
                    if ((iInterface != null) && (iInterface instanceof jp.co.ixvano.carriermail.RemoteCallback)) {
                        im = (jp.co.ixvano.carriermail.RemoteCallback)iInterface;
                    } else {
                        im = new jp.co.ixvano.carriermail.RemoteCallback.Stub.Proxy(b);
                    }
                }
            } catch (BinderException e) {
            }
            return im;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel parcel0, int flag)
                throws RemoteException {
            boolean result = true;
            try {
                switch (code) {
                    // INTERFACE_TRANSACTION asks for the descriptor, which is written to the
                    // reply.
                    case INTERFACE_TRANSACTION:
                        parcel0.writeString(StringResolver.valueOf("", 2583));
                        return true;
                    case TRANSACTION_SUBMIT:
                        // enforceInterface throws SecurityException when the caller's interface
                        // token does not match.
                        parcel.enforceInterface(StringResolver.valueOf("", 37));
                        jp.co.ixvano.carriermail.ICountService countService = ICountService.Stub.asInterface(parcel.readStrongBinder());
                        jp.co.ixvano.carriermail.IStringPairService stringPairService = IStringPairService.Stub.asInterface(parcel.readStrongBinder());
                        submit(countService, stringPairService);
                        // Lets Proxy's readException return normally.
                        parcel0.writeNoException();
                        break;
                    default:
                        return super.onTransact(code, parcel, parcel0, flag);
                }
            } catch (BinderException e) {
                // A BinderException while handling the call makes onTransact return false instead
                // of propagating.
                result = false;
            }
            return result;
        }

        private static class Proxy
                implements jp.co.ixvano.carriermail.RemoteCallback {

            private IBinder remote;

            public Proxy(IBinder b) {
                this.remote = b;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return StringResolver.valueOf("", 4);
            }

            @Override
            public void submit(jp.co.ixvano.carriermail.ICountService params0, jp.co.ixvano.carriermail.IStringPairService params1) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringResolver.valueOf("", 43));
                    data.writeStrongBinder((params0 != null) ? params0.asBinder() : null);
                    data.writeStrongBinder((params1 != null) ? params1.asBinder() : null);
                    // Flags 0 make the call synchronous. readException then rethrows any exception
                    // the remote side wrote into the reply.
                    remote.transact(Stub.TRANSACTION_SUBMIT, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
