/*
 * Binds to a remote mail service over Android IPC and turns its asynchronous callbacks into
 * blocking calls. Each public request first runs requestVersionCheck, then binds, issues one
 * remote call with the shared callback stub, waits until the stub stores its result fields and
 * counts down responseLatch, unbinds, and validates resultCode with checkResultCode. Binding and
 * reply waits share the single responseLatch field, so the request methods are synchronized on the
 * one instance built in the static initializer. A major version mismatch found by checkVersion
 * reopens the EULA screen, calls resetAgreement and fails the request with ApiException.
 */
package jp.co.ixvano.carriermail;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.EulaViewer;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class MailServiceClient {
   private static final String blankValueA = "";
   private static final String blankValueB = "";
   public static final String blankValueC = "";
   public static final String blankValueD = "";
   private static final String blankValueE = "";
   private static final int SHORT_TIMEOUT_SECONDS = 30;
   private static final int LONG_TIMEOUT_SECONDS = 300;
   private static final boolean DEBUG_ENABLED = false;
   private static final int STATUS_OK = 0;
   private static final int STATUS_WARN = 1;
   private static final int STATUS_ERROR = 2;
   /**
    * Logger set in the static initializer; checkVersion writes its mismatch messages here.
    */
   private static DcmPrettyLog log;
   /**
    * Sole instance, created in the static initializer because the constructor is private;
    * getInstance only returns it.
    */
   private static MailServiceClient INSTANCE;
   /**
    * Cached outcome of isCarrierAppInstalled: 0 not yet checked, 1 activity found, 2 not found;
    * once nonzero the package manager is not queried again.
    */
   private int installCheckState;
   private boolean serviceEnabled;
   /**
    * Proxy set by onServiceConnected and cleared by unbindRemoteService; bindRemoteService waits
    * for a connection only while this is null.
    */
   public IMailService remoteService;
   /**
    * Reused for two waits: bindRemoteService sets one up for the connection callback, then each
    * request replaces it with a fresh one for the reply callback. It is set to null after a
    * successful wait, and every callback checks for null before counting down.
    */
   private CountDownLatch responseLatch;
   /**
    * Last result written by any storing callback; it starts at -1, which checkResultCode rejects.
    */
   private int resultCode;
   /**
    * Set true by each storing callback after it counts down, and cleared by bindRemoteService, so
    * a request can see that its reply already arrived and skip the wait.
    */
   private boolean responseReceived;
   /**
    * responseText and responseKey come from notifyMessage, pendingId from the version argument of
    * notifyResult, and responseInfo from notifyFlags.
    */
   private String responseText;
   private String responseKey;
   private String pendingId;
   private ResponseInfo responseInfo;
   private ICarrierMailCallback callback;
   private ServiceConnection serviceConnection;

   /**
    * Holder for the text and three flags delivered by notifyFlags; being an inner class, it is
    * created through an enclosing MailServiceClient.
    */
   public final class ResponseInfo {
      private String text;
      private boolean notifyFlag;
      private boolean checkFlag;
      private boolean forceFlag;

      public ResponseInfo(String text, boolean notifyFlag, boolean checkFlag, boolean forceFlag) {
         this.text = text;
         this.notifyFlag = notifyFlag;
         this.checkFlag = checkFlag;
         this.forceFlag = forceFlag;
      }

      public String getText() {
         return this.text;
      }

      public boolean isNotifyFlag() {
         return this.notifyFlag;
      }

      public boolean isCheckFlag() {
         return this.checkFlag;
      }

      public boolean isForceFlag() {
         return this.forceFlag;
      }
   }

   /**
    * Like the other static setters below, assigns one field of the given client and returns the
    * assigned value; the anonymous callback stub writes its reply fields through them.
    */
   public static int setResultCode(MailServiceClient client, int value) {
      try {
         client.resultCode = value;
         return value;
      } catch (CarrierRuntimeException2 e) {
         return 0;
      }
   }

   public static String setPendingId(MailServiceClient client, String value) {
      try {
         client.pendingId = value;
         return value;
      } catch (CarrierRuntimeException2 e) {
         return null;
      }
   }

   /**
    * The callbacks read this before counting down; it is null when no wait is set up.
    */
   public static CountDownLatch getResponseLatch(MailServiceClient client) {
      return client.responseLatch;
   }

   public static MailServiceClient.ResponseInfo setResponseInfo(MailServiceClient client, MailServiceClient.ResponseInfo value) {
      try {
         client.responseInfo = value;
         return value;
      } catch (CarrierRuntimeException2 e) {
         return null;
      }
   }

   public static boolean setResponseReceived(MailServiceClient client, boolean value) {
      try {
         client.responseReceived = value;
         return value;
      } catch (CarrierRuntimeException2 e) {
         return false;
      }
   }

   public static String setResponseText(MailServiceClient client, String value) {
      try {
         client.responseText = value;
         return value;
      } catch (CarrierRuntimeException2 e) {
         return null;
      }
   }

   public static String setResponseKey(MailServiceClient client, String value) {
      try {
         client.responseKey = value;
         return value;
      } catch (CarrierRuntimeException2 e) {
         return null;
      }
   }

   /**
    * Starts unbound with no reply, resultCode -1 and installCheckState 0, and builds the callback
    * stub and service connection that every request reuses.
    */
   private MailServiceClient() {
      this.installCheckState = 0;
      this.serviceEnabled = false;
      this.remoteService = null;
      this.responseLatch = null;
      this.resultCode = -1;
      this.responseReceived = false;
      this.responseText = null;
      this.responseKey = null;
      this.pendingId = null;
      this.responseInfo = null;
      // Each storing method writes its fields before counting down the latch, and CountDownLatch
      // makes those writes visible to the thread released from await.
      this.callback = new ICarrierMailCallback.Stub() {
         // Progress reports store nothing and release no waiting request.
         @Override
         public void notifyProgress(int requestId, int result) {
         }

         // Reply to queryStatus: the version argument becomes pendingId, which requestVersionCheck
         // hands to checkVersion; the id argument is not kept.
         @Override
         public void notifyResult(int requestId, int result, String id, String version) {
            setResultCode(MailServiceClient.this, result);
            setPendingId(MailServiceClient.this, version);
            if (getResponseLatch(MailServiceClient.this) != null) {
               getResponseLatch(MailServiceClient.this).countDown();
            }

            setResponseReceived(MailServiceClient.this, true);
         }

         @Override
         public void notifyMessage(int requestId, int result, String key, String text, String tag) {
            setResultCode(MailServiceClient.this, result);
            setResponseText(MailServiceClient.this, text);
            setResponseKey(MailServiceClient.this, key);
            // Hands the tag back to BackgroundTaskExecutor, where requestToken and requestAppKey
            // read it for their next registerMessage call.
            BackgroundTaskExecutor.getInstance().setTag(tag);
            if (getResponseLatch(MailServiceClient.this) != null) {
               getResponseLatch(MailServiceClient.this).countDown();
            }

            setResponseReceived(MailServiceClient.this, true);
         }

         // Stores nothing and does not count down, so a request answered only through this method
         // waits out its full 300-second timeout.
         @Override
         public void notifyError(int appReqId, int result, String id, String oneTimePassword, String appCheckKey) {
         }

         @Override
         public void notifyFlags(int requestId, int result, String text, boolean notifyFlag, boolean checkFlag, boolean forceFlag) {
            setResultCode(MailServiceClient.this, result);
            // The new ResponseInfo is what requestUserInfo and queryInfo return.
            setResponseInfo(MailServiceClient.this, MailServiceClient.this.new ResponseInfo(text, notifyFlag, checkFlag, forceFlag));
            if (getResponseLatch(MailServiceClient.this) != null) {
               getResponseLatch(MailServiceClient.this).countDown();
            }

            setResponseReceived(MailServiceClient.this, true);
         }
      };
      this.serviceConnection = new ServiceConnection() {
         @Override
         public void onServiceConnected(ComponentName name, IBinder binder) {
            // Converts the binder into the service proxy and releases bindRemoteService, which
            // waits on the latch it created before binding.
            MailServiceClient.this.remoteService = IMailService.Stub.asInterface(binder);
            if (getResponseLatch(MailServiceClient.this) != null) {
               getResponseLatch(MailServiceClient.this).countDown();
            }

         }

         // Does nothing; remoteService keeps its proxy until unbindRemoteService clears it.
         @Override
         public void onServiceDisconnected(ComponentName name) {
         }
      };
   }

   /**
    * Returns the instance built at class load, or null if the static initializer caught
    * CarrierRuntimeException2 before assigning it.
    */
   public static MailServiceClient getInstance() {
      return INSTANCE;
   }

   /**
    * Asks the service for its status and version, then checks the result code and runs
    * checkVersion on the returned version. Every other public request calls this first; nesting
    * synchronized calls on the same instance works because Java monitors are reentrant. A
    * RemoteException, a -1 return, an interrupt or a 300-second timeout unbinds and throws
    * ApiException.
    */
   public synchronized void requestVersionCheck() throws ApiException {
      this.bindRemoteService();

      // A fresh latch replaces the one left by bindRemoteService, so the wait below ends only on a
      // reply callback.
      this.responseLatch = new CountDownLatch(1);
      int result;
      try {
         result = this.remoteService.queryStatus(0, StringResolver.valueOf("", 2565), this.callback);
      } catch (RemoteException e) {
         this.unbindRemoteService();
         throw new ApiException();
      }

      // A -1 return counts as failure at once, without waiting for any callback.
      if (result == -1) {
         this.unbindRemoteService();
         throw new ApiException();
      } else {
         // If the callback already ran during the remote call, responseReceived is true and the
         // wait is skipped.
         if (!this.responseReceived) {
            boolean completed;
            try {
               completed = this.responseLatch.await(300L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            if (!completed) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            this.responseLatch = null;
         }

         // Unbinding before the checks means reportVersion, when checkVersion calls it, binds anew
         // on its own.
         this.unbindRemoteService();
         this.checkResultCode();
         this.checkVersion(this.pendingId);
      }
   }

   /**
    * Registers with the service in the given mode and returns the text stored by notifyMessage;
    * mode 0 becomes 2 when isAgreed is false, e.g. requestToken(0) without agreement sends mode 2,
    * while other modes pass through unchanged.
    */
   public synchronized String requestToken(int mode) throws ApiException {
      this.requestVersionCheck();
      this.bindRemoteService();
      if (mode == 0) {
         boolean agreed = ActivityLifecycleCallbacksFactory.getInstance().isAgreed();
         if (!agreed) {
            mode = 2;
         }
      }

      // The tag stored by the previous notifyMessage is sent along; notifyMessage replaces it with
      // the tag from this reply.
      String tag = BackgroundTaskExecutor.getInstance().getTag();

      this.responseLatch = new CountDownLatch(1);
      int result;
      try {
         result = this.remoteService.registerMessage(0, "", StringDecoder.lastIndexOf(29, ""), mode, tag, this.callback);
      } catch (RemoteException e) {
         this.unbindRemoteService();
         throw new ApiException();
      }

      if (result == -1) {
         this.unbindRemoteService();
         throw new ApiException();
      } else {
         if (!this.responseReceived) {
            boolean completed;
            try {
               completed = this.responseLatch.await(300L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            if (!completed) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            this.responseLatch = null;
         }

         this.unbindRemoteService();
         this.checkResultCode();

         // The field is cleared after reading so a later call cannot return this text again.
         String text = this.responseText;
         this.responseText = null;
         return text;
      }
   }

   /**
    * Same bind, call, wait and check sequence as requestVersionCheck, but through sendMessage with
    * an empty id; returns responseInfo, which only notifyFlags writes.
    */
   public synchronized MailServiceClient.ResponseInfo requestUserInfo() throws ApiException {
      this.requestVersionCheck();
      this.bindRemoteService();

      this.responseLatch = new CountDownLatch(1);
      int result;
      try {
         result = this.remoteService.sendMessage(0, "", StringDecoder.lastIndexOf(69, ""), 0, "", this.callback);
      } catch (RemoteException e) {
         this.unbindRemoteService();
         throw new ApiException();
      }

      if (result == -1) {
         this.unbindRemoteService();
         throw new ApiException();
      } else {
         if (!this.responseReceived) {
            boolean completed;
            try {
               completed = this.responseLatch.await(300L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            if (!completed) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            this.responseLatch = null;
         }

         this.unbindRemoteService();
         this.checkResultCode();
         return this.responseInfo;
      }
   }

   /**
    * Like requestUserInfo, but passes the caller's id to sendMessage.
    */
   public synchronized MailServiceClient.ResponseInfo queryInfo(String id) throws ApiException {
      this.requestVersionCheck();
      this.bindRemoteService();

      this.responseLatch = new CountDownLatch(1);
      int result;
      try {
         result = this.remoteService.sendMessage(0, id, StringResolver.valueOf("", 111), 0, "", this.callback);
      } catch (RemoteException e) {
         this.unbindRemoteService();
         throw new ApiException();
      }

      if (result == -1) {
         this.unbindRemoteService();
         throw new ApiException();
      } else {
         if (!this.responseReceived) {
            boolean completed;
            try {
               completed = this.responseLatch.await(300L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            if (!completed) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            this.responseLatch = null;
         }

         this.unbindRemoteService();
         this.checkResultCode();
         return this.responseInfo;
      }
   }

   /**
    * Passes no callback, sets up no latch and neither waits nor runs checkResultCode; only a
    * RemoteException or a -1 return fails.
    */
   public synchronized void sendNotification(String message) throws ApiException {
      this.requestVersionCheck();
      this.bindRemoteService();

      int result;
      try {
         result = this.remoteService.sendMessage(0, "", StringResolver.valueOf("", 6), 0, message, (ICarrierMailCallback)null);
      } catch (RemoteException e) {
         this.unbindRemoteService();
         throw new ApiException();
      }

      if (result == -1) {
         this.unbindRemoteService();
         throw new ApiException();
      } else {
         this.unbindRemoteService();
      }
   }

   /**
    * Registers in mode 0, or 2 when isAgreed is false, and returns responseKey from notifyMessage;
    * unlike responseText it is not cleared afterwards.
    */
   public synchronized String requestAppKey() throws ApiException {
      int mode = 0;
      this.requestVersionCheck();
      this.bindRemoteService();
      boolean agreed = ActivityLifecycleCallbacksFactory.getInstance().isAgreed();
      if (!agreed) {
         mode = 2;
      }

      String tag = BackgroundTaskExecutor.getInstance().getTag();

      this.responseLatch = new CountDownLatch(1);
      int result;
      try {
         result = this.remoteService.registerMessage(0, "", StringResolver.valueOf("", 63), mode, tag, this.callback);
      } catch (RemoteException e) {
         this.unbindRemoteService();
         throw new ApiException();
      }

      if (result == -1) {
         this.unbindRemoteService();
         throw new ApiException();
      } else {
         if (!this.responseReceived) {
            boolean completed;
            try {
               completed = this.responseLatch.await(300L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            if (!completed) {
               this.unbindRemoteService();
               throw new ApiException();
            }

            this.responseLatch = null;
         }

         this.unbindRemoteService();
         this.checkResultCode();
         return this.responseKey;
      }
   }

   /**
    * Sends the given version to the service with no callback and no wait; checkVersion calls it
    * when the service's major version is below the supported one and no agreement exists.
    */
   private final synchronized void reportVersion(String version) throws ApiException {
      this.bindRemoteService();

      try {
         this.remoteService.notifyEvent(version, StringResolver.valueOf("", 78));
      } catch (RemoteException e) {
         this.unbindRemoteService();
         throw new ApiException();
      }

      this.unbindRemoteService();
   }

   /**
    * Returns false whenever serviceEnabled is false. Otherwise the first call resolves an
    * explicit-component intent through the package manager and caches the outcome in
    * installCheckState, so later calls reuse it; 65536 is PackageManager.MATCH_DEFAULT_ONLY.
    */
   public boolean isCarrierAppInstalled() {
      try {
         if(this.serviceEnabled) {
            if(this.installCheckState == 0) {
               Intent intent = new Intent();
               intent.setClassName(StringResolver.valueOf("", 3213), StringDecoder.lastIndexOf(66, ""));
               PackageManager packageManager = AppContext.getInstance().getPackageManager();
               // A missing package manager returns false without caching, so the next call queries
               // again.
               if(packageManager == null) {
                  return false;
               }

               List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 65536);
               if(activities != null && activities.size() > 0) {
                  this.installCheckState = 1;
               } else {
                  this.installCheckState = 2;
               }
            }

            return this.installCheckState == 1;
         }
      } catch (CarrierRuntimeException2 e) {
         ;
      }

      return false;
   }

   public boolean isServiceEnabled() {
      return this.serviceEnabled;
   }

   // Compares the service version with the supported version, part before the separator first
   private final void checkVersion(String version) throws ApiException {
      // The supported version comes from PermissionChecker; both strings are split the same way
      // and their parts parsed with Integer.parseInt, which throws NumberFormatException on
      // non-numeric text.
      String supportedVersion = PermissionChecker.getInstance().getSupportedVersion();
      int major = Integer.parseInt(version.substring(0, version.indexOf("")));
      int supportedMajor = Integer.parseInt(supportedVersion.substring(0, supportedVersion.indexOf("")));
      // A service major version above the supported one is reported with code 7, reopens the EULA
      // and fails the request.
      if(major > supportedMajor) {
         Bundle bundle = new Bundle();
         bundle.putInt(StringDecoder.lastIndexOf(112, ""), 7);
         Analytics.getInstance().sendEvent(Analytics.NotifyReason.VERSION_CHECK, bundle);
         this.startEulaActivity();
         log.error(StringResolver.valueOf("", 3));
         throw new ApiException();
      } else {
         // A lower major version also reopens the EULA and fails; with agreement it reports code
         // 8, without it sends the supported version to the service through reportVersion.
         if(major < supportedMajor) {
            if(ActivityLifecycleCallbacksFactory.getInstance().isAgreed()) {
               Bundle bundle = new Bundle();
               bundle.putInt(StringResolver.valueOf("", 819), 8);
               Analytics.getInstance().sendEvent(Analytics.NotifyReason.VERSION_CHECK, bundle);
            } else {
               this.reportVersion(supportedVersion);
            }

            this.startEulaActivity();
            log.error(StringDecoder.lastIndexOf(-46, ""));
            throw new ApiException();
         } else {
            // Equal majors move on to the minor parts; a lower service minor is only reported with
            // code 9 and logged, and the request continues.
            int minor = Integer.parseInt(version.substring(version.indexOf("") + 1));
            int supportedMinor = Integer.parseInt(supportedVersion.substring(supportedVersion.indexOf("") + 1));
            if(minor < supportedMinor) {
               Bundle bundle = new Bundle();
               bundle.putInt(StringResolver.valueOf("", 625), 9);
               Analytics.getInstance().sendEvent(Analytics.NotifyReason.VERSION_CHECK, bundle);
               log.info(StringResolver.valueOf("", -29));
            }

         }
      }
   }

   /**
    * Opens EulaViewer with the reshow extra, then calls resetAgreement. 67108864 is
    * Intent.FLAG_ACTIVITY_CLEAR_TOP and 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android
    * requires when starting an activity from a context that is not an activity.
    */
   private final void startEulaActivity() {
      try {
         Intent intent = new Intent(AppContext.getInstance(), EulaViewer.class);
         intent.setFlags(67108864);
         intent.addFlags(268435456);
         intent.putExtra(AbstractWelcomeActivity.EXTRA_RESHOW_EULA, true);
         AppContext.getInstance().startActivity(intent);
         ActivityLifecycleCallbacksFactory.getInstance().resetAgreement();
      } catch (CarrierRuntimeException2 e) {
         ;
      }
   }

   /**
    * Clears responseReceived, binds to the service component (flag 1 is Context.BIND_AUTO_CREATE)
    * and, when no proxy exists yet, waits up to 30 seconds for onServiceConnected. A refused bind,
    * an interrupt, or a proxy still missing after the wait throws ApiException; the await's own
    * timeout result is not checked, only remoteService.
    */
   private final void bindRemoteService() throws ApiException {
      this.responseReceived = false;
      Intent intent = new Intent();
      String packageName = StringDecoder.lastIndexOf(4, "");
      String className = StringResolver.valueOf("", 63);
      intent.setClassName(packageName, className);
      // The latch must exist before bindService is called, because onServiceConnected counts it
      // down once the connection is made.
      this.responseLatch = new CountDownLatch(1);
      if (!AppContext.getInstance().bindService(intent, this.serviceConnection, 1)) {
         throw new ApiException();
      } else {
         if (this.remoteService == null) {
            try {
               this.responseLatch.await(30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
               e.printStackTrace();
               throw new ApiException();
            }

            this.responseLatch = null;
         }

         if (this.remoteService == null) {
            throw new ApiException();
         }
      }
   }

   /**
    * Clearing remoteService makes the next bindRemoteService wait for a new connection instead of
    * reusing the proxy from the previous binding.
    */
   private final void unbindRemoteService() {
      try {
         AppContext.getInstance().unbindService(this.serviceConnection);
         this.remoteService = null;
      } catch (CarrierRuntimeException2 e) {
         ;
      }
   }

   /**
    * Accepts -10, 0, 1 and 3; any other code, e.g. 2, throws ApiException carrying that code.
    */
   private final void checkResultCode() throws ApiException {
      try {
         switch(this.resultCode) {
         case -10:
         case 0:
         case 1:
         case 3:
            break;
         default:
            throw new ApiException(this.resultCode, null);
         }
      } catch (CarrierRuntimeException2 e) {
         ;
      }
   }

   static {
      // Creates the logger and the singleton once, at class load.
      try {
         log = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 20));
         INSTANCE = new MailServiceClient();
      } catch (CarrierRuntimeException2 e) {
         ;
      }
   }
}
