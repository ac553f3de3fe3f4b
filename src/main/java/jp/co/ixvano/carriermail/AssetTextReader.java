/*
 * Loads text assets bundled with the app into strings and answers locale and session queries. Each
 * public reader resolves an asset path through StringResolver or StringDecoder and passes it to
 * readAssetOrNull, which resolves a charset name, calls readAssetText and maps MailRetryException2
 * to null. readAssetText returns null on any IOException, so callers of the readers must handle a
 * null result. Session checks go to the AccountStore2 singleton, and the Context argument is used
 * only for asset access.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AssetTextReader {
  private static final boolean DEBUG = false;
  private final DcmPrettyLog logger = LogFactory.getLogger(StringResolver.resolve("", 20));
  private final static String LOCALE_KEY = "";
  private final static String CARRIER_KEY = "";
  private final static String ENCODING_KEY = "";
  private final static String VERSION_KEY = "";
  private final static String TOKEN_KEY = "";
  private final static String USER_KEY = "";

  public void init() {}

  private final String readAssetOrNull(Context context, String assetPath) {
    try {
      return readAssetText(context, assetPath, StringResolver.resolve("", 6));
    } catch (MailRetryException2 ignore) {
      return null;
    }
  }

  /**
   * Copies the asset through a 1024-byte buffer into memory, then decodes all bytes at once with
   * charsetName, so a multibyte character split across two reads is still decoded whole.
   */
  private final String readAssetText(Context context, String assetPath, String charsetName) {
    String value = null;
    AssetManager mgr = context.getAssets();
    InputStream in = null;
    ByteArrayOutputStream bout = null;
    try {
      in = mgr.open(assetPath);
      bout = new ByteArrayOutputStream();
      byte data[] = new byte[1024];
      int read = 0;
      while ((read = in.read(data)) > 0) {
        bout.write(data, 0, read);
      }
      bout.flush();
      value = bout.toString(charsetName);
      bout.close();
      // Nulling each stream after a normal close keeps the finally block from closing it a second
      // time.
      bout = null;
      in.close();
      in = null;
    } catch (IOException e) {
      // The error is not rethrown, so a missing or unreadable asset leaves value null.
      e.printStackTrace();
    } finally {
      if (bout != null) {
        try {
          bout.close();
        } catch (IOException e) {
          logger.warn(StringResolver.resolve("", 46), e);
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          logger.warn(StringDecoder.decode(437, ""), e);
        }
      }
    }

    return value;
  }

  public String readCarrierName(Context context) {
    try {
      return readAssetOrNull(context, StringResolver.resolve("", 36));
    } catch (MailRetryException2 ignore) {
      return null;
    }
  }

  public String readUserAgent(Context context) {
    try {
      return readAssetOrNull(context, StringResolver.resolve("", 6));
    } catch (MailRetryException2 ignore) {
      return null;
    }
  }

  public String readDeviceId(Context context) {
    try {
      return readAssetOrNull(context, StringDecoder.decode(5, ""));
    } catch (MailRetryException2 ignore) {
      return null;
    }
  }

  public String readProfileName(Context context) {
    try {
      return readAssetOrNull(context, StringResolver.resolve("", 399));
    } catch (MailRetryException2 ignore) {
      return null;
    }
  }

  public String getLanguageCode() {
    try {
      // Locale.equals needs an exact ja_JP match, so plain Japanese or Japanese with another
      // region takes the second string.
      return Locale.getDefault().equals(Locale.JAPAN) ? StringResolver.resolve("", -29) : StringDecoder.decode(126, "");
    } catch (MailRetryException2 ignore) {
      return null;
    }
  }

  public boolean isSessionInactive(Context context) {
    return !AccountStore2.getInstance().isSessionActive();
  }

  public void closeSession(Context context) {
    try {
      AccountStore2.getInstance().endSession();
    } catch (MailRetryException2 ignore) {
      return;
    }
  }
}
