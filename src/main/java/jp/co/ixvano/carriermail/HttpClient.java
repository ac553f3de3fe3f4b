/*
 * Sends one HTTP request with a URL-encoded body and reads the text reply, turning every failure
 * into a ConnectionException. Callers are expected to call open, then send, then readResponse, and
 * then disconnect and closeSocket. send and readResponse throw if open has not left a connection
 * behind. open builds the connection from the server configuration and sets the timeouts and
 * request headers. When the URL's protocol matches the resolved name, open also wraps the HTTPS
 * socket factory in a TlsSocketFactory, so that send can capture the socket it created for
 * closeSocket to shut down later.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class HttpClient {
	private static final boolean DEBUG = false;
    private static final DcmPrettyLog log;

	private static final int TIMEOUT_MS = 30000;

	public static final int RESULT_UNKNOWN = -1;
	public static final int RESULT_OK = 0;
	public static final int ERROR_NETWORK = 1001;
	public static final int ERROR_IO = 1002;
	public static final int ERROR_PROTOCOL = 1003;
	public static final int ERROR_SSL = 1005;
	public static final int ERROR_AUTH = 8001;
	public static final int ERROR_TIMEOUT = 8002;

	public static final int HTTP_OK = 200;

	/**
	 * Set by open and cleared by disconnect; send and readResponse reject a null value.
	 */
	private HttpURLConnection connection = null;
	/**
	 * Non-null only after open has wrapped an HTTPS connection's factory; closeSocket drops the
	 * reference.
	 */
	private TlsSocketFactory sslFactory = null;
	/**
	 * Taken by send from the factory's most recently created socket; closeSocket shuts it down and
	 * sets it back to null.
	 */
	private Socket socket = null;
    private static final String userAgent;

	static {
		// Logger and user agent are resolved once per class load; a ConfigurationException becomes
		// ExceptionInInitializerError, and later uses of the class then fail.
		try {
			log = LogFactory.getLogger(StringResolver.valueOf("", 1395));
			userAgent = UserAgent.getUserAgent();
		} catch (ConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

    /**
     * The argument is not stored; all per-request state is set up by open.
     */
    public HttpClient(ServerResponse authHeader)
		{
		}

    /**
     * Replaces any previous connection and resets sslFactory before building a new one from
     * ServerConfig.getPortName().
     */
    public void open()
    	throws HttpClient.ConnectionException
		{
			URL localUrl = null;
			this.sslFactory = null;
			try
			{
				localUrl = new URL(ServerConfig.getPortName());
			}
			catch (MalformedURLException localMalformedURLException)
			{
				log.info(StringResolver.valueOf("", 127), localMalformedURLException);
				throw new HttpClient.ConnectionException(StringDecoder.lastIndexOf(76, "") + ' ' + localMalformedURLException.toString());
			}
			try
			{
				this.connection = (HttpURLConnection)localUrl.openConnection();
			}
			catch (IOException localIOException1)
			{
				log.info(StringDecoder.lastIndexOf(625, ""), localIOException1);
				throw new HttpClient.ConnectionException(StringDecoder.lastIndexOf(75, "") + ' ' + localIOException1.toString());
			}
			// Connect and read each time out after 30 seconds, so a stalled server surfaces as an
			// IOException in send or readResponse.
			this.connection.setConnectTimeout(30000);
			this.connection.setReadTimeout(30000);
			this.connection.setRequestProperty(StringResolver.valueOf("", -24), StringResolver.valueOf("", 6));
			this.connection.setRequestProperty(StringResolver.valueOf("", 3), StringResolver.valueOf("", 6));
			this.connection.setRequestProperty(StringResolver.valueOf("", 231), userAgent);
			ServerResponse localAuthHeader = null;
			try
			{
				// An AuthException while fetching the server response aborts open with a
				// ConnectionException that carries no message.
				localAuthHeader = CloudResolver.getInstance().getServerResponse();
			}
			catch (AuthException localAuthException)
			{
				throw new HttpClient.ConnectionException();
			}
			// fgAuthHead is true unless the app settings disable the auth header; it is consulted
			// only in the non-1 status branch.
			boolean localBoolean = AppSettings.getInstance().isAuthHeaderDisabled();
			boolean fgAuthHead = false;
			String authHeadValString;
			if (!localBoolean) {
				fgAuthHead = true;
			}
			// With status code 1, the response body and header both go into request properties;
			// otherwise an AccountStore registration check decides one property value.
			if (localAuthHeader.getStatusCode() == 1)
			{
				this.connection.setRequestProperty(StringDecoder.lastIndexOf(49, ""), localAuthHeader.getBody());
				this.connection.setRequestProperty(StringResolver.valueOf("", 5), localAuthHeader.getHeader());
			}
			else
			{
				try
				{
					authHeadValString = AccountStore.getInstance().isRegistered(true) ? "" : "";
					this.connection.setRequestProperty(StringDecoder.lastIndexOf(156, ""), authHeadValString);
				}
				catch (ApiException localApiException)
				{
					log.error(localApiException.toString());
					throw new HttpClient.ConnectionException();
				}
				// This key is the same one set a few lines earlier, so setRequestProperty replaces
				// that earlier value with the response header.
				if (fgAuthHead) {
					this.connection.setRequestProperty(StringResolver.valueOf("", 3), localAuthHeader.getHeader());
				}
			}
			try
			{
				this.connection.setRequestMethod(StringDecoder.lastIndexOf(3, ""));
			}
			catch (ProtocolException localProtocolException)
			{
				log.info(StringDecoder.lastIndexOf(-93, ""), localProtocolException);
				throw new HttpClient.ConnectionException(StringResolver.valueOf("", 4) + ' ' + localProtocolException.toString());
			}
			this.connection.setDefaultUseCaches(false);
			// Both defaults are process-wide, so clearing them affects every URL connection in the
			// JVM, not only this one.
			CookieHandler.setDefault(null);
			Authenticator.setDefault(null);
			// Output must be enabled before send calls getOutputStream to write the request body.
			this.connection.setDoOutput(true);
			this.connection.setDoInput(true);
			try
			{
				String protocol = localUrl.getProtocol();
				// Any exception in this block, including a failed cast, is only logged; sslFactory
				// then stays null and send captures no socket.
				if (protocol.equals(StringResolver.valueOf("", 70)))
				{
					this.sslFactory = new TlsSocketFactory(((HttpsURLConnection)this.connection).getSSLSocketFactory());
					((HttpsURLConnection)this.connection).setSSLSocketFactory(this.sslFactory);
				}
			}
			catch (Exception localException)
			{
				log.warn(StringResolver.valueOf("", 3), localException);
			}
		}

    /**
     * A second call does nothing, because connection is already null.
     */
    public void disconnect()
    {
		if (this.connection != null)
		{
			this.connection.disconnect();
			this.connection = null;
		}
    }

    /**
     * SSLSocket does not support half-close and throws UnsupportedOperationException, so input and
     * output shutdown are skipped for it. Each step has its own catch, so close still runs after a
     * failed shutdown.
     */
    public void closeSocket()
		{
			if (this.socket != null)
			{
				try
				{
					if ((!this.socket.isInputShutdown()) && (!(this.socket instanceof SSLSocket))) {
						this.socket.shutdownInput();
					}
				}
				catch (Throwable localThrowable1)
				{
					log.warn(StringDecoder.lastIndexOf(47, ""), localThrowable1);
				}
				try
				{
					if ((!this.socket.isOutputShutdown()) && (!(this.socket instanceof SSLSocket))) {
						this.socket.shutdownOutput();
					}
				}
				catch (Throwable localThrowable2)
				{
					log.warn(StringResolver.valueOf("", -32), localThrowable2);
				}
				try
				{
					this.socket.close();
				}
				catch (Throwable localThrowable2)
				{
					log.warn(StringResolver.valueOf("", 40), localThrowable2);
				}
				this.socket = null;
			}
			if (this.sslFactory != null) {
				this.sslFactory = null;
			}
		}

    /**
     * Builds the request body from the app id, writes it over the open connection, and records the
     * TLS socket if one was created.
     */
    public void send(boolean isNewUser)
    	throws HttpClient.ConnectionException
    	{
			int appId = AppContext.getAppId();
			// An app id of 0 is treated as unset, and the request is refused before anything is
			// written.
			if (appId == 0)
			{
				log.warn(StringResolver.valueOf("", 5) + appId);
				throw new HttpClient.ConnectionException(StringResolver.valueOf("", 399));
			}
			// For app id 123 the body is the resolved prefix followed by "123". It is then
			// URL-encoded with a resolved charset and passed through one replaceAll substitution.
			String body = StringDecoder.lastIndexOf(211, "") + appId;
			String enc = null;
			try
			{
				enc = URLEncoder.encode(body, StringResolver.valueOf("", 72)).replaceAll(StringResolver.valueOf("", 5), StringResolver.valueOf("", -83));
			}
			catch (UnsupportedEncodingException localUnsupportedEncodingException)
			{
				log.warn(StringDecoder.lastIndexOf(437, ""), localUnsupportedEncodingException);
				throw new HttpClient.ConnectionException(StringResolver.valueOf("", 182));
			}
			String str2 = StringResolver.valueOf("", 247) + (isNewUser ? "" : "") + "" + StringDecoder.lastIndexOf(-81, "") + enc;
			PrintStream localPrintStream = null;
			// This check runs after encoding, so a missing open is reported only once the app id
			// has passed validation.
			if (this.connection == null)
			{
				log.warn(StringDecoder.lastIndexOf(80, "") + this.connection);
				throw new HttpClient.ConnectionException(StringResolver.valueOf("", 361));
			}
			try
			{
				// getOutputStream makes the connection connect, which is when TlsSocketFactory
				// creates its socket; lastSocket is therefore read only afterwards.
				localPrintStream = new PrintStream(this.connection.getOutputStream(), true);
				localPrintStream.print(str2);
				if ((this.sslFactory != null) && (this.sslFactory.getLastSocket() != null)) {
					this.socket = this.sslFactory.getLastSocket();
				}
			}
			catch (IOException localIOException)
			{
				log.info(StringDecoder.lastIndexOf(265, ""), localIOException);
				throw new HttpClient.ConnectionException(StringDecoder.lastIndexOf(33, "") + ' ' + localIOException.toString());
			}
			finally
			{
				// Flushing and closing the stream in finally completes the request body even when
				// an IOException was thrown.
				if (localPrintStream != null)
				{
					localPrintStream.flush();
					localPrintStream.close();
				}
			}
		}

    /**
     * Requires a prior send; only status 200 yields a body, and any other status throws.
     */
    public String readResponse()
    	throws HttpClient.ConnectionException
		{
			if (this.connection == null)
			{
				log.warn(StringResolver.valueOf("", 124) + this.connection);
				throw new HttpClient.ConnectionException(StringResolver.valueOf("", 103));
			}
			int responseCode;
			try
			{
				responseCode = this.connection.getResponseCode();
			}
			catch (IOException localIOException1)
			{
				log.info(StringResolver.valueOf("", 4), localIOException1);
				throw new HttpClient.ConnectionException(StringResolver.valueOf("", 4) + ' ' + localIOException1.toString());
			}
			this.connection.getHeaderFields();
			if (responseCode != 200)
			{
				log.warn(StringDecoder.lastIndexOf(8, "") + responseCode);
				throw new HttpClient.ConnectionException(StringResolver.valueOf("", 567));
			}
			// readLine strips line terminators, so a body of "a\nb" is returned as "ab".
			StringBuilder localStringBuilder = new StringBuilder(1024);
			InputStream inputStream = null;
			BufferedReader reader = null;
			try
			{
				inputStream = this.connection.getInputStream();
				if (inputStream == null) {
					log.warn(StringDecoder.lastIndexOf(48, "") + inputStream);
					throw new HttpClient.ConnectionException(StringDecoder.lastIndexOf(4, ""));
				}
				// Decodes with a resolved charset through a 32768-character buffer.
				reader = new BufferedReader(new InputStreamReader(inputStream, StringResolver.valueOf("", 165)), 32768);
				String line;
				while ((line = reader.readLine()) != null)
					localStringBuilder.append(line);
			}
			catch (IOException localIOException2)
			{
				log.info(StringDecoder.lastIndexOf(4, ""), localIOException2);
				throw new HttpClient.ConnectionException(StringDecoder.lastIndexOf(-29, "") + ' ' + localIOException2.toString());
			}
			finally
			{
				// The reader is closed first; a failure to close it is logged, while a failure to
				// close the raw stream is ignored.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						log.warn(StringResolver.valueOf("", 1025) + e.toString());
					}
				}
				if (inputStream != null)
					try {inputStream.close();} catch (IOException e) {}
			}
			return localStringBuilder.toString();
		}

    /**
     * Non-static inner class, so each instance is bound to the HttpClient that creates it.
     */
    public class ConnectionException
    	extends Exception
    	{
		private static final long serialVersionUID = 1L;

		public ConnectionException() {}

    	public ConnectionException(String detailMessage)
    	{
    		super(detailMessage);
    	}
	}
}
