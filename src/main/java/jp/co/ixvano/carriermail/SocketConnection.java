/*
 * Client socket, plain (mode 0) or TLS (mode 1), that the caller opens with skip, uses through the
 * buffered streams from getInputBuffer and getOutputBuffer, and closes with reset or flush. The
 * constructor only validates arguments and creates an unconnected socket. skip connects it; for
 * TLS it also applies the configured cipher suites, runs the handshake and calls the shared host
 * verifier. It then creates each stream once, and an IOException there triggers reset, which
 * closes the socket and both streams and nulls the stream fields. flush half-closes both
 * directions, sets SO_LINGER to zero and closes the socket while holding the shared lock.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketConnection extends BaseSocketConnection
{
    /**
     * BufferedInputStream that echoes received text to the trace log line by line: bytes read are
     * collected in buffer, each complete line ending in '\n' is logged, and any unterminated
     * remainder is kept for the next read.
     */
    private static class LoggingInputStream extends BufferedInputStream
    {

        @Override
        public int read(final byte[] buf, final int bufOffset, final int len) throws IOException
        {
            // End of stream (-1) or zero bytes returns at once without touching the line buffer.
            int r = super.read(buf, bufOffset, len);
            if (r <= 0)
            {
                return r;
            }
            buffer.write(buf, bufOffset, r);
            String b = buffer.toString();
            if (b.length() <= 0)
            {
                return r;
            }
            String line;
            // Each pass logs the text up to and including the next '\n' and drops it from b; for
            // example "A\nB\nC" logs "A\n" and "B\n" and leaves "C".
            for (int pos; (pos = b.indexOf('\n')) >= 0; b = b.substring(pos + 1))
            {
                line = b.substring(0, pos + 1);
                AppLog.trace(TAG, StringResolver.valueOf("", 4) + line);
            }

            // The buffer is refilled with only the unterminated remainder, which is logged later
            // together with the rest of its line.
            buffer.reset();
            if (b.length() > 0)
            {
                buffer.write(b.getBytes());
            }
            return r;
        }

        @Override
        public int read() throws IOException
        {
            // Every returned value is appended, and the collected line is logged and cleared once
            // a '\n' is read.
            int b = super.read();
            buffer.write((byte)b);
            if (b == '\n')
            {
                AppLog.trace(TAG, StringDecoder.lastIndexOf(1325, "") + buffer.toString());
                buffer.reset();
            }
            return b;
        }

        private ByteArrayOutputStream buffer;

        public LoggingInputStream(final InputStream stream, final int size)
        {
            super(stream, size);
            buffer = new ByteArrayOutputStream();
        }
    }

    /**
     * BufferedOutputStream that logs each outgoing line to the trace log as its bytes are written.
     */
    private static class LoggingOutputStream extends BufferedOutputStream
    {

        @Override
        public void write(final byte[] buf, int offset, final int len) throws IOException
        {
            // The array goes through the single-byte write one byte at a time, so each byte passes
            // the line check.
            int end = offset + len;
            for(;offset < end; offset++)
            {
                write(buf[offset]);
            }
        }

        @Override
        public void write(final int oneByte) throws IOException
        {
            buffer.write((byte)oneByte);
            if (oneByte == '\n')
            {
                AppLog.trace(TAG, StringDecoder.lastIndexOf(124, "") + buffer.toString());
                buffer.reset();
            }
            // After logging, the byte goes into the BufferedOutputStream buffer and reaches the
            // socket only when that buffer flushes or fills.
            super.write(oneByte);
        }

        private ByteArrayOutputStream buffer;

        public LoggingOutputStream(final OutputStream stream, final int size)
        {
            super(stream, size);
            buffer = new ByteArrayOutputStream();
        }
    }

    private static final int DEFAULT_SIZE = 10;
    private static final boolean DEBUG = false;
    private static final String TAG = SocketConnection.class.getSimpleName();
    /**
     * One verifier is shared by all instances and is called in skip after each TLS handshake, with
     * the host name.
     */
    private static final CertificateHostVerifier verifier = new CertificateHostVerifier();
    /**
     * Created unconnected in the constructor and, being final, never replaced; once reset or flush
     * has closed it, this instance cannot connect again.
     */
    private final Socket socket;
    private final int mode;
    private final int writeBufferSize;
    private final int readBufferSize;
    private final String host;
    private final int port;
    /**
     * Null until skip creates the streams, and null again after reset clears them.
     */
    private BufferedOutputStream outputStream;
    private BufferedInputStream inputStream;
    /**
     * Monitor shared by flush and closeSocket; Java monitors are reentrant, so flush can call
     * closeSocket while holding it.
     */
    private final Object lock;
    private static final boolean assertionsDisabled = !SocketConnection.class.desiredAssertionStatus();

    public static String getTag()
    {
        return TAG;
    }

    /**
     * 
     * @param mode
     * - 0 for plain text
     * - 1 for secure connection
     * @param host
     * @param port
     * @param readBufferSize
     * @param writeBufferSize
     * @throws IOException
     */
    public SocketConnection(final int mode, final String host, final int port,
            final int readBufferSize, final int writeBufferSize) throws IOException
    {
        lock = new Object();
        // Only modes 0 and 1 reach the setup; any other value falls to default and throws.
        switch (mode)
        {
        case 0:
        case 1:
            if (host == null)
            {
                throw new IllegalArgumentException(StringResolver.valueOf("", 1519) + host
                        + StringResolver.valueOf("", 6));
            }
            // Only negative sizes are rejected here; the buffered stream constructors used in skip
            // also require a size above 0.
            if (readBufferSize < 0)
            {
                throw new IllegalArgumentException(StringDecoder.lastIndexOf(84, "") + readBufferSize
                        + StringDecoder.lastIndexOf(5, ""));
            }
            if (writeBufferSize < 0)
            {
                throw new IllegalArgumentException(StringResolver.valueOf("", 4) + writeBufferSize
                        + StringDecoder.lastIndexOf(3, ""));
            }
            this.mode = mode;
            this.host = host;
            this.port = port;
            if (this.mode == 0)
            {
                // Neither branch connects; connecting and any handshake happen in skip.
                socket = new Socket();
            }
            else {
                SocketFactory factory = SSLSocketFactory.getDefault();
                Socket s = factory.createSocket();
                // When MailConfig.isCompressed() is true, the SSLSocket is replaced by what
                // LoggingSSLSocket.wrap returns; the instanceof test guards the cast.
                if (MailConfig.getInstance().isCompressed() && s instanceof SSLSocket) {
                    AppLog.warn(TAG, StringDecoder.lastIndexOf(1035, ""));
                    s = LoggingSSLSocket.wrap((SSLSocket) s);
                }
                socket = s;
            }
            this.readBufferSize = readBufferSize;
            this.writeBufferSize = writeBufferSize;
            return;

        default:
            throw new IllegalArgumentException(StringResolver.valueOf("", 5) + mode
                    + StringResolver.valueOf("", 65));
        }
    }

    /* (非 Javadoc)
     * @see jp.co.ixvano.carriermail.BaseSocketConnection#skip(int)
     */
    @Override
    public void skip(final int timeout) throws IOException
    {
        // A timeout of 0 is accepted and, passed to Socket.connect, means wait without limit.
        if (timeout < 0)
        {
            throw new IllegalArgumentException(StringResolver.valueOf("", 1887) + timeout
                    + StringDecoder.lastIndexOf(-77, ""));
        }

        AppLog.trace(TAG, StringDecoder.lastIndexOf(1287, ""));
        try
        {
            // Cipher setup, connect, handshake and verification run only while the socket is
            // unconnected; a later call only creates the streams still missing.
            if (!socket.isConnected())
            {
                final InetSocketAddress saddr = new InetSocketAddress(host, port);
                if (socket instanceof SSLSocket) {
                    // Cipher suites from MailConfig.getNames() replace the defaults before
                    // connecting; a suite the socket rejects becomes an IOException, which the
                    // outer catch answers with reset.
                    String[] suites = MailConfig.getInstance().getNames();
                    if (suites != null) {
                        try {
                            ((SSLSocket) socket).setEnabledCipherSuites(suites);
                            AppLog.trace(TAG, StringDecoder.lastIndexOf(299, ""));
                        } catch (IllegalArgumentException e) {
                            throw new IOException(e.toString());
                        }
                    }
                }

                // Thread.interrupted() tests and clears the interrupt flag, so a pending interrupt
                // aborts before the blocking connect.
                if (Thread.interrupted()) {
                    throw new IOException(StringResolver.valueOf("", 72));
                }

                // When MailConfig.isEnabled() is false, the connect is bounded by timeout;
                // otherwise connect(saddr) waits without limit.
                if (!MailConfig.getInstance().isEnabled()) {
                    if (!assertionsDisabled && timeout < 0) {
                        throw new AssertionError();
                    }
                    AppLog.trace(TAG, StringDecoder.lastIndexOf(-101, "") + timeout);
                    socket.connect(saddr, timeout);
                }
                else {
                    AppLog.trace(TAG, StringDecoder.lastIndexOf(4, ""));
                    socket.connect(saddr);
                }
                AppLog.trace(TAG, StringDecoder.lastIndexOf(45, ""));

                // The handshake is started explicitly so that it completes before the host check,
                // rather than on the first read or write.
                if (socket instanceof SSLSocket) {
                    ((SSLSocket) this.socket).startHandshake();
                    AppLog.trace(TAG, StringDecoder.lastIndexOf(3, ""));

                    // verify
                    verifier.verify(host, (SSLSocket) this.socket);
                }
            }
            // Streams are built once and reused; the null checks stop a repeated skip from
            // wrapping the socket streams a second time.
            if (outputStream == null)
            {
                outputStream = (new BufferedOutputStream(socket.getOutputStream(), writeBufferSize));
                AppLog.trace(TAG, StringResolver.valueOf("", 9));

            }
            if (inputStream == null)
            {
                inputStream = (new BufferedInputStream(socket.getInputStream(), readBufferSize));
                AppLog.trace(TAG, StringResolver.valueOf("", -91));
            }
        }
        catch (final IOException e)
        {
            // Any IOException leaves the object with a closed socket and null streams before it is
            // rethrown.
            reset();
            throw e;
        }
    }

    /* (非 Javadoc)
     * @see jp.co.ixvano.carriermail.BaseSocketConnection#reset()
     */
    @Override
    public void reset()
    {
        // The socket is closed first, then each stream; every IOException is logged at debug and
        // swallowed, so all three close steps run.
        try{
            closeSocket();
        } catch (IOException e){
            AppLog.debug(TAG, "", e);
        }

        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (final IOException e)
            {
                AppLog.debug(TAG, "", e);
            }
            inputStream = null;
        }
        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch (final IOException e)
            {
                AppLog.debug(TAG, "", e);
            }
            outputStream = null;
        }
    }

    /* (non-Javadoc)
     * @see jp.co.ixvano.carriermail.BaseSocketConnection#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        // True only after a connect has succeeded and before the socket is closed.
        return socket != null && !socket.isClosed() && socket.isConnected();
    }

    /* (非 Javadoc)
     * @see jp.co.ixvano.carriermail.BaseSocketConnection#flush()
     */
    @Override
    public void flush() throws IOException
    {
        if (socket == null)
        {
            AppLog.trace(TAG, StringResolver.valueOf("", 16));
        }
        else
        {
            AppLog.debug(TAG, StringResolver.valueOf("", -1) + socket.getClass().getName());
            // The shutdown and close steps hold lock, the monitor closeSocket also takes, so
            // another thread's closeSocket cannot interleave with them.
            synchronized (lock)
            {
                if (!socket.isClosed() || socket.isConnected())
                {
                    // Each direction is half-closed only if not yet shut down; an IOException is
                    // logged at debug, an UnsupportedOperationException at warn, and the sequence
                    // goes on either way.
                    if (!socket.isOutputShutdown())
                    {
                        try
                        {
                            socket.shutdownOutput();
                        }
                        catch (final IOException e)
                        {
                            AppLog.debug(TAG, e.getClass().getSimpleName() + StringDecoder.lastIndexOf(10, "")
                                    + e.getMessage() + StringResolver.valueOf("", 2021));
                        }
                        catch (final UnsupportedOperationException e)
                        {
                            AppLog.warn(TAG, "", e);
                        }
                    }
                    if (!socket.isInputShutdown())
                    {
                        try
                        {
                            socket.shutdownInput();
                        }
                        catch (final IOException e)
                        {
                            AppLog.debug(TAG, e.getClass().getSimpleName() + StringResolver.valueOf("", 205)
                                    + e.getMessage() + StringResolver.valueOf("", 60));
                        }
                        catch (final UnsupportedOperationException e)
                        {
                            AppLog.warn(TAG, "", e);
                        }
                    }
                }
                if (!socket.isClosed())
                {
                    try
                    {
                        // SO_LINGER on with 0 seconds makes the following close discard unsent
                        // data and reset the TCP connection instead of lingering; the old and new
                        // values are logged.
                        final int soLinger = socket.getSoLinger();
                        socket.setSoLinger(true, 0);
                        AppLog.info(
                                TAG,
                                StringResolver.valueOf("", 78) + soLinger
                                        + StringDecoder.lastIndexOf(-4, "") + socket.getSoLinger());
                    }
                    catch (final IOException e)
                    {
                        AppLog.debug(TAG,
                                e.getClass().getSimpleName() + StringDecoder.lastIndexOf(2303, "") + e.getMessage()
                                        + StringResolver.valueOf("", 6));
                    }
                }
                // Any IOException from closing propagates to the caller of flush.
                closeSocket();
            }
        }
    }

    /* (non-Javadoc)
     * @see jp.co.ixvano.carriermail.BaseSocketConnection#getInputBuffer()
     */
    @Override
    public BufferedInputStream getInputBuffer()
    {
        return inputStream;
    }

    /* (non-Javadoc)
     * @see jp.co.ixvano.carriermail.BaseSocketConnection#getOutputBuffer()
     */
    @Override
    public BufferedOutputStream getOutputBuffer()
    {
        return outputStream;
    }

    /* (非 Javadoc)
     * @see jp.co.ixvano.carriermail.BaseSocketConnection#logExchange(java.lang.String, java.lang.String)
     */
    @Override
    public final void logExchange(final String request, final String response)
    {
        // skip
    }

    /* (非 Javadoc)
     * @see jp.co.ixvano.carriermail.BaseSocketConnection#setTimeout(int)
     */
    @Override
    public final void setTimeout(final int millisec)
    {
        // skip
    }

    /**
     * Closes the socket's channel if one exists, then the socket, under lock; exceptions
     * propagate, so reset logs them while flush passes them on.
     */
    private final void closeSocket() throws IOException
    {
        if (socket != null)
        {
            synchronized (lock)
            {
                // getChannel() is non-null only for a socket created through a SocketChannel.
                final SocketChannel channel = socket.getChannel();
                if (channel != null)
                {
                    channel.close();
                    AppLog.trace(TAG, StringDecoder.lastIndexOf(105, ""));
                }
                socket.close();
                AppLog.trace(TAG, StringResolver.valueOf("", 41));
            }
        }
    }
}
