package jp.co.ixvano.carriermail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Watches the device's data connection: its state, and the mode the carrier's mail service is in. */
public class NetworkMonitor {

    public enum State {
        AVAILABLE, UNAVAILABLE
    }

    /** The carrier mail service's modes, by the value the account manager keeps. */
    public enum ServiceMode {
        RUNNING(0), STOPPED(1);

        private final int value;

        ServiceMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public State getState() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() ? State.AVAILABLE : State.UNAVAILABLE;
    }

    /** The data connection: CONNECTED or DISCONNECTED. */
    public ConnectionState getDataState() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    /** The mobile service: CONNECTED when data runs over it, AVAILABLE when it is there, else DISCONNECTED. */
    public ConnectionState getServiceState() {
        NetworkInfo info = activeNetwork();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return ConnectionState.CONNECTED;
        }
        return info != null && info.isAvailable() ? ConnectionState.AVAILABLE : ConnectionState.DISCONNECTED;
    }
}
