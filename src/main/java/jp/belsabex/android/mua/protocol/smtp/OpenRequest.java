package jp.belsabex.android.mua.protocol.smtp;

import java.util.HashMap;

import jp.belsabex.android.mua.AsyncConnectorListener;
import jp.belsabex.android.mua.protocol.pop.Pop3AsyncReceiver;

/**
 * A request to connect to the SMTP server, greet it and log in.
 */
class OpenRequest extends Request {

    private final String user;
    private final String password;
    private final String host;
    private final int port;
    private final int transportType;
    private final Pop3AsyncReceiver popReceiver;
    private final int waitMillis;
    private final String localHost;
    private final String[] authMechanisms;

    OpenRequest(int requestId, String user, String password, String host, int port, int transportType,
            HashMap<String, Integer> timeouts, Pop3AsyncReceiver popReceiver, int waitMillis, String localHost,
            AsyncConnectorListener listener, String[] authMechanisms) {
        super(requestId, timeouts, listener);
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
        this.transportType = transportType;
        this.popReceiver = popReceiver;
        this.waitMillis = waitMillis;
        this.localHost = localHost;
        this.authMechanisms = authMechanisms;
    }

    String getUser() {
        return user;
    }

    String getPassword() {
        return password;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    int getTransportType() {
        return transportType;
    }

    /** The receiver to log in with first (POP before SMTP), or null. */
    Pop3AsyncReceiver getPopReceiver() {
        return popReceiver;
    }

    int getWaitMillis() {
        return waitMillis;
    }

    /** The name to greet with (EHLO), or null for the server's. */
    String getLocalHost() {
        return localHost;
    }

    String[] getAuthMechanisms() {
        return authMechanisms;
    }
}
