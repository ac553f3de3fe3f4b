/*
 * Static helpers around two singletons: configure fills a MailSettings4 with a null account, fixed
 * flags and one decoded host used for both host slots, while the two lookups forward to
 * MailManager and return null if MailCacheException5 is thrown.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.HashMap;

public class CarrierMailUtil {

  private CarrierMailUtil() {
  }

  public static int getVersion() {
    return 1;
  }

  public static void configure(MailSettings4 settings) {
    try {
    settings.setAccount(null, null, null);
    settings.setFlags(true, false, true, true);
    String mailDomain = StringDecoder.decode(675, "");
    settings.setHosts(mailDomain, mailDomain);
    } catch (MailCacheException5 ignore) {
    }
  }

  public static MailMessage3[] findRoutes(String address) {
    try {
    return MailManager.getInstance().getEntries(address);
    } catch (MailCacheException5 ignore) {
      return null;
    }
  }

  public static HashMap<String, ArrayList<MailMessage3>> findRoutesByKeys(ArrayList<String> keys) {
    try {
    return MailManager.getInstance().getEntriesMap(keys);
    } catch (MailCacheException5 ignore) {
      return null;
    }
  }
}
