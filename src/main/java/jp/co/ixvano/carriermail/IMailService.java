/*
 * Defines the binder contract between mail-service clients and the service. There are six
 * operations, and five of them return an int and carry an ICarrierMailCallback. Stub is the
 * service side: onTransact checks the interface token, reads each transaction code's arguments
 * from the Parcel in a fixed order, calls the matching abstract method, and writes a no-exception
 * header followed by the result. Proxy is the client side: each method writes the token, the same
 * arguments in the same order and the callback binder, then calls transact with the matching code
 * and reads the reply. asInterface picks between the local Stub object and a new Proxy. For each
 * code, the write order in Proxy and the read order in onTransact must match exactly.
 */
package jp.co.ixvano.carriermail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * メールサービスのAIDLインターフェース。
 */
public interface IMailService extends IInterface {
    /**
     * The int result travels back in the reply Parcel. When the caller goes through Proxy, a null
     * callback arrives at the service as a null binder.
     */
    int registerMessage(int request_type, String message_id,
            String body, int att_num, String subject,
            ICarrierMailCallback callback) throws RemoteException;

    /**
     * Unlike registerMessage, this sends mailbox_name and subject but no body or attachment count.
     */
    int deleteMessage(int request_type, String message_id,
            String mailbox_name, String subject,
            ICarrierMailCallback callback) throws RemoteException;

    int queryStatus(int request_type, String message_id,
            ICarrierMailCallback callback) throws RemoteException;

    /**
     * The only operation with no result and no callback. Its reply carries just the exception
     * header.
     */
    void notifyEvent(String event, String subject) throws RemoteException;

    int sendMessage(int request_type, String message_id,
            String body, int att_num, String subject,
            ICarrierMailCallback callback) throws RemoteException;

    /**
     * Takes a mailbox name rather than a message id. The Proxy marshals it as int, string, binder,
     * the same layout as queryStatus.
     */
    int cancelRequest(int _request_type, String mailbox_name,
            ICarrierMailCallback callback) throws RemoteException;

    /**
     * Service-side base: a subclass implements the six operations, and the Binder machinery routes
     * each incoming transaction to them through onTransact.
     */
    abstract class Stub extends Binder implements IMailService {

        /**
         * インターフェースディスクリプタ。
         */
        private static final String DESCRIPTOR = "";

        /**
         * メール取得トランザクションのID。
         */
        public static final int TRANSACTION_queryStatus = 1;
        /**
         * リクエスト取消トランザクションのID。
         */
        public static final int TRANSACTION_cancelRequest = 2;
        /**
         * メール登録トランザクションのID。
         */
        public static final int TRANSACTION_registerMessage = 3;
        /**
         * メール削除トランザクションのID。
         */
        public static final int TRANSACTION_deleteMessage = 4;
        /**
         * メール送信トランザクションのID。
         */
        public static final int TRANSACTION_sendMessage = 5;
        /**
         * プッシュメール通知トランザクションのID。
         */
        public static final int TRANSACTION_notifyEvent = 6;

        /**
         * コンストラクタ。
         */
        public Stub() {
        	// After the Binder constructor, attachInterface records this object under a
        	// descriptor. A queryLocalInterface call with the same descriptor in the same process
        	// can then return this object directly.
        	super();
            this.attachInterface(this, StringDecoder.valueOf("", 21));
        }

        /**
         * IBinderからの変換。
         * IMailServiceの機能により、
         * IBinderをIMailServiceにキャストできるかどうかの判断と、
         * キャストできない場合のプロキシの提供を行う。
         *
         * @param obj IBinder
         * @return IMailServiceにキャストされたインターフェース。
         */
        public static IMailService asInterface(IBinder obj) {
            // A null binder gives null without any lookup.
            if ((obj == null)) {
                return null;
            }
            IInterface iinterface = null;
			IMailService retVal = null;
			try {
            // queryLocalInterface returns non-null only for a local Binder attached under the
            // matching descriptor. In that case the object itself is used, and calls become direct
            // Java calls with no parceling.
            iinterface = obj.queryLocalInterface(StringDecoder.valueOf("", 6));
            if (((iinterface != null) && (iinterface instanceof IMailService))) {
            	retVal = (IMailService) iinterface;
            } else {
                // Any other binder is wrapped in a Proxy, so every call is marshalled through
                // transact.
                retVal = new Proxy(obj);
            	}
			} catch (RemoteCallException e) {
			}
			// If a RemoteCallException escapes the lookup, retVal is still null, and that is what
			// is returned.
			return retVal;
        }

