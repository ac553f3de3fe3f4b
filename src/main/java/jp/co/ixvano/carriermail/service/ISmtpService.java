/*
 * Defines a Binder interface through which a client asks a service to run sendMessage or
 * cancelSend for a row id and numeric profile id, to check whether one or several rows are being
 * sent, and to set, reset, register or unregister callbacks. Stub runs on the service side:
 * onTransact maps each transaction code from 1 to 8 to one interface method, reads its arguments
 * from the request parcel and writes any result to the reply. Proxy runs on the client side: each
 * call writes an interface token and its arguments, calls transact on the remote binder with the
 * matching code, then reads the exception marker and any return value. The order in which a Proxy
 * call writes arguments must match the order the Stub case reads them.
 */
package jp.co.ixvano.carriermail.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import jp.co.ixvano.carriermail.Callback;
import jp.co.ixvano.carriermail.ParcelFault;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.RemoteFault;
import jp.co.ixvano.carriermail.StringTable;

/**
 * Callers reach an implementation either directly, when Stub.asInterface finds a local object, or
 * through Proxy across processes, where any method can throw RemoteException.
 */
public interface ISmtpService extends IInterface {
    /**
     * Transaction code 6, sent as the long row id followed by the int profile id.
     */
    void cancelSend(long rowId, int numericProfileId)
            throws RemoteException;

    /**
     * Transaction code 7; the boolean travels in the reply as an int of 1 or 0.
     */
    boolean checkSending(long rowId)
            throws RemoteException;

    /**
     * Transaction code 8; the whole array is written in one parcel call and rebuilt on the Stub
     * side with createLongArray.
     */
    boolean checkSendingArray(long[] rowIds)
            throws RemoteException;

    /**
     * Transaction code 3; the callback crosses processes as a strong binder.
     */
    void registerGenericCallback(Callback cb)
            throws RemoteException;

    /**
     * Transaction code 2; only the int id is sent and nothing comes back.
     */
    void resetCallback(int id)
            throws RemoteException;

    /**
     * Transaction code 5, with the same argument layout as cancelSend.
     */
    void sendMessage(long rowId, int numericProfileId)
            throws RemoteException;

    /**
     * Transaction code 1, the only call whose reply carries an int result.
     */
    int setCallback(Callback cb)
            throws RemoteException;

    /**
     * Transaction code 4, sending the callback binder like registerGenericCallback.
     */
    void unregisterGenericCallback(Callback cb)
            throws RemoteException;

    /**
     * Service-side base class: because it extends Binder, a subclass that implements the eight
     * methods can be handed out as an IBinder, and the Binder framework delivers incoming calls to
     * onTransact.
     */
    abstract class Stub extends Binder implements ISmtpService {
        public Stub() {
            // attachInterface ties this object to a descriptor, so queryLocalInterface on the same
            // binder returns this object within the same process.
            attachInterface(this, R.toString("", 26));
        }

        /**
         * A null binder gives null. A local object that implements ISmtpService is cast and used
         * directly, so no parceling happens. Any other binder is wrapped in a new Proxy that
         * marshals every call.
         */
        public static ISmtpService asInterface(IBinder obj) {
            ISmtpService result = null;
            // The do/while(false) lets each branch break out to the single return.
            do {
                if (obj == null) break;
                try {
                    IInterface iin = obj.queryLocalInterface(R.toString("", 735));
                    if (iin == null || !(iin instanceof ISmtpService)) {
                        result = new Proxy(obj);
                        break;
                    }

                    result = (ISmtpService) iin;
                } catch (RemoteFault e) {
                    break;
                }
            } while (false);
            return result;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so asBinder returns this.
            return this;
        }

