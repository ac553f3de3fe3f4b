/*
 * Stand-in for the deco-emoji manager's service interface (outside code that no registry serves).
 * The manager is a separate app bound by the intent named after this interface; this file gives the
 * binder interface in the usual AIDL shape (Stub.asInterface and its Proxy, the client side; the service
 * side is the manager's own), with only the calls that the app makes. Results: 1 means success.
 */
package jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

public interface IDecoEmojiManager extends IInterface {
    int aidl_getCategoryList(int kind, List<DecoEmojiCategoryInfo> categoryList) throws RemoteException;

    int aidl_getDecoUriList(int categoryId, int page, List<String> uriList) throws RemoteException;

    int aidl_changeHistory(String text) throws RemoteException;

    abstract class Stub extends Binder implements IDecoEmojiManager {
        private static final String DESCRIPTOR = IDecoEmojiManager.class.getName();
        static final int TRANSACTION_getCategoryList = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getDecoUriList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_changeHistory = IBinder.FIRST_CALL_TRANSACTION + 2;

        public static IDecoEmojiManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDecoEmojiManager) {
                return (IDecoEmojiManager) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IDecoEmojiManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int aidl_getCategoryList(int kind, List<DecoEmojiCategoryInfo> categoryList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kind);
                    remote.transact(TRANSACTION_getCategoryList, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readTypedList(categoryList, DecoEmojiCategoryInfo.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int aidl_getDecoUriList(int categoryId, int page, List<String> uriList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(categoryId);
                    data.writeInt(page);
                    remote.transact(TRANSACTION_getDecoUriList, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    reply.readStringList(uriList);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int aidl_changeHistory(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    remote.transact(TRANSACTION_changeHistory, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
