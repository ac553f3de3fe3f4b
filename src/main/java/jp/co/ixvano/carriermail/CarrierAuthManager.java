package jp.co.ixvano.carriermail;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.ixvano.authmodule.AuthInfo;
import jp.co.ixvano.authmodule.AuthManager;
import jp.co.ixvano.authmodule.AuthManagerException;
import jp.co.ixvano.authmodule.AuthManagerListener;
import jp.co.ixvano.authmodule.AuthState;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * <p>Requests authentication info through {@link AuthManager}.</p>
 * 
 * <p>Usage:</p>
 * 
 * <blockquote><pre>
 * MailboxService service = CarrierAuthManager.getInstance(getApplicationContext()); 
 * MailboxHandle handle = service.findByNameAndType(name, type);
 * try {
 *   ServerResponse response = handle.getMailbox();
 * }
 * catch (ApiException ex) {
 *   // Error during processing
 * }
 * finally {
 *   service.close();
 * }
 * </pre></blockquote>
 */
public final class CarrierAuthManager implements MailboxService {
  /**
   * Empty string passed as the first argument to the string decoders.
   */
  private static final String EMPTY = "";
  
  private static final boolean logRequests = false;
  private static final boolean logResponses = false;
  
  /**
   * Seconds to wait for an auth response.
   */
  private static final int timeoutSeconds = 300;
  
  /**
   * Passed as the second argument to {@link AuthManager#requestAuthInfo}.
   */
  private static final String appId;
  
  /**
   * Passed as the third argument to {@link AuthManager#requestAuthInfo}.
   */
  private static final String appSecret;
  
  /**
   * The logger used for reporting exceptions.
   */
  private static final DcmPrettyLog logger =
    LogFactory.getLogger(StringResolver.valueOf(EMPTY, 137));

  /**
   * The lock held while calling {@link AuthManager}.
   */
  private static final Object authLock = new Object();
  
  /**
   * Requests that have been issued and not yet finished or cancelled.
   */
  private static final ConcurrentLinkedQueue<AuthResultWaiter>
    pendingRequests = new ConcurrentLinkedQueue<AuthResultWaiter>();
  
  /**
   * Serializes issuing and cancelling of auth requests of every instance, as
   * they share {@link #pendingRequests}.
   */
  private static final ReentrantLock requestLock = new ReentrantLock();
  
  /**
   * The application context.
   */
  private final Context context;
  
  static {
    appId = ServerConfig.getDefaultName();
    appSecret = ServerConfig.getHostName();
  }
  
  /**
   * Converts a low-level auth info object to an object suitable for use by
   * app code.
   *
   * @param authInfo The low-level auth response.
   * @param key The ID associated with the created object.
   *
   * @return A structure containing user credentials derived from the
   * low-level auth response.
   */
  public static ServerResponse fromAuthInfo(AuthInfo authInfo, String key) {
    try {
      return toCredentials(authInfo, key);
    }
    catch (CarrierRuntimeException ex) {
      return null;
    }
  }
  
  /**
   * Returns the {@link DcmPrettyLog} associated with the {@link
   * CarrierAuthManager} class.
   * 
   * @return The logger for the class.
   */
  public static DcmPrettyLog getLogger() {
    return logger;
  }
  
  /**
   * Returns the collection of pending {@link AuthResultWaiter} objects.
   *
   * @return The requested collection. Non-null.
   */
  public static ConcurrentLinkedQueue getPendingRequests() {
    return pendingRequests;
  }
  