        /**
         * Each handled case calls enforceInterface first, which checks the token the Proxy wrote
         * and throws SecurityException on a mismatch. It then reads the arguments in the Proxy's
         * order and writes writeNoException before any result, so the Proxy's readException finds
         * the marker ahead of the value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result;
            // The loop runs its body once; the break after the switch always leaves it.
            do {
                try {
                    String interfaceDescriptor;
                    switch (code) {
                        default:
                            // Unknown codes go to Binder.onTransact, which handles the framework's
                            // own codes and returns false for the rest.
                            result = super.onTransact(code, data, reply, flags);
                            break;

                        case INTERFACE_TRANSACTION:
                            // Answers a descriptor query with a string only, without checking a
                            // token.
                            interfaceDescriptor = R.toString("", 2695);
                            reply.writeString(interfaceDescriptor);
                            result = true;
                            break;

                        case 1:
                            data.enforceInterface(R.toString("", 91));
                            // The binder read from the parcel is turned back into a Callback
                            // before setCallback runs, and its int result is written after the
                            // no-exception marker.
                            int _result = setCallback(Callback.Stub.asInterface(data.readStrongBinder()));
                            reply.writeNoException();
                            reply.writeInt(_result);
                            result = true;
                            break;

                        case 2:
                            data.enforceInterface(StringTable.replace(73, ""));
                            int _id = data.readInt();
                            resetCallback(_id);
                            reply.writeNoException();
                            result = true;
                            break;

                        case 3:
                            data.enforceInterface(StringTable.replace(-33, ""));
                            // Cases 3 and 4 share this shape: read a binder, convert it to a
                            // Callback, call the method, write only the marker.
                            Callback _cb = Callback.Stub.asInterface(data.readStrongBinder());
                            registerGenericCallback(_cb);
                            reply.writeNoException();
                            result = true;
                            break;

                        case 4:
                            data.enforceInterface(R.toString("", 50));
                            Callback _callback = Callback.Stub.asInterface(data.readStrongBinder());
                            unregisterGenericCallback(_callback);
                            reply.writeNoException();
                            result = true;
                            break;

                        case 5:
                            data.enforceInterface(R.toString("", 1365));
                            // The long is read before the int, matching Proxy.sendMessage; reading
                            // them in the other order would misread both values.
                            long _rowId = data.readLong();
                            int _numericProfileId = data.readInt();
                            sendMessage(_rowId, _numericProfileId);
                            reply.writeNoException();
                            result = true;
                            break;

                        case 6:
                            data.enforceInterface(StringTable.replace(3, ""));
                            // Same layout as case 5: a long row id, then an int profile id.
                            long _rowId2 = data.readLong();
                            int _numericProfileId2 = data.readInt();
                            cancelSend(_rowId2, _numericProfileId2);
                            reply.writeNoException();
                            result = true;
                            break;

                        case 7:
                            data.enforceInterface(R.toString("", -13));
                            long _rowId3 = data.readLong();
                            boolean _bool = checkSending(_rowId3);
                            reply.writeNoException();
                            // A true result is written as 1 and false as 0; the Proxy treats any
                            // non-zero int as true.
                            reply.writeInt(_bool ? 1 : 0);
                            result = true;
                            break;

                        case 8:
                            data.enforceInterface(StringTable.replace(-23, ""));
                            // createLongArray reads the length written by writeLongArray and then
                            // that many longs.
                            long[] _rowIds = data.createLongArray();
                            boolean _bool2 = checkSendingArray(_rowIds);
                            reply.writeNoException();
                            reply.writeInt(_bool2 ? 1 : 0);
                            result = true;
                            break;
                    }
                } catch (RemoteFault e) {
                    // A RemoteFault makes onTransact return false, the same value as an unhandled
                    // code.
                    result = false;
                }
                break;
            } while (true);
            return result;
        }

        /**
         * Client-side implementation around the remote IBinder. Each call takes two pooled
         * parcels, one for the request and one for the reply, and recycles both on the normal path
         * and on the rethrow path.
         */
        private static class Proxy implements ISmtpService {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this object on passes the underlying
                // connection.
                return remote;
            }

            public String getInterfaceDescriptor() {
                return R.toString("", 110);
            }