        /**
         * IBinderの判別。
         *
         * @return thisを返す。
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code is answered by filling the reply and returning true. The codes do not
         * overlap: queryStatus=1, cancelRequest=2, registerMessage=3, deleteMessage=4,
         * sendMessage=5, notifyEvent=6.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        		throws RemoteException {
			boolean retVal = false;
			try {
	            switch (code) {
	                case TRANSACTION_queryStatus: {
	                    // enforceInterface consumes the token that Proxy wrote first and throws
	                    // SecurityException if it does not match. Because of this, the reads that
	                    // follow start at the first real argument.
	                    data.enforceInterface(IBinderResolver.lastIndexOf(1323, ""));
	                    int request_type = data.readInt();
	                    String message_id = data.readString();
	                    // The callback arrives as a raw strong binder and is wrapped back into an
	                    // ICarrierMailCallback before the call.
	                    ICarrierMailCallback callback = ICarrierMailCallback.Stub.asInterface(data.readStrongBinder());
	                    int result = queryStatus(request_type, message_id, callback);
	                    // The header is written before the result so that Proxy's readException
	                    // consumes it and readInt then finds the value. For example, a queryStatus
	                    // result of 0 gives a reply holding the no-exception header and then 0.
	                    reply.writeNoException();
	                    reply.writeInt(result);
	                    retVal = true;
	                    break;
	                }
	                case TRANSACTION_cancelRequest: {
	                    data.enforceInterface(IBinderResolver.lastIndexOf(74, ""));
	                    int request_type = data.readInt();
	                    String mailbox_name = data.readString();
	                    ICarrierMailCallback callback = ICarrierMailCallback.Stub.asInterface(data.readStrongBinder());
	                    int result = cancelRequest(request_type, mailbox_name, callback);
	                    reply.writeNoException();
	                    reply.writeInt(result);
	                    retVal = true;
	                    break;
	                }
	                // registerMessage and sendMessage share one layout: int request_type,
	                // message_id, body, int att_num, subject, then the callback binder.
	                case TRANSACTION_registerMessage: {
	                    data.enforceInterface(StringDecoder.valueOf("", 3));
	                    int request_type = data.readInt();
	                    String message_id = data.readString();
	                    String body = data.readString();
	                    int att_num = data.readInt();
	                    String subject = data.readString();
	                    ICarrierMailCallback callback = ICarrierMailCallback.Stub.asInterface(data.readStrongBinder());
	                    int result = registerMessage(request_type, message_id, body, att_num, subject, callback);
	                    reply.writeNoException();
	                    reply.writeInt(result);
	                    retVal = true;
	                    break;
	                }
	                case TRANSACTION_deleteMessage: {
	                    // deleteMessage reads three strings after the request type, in this order:
	                    // message_id, mailbox_name, subject.
	                    data.enforceInterface(IBinderResolver.lastIndexOf(204, ""));
	                    int request_type = data.readInt();
	                    String message_id = data.readString();
	                    String mailbox_name = data.readString();
	                    String subject = data.readString();
	                    ICarrierMailCallback callback = ICarrierMailCallback.Stub.asInterface(data.readStrongBinder());
	                    int result = deleteMessage(request_type, message_id, mailbox_name, subject, callback);
	                    reply.writeNoException();
	                    reply.writeInt(result);
	                    retVal = true;
	                    break;
	                }
	                case TRANSACTION_sendMessage: {
	                    data.enforceInterface(StringDecoder.valueOf("", 4));
	                    int request_type = data.readInt();
	                    String message_id = data.readString();
	                    String body = data.readString();
	                    int att_num = data.readInt();
	                    String subject = data.readString();
	                    ICarrierMailCallback callback = ICarrierMailCallback.Stub.asInterface(data.readStrongBinder());
	                    int result = sendMessage(request_type, message_id, body, att_num, subject, callback);
	                    reply.writeNoException();
	                    reply.writeInt(result);
	                    retVal = true;
	                    break;
	                }
	                case TRANSACTION_notifyEvent:
	                    data.enforceInterface(IBinderResolver.lastIndexOf(8, ""));
	                    // Java evaluates arguments left to right, so the first string read becomes
	                    // event and the second becomes subject, matching the order Proxy writes
	                    // them.
	                    notifyEvent(data.readString(), data.readString());
	                    reply.writeNoException();
	                    retVal = true;
	                    break;
	                // INTERFACE_TRANSACTION is Binder's built-in descriptor query. Its reply holds
	                // only the descriptor string, with no exception header.
	                case INTERFACE_TRANSACTION:
	                    reply.writeString(IBinderResolver.lastIndexOf(1247, ""));
	                    retVal = true;
	                    break;
	                default:
	                    // Unrecognised codes go to Binder.onTransact, which handles its own
	                    // built-in codes and returns false for the rest.
	                    retVal = super.onTransact(code, data, reply, flags);
	                    break;
				}
			} catch (RemoteCallException e) {
			}
            // A RemoteCallException thrown by any case is caught before retVal is set to true, so
            // that transaction returns false.
            return retVal;
        }

        /**
         * IMailServiceのプロキシ。
         */
        private static class Proxy implements IMailService {

