package jp.belsabex.android.mua.protocol.pop;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import jp.belsabex.android.mua.AsyncConnectorListener;

/**
 * Connects to the POP3 server and logs in: APOP with the greeting's timestamp when a secure
 * login is asked, else USER and PASS.
 */
class OpenRequest extends Pop3Request {

    private final AsyncConnectorListener listener;
    private final String username;
    private final String password;
    private final boolean secureLogin;

    OpenRequest(int requestId, Pop3Transport transport, HashMap<String, Integer> timeouts,
            AsyncConnectorListener listener, String username, String password, boolean secureLogin) {
        super(requestId, transport, timeouts);
        this.listener = listener;
        this.username = username;
        this.password = password;
        this.secureLogin = secureLogin;
    }

    @Override
    void execute() throws Pop3ProtocolException {
        try {
            transport.connect(getTimeout("TRANSPORT_CONNECTION"));
            timeout("TRANSPORT_CONNECTION");
        } catch (IOException e) {
            throw failure(e, "TRANSPORT_CONNECTION");
        }
        try {
            String greeting = readStatus("TRANSPORT_CONNECTION");
            if (username == null || password == null) {
                return;
            }
            if (secureLogin) {
                int start = greeting.indexOf('<');
                int end = greeting.indexOf('>', start + 1);
                if (start < 0 || end < 0) {
                    throw new Pop3ProtocolException(12, "no APOP timestamp: " + greeting, null, username, password, null);
                }
                String[] args = { username, digest(greeting.substring(start, end + 1) + password) };
                try {
                    command("APOP " + args[0] + " " + args[1], Pop3AsyncReceiver.TIMEOUT_POP3_APOP);
                } catch (Pop3ProtocolException e) {
                    throw login(e, args);
                }
            } else {
                try {
                    command("USER " + username, Pop3AsyncReceiver.TIMEOUT_POP3_USER);
                    command("PASS " + password, Pop3AsyncReceiver.TIMEOUT_POP3_PASS);
                } catch (Pop3ProtocolException e) {
                    throw login(e, null);
                }
            }
        } catch (Pop3ProtocolException e) {
            transport.abort();
            throw e;
        }
    }

    /** A refused login (code 12) carries what was sent; other failures stay as they are. */
    private Pop3ProtocolException login(Pop3ProtocolException e, String[] apopArgs) {
        if (e.getErrorCode() != 11) {
            return e;
        }
        return new Pop3ProtocolException(12, e.getMessage(), null, username, password, apopArgs);
    }

    private static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    void complete() {
        if (listener != null) {
            listener.onOpened(getRequestId());
        }
    }
}
