/*
 * Builds SSL sockets for Apache HttpClient from an SSLContext initialised with platform defaults.
 * Each socket is limited to one configured cipher suite, given the stored buffer sizes, and
 * wrapped in a CountingSslSocket. The latest wrapper is kept in session so getByteCount can report
 * the bytes written on it and close can reset that count. Sockets from the layered createSocket
 * are checked against the shared host verifier before they are returned.
 */
package jp.co.ixvano.carriermail;

import android.os.Build;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public final class TlsSocketFactory2 extends SSLSocketFactory {

    /**
     * Holds the only cipher suite that configureSocket enables on each socket; it is filled in the
     * static block.
     */
    private static final String[] ENABLED_CIPHERS;
    private static final boolean DEBUG_A = false;
    private static final boolean DEBUG_B = false;
    private static final boolean DEBUG_C = false;
    private static final String EMPTY = "";
    /**
     * SDK levels below this only produce a warning in configureSocket; the cipher list is still
     * applied.
     */
    private static final int MIN_SDK_FOR_CIPHERS = 9;
    
    private static final DcmPrettyLog log;
    static {
        ENABLED_CIPHERS = new String[] { StringResolver
                .valueOf("",585)};
        log = (DcmPrettyLog) LogFactory
                .getLogger(StringResolver.valueOf("",671));
    }

    /**
     * Shared by all instances; the layered createSocket runs it against each wrapped socket.
     */
    public static final X509HostnameVerifier hostnameVerifier = new CertificateHostVerifier();
    
    private final javax.net.ssl.SSLSocketFactory delegate; 
    private final int receiveBufferSize;
    private final int sendBufferSize;
    private int timeoutMillis;
    /**
     * Wrapper for the most recently created socket. Each createSocket replaces it, so byte counts
     * refer only to the last socket.
     */
    private CountingSslSocket session;
    private TimeoutListener sslConfig = null;

    /**
     * A TlsException during construction yields null, so callers must check the result; the
     * checked exceptions from context setup propagate.
     */
    public static TlsSocketFactory2 create(int receiveBufferSize,
            int sendBufferSize, int timeoutMillis,TimeoutListener sslConfig)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        
        TlsSocketFactory2 factory = null;
        
        try {
            factory = new TlsSocketFactory2(receiveBufferSize, sendBufferSize,
                    timeoutMillis,sslConfig);
        } catch(TlsException x){
        }
        return factory;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        
        SSLSocket ssl;
        try {
            // Cleared first so that a failed wrap does not leave the previous socket's byte count
            // visible.
            session = null;
            ssl = wrapSocket((SSLSocket) delegate.createSocket(
                    socket, host, port, autoClose));
            // A host mismatch throws IOException out of this method, because
            // X509HostnameVerifier.verify declares it.
            hostnameVerifier.verify(host, ssl);
        } catch(TlsException x){
            ssl = null;
        }
        return ssl;
    }
    
    @Override
    public Socket createSocket() throws IOException {
        SSLSocket ssl = null;
        try {
            // An unconnected socket has no host yet, so this path only wraps it and skips host
            // verification.
            log.warn(StringResolver.valueOf("",4));
            session = null;
            ssl = wrapSocket((SSLSocket) delegate.createSocket());
            
        }catch(TlsException x){
        }
        return ssl;
    }
    
    private final SSLSocket wrapSocket(SSLSocket socket)
            throws SocketException {
        
        SSLSocket wrapper = null;
        
        // A null socket from the delegate returns null and leaves session unset.
        if (socket != null) {
            try {
                // Ciphers and buffer sizes are set before wrapping, so the wrapper receives the
                // socket already configured.
                configureSocket(socket);
                socket.setReceiveBufferSize(receiveBufferSize);
                socket.setSendBufferSize(sendBufferSize);
                session = CountingSslSocket.create(
                        socket, timeoutMillis,sslConfig);
                wrapper = session;
            } catch(TlsException x){
            }
        }
        return wrapper;
    }
    

    private TlsSocketFactory2(int receiveBufferSize, int sendBufferSize,
            int timeoutMillis,TimeoutListener sslConfig) throws 
            NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        // The superclass gets a null KeyStore; the sockets actually come from delegate.
        super((KeyStore)null);
        
        SSLContext context = SSLContext.getInstance(
                StringResolver.valueOf("",741));
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
        this.timeoutMillis = timeoutMillis;
        this.sslConfig = sslConfig;
        // Null key managers, trust managers and random source make SSLContext use the platform
        // defaults.
        context.init(null, null, null);
        delegate = context.getSocketFactory();

    }
   
    private final void configureSocket(SSLSocket socket) {
        if (socket != null) {
            if (Build.VERSION.SDK_INT < MIN_SDK_FOR_CIPHERS) {
                log.warn(StringResolver.valueOf("",6) + Build.VERSION.SDK_INT);
            }
            socket.setEnabledCipherSuites(ENABLED_CIPHERS);
        }
    }
    
    /**
     * Reads session once into a local, so the null check and the read use the same wrapper;
     * returns 0 when nothing has been wrapped.
     */
    public long getByteCount() {
        long bytes = 0;
        try {
            CountingSslSocket s = session;
            if (s != null) {
                bytes = s.getBytesWritten();
            }
        } catch (TlsException x) {
        }
        return bytes;
    }
    /**
     * Resets only the byte count of the last wrapped socket and does not close it.
     */
    public void close(){
        CountingSslSocket s = session;
        if (s != null) {
            s.resetBytes();
        }
    }
}
