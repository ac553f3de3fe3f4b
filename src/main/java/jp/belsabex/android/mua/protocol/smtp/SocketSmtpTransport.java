package jp.belsabex.android.mua.protocol.smtp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SMTP connection over a socket: plain (transport type 0), SSL from the start (1), or plain
 * turned into TLS by STARTTLS (2).
 */
class SocketSmtpTransport implements SmtpTransport {

    private final String host;
    private final int port;
    private final int transportType;
    private volatile Socket socket;
    private BufferedInputStream in;
    private BufferedOutputStream out;

    SocketSmtpTransport(String host, int port, int transportType) {
        this.host = host;
        this.port = port;
        this.transportType = transportType;
    }

    @Override
    public void connect(int timeoutMillis) throws IOException, GeneralSecurityException {
        Socket s = new Socket();
        socket = s; // abort() closes it while it connects or shakes hands
        s.connect(new InetSocketAddress(host, port), timeoutMillis);
        if (transportType == 1) {
            s = wrap(s);
        }
        use(s);
    }

    @Override
    public void startTls(int timeoutMillis) throws IOException, GeneralSecurityException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        use(wrap(s));
    }

    private Socket wrap(Socket plain) throws IOException {
        SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                .createSocket(plain, host, port, true);
        ssl.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
            ssl.close();
            throw new SSLPeerUnverifiedException("certificate does not match host " + host);
        }
        return ssl;
    }

    private void use(Socket s) throws IOException {
        socket = s;
        in = new BufferedInputStream(s.getInputStream());
        out = new BufferedOutputStream(s.getOutputStream());
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public BufferedOutputStream getOutputStream() {
        return socket != null ? out : null;
    }

    @Override
    public BufferedInputStream getInputStream() {
        return socket != null ? in : null;
    }

    @Override
    public void close() throws IOException {
        abort();
    }

    @Override
    public void abort() throws IOException {
        Socket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }
}
