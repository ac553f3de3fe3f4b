package jp.co.ixvano.carriermail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder callback of the POP3 service: a mail was updated, and the update of the list has finished. */
public interface MailListCallback extends IInterface {

    void onMailUpdated(long id) throws RemoteException;

    void onUpdateFinished() throws RemoteException;

    abstract class Stub extends Binder implements MailListCallback {

        private static final String DESCRIPTOR = MailListCallback.class.getName();
        static final int TRANSACTION_onMailUpdated = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUpdateFinished = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MailListCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MailListCallback) {
                return (MailListCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMailUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    onMailUpdated(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUpdateFinished:
                    data.enforceInterface(DESCRIPTOR);
                    onUpdateFinished();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MailListCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (id != null) data.writeLong(id);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMailUpdated(long id) throws RemoteException {
                call(TRANSACTION_onMailUpdated, id);
            }

            @Override
            public void onUpdateFinished() throws RemoteException {
                call(TRANSACTION_onUpdateFinished, null);
            }
        }
    }
}
