/*
 * Wraps another SSLSocketFactory: every socket is created by the delegate and then passed through
 * configureSocket. On SDK level 9 and above, configureSocket limits each socket to one fixed
 * cipher suite, and the same list is reported as both default and supported. Each configured
 * socket is remembered in lastSocket, which HttpClient reads after opening the output stream so it
 * can shut that socket down later. Only the most recent socket is kept.
 */
package jp.co.ixvano.carriermail;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class TlsSocketFactory extends SSLSocketFactory {
	private static final boolean DEBUG = false;
	private static final boolean VERBOSE = DEBUG & true;

    private static final DcmPrettyLog log;

	/**
	 * A single-element array shared by every socket this class configures.
	 */
	private static final String[] cipherSuites =
		new String[] { StringDecoder.lastIndexOf(201, "") };
	/**
	 * The SDK level is read once at class load, so every instance applies the same branch.
	 */
	private static final int sdkVersion =
		 Build.VERSION.SDK_INT;	

	private SSLSocketFactory delegate = null;
	private Socket lastSocket = null;

	static {
		try {
			log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf(
					"", 4));
		} catch (SocketConfigException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public TlsSocketFactory(SSLSocketFactory factory) {
		this.delegate = factory;
	}

	/**
	 * Below SDK 9 the delegate's own list is returned unchanged.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		String[] cipherSuites = null;
		try {
			cipherSuites = sdkVersion >= 9 ? TlsSocketFactory.cipherSuites : delegate.getDefaultCipherSuites();
		} catch (SocketConfigException e) {
			;
		}
		return cipherSuites;
	}

	@Override
	public String[] getSupportedCipherSuites() {
		String[] cipherSuites = null;
		try {
			cipherSuites = sdkVersion >= 9 ? TlsSocketFactory.cipherSuites : delegate.getSupportedCipherSuites();
		} catch (SocketConfigException e) {
			;
		}
		return cipherSuites;
	}

	/**
	 * Each createSocket variant casts the delegate's socket to SSLSocket; a non-SSL socket would
	 * throw ClassCastException.
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		Socket socket = null;
		socket = delegate.createSocket(host, port);
		if (socket != null) {
			socket = configureSocket((SSLSocket) socket);
		}
		return socket;
	}

	/**
	 * Layers TLS over an existing socket s; autoClose is passed straight to the delegate.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {
		Socket socket = null;
		socket = delegate.createSocket(s, host, port, autoClose);
		if (socket != null) {
			socket = configureSocket((SSLSocket) socket);
		}
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port)
			throws IOException {
		Socket socket = null;
		socket = delegate.createSocket(address, port);
		if (socket != null) {
			socket = configureSocket((SSLSocket) socket);
		}
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		Socket socket = null;
		socket = delegate.createSocket(host, port, localHost, localPort);
		if (socket != null) {
			socket = configureSocket((SSLSocket) socket);
		}
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		SSLSocket socket = null;
		socket = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
		if (socket != null) {
			socket = configureSocket(socket);
		}
		return socket;
	}

	/**
	 * Null until the first socket is created; afterwards it returns the latest one.
	 */
	public Socket getLastSocket() {
		return lastSocket;
	}

	/**
	 * Enables the fixed suite only on SDK 9 and above, and on every level records the socket as
	 * lastSocket.
	 */
	private final SSLSocket configureSocket(SSLSocket socket)
			throws SocketException {
		if (socket == null)
			return null;
		if (sdkVersion >= 9) {
			socket.setEnabledCipherSuites(cipherSuites);
		}
		lastSocket = socket;
		return socket;
	}
}
