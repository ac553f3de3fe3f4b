/*
 * Reports fixed feature flags (supported true, debug and test mode false) and returns the
 * application context, or null when obtaining it throws MailContextException.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

public class AppContextHelper {
  public static boolean isSupported() {
    return true;
  }

  public static boolean isDebug() {
    return false;
  }

  public static boolean isTestMode() {
    return false;
  }

  public static Context getAppContext() {
    try {
    return CarrierMailApplication.getAppInstance().getApplicationContext();
    } catch (MailContextException ignore) {
      return null;
    }
  }
}