            /**
             * ネイティブのためのオブジェクト。
             */
            private IBinder mRemote;

            /**
             * コンストラクタ。
             * @param remote ネイティブオブジェクト。
             */
            public Proxy(IBinder remote) {
                // mRemote is the service's binder, possibly in another process. Every operation on
                // this Proxy goes through its transact.
                mRemote = remote;
            }

            /**
             * IBinderの判別。
             *
             * @return ネイティブオブジェクトを返す。
             */
            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the proxy. Writing this interface
                // into another Parcel therefore forwards the service's own binder.
                return mRemote;
            }

            /**
             * インタフェースディスクリプタの取得
             *
             * @return インスタンスの持つインターフェースディスクリプタを返す。
             */
            public String getDescriptor() {
                return StringDecoder.valueOf("", 6);
            }

            @Override
            public int queryStatus (int request_type, String message_id,
                    ICarrierMailCallback callback) throws RemoteException {
                // Both Parcels come from the shared pool and are recycled in the finally block,
                // whether the call returns normally or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first so that the service's enforceInterface can check it
                    // before any argument is read.
                    _data.writeInterfaceToken(StringDecoder.valueOf("", 159));
                    _data.writeInt(request_type);
                    _data.writeString(message_id);
                    IBinder _callback = null;
                    // A null callback is sent as a null binder, which avoids calling asBinder on
                    // null.
                    if (callback != null) {
                        _callback = callback.asBinder();
                    }
                    _data.writeStrongBinder(_callback);
                    // Flags of 0 make the call synchronous: transact blocks until the service has
                    // filled _reply.
                    mRemote.transact(Stub.TRANSACTION_queryStatus, _data, _reply, 0);
                    // readException rethrows any exception the service wrote into the reply. Only
                    // when none was written does readInt go on to read the result.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int cancelRequest(int _request_type, String mailbox_name,
                    ICarrierMailCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Same layout as queryStatus, but the string written is the mailbox name
                    // instead of a message id.
                    _data.writeInterfaceToken(IBinderResolver.lastIndexOf(115, ""));
                    _data.writeInt(_request_type);
                    _data.writeString(mailbox_name);
                    IBinder _callback = null;
                    if (callback != null) {
                        _callback = callback.asBinder();
                    }
                    _data.writeStrongBinder(_callback);
                    mRemote.transact(Stub.TRANSACTION_cancelRequest, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int registerMessage (int request_type, String message_id,
                    String body, int att_num, String subject,
                    ICarrierMailCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The order of writes must match the TRANSACTION_registerMessage case in
                    // onTransact: int, message_id, body, int att_num, subject, callback binder.
                    _data.writeInterfaceToken(StringDecoder.valueOf("", 31));
                    _data.writeInt(request_type);
                    _data.writeString(message_id);
                    _data.writeString(body);
                    _data.writeInt(att_num);
                    _data.writeString(subject);
                    IBinder _callback = null;
                    if (callback != null) {
                        _callback = callback.asBinder();
                    }
                    _data.writeStrongBinder(_callback);
                    mRemote.transact(Stub.TRANSACTION_registerMessage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int deleteMessage (int request_type, String message_id,
                        String mailbox_name, String subject,
                        ICarrierMailCallback callback) throws RemoteException
                {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                    try {
                        // The order of writes must match the TRANSACTION_deleteMessage case: int,
                        // message_id, mailbox_name, subject, callback binder.
                        _data.writeInterfaceToken(IBinderResolver.lastIndexOf(5, ""));
                        _data.writeInt(request_type);
                        _data.writeString(message_id);
                        _data.writeString(mailbox_name);
                        _data.writeString(subject);
                        IBinder _callback = null;
                        if (callback != null) {
                            _callback = callback.asBinder();
                        }
                        _data.writeStrongBinder(_callback);
                        mRemote.transact(Stub.TRANSACTION_deleteMessage, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                }

            @Override
            public int sendMessage (int request_type, String message_id,
                    String body, int att_num, String subject,
                    ICarrierMailCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The layout is identical to registerMessage; only the transaction code sent
                    // differs.
                    _data.writeInterfaceToken(StringDecoder.valueOf("", -24));
                    _data.writeInt(request_type);
                    _data.writeString(message_id);
                    _data.writeString(body);
                    _data.writeInt(att_num);
                    _data.writeString(subject);
                    IBinder _callback = null;
                    if (callback != null) {
                        _callback = callback.asBinder();
                    }
                    _data.writeStrongBinder(_callback);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyEvent (String event, String subject) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IBinderResolver.lastIndexOf(3, ""));
                    _data.writeString(event);
                    _data.writeString(subject);
                    // Although nothing is returned, the call still waits for the reply and runs
                    // readException, so errors raised by the service reach the caller.
                    mRemote.transact(Stub.TRANSACTION_notifyEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