  /**
   * Returns an instance of the auth manager.
   * 
   * @param context The current execution context. Its application context
   * is used if it is not an {@link Application}.
   * 
   * @return The requested instance.
   */
  public static CarrierAuthManager getInstance(Context context) {
    try {
      return new CarrierAuthManager(context);
    }
    catch (CarrierRuntimeException ex) {
      return null;
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * @throws ApiException If an error occurs while processing the request.
   */
  @Override
  public MailboxHandle findByNameAndType(String name, int type)
    throws ApiException {
    requestLock.lock();
    
    try {
      AuthResultWaiter authResultWaiter = new AuthResultWaiter(this, name);
      
      int authResult;
      synchronized (authLock) {
        authResult = AuthManager.requestAuthInfo(context, appId,
          appSecret, name, type, authResultWaiter);
      }
      
      if (authResult != 1101) {
        throw new ApiException();
      }
      pendingRequests.add(authResultWaiter);
      
      return authResultWaiter;
    } finally {
      requestLock.unlock();
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * @throws ApiException If an error occurs while processing the request.
   */
  @Override
  public ServerResponse findByName(String name) throws ApiException {
    try {
      AuthInfo authInfo;
      
      synchronized (authLock) {
        authInfo = AuthManager.getAuthInfo(context, name);
      }
      
      if (authInfo == null) {
        return null;
      }
      return toCredentials(authInfo, name);
    }
    catch (AuthManagerException ex) {
      String message = StringDecoder.lastIndexOf(47, EMPTY)
        + ex.getErrorCode();
      logger.error(message, ex);
      throw new ApiException(ex);
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * <p>Requests a token for the ID and wraps it in a {@link ServerResponse}.</p>
   */
  @Override
  public ServerResponse findById(int id) throws ApiException {
    try {
      return fromToken(MailServiceClient.getInstance().requestToken(id));
    }
    catch (CarrierRuntimeException ex) {
      return null;
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * @throws ApiException If an error occurs while processing the request.
   */
  @Override
  public void sync() throws ApiException {
    int result;
    int count = 0;
    
    for (;;) {
      synchronized (authLock) {
        result = AuthManager.clearAuthInfo(context);
      }
      
      if (++count <= 1 && result == 1105) {
        // Retry once after a short pause.
        try {
          Thread.sleep(500);
        }
        catch (InterruptedException ex) {
          logger.warn(EMPTY, ex);
        }
        continue;
      }
      
      if (result != 1101) {
        throw new ApiException();
      }
      break;
    }
  }
  
  /**
   * {@inheritDoc}
   * 
   * @throws ApiException If an error occurs while processing the request.
   */
  @Override
  public void close() throws ApiException {
    requestLock.lock();
    
    try {
      if (!pendingRequests.isEmpty()) {
        try {
          int result;
          synchronized (authLock) {
            result = AuthManager.cancelRequestAuthInfo();
          }
          if (result != 1101) {
            throw new ApiException();
          }
        } finally {
          // Release every waiter whether or not the cancel succeeded.
          for (;;) {
            AuthResultWaiter waiter = pendingRequests.poll();
            if (waiter == null) {
              break;
            }
            waiter.release();
          }
        }
      }
      
      assert pendingRequests.isEmpty();
    } finally {
      requestLock.unlock();
    }
  }
  
  /**
   * Returns one of two fixed strings, depending on whether the object is
   * {@code null}.
   * 
   * @param obj The object to check. May be {@code null}.
   * 
   * @return The requested string.
   */
  private static String describe(Object obj) {
    String fallback = StringResolver.valueOf(EMPTY, 885);
    return obj != null ? StringResolver.valueOf(EMPTY, -88)
      : fallback;
  }
  
  /**
   * Builds a string description of a server response.
   *
   * @param authInfo The server response. May be {@code null}.
   * @param name Miscellaneous info to include in the description.
   *
   * @return The requested string.
   */
  private static String buildDescription(AuthInfo authInfo, String name) {
    try {
      StringBuilder sb = new StringBuilder();
      
      sb.append(describe(authInfo));
      sb.append(StringResolver.valueOf(EMPTY, 4)).append(describe(name));
      
      return sb.toString();
    }
    catch (CarrierRuntimeException ex) {
      return null;
    }
  }
  
  /**
   * Copies an {@link AuthInfo} instance's data into a {@link ServerResponse}.
   *
   * @param source The original object. May be {@code null}.
   * @param name The name associated with the request that yielded {@code
   * source}.
   *
   * @return The equivalent object, or {@code null} if {@code source} is {@code
   * null}, or if it doesn't contain any user credentials.
   */
  private static ServerResponse toCredentials(AuthInfo source, String name) {
    try {
      AuthCredentialsImpl credentials = null;
      
      if (source != null) {
        String userId = source.getUserName();
        if (userId != null) {
          String password = source.getPassword();
          if (password != null) {
            credentials = new AuthCredentialsImpl(
              userId, password, name, 1);
          }
        }
      }
      
      return credentials;
    }
    catch (CarrierRuntimeException ex) {
      return null;
    }
  }
  
  /**
   * Creates a {@link ServerResponse} from a token.
   * 
   * @param token The server response. May be {@code null}.
   * 
   * @return The requested object, or {@code null} if {@code token} is {@code
   * null}.
   */
  private static ServerResponse fromToken(String token) {
    try {
      AuthCredentialsImpl credentials = null;
      
      if (token != null) {
        credentials = new AuthCredentialsImpl(
          StringDecoder.lastIndexOf(6, EMPTY), token, null, 0);
      }
      
      return credentials;
    }
    catch (CarrierRuntimeException ex) {
      return null;
    }
  }
  
  /**
   * Returns an instance configured to use the specified context.
   *
   * @param context The current execution context. Its application context
   * is used if it is not an {@link Application}.
   */
  private CarrierAuthManager(Context context) {
    boolean valid = context instanceof Application;
    if (valid) {
      this.context = context;
    }
    else {
      logger.warn(StringResolver.valueOf(EMPTY, 50));
      
      this.context = context.getApplicationContext();
    }
  }
  
  /**
   * A handle for retrieving an auth response.
   */
  private static final class AuthResultWaiter implements AuthManagerListener,
    MailboxHandle {
    /**
     * The latch to release when the call completes. Waiting for the result
     * waits on this latch.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    
    /**
     * The result of the auth operation. Non-{@code null} on success.
     */
    private volatile ServerResponse result;
    
    /**
     * An error code that indicates the cause of a failed auth operation.
     */
    private volatile int errorCode = ApiException.getDefaultErrorCode();
    
    /**
     * A message associated with {@link #errorCode}.
     */
    private volatile String errorMessage;
    
    /**
     * The last request ID handed out.
     */
    private static int idCounter;
    
    /**
     * The lock used to synchronize access to {@link #idCounter}.
     */
    private static final Object idLock = new Object();
    
    /**
     * The object that spawned this one.
     */
    private final MailboxService owner;
    
    /**
     * A unique ID assigned upon creation of the object.
     */
    private final int requestId;
    
    /**
     * The name whose user credentials are requested via this waiter.
     */
    private final String key;
    
    /**
     * The reference time for {@link #elapsedMillis()}.
     */
    private final long startTime;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void respondAuthInfo(AuthInfo authInfo) {
      assert result == null;
      result = CarrierAuthManager.fromAuthInfo(authInfo, key);
      latch.countDown();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyError(int errorCode, String errorMessage) {
      assert result == null;
      result = null;
      this.errorCode = errorCode;
      
      boolean validMessage = (100 <= errorCode) && (errorCode <= 999);
      if (validMessage) {
        this.errorMessage = errorMessage;
      }
      else {
        this.errorMessage = null;
      }
      
      latch.countDown();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean notifyStateChanged(AuthState authState) {
      return true;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @throws ApiException If an error occurs while processing the request.
     */
    @Override
    public ServerResponse getMailbox() throws ApiException {
      try {
        ServerResponse result = waitForResult();
        if (result == null) {
          assert false;
        }
        
        return result;
      }
      catch (ApiException ex) {
        try {
          int errorCode = ex.getErrorCode();
          if (errorCode == 1207) {
            owner.sync();
          }
        }
        catch (Exception innerEx) {
          String message = StringDecoder.lastIndexOf(43, EMPTY);
          CarrierAuthManager.getLogger().error(message, innerEx);
        }
        
        throw ex;
      }
      
      finally {
        latch.countDown();
        
        CarrierAuthManager.getPendingRequests().remove(this);
      }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
      try {
        latch.countDown();
      }
      catch (CarrierRuntimeException ex) {
      }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
      try {
        return getClass().getSimpleName() + StringResolver.valueOf(EMPTY, -33)
          + requestId + EMPTY;
      }
      catch (CarrierRuntimeException ex) {
        return null;
      }
    }
    
    /**
     * Returns an object that manages the wait for a call to complete.
     * 
     * @param owner The object that spawned this one.
     * @param key The name whose user credentials are requested via this
     * waiter.
     */
    public AuthResultWaiter(MailboxService owner, String key) {
      this.owner = owner;
      this.requestId = nextId();
      this.key = key;
      this.startTime = 0;
    }
    
    /**
     * Generates the next request ID.
     */
    private static int nextId() {
      int id;
      
      synchronized (idLock) {
        idCounter++;
        if (idCounter <= 0) {
          idCounter = 1;
        }
        
        id = idCounter;
      }
      
      return id;
    }
    
    /**
     * Waits for result. If an error code was set, an {@link ApiException}
     * corresponding to it is thrown.
     */
    private final ServerResponse waitForResult() throws ApiException {
      boolean signaled;
      
      try {
        signaled = latch.await(timeoutSeconds, TimeUnit.SECONDS);
      }
      catch (InterruptedException ex) {
        String message = StringDecoder.lastIndexOf(1323, EMPTY);
        CarrierAuthManager.getLogger().error(message, ex);
        throw new ApiException(ex);
      }
      
      if (!signaled) {
        CarrierAuthManager.getLogger().error(StringResolver.valueOf(EMPTY,
          -98));
        throw new ApiException();
      }
      else {
        ServerResponse result = this.result;
        if (result == null) {
          int defaultErrorCode = ApiException.getDefaultErrorCode();
          if (errorCode != defaultErrorCode) {
            throw new ApiException(errorCode, errorMessage);
          }
          else {
            throw new ApiException();
          }
        }
        
        return result;
      }
    }
    
    private final long elapsedMillis() {
      try {
        return SystemClock.elapsedRealtime() - startTime;
      }
      catch (CarrierRuntimeException ex) {
        return 0;
      }
    }
  }  
  
  /**
   * Holds a user name, password, key and type as a {@link ServerResponse}.
   */
  private static final class AuthCredentialsImpl implements ServerResponse {
    /**
     * See {@link ServerResponse#getBody}.
     */
    private final String userName;
    
    /**
     * See {@link ServerResponse#getHeader}.
     */
    private final String password;
    
    /**
     * See {@link ServerResponse#getErrorMessage}.
     */
    private final String token;
    
    /**
     * See {@link ServerResponse#getStatusCode}.
     */
    private final int type;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getBody() {
      return userName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getHeader() {
      return password;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getErrorMessage() {
      return token;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getStatusCode() {
      return type;
    }
    
    /**
     * Instantiates a {@code ServerResponse} which contains user credentials.
     * 
     * @param userName The user name.
     * @param password The password.
     * @param token The name the credentials were requested for.
     * @param type The type of server response.
     */
    public AuthCredentialsImpl(String userName, String password, String token,
      int type) {
      this.userName = userName;
      this.password = password;
      this.token = token;
      this.type = type;
    }
  }
}
