/*
 * Defines the binder contract between clients and the POP3 retrieval service: callback
 * registration plus start, confirm, cancel, stop, pause and resume commands. The service extends
 * Stub, which turns incoming transactions back into method calls. Proxy runs in the client and
 * turns each method call into a transaction on the remote binder. asInterface picks between the
 * two, returning the service object itself when it is in the same process. Every Proxy call writes
 * an interface token and its arguments, transacts synchronously, rethrows any remote exception
 * through readException and then recycles both parcels, and Stub reads the values back in the same
 * order.
 */
package jp.co.ixvano.carriermail.service.retriever;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import jp.co.ixvano.carriermail.MailCallback;
import jp.co.ixvano.carriermail.MailListCallback;
import jp.co.ixvano.carriermail.ParcelException;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.RemoteRequestException;
import jp.co.ixvano.carriermail.StringTable;

/**
 * Binder interface of the POP3 retrieval service.
 */
public interface IPop3Service extends android.os.IInterface {

  /**
   * Service base class.
   */
  public static abstract class Stub extends Binder implements IPop3Service {
    
    /**
     * Each method's code is FIRST_CALL_TRANSACTION plus a fixed offset that Proxy and Stub share,
     * for example pause is offset 8. Changing an offset breaks callers built against the old
     * numbering, so new methods belong at the end.
     */
    private static final int
    TRANSACTION_registerCallback           = IBinder.FIRST_CALL_TRANSACTION + 0,
    TRANSACTION_unregisterCallback         = IBinder.FIRST_CALL_TRANSACTION + 1,
    TRANSACTION_registerMailListCallback   = IBinder.FIRST_CALL_TRANSACTION + 2,
    TRANSACTION_unregisterMailListCallback = IBinder.FIRST_CALL_TRANSACTION + 3,
    TRANSACTION_start                      = IBinder.FIRST_CALL_TRANSACTION + 4,
    TRANSACTION_confirm                    = IBinder.FIRST_CALL_TRANSACTION + 5,
    TRANSACTION_cancel                     = IBinder.FIRST_CALL_TRANSACTION + 6,
    TRANSACTION_stop                       = IBinder.FIRST_CALL_TRANSACTION + 7,
    TRANSACTION_pause                      = IBinder.FIRST_CALL_TRANSACTION + 8,
    TRANSACTION_resume                     = IBinder.FIRST_CALL_TRANSACTION + 9;

    /**
     * Construct the stub and attach it to the interface.
     */
    public Stub() {
      // attachInterface ties this object to a descriptor, so queryLocalInterface in the same
      // process can return it directly and asInterface skips the proxy.
      attachInterface(this, R.toString("", 129));
    }

