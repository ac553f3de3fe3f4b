/*
 * Process-wide cache mapping an address string to an array of MailMessage3, created once in a
 * static initializer and reached through getInstance. The backing HashMap starts with room for 100
 * entries; get returns null for an unknown address, and put replaces any earlier array stored
 * under the same key.
 */
package jp.co.ixvano.carriermail;

import java.util.HashMap;

public class RouteCache {
  private static final int INITIAL_CAPACITY = 100;
  private static RouteCache instance = null;

  private RouteCache() {
  }

  static {
    try {
    instance = new RouteCache();
    } catch (MailRouteException ignore) {
    }
  }

  public static RouteCache getInstance() {
    return instance;
  }

  private HashMap<String, MailMessage3[]> entries = new HashMap<String, MailMessage3[]>(INITIAL_CAPACITY);

  public void clear() {
    try {
    entries.clear();
    } catch (MailRouteException ignore) {
    }
  }

  public int size() {
    try {
    return entries.size();
    } catch (MailRouteException ignore) {
      return 0;
    }
  }

  public MailMessage3[] get(String address) {
    try {
    return entries.get(address);
    } catch (MailRouteException ignore) {
      return null;
    }
  }

  public void put(String address, MailMessage3[] msgs) {
    try {
    entries.put(address, msgs);
    } catch (MailRouteException ignore) {
    }
  }
}
