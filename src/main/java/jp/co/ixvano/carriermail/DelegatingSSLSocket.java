/*
 * Abstract SSLSocket that passes each overridden SSLSocket and Socket call straight to the socket
 * given to its constructor. Every forwarded call sits in a try that catches SocketCallException
 * and discards it. When that happens the method does nothing, or a getter returns its preset
 * default of false, 0 or null. Checked IOException and SocketException, and any other unchecked
 * exception, still reach the caller. Methods not overridden here run on the inherited, unconnected
 * base socket state rather than on the wrapped socket. LoggingSSLSocket builds on it by replacing
 * close, the stream getters and the shutdown methods.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * SSLソケットに処理を委譲します。
 * 委譲先の呼び出しで発生したSocketCallExceptionは無視します。
 */
public abstract class DelegatingSSLSocket extends SSLSocket {
	/** 委譲先となるSSLソケットです。 */
	public final SSLSocket delegate;

	/** 委譲先となるソケットです。 */
	private final Socket socket;

	/**
	 *委譲先のソケットを指定して構成します。
	 *
	 *@param socket ソケット
	 */
	public DelegatingSSLSocket(final SSLSocket socket){
		// Both fields hold the same wrapped socket: SSL-specific overrides call through delegate,
		// and plain Socket overrides call through socket. delegate is public, so code that uses it
		// directly bypasses the SocketCallException handling in this class.
		delegate = socket;
		this.socket = socket;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#addHandshakeCompletedListener(javax.net.ssl.HandshakeCompletedListener)
	 */
	@Override
	public void addHandshakeCompletedListener(HandshakeCompletedListener textListener) {
		// Only SocketCallException is caught; if it occurs, the listener is not registered and the
		// caller is not told.
		try{
			delegate.addHandshakeCompletedListener(textListener);
		}catch(SocketCallException e){
			
		}
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.SSLSocket#getEnableSessionCreation()
	 */
	@Override
	public boolean getEnableSessionCreation() {
		// Default kept when SocketCallException is caught, so a caught failure reads the same as
		// session creation being disabled.
		boolean result = false;
		try{
			result = delegate.getEnableSessionCreation();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.SSLSocket#getEnabledCipherSuites()
	 */
	@Override
	public String[] getEnabledCipherSuites() {
		// Stays null when SocketCallException is caught, so callers must allow a null array rather
		// than an empty one.
		String[] result = null;
		try{
			result = delegate.getEnabledCipherSuites();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.SSLSocket#getEnabledProtocols()
	 */
	@Override
	public String[] getEnabledProtocols() {
		// Same null default as the cipher-suite getter; callers iterating the result need a null
		// check.
		String[] result = null;
		try{
			result = delegate.getEnabledProtocols();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#getNeedClientAuth()
	 */
	@Override
	public boolean getNeedClientAuth() {
		boolean result = false;
		try{
			// The answer comes only from the wrapped socket; this object's own inherited SSL
			// settings are not consulted.
			result = delegate.getNeedClientAuth();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#getSSLParameters()
	 */
	@Override
	public SSLParameters getSSLParameters() {
		// Null only when SocketCallException is caught; otherwise the wrapped socket's parameters
		// object is returned as it gives it.
		SSLParameters result = null;
		try{
			result = delegate.getSSLParameters();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#getSession()
	 */
	@Override
	public SSLSession getSession() {
		SSLSession result = null;
		try{
			// The wrapped socket produces the session and, per SSLSocket, may run the handshake to
			// do so, blocking this call.
			result = delegate.getSession();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#getSupportedCipherSuites()
	 */
	@Override
	public String[] getSupportedCipherSuites() {
		// Supported lists come from the wrapped socket, not from this object's base state.
		String[] result = null;
		try{
			result = delegate.getSupportedCipherSuites();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#getSupportedProtocols()
	 */
	@Override
	public String[] getSupportedProtocols() {
		String[] result = null;
		try{
			result = delegate.getSupportedProtocols();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#getUseClientMode()
	 */
	@Override
	public boolean getUseClientMode() {
		// A false default means a caught SocketCallException reads as server mode.
		boolean result = false;
		try{
			result = delegate.getUseClientMode();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#getWantClientAuth()
	 */
	@Override
	public boolean getWantClientAuth() {
		boolean result = false;
		try{
			// Same false default as getNeedClientAuth, so both client-auth answers read as off
			// after a caught exception.
			result = delegate.getWantClientAuth();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#removeHandshakeCompletedListener(javax.net.ssl.HandshakeCompletedListener)
	 */
	@Override
	public void removeHandshakeCompletedListener(HandshakeCompletedListener textListener) {
		try{
			// Removing a listener that was never added is left to the wrapped socket to handle.
			delegate.removeHandshakeCompletedListener(textListener);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#setEnableSessionCreation(boolean)
	 */
	@Override
	public void setEnableSessionCreation(boolean flag) {
		try{
			// Setters forward the value unchanged; on SocketCallException the setting is simply
			// not applied and nothing signals it.
			delegate.setEnableSessionCreation(flag);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#setEnabledCipherSuites(java.lang.String[])
	 */
	@Override
	public void setEnabledCipherSuites(String[] suites) {
		try{
			// Names in suites are checked by the wrapped socket; its IllegalArgumentException is
			// not caught here and reaches the caller.
			delegate.setEnabledCipherSuites(suites);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#setEnabledProtocols(java.lang.String[])
	 */
	@Override
	public void setEnabledProtocols(String[] protocols) {
		try{
			// As with cipher suites, an unsupported protocol name raises IllegalArgumentException
			// from the wrapped socket, which passes through.
			delegate.setEnabledProtocols(protocols);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#setNeedClientAuth(boolean)
	 */
	@Override
	public void setNeedClientAuth(boolean need) {
		try{
			delegate.setNeedClientAuth(need);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#setSSLParameters(javax.net.ssl.SSLParameters)
	 */
	@Override
	public void setSSLParameters(SSLParameters p) {
		try{
			// A null p is passed on unchanged; how it is treated is up to the wrapped socket.
			delegate.setSSLParameters(p);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#setUseClientMode(boolean)
	 */
	@Override
	public void setUseClientMode(boolean flag) {
		try{
			// Client or server mode must be chosen before the handshake starts; the wrapped socket
			// enforces this, not this class.
			delegate.setUseClientMode(flag);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#setWantClientAuth(boolean)
	 */
	@Override
	public void setWantClientAuth(boolean want) {
		try{
			delegate.setWantClientAuth(want);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see javax.net.ssl.SSLSocket#startHandshake()
	 */
	@Override
	public void startHandshake() throws IOException {
		try{
			// Handshake failures arrive as IOException, SSLException included, and propagate
			// because only SocketCallException is caught.
			delegate.startHandshake();
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#bind(java.net.SocketAddress)
	 */
	@Override
	public void bind(SocketAddress localAddr) throws IOException {
		try{
			// From here on, plain Socket calls go through the socket field; it is the same object
			// as delegate, so either reference reaches the same connection.
			socket.bind(localAddr);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#close()
	 */
	@Override
	public void close() throws IOException {
		try{
			// Closes the wrapped socket; LoggingSSLSocket replaces this to also close its log
			// files.
			socket.close();
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#connect(java.net.SocketAddress, int)
	 */
	@Override
	public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
		try{
			// timeout is in milliseconds, 0 meaning no limit, as in Socket.connect; the wrapped
			// socket makes the connection.
			socket.connect(remoteAddr, timeout);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#connect(java.net.SocketAddress)
	 */
	@Override
	public void connect(SocketAddress remoteAddr) throws IOException {
		try{
			// Connects with no timeout argument; any limit is whatever the wrapped socket applies.
			socket.connect(remoteAddr);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getChannel()
	 */
	@Override
	public SocketChannel getChannel() {
		SocketChannel result = null;
		try{
			// Null both when the wrapped socket has no channel and when SocketCallException is
			// caught.
			result = socket.getChannel();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getInetAddress()
	 */
	@Override
	public InetAddress getInetAddress() {
		InetAddress result = null;
		try{
			// Null when not connected or when SocketCallException is caught; the two cases look
			// alike.
			result = socket.getInetAddress();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		InputStream result = null;
		try{
			// Returns the wrapped socket's own stream; LoggingSSLSocket overrides this to add
			// logging.
			result = socket.getInputStream();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getKeepAlive()
	 */
	@Override
	public boolean getKeepAlive() throws SocketException {
		boolean result = false;
		try{
			// A false default on SocketCallException reads the same as keep-alive being off.
			result = socket.getKeepAlive();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getLocalAddress()
	 */
	@Override
	public InetAddress getLocalAddress() {
		InetAddress result = null;
		try{
			result = socket.getLocalAddress();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getLocalPort()
	 */
	@Override
	public int getLocalPort() {
		int result = 0;
		try{
			// 0 default on SocketCallException; Socket itself reports -1 for an unbound socket, so
			// 0 here marks the caught case.
			result = socket.getLocalPort();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getLocalSocketAddress()
	 */
	@Override
	public SocketAddress getLocalSocketAddress() {
		SocketAddress result = null;
		try{
			result = socket.getLocalSocketAddress();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getOOBInline()
	 */
	@Override
	public boolean getOOBInline() throws SocketException {
		boolean result = false;
		try{
			result = socket.getOOBInline();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		OutputStream result = null;
		try{
			result = socket.getOutputStream();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getPort()
	 */
	@Override
	public int getPort() {
		int result = 0;
		try{
			// 0 default; Socket reports 0 for an unconnected socket too, so those two cases cannot
			// be told apart.
			result = socket.getPort();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getReceiveBufferSize()
	 */
	@Override
	public int getReceiveBufferSize() throws SocketException {
		int result = 0;
		try{
			// Buffer sizes are the wrapped socket's values; 0 is returned when SocketCallException
			// is caught.
			result = socket.getReceiveBufferSize();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getRemoteSocketAddress()
	 */
	@Override
	public SocketAddress getRemoteSocketAddress() {
		SocketAddress result = null;
		try{
			// Remote address of the wrapped socket; null when unconnected or when
			// SocketCallException is caught.
			result = socket.getRemoteSocketAddress();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getReuseAddress()
	 */
	@Override
	public boolean getReuseAddress() throws SocketException {
		boolean result = false;
		try{
			result = socket.getReuseAddress();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getSendBufferSize()
	 */
	@Override
	public int getSendBufferSize() throws SocketException {
		int result = 0;
		try{
			result = socket.getSendBufferSize();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getSoLinger()
	 */
	@Override
	public int getSoLinger() throws SocketException {
		int result = 0;
		try{
			// The 0 default differs from Socket's -1 for linger off, so 0 can mean a caught
			// exception or a zero-second linger.
			result = socket.getSoLinger();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getSoTimeout()
	 */
	@Override
	public int getSoTimeout() throws SocketException {
		int result = 0;
		try{
			// The 0 default equals an infinite timeout in Socket terms, so a caught exception
			// reads as no read timeout.
			result = socket.getSoTimeout();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getTcpNoDelay()
	 */
	@Override
	public boolean getTcpNoDelay() throws SocketException {
		boolean result = false;
		try{
			result = socket.getTcpNoDelay();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#getTrafficClass()
	 */
	@Override
	public int getTrafficClass() throws SocketException {
		int result = 0;
		try{
			result = socket.getTrafficClass();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#isBound()
	 */
	@Override
	public boolean isBound() {
		boolean result = false;
		try{
			result = socket.isBound();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#isClosed()
	 */
	@Override
	public boolean isClosed() {
		boolean result = false;
		try{
			// A false default makes a caught exception read as an open socket.
			result = socket.isClosed();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#isConnected()
	 */
	@Override
	public boolean isConnected() {
		boolean result = false;
		try{
			// A false default makes a caught exception read as not connected, the opposite bias of
			// isClosed.
			result = socket.isConnected();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#isInputShutdown()
	 */
	@Override
	public boolean isInputShutdown() {
		boolean result = false;
		try{
			result = socket.isInputShutdown();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#isOutputShutdown()
	 */
	@Override
	public boolean isOutputShutdown() {
		boolean result = false;
		try{
			result = socket.isOutputShutdown();
		}catch(SocketCallException e){
			
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#sendUrgentData(int)
	 */
	@Override
	public void sendUrgentData(int value) throws IOException {
		try{
			// Sends one urgent byte on the wrapped socket; as in Socket, only the low eight bits
			// of value are used.
			socket.sendUrgentData(value);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setKeepAlive(boolean)
	 */
	@Override
	public void setKeepAlive(boolean keepAlive) throws SocketException {
		try{
			socket.setKeepAlive(keepAlive);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setOOBInline(boolean)
	 */
	@Override
	public void setOOBInline(boolean oobinline) throws SocketException {
		try{
			socket.setOOBInline(oobinline);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setPerformancePreferences(int, int, int)
	 */
	@Override
	public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
		try{
			// Passed to the wrapped socket; per Socket, calling this after connecting has no
			// effect.
			socket.setPerformancePreferences(connectionTime, latency, bandwidth);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setReceiveBufferSize(int)
	 */
	@Override
	public void setReceiveBufferSize(int size) throws SocketException {
		try{
			// The size is a hint to the wrapped socket; IllegalArgumentException for a size of 0
			// or less passes through uncaught.
			socket.setReceiveBufferSize(size);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setReuseAddress(boolean)
	 */
	@Override
	public void setReuseAddress(boolean reuse) throws SocketException {
		try{
			socket.setReuseAddress(reuse);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setSendBufferSize(int)
	 */
	@Override
	public void setSendBufferSize(int size) throws SocketException {
		try{
			socket.setSendBufferSize(size);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setSoLinger(boolean, int)
	 */
	@Override
	public void setSoLinger(boolean on, int timeout) throws SocketException {
		try{
			// timeout is in seconds and used only when on is true; a negative value with on true
			// gives IllegalArgumentException from the wrapped socket.
			socket.setSoLinger(on, timeout);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setSoTimeout(int)
	 */
	@Override
	public void setSoTimeout(int timeout) throws SocketException {
		try{
			// Milliseconds, 0 meaning infinite; it governs reads on the stream from
			// getInputStream, since that stream comes from the wrapped socket.
			socket.setSoTimeout(timeout);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setTcpNoDelay(boolean)
	 */
	@Override
	public void setTcpNoDelay(boolean on) throws SocketException {
		try{
			socket.setTcpNoDelay(on);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#setTrafficClass(int)
	 */
	@Override
	public void setTrafficClass(int value) throws SocketException {
		try{
			// Forwarded unchanged; the valid range of 0 to 255 is checked by the wrapped socket.
			socket.setTrafficClass(value);
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#shutdownInput()
	 */
	@Override
	public void shutdownInput() throws IOException {
		try{
			// Replaced in LoggingSSLSocket, which also closes the received-data log after this
			// succeeds.
			socket.shutdownInput();
		}catch(SocketCallException e){
			
		}
	}

	/* (非 Javadoc)
	 * @see java.net.Socket#shutdownOutput()
	 */
	@Override
	public void shutdownOutput() throws IOException {
		try{
			// Same for output: LoggingSSLSocket closes the sent-data log after this succeeds.
			socket.shutdownOutput();
		}catch(SocketCallException e){
			
		}
	}
}