    /**
     * Cast an IBinder object into an IPop3Service interface,
     * generating a proxy if needed.
     */
    public static IPop3Service asInterface(IBinder obj) {
      // A null binder yields null rather than a proxy.
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(R.toString("", 1071));
      // A local object is called directly with no parceling; any other binder, such as one from
      // another process, is wrapped in a Proxy.
      if (iin != null && iin instanceof IPop3Service) {
        return (IPop3Service)iin;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact
    (int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      try {
        switch (code) {
          case INTERFACE_TRANSACTION:
            // INTERFACE_TRANSACTION is the framework's descriptor query, and its reply is only the
            // descriptor string.
            reply.writeString(R.toString("", 4));
            return true;
          case TRANSACTION_registerCallback:
            // enforceInterface checks the token written by writeInterfaceToken and throws
            // SecurityException on a mismatch, so a caller of the wrong interface never reaches
            // the method.
            data.enforceInterface(StringTable.replace(3477, ""));
            IBinder callbackBinder = data.readStrongBinder();
            // The callback arrives as a binder and is turned back into a MailCallback, which may
            // be a proxy to the client's process.
            MailCallback callback = MailCallback.Stub.asInterface(callbackBinder);
            registerCallback(callback);
            // The no-exception header is written before returning true because the client's
            // readException reads it first.
            reply.writeNoException();
            return true;
          case TRANSACTION_unregisterCallback:
            data.enforceInterface(R.toString("", 81));
            IBinder oldCallbackBinder = data.readStrongBinder();
            MailCallback oldCallback = MailCallback.Stub.asInterface(oldCallbackBinder);
            unregisterCallback(oldCallback);
            reply.writeNoException();
            return true;
          case TRANSACTION_registerMailListCallback:
            data.enforceInterface(R.toString("", 1421));
            IBinder listCallbackBinder = data.readStrongBinder();
            MailListCallback listCallback = MailListCallback.Stub.asInterface(listCallbackBinder);
            registerMailListCallback(listCallback);
            reply.writeNoException();
            return true;
          case TRANSACTION_unregisterMailListCallback:
            data.enforceInterface(R.toString("", 1475));
            IBinder oldListCallbackBinder = data.readStrongBinder();
            MailListCallback oldListCallback =
                MailListCallback.Stub.asInterface(oldListCallbackBinder);
            unregisterMailListCallback(oldListCallback);
            reply.writeNoException();
            return true;
          case TRANSACTION_start:
            data.enforceInterface(StringTable.replace(113, ""));
            start();
            reply.writeNoException();
            return true;
          case TRANSACTION_confirm:
            data.enforceInterface(R.toString("", 495));
            // Booleans travel as ints: Proxy.confirm writes 1 for true and 0 for false, and any
            // nonzero value reads as true.
            boolean confirmed = (0 != data.readInt());
            confirm(confirmed);
            reply.writeNoException();
            return true;
          case TRANSACTION_cancel:
            data.enforceInterface(StringTable.replace(59, ""));
            cancel();
            reply.writeNoException();
            return true;
          case TRANSACTION_stop:
            data.enforceInterface(StringTable.replace(4, ""));
            stop();
            reply.writeNoException();
            return true;
          case TRANSACTION_pause:
            data.enforceInterface(R.toString("", 187));
            pause();
            reply.writeNoException();
            return true;
          case TRANSACTION_resume:
            data.enforceInterface(StringTable.replace(-21, ""));
            resume();
            reply.writeNoException();
            return true;
        }
        // Codes outside this list go to Binder.onTransact, which handles the framework's own codes
        // and returns false for unknown ones.
        return super.onTransact(code, data, reply, flags);
      } catch (RemoteRequestException ex) {
        // A RemoteRequestException makes the transaction report false, meaning it was not handled.
        return false;
      }
    }

    /**
     * Client-side implementation; each call blocks until the service has run the method, because
     * every transact passes flags 0.
     */
    private static class Proxy implements IPop3Service {
      
      /**
       * Binder of the service, usually in another process; every call is sent through it.
       */
      private IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      public String getInterfaceDescriptor() {
        return StringTable.replace(6, "");
      }

      @Override
      public void registerCallback(MailCallback callback) throws RemoteException {
        // Parcels start as null and are obtained inside the try, so finally recycles only those
        // that were actually obtained.
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          data.writeInterfaceToken(StringTable.replace(3, ""));
          // A null callback is sent as a null binder rather than failing here.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          remote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
          // readException rethrows an exception the service recorded in the reply, and returns
          // normally when writeNoException was written.
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          // Both parcels go back to the Parcel pool here and must not be used afterwards.
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }

      @Override
      public void unregisterCallback(MailCallback callback) throws RemoteException {
        // Here the parcels are obtained before the try, so finally recycles them without null
        // checks. Unlike the other calls, a ParcelException is not caught and reaches the caller.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(StringTable.replace(915, ""));
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          remote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void registerMailListCallback(MailListCallback callback) throws RemoteException {
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          // Mirrors registerCallback but carries a MailListCallback under its own transaction
          // code.
          data.writeInterfaceToken(StringTable.replace(121, ""));
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          remote.transact(Stub.TRANSACTION_registerMailListCallback, data, reply, 0);
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }

      @Override
      public void unregisterMailListCallback(MailListCallback callback) throws RemoteException {
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          data.writeInterfaceToken(StringTable.replace(357, ""));
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // Stub dispatches only on the code, so the unregister code is what makes this a removal
          // instead of a second registration.
          remote.transact(Stub.TRANSACTION_unregisterMailListCallback, data, reply, 0);
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }

      @Override
      public void start() throws RemoteException {
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          data.writeInterfaceToken(StringTable.replace(173, ""));
          // start, cancel, stop, pause and resume carry no arguments, so the token is the whole
          // request body.
          remote.transact(Stub.TRANSACTION_start, data, reply, 0);
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }

      @Override
      public void confirm(boolean cancel) throws RemoteException {
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          data.writeInterfaceToken(R.toString("", -7));
          // The boolean is encoded as 1 or 0 to match the Stub's nonzero test.
          data.writeInt(cancel ? 1 : 0);
          remote.transact(Stub.TRANSACTION_confirm, data, reply, 0);
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }

      @Override
      public void cancel() throws RemoteException {
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          data.writeInterfaceToken(StringTable.replace(5, ""));
          remote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }

      @Override
      public void stop() throws RemoteException {
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          data.writeInterfaceToken(R.toString("", 16));
          remote.transact(Stub.TRANSACTION_stop, data, reply, 0);
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }

      @Override
      public void pause() throws RemoteException {
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          data.writeInterfaceToken(StringTable.replace(3, ""));
          remote.transact(Stub.TRANSACTION_pause, data, reply, 0);
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }

      @Override
      public void resume() throws RemoteException {
        Parcel data = null;
        Parcel reply = null;
        try {
          data = Parcel.obtain();
          reply = Parcel.obtain();
          data.writeInterfaceToken(R.toString("", 41));
          remote.transact(Stub.TRANSACTION_resume, data, reply, 0);
          reply.readException();
        } catch (ParcelException ex) {
        } finally {
          if (reply != null) {
            reply.recycle();
          }
          if (data != null) {
            data.recycle();
          }
        }
      }
    }
  }

  /**
   * The service implements each of these methods through Stub and Proxy forwards them; any of them
   * may throw RemoteException when the binder call fails.
   */
  public void registerCallback(MailCallback callback) throws RemoteException;

  public void unregisterCallback(MailCallback callback) throws RemoteException;

  public void registerMailListCallback(MailListCallback callback) throws RemoteException;

  public void unregisterMailListCallback(MailListCallback callback) throws RemoteException;

  public void start() throws RemoteException;

  /**
   * On the Stub side this argument is read as confirmed.
   */
  public void confirm(boolean cancel) throws RemoteException;

  public void cancel() throws RemoteException;

  public void stop() throws RemoteException;

  public void pause() throws RemoteException;

  public void resume() throws RemoteException;
}