            /**
             * Sends the callback with code 1 and returns the int from the reply. A ParcelFault
             * while obtaining parcels, marshalling or recycling makes it return 0.
             */
            @Override
            public int setCallback(Callback cb) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                } catch (ParcelFault e) {
                    return 0;
                }
                int result;
                try {
                    _data.writeInterfaceToken(R.toString("", 60));
                    _data.writeStrongBinder(
                            cb != null ? cb.asBinder() : null);
                    // Flags of 0 make the call synchronous: transact returns only after the Stub
                    // has filled the reply.
                    remote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception the Stub side wrote. Otherwise it
                    // consumes the no-exception marker, so the following readInt reads the result.
                    _reply.readException();
                    result = _reply.readInt();
                } catch (ParcelFault e) {
                    return 0;
                } catch (Throwable t) {
                    // For any other Throwable, including RemoteException from transact or
                    // readException, both parcels are recycled and the Throwable is rethrown.
                    // Java's precise rethrow lets throw t compile, because the try body can throw
                    // only RemoteException and unchecked types.
                    try {
                        _reply.recycle();
                        _data.recycle();
                    } catch (ParcelFault e) {
                        return 0;
                    }
                    throw t;
                }
                // After recycling, the parcels go back to the pool and must not be touched again;
                // the result was already copied into a local.
                try {
                    _reply.recycle();
                    _data.recycle();
                } catch (ParcelFault e) {
                    return 0;
                }
                return result;
            }

            @Override
            public void resetCallback(int id) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                } catch (ParcelFault e) {
                    return;
                }
                try {
                    _data.writeInterfaceToken(R.toString("", 121));
                    _data.writeInt(id);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } catch (ParcelFault e) {
                    return;
                } catch (Throwable t) {
                    try {
                        _reply.recycle();
                        _data.recycle();
                    } catch (ParcelFault e) {
                        return;
                    }
                    throw t;
                }
                try {
                    _reply.recycle();
                    _data.recycle();
                } catch (ParcelFault e) {
                }
            }

            @Override
            public void registerGenericCallback(Callback cb) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                } catch (ParcelFault e) {
                    return;
                }
                try {
                    _data.writeInterfaceToken(StringTable.replace(-9, ""));
                    _data.writeStrongBinder(
                            cb != null ? cb.asBinder() : null);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } catch (ParcelFault e) {
                    return;
                } catch (Throwable t) {
                    try {
                        _reply.recycle();
                        _data.recycle();
                    } catch (ParcelFault e) {
                        return;
                    }
                    throw t;
                }
                try {
                    _reply.recycle();
                    _data.recycle();
                } catch (ParcelFault e) {
                }
            }

            @Override
            public void unregisterGenericCallback(Callback cb) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                } catch (ParcelFault e) {
                    return;
                }
                try {
                    _data.writeInterfaceToken(StringTable.replace(3, ""));
                    _data.writeStrongBinder(
                            cb != null ? cb.asBinder() : null);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } catch (ParcelFault e) {
                    return;
                } catch (Throwable t) {
                    try {
                        _reply.recycle();
                        _data.recycle();
                    } catch (ParcelFault e) {
                        return;
                    }
                    throw t;
                }
                try {
                    _reply.recycle();
                    _data.recycle();
                } catch (ParcelFault e) {
                }
            }

            @Override
            public void sendMessage(long rowId, int numericProfileId) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                } catch (ParcelFault e) {
                    return;
                }
                try {
                    _data.writeInterfaceToken(StringTable.replace(-69, ""));
                    _data.writeLong(rowId);
                    _data.writeInt(numericProfileId);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } catch (ParcelFault e) {
                    return;
                } catch (Throwable t) {
                    try {
                        _reply.recycle();
                        _data.recycle();
                    } catch (ParcelFault e) {
                        return;
                    }
                    throw t;
                }
                try {
                    _reply.recycle();
                    _data.recycle();
                } catch (ParcelFault e) {
                }
            }

            @Override
            public void cancelSend(long rowId, int numericProfileId) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                } catch (ParcelFault e) {
                    return;
                }
                try {
                    _data.writeInterfaceToken(R.toString("", 120));
                    _data.writeLong(rowId);
                    _data.writeInt(numericProfileId);
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } catch (ParcelFault e) {
                    return;
                } catch (Throwable t) {
                    try {
                        _reply.recycle();
                        _data.recycle();
                    } catch (ParcelFault e) {
                        return;
                    }
                    throw t;
                }
                try {
                    _reply.recycle();
                    _data.recycle();
                } catch (ParcelFault e) {
                }
            }

            @Override
            public boolean checkSending(long rowId) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                } catch (ParcelFault e) {
                    return false;
                }
                boolean result;
                try {
                    _data.writeInterfaceToken(StringTable.replace(1711, ""));
                    _data.writeLong(rowId);
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;
                } catch (ParcelFault e) {
                    return false;
                } catch (Throwable t) {
                    try {
                        _reply.recycle();
                        _data.recycle();
                    } catch (ParcelFault e) {
                        return false;
                    }
                    throw t;
                }
                try {
                    _reply.recycle();
                    _data.recycle();
                } catch (ParcelFault e) {
                    return false;
                }
                return result;
            }

            @Override
            public boolean checkSendingArray(long[] rowIds) throws RemoteException {
                Parcel _data;
                Parcel _reply;
                try {
                    _data = Parcel.obtain();
                    _reply = Parcel.obtain();
                } catch (ParcelFault e) {
                    return false;
                }
                boolean result;
                try {
                    _data.writeInterfaceToken(StringTable.replace(63, ""));
                    _data.writeLongArray(rowIds);
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;
                } catch (ParcelFault e) {
                    return false;
                } catch (Throwable t) {
                    try {
                        _reply.recycle();
                        _data.recycle();
                    } catch (ParcelFault e) {
                        return false;
                    }
                    throw t;
                }
                try {
                    _reply.recycle();
                    _data.recycle();
                } catch (ParcelFault e) {
                    return false;
                }
                return result;
            }
        }
    }
}
