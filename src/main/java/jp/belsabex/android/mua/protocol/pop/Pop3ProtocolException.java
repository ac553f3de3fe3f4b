package jp.belsabex.android.mua.protocol.pop;

import java.io.IOException;

/**
 * A POP3 request failed: its result code (1 cancelled, 2 timed out, 3 I/O error, 11 refused by
 * the server, 12 login refused), the I/O error, and for a refused login what was sent.
 */
class Pop3ProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final IOException ioException;
    private final String username;
    private final String password;
    private final String[] apopArgs;

    Pop3ProtocolException(int errorCode, String message, IOException ioException) {
        this(errorCode, message, ioException, null, null, null);
    }

    Pop3ProtocolException(int errorCode, String message, IOException ioException, String username, String password,
            String[] apopArgs) {
        super(message, ioException);
        this.errorCode = errorCode;
        this.ioException = ioException;
        this.username = username;
        this.password = password;
        this.apopArgs = apopArgs;
    }

    int getErrorCode() {
        return errorCode;
    }

    IOException getIOException() {
        return ioException;
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }

    String[] getApopArgs() {
        return apopArgs;
    }
}
