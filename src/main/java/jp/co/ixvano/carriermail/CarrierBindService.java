/*
 * Bound service that binds to two other services, one giving an ICountService and one giving an
 * IStringPairService, and hands both interfaces to registered RemoteCallback clients. A client
 * gets this instance through LocalBinder and calls registerCallback, which checks a package's
 * version name, adds the callback and starts both bindings on the first registration. Each
 * connection stores its interface and calls triggerBroadcast only when the other interface is
 * already set, so the broadcast waits for whichever side connects second. broadcastState delivers
 * to each callback once and then unregisters it, and onUnbind drops the callbacks, the handler and
 * both bindings.
 */
package jp.co.ixvano.carriermail;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CarrierBindService extends Service {

    private static final DcmPrettyLog log;

    static {
        DcmPrettyLog ret = null;
        try {
            // If LogFactory throws ServiceBindException the catch swallows it and log stays null.
            ret = LogFactory.getLogger(StringDecoder.lastIndexOf(10, ""));
        } catch (ServiceBindException e) {
        }
        log = ret;
    }

    private final static boolean verbose = false;
    /**
     * Set by primaryConnection on connect and cleared on disconnect or in onUnbind; sent together
     * with secondaryService in every broadcast.
     */
    private ICountService primaryService;
    private IStringPairService secondaryService;
    /**
     * Non-null means a bind was requested: registerCallback uses it to skip binding again, and
     * onUnbind uses it to decide whether to unbind.
     */
    private Intent primaryIntent;
    private Intent secondaryIntent;
    /**
     * Created by the first registerCallback before any binding starts, and killed and cleared in
     * onUnbind.
     */
    private RemoteCallbackList<RemoteCallback> callbacks;
    /**
     * Created on demand in registerCallback. new Handler() takes the calling thread's Looper, so
     * the posted broadcast runs on that thread.
     */
    private Handler handler;

    private ServiceConnection primaryConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cn, IBinder ibinder) {
            setPrimaryService(
                    ICountService.Stub.asInterface(ibinder));
            // Broadcast only when the other interface is present; otherwise secondaryConnection
            // sends it once it connects.
            if (getSecondaryService() != null) {
                triggerBroadcast();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            try {
                // After a disconnect, a later reconnect broadcasts again only if the secondary
                // interface is still set.
                setPrimaryService((ICountService) null);
            } catch (ServiceBindException ex) {
            }
        }
    };

    private ServiceConnection secondaryConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cn, IBinder ibinder) {
            setSecondaryService(
                    IStringPairService.Stub.asInterface(ibinder));
            // Mirror of the check in primaryConnection: whichever connection arrives second
            // triggers the broadcast.
            if (getPrimaryService() != null) {
                triggerBroadcast();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            try {
                setSecondaryService(null);
            } catch (ServiceBindException e) {
            }
        }
    };

    private ICountService getPrimaryService() throws ServiceBindException {
        return primaryService;
    }

    /**
     * Stores the interface and returns it; both callers ignore the result.
     */
    private IStringPairService setSecondaryService(IStringPairService ssi) throws ServiceBindException {
        IStringPairService s = null;
        try {
            secondaryService = ssi;
            s = secondaryService;
        } catch (ServiceBindException ex) {
        }
        return s;
    }

    private IStringPairService getSecondaryService() throws ServiceBindException {
        return secondaryService;
    }

    private ICountService setPrimaryService(ICountService psi) throws ServiceBindException {
        ICountService p = null;
        try {
            primaryService = psi;
            p = primaryService;
        } catch (ServiceBindException ex) {
        }
        return p;
    }

    private void triggerBroadcast() throws ServiceBindException {
        broadcastState();
    }

    @Override
    public IBinder onBind(Intent i) {
        IBinder result = null;
        try {
            result = new LocalBinder();
        } catch (ServiceBindException e) {
        }
        return result;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (callbacks != null) {
            callbacks.kill();
            callbacks = null;
        }
        if (handler != null) {
            handler = null;
        }
        primaryService = null;
        secondaryService = null;
        if (primaryIntent != null) {
            unbindService(primaryConnection);
            primaryIntent = null;
        }
        if (secondaryIntent != null) {
            unbindService(secondaryConnection);
            secondaryIntent = null;
        }
        return false;
    }

    private final void broadcastState() {
        // callbacks must be non-null here; registerCallback creates the list before any bind can
        // call back. Each item gets the current pair of interfaces and is then unregistered, so
        // each registration receives at most one broadcast. A RemoteException from one callback is
        // ignored and the loop moves on.
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).submit(primaryService, secondaryService);
            } catch (RemoteException ex) {
            }
            callbacks.unregister(callbacks.getBroadcastItem(i));
        }
        callbacks.finishBroadcast();
    }

    /**
     * Reads the version name of a fixed package and accepts it only when the leading number is at
     * least 2. A missing package or a null version name is logged and rejected.
     */
    private final boolean isVersionSupported() {

        PackageManager pm = getPackageManager();
        if (pm == null) {
            throw new NullPointerException(StringResolver.valueOf("", -32));
        }

        String version;
        try {
            PackageInfo pi = pm.getPackageInfo(
                    StringDecoder.lastIndexOf(2583, ""), PackageManager.GET_ACTIVITIES);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            log.error(StringDecoder.lastIndexOf(22, ""), ex);
            return false;
        }

        if (version == null) {
            log.error(StringResolver.valueOf("", 72) + version);
            return false;
        }

        // The leading decimal digits of the version name form the major version.
        int major = 0;
        int len = version.length();
        for (int index = 0; index < len; index++) {
            // 0x30 to 0x39 are the ASCII digits '0' to '9'. Example: "12.3" gives 1, then 12, and
            // stops at '.', so major is 12. A name such as "v3" starts with a non-digit and gives
            // 0, which fails the check below.
            int dig = version.charAt(index);
            if (dig < 0x30 || dig > 0x39) {
                break;
            }
            major *= 10;
            major += dig - 0x30;
        }

        if (major < 2) {
            log.error(StringDecoder.lastIndexOf(51, "") + major + StringResolver.valueOf("", 122) + version);
            return false;
        }

        return true;
    }

    public boolean registerCallback(RemoteCallback callback) {

        // A failed version check returns false before anything is registered or bound.
        if (isVersionSupported() == false) {
            return false;
        }
        if (callbacks == null) {
            callbacks = new RemoteCallbackList<RemoteCallback>();
        }
        // register returns false when the list has been killed or the callback's process has died;
        // both bindings are then dropped.
        if (callbacks.register(callback) == false) {
            unbindService(primaryConnection);
            unbindService(secondaryConnection);
            primaryIntent = null;
            secondaryIntent = null;
            return false;
        }

        // Bindings are started only on the first registration; later registrations reuse them.
        boolean connected = (primaryIntent != null);

        if (!connected) {
            primaryIntent = new Intent();
            primaryIntent.setClassName(StringDecoder.lastIndexOf(4, ""),
                    StringDecoder.lastIndexOf(6, ""));
            boolean pc = bindService(primaryIntent, primaryConnection,
                    Context.BIND_AUTO_CREATE);
            // A failed first bind returns before the second bind is tried.
            if (!pc) {
                unbindService(primaryConnection);
                primaryIntent = null;
                return false;
            }
            secondaryIntent = new Intent();
            secondaryIntent.setClassName(StringDecoder.lastIndexOf(3, ""),
                    StringDecoder.lastIndexOf(1083, ""));
            boolean sc = bindService(secondaryIntent, secondaryConnection,
                    Context.BIND_AUTO_CREATE);
            // A failed second bind also undoes the first, so the two bindings stay in step.
            if (!sc) {
                unbindService(primaryConnection);
                unbindService(secondaryConnection);
                primaryIntent = null;
                secondaryIntent = null;
                return false;
            }
        }

        // When both interfaces already exist, no connection callback will fire again, so the
        // broadcast is posted here to reach the newly added callback. A first registration waits
        // for the connection callbacks instead.
        if (connected && (getPrimaryService() != null) && (getSecondaryService() != null)) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.post(new Runnable() {
                public void run() {
                    try {
                        triggerBroadcast();
                    } catch (ServiceBindException e) {
                    }
                }
            });
        }
        return true;
    }

    /**
     * Returned by onBind. getService gives a client in the same process this service, so it can
     * call registerCallback.
     */
    public class LocalBinder extends Binder {

        public CarrierBindService getService() {
            return CarrierBindService.this;
        }
    }

}
