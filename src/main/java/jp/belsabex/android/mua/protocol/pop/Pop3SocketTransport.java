package jp.belsabex.android.mua.protocol.pop;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A POP3 connection over a socket: plain (transport type 0) or SSL (1).
 */
class Pop3SocketTransport implements Pop3Transport {

    private final int transportType;
    private final String host;
    private final int port;
    private final int inBufferSize;
    private final int outBufferSize;
    private volatile Socket socket;
    private BufferedInputStream in;
    private BufferedOutputStream out;

    Pop3SocketTransport(int transportType, String host, int port, int inBufferSize, int outBufferSize)
            throws IOException {
        if (transportType != 0 && transportType != 1) {
            throw new IOException("transport type: " + transportType);
        }
        this.transportType = transportType;
        this.host = host;
        this.port = port;
        this.inBufferSize = inBufferSize;
        this.outBufferSize = outBufferSize;
    }

    @Override
    public void connect(int timeoutMillis) throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeoutMillis);
            if (transportType == 1) {
                s = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, host, port, true);
                SSLSocket ssl = (SSLSocket) s;
                ssl.startHandshake();
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
                    throw new SSLPeerUnverifiedException("certificate does not match host: " + host);
                }
            }
            in = new BufferedInputStream(s.getInputStream(), inBufferSize);
            out = new BufferedOutputStream(s.getOutputStream(), outBufferSize);
        } catch (IOException | RuntimeException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // the connection is gone either way
            }
            throw e;
        }
        socket = s;
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    private Socket socket() throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        return s;
    }

    @Override
    public void setTimeout(int timeoutMillis) throws IOException {
        socket().setSoTimeout(timeoutMillis);
    }

    @Override
    public void writeLine(String line) throws IOException {
        socket();
        out.write(line.getBytes("ISO-8859-1"));
        out.write('\r');
        out.write('\n');
        out.flush();
    }

    @Override
    public String readLine() throws IOException {
        socket();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b < 0 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    @Override
    public InputStream getInputStream() throws IOException {
        socket();
        return in;
    }

    @Override
    public void close() throws IOException {
        Socket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void abort() {
        try {
            close();
        } catch (IOException e) {
            // the connection is gone either way
        }
    }
}
