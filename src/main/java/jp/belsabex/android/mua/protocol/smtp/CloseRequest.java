package jp.belsabex.android.mua.protocol.smtp;

import java.util.HashMap;

import jp.belsabex.android.mua.AsyncConnectorListener;

/**
 * A request to say QUIT and close the connection.
 */
class CloseRequest extends Request {

    CloseRequest(int requestId, HashMap<String, Integer> timeouts, AsyncConnectorListener listener) {
        super(requestId, timeouts, listener);
    }
}
