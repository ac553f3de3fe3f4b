/*
 * Receives notification broadcasts and forwards each recognised intent action to the Analytics
 * singleton. onReceive checks the action against a chain of strings. Some branches first read an
 * enum name from an intent extra through parseSendKind or parseCategoryKind, and skip the
 * Analytics call when that name is missing or unknown. Unmatched actions are only logged. The
 * public constants give action and extra-key names for building such intents.
 */
package jp.co.ixvano.carriermail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class NotificationActionReceiver
  extends BroadcastReceiver
{
  /**
   * Action names are namespaced under the app's package and must match exactly, since actions are
   * compared as plain strings with equals.
   */
  public static final String ACTION_NOTIFICATION_MANAGER_INITIALIZED = "jp.co.ixvano.carriermail.notification.action.NOTIFICATION_MANAGER_INITIALIZED";
  

  public static final String ACTION_MESSAGE_SEND_INTERRUPTED = "jp.co.ixvano.carriermail.notification.action.MESSAGE_SEND_INTERRUPTED";
  

  public static final String ACTION_MESSAGE_SEND_DELETED = "jp.co.ixvano.carriermail.notification.action.MESSAGE_SEND_DELETED";
  

  public static final String ACTION_MESSAGE_NEWARRIVAL_SELECTED = "jp.co.ixvano.carriermail.notification.action.MESSAGE_NEWARRIVAL_SELECTED";
  

  public static final String ACTION_MESSAGE_NEWARRIVAL_DELETED = "jp.co.ixvano.carriermial.notification.action.MESSAGE_NEWARRIVAL_DELETED";
  

  public static final String ACTION_NOTIFICATION_CATEGORY_SELECTED = "jp.co.ixvano.carriermail.notification.action.NOTIFICATION_CATEGORY_SELECTED";
  

  public static final String ACTION_NOTIFICATION_CATEGORY_DELETED = "jp.co.ixvano.carriermail.notification.action.NOTIFICATION_CATEGORY_DELETED";
  

  public static final String ACTION_IGNORED = "jp.co.ixvano.carriermail.notification.action.IGNORED";
  

  public static final String EXTRA_MESSAGE_CATEGORY = "message_category";
  

  public static final String EXTRA_NOTIFICATION_CATEGORY = "notification_category";
  

  public static final String EXTRA_MESSAGE_UID = "message_uid";
  

  private static final DcmPrettyLog LOG = (jp.co.ixvano.carriermail.logging.DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 6));
  


  public void onReceive(Context context, Intent intent)
  {
    LOG.printMethodEnter(StringDecoder.lastIndexOf(73, ""));
    // Each test is written as string.equals(action), so a null action matches no branch and
    // reaches the final logging branch.
    String action = intent.getAction();
    if (StringResolver.valueOf("", 3).equals(action))
    {

      Analytics.getInstance().onManagerInitialized();
    }
    else if (StringDecoder.lastIndexOf(9, "").equals(action))
    {
      Analytics.Event event = parseSendKind(intent);
      // getStringExtra returns null when the extra is absent, so the address passed to Analytics
      // may be null.
      String mailAddress = intent.getStringExtra(StringResolver.valueOf("", 3));
      // A missing or unrecognised event name leaves event null, and then no Analytics call is
      // made.
      if (event != null)
      {

        Analytics.getInstance().onSendInterrupted(event, mailAddress);
      }
    }
    else if (StringResolver.valueOf("", 115).equals(action))
    {
      Analytics.Event event = parseSendKind(intent);
      if (event != null)
      {

        Analytics.getInstance().onSendDeleted(event);
      }
    }
    else if (StringResolver.valueOf("", 3).equals(action))
    {
      LOG.printBranchPoint(StringResolver.valueOf("", 539));
      Analytics.getInstance().onNewArrivalSelected();
    }
    else if (StringResolver.valueOf("", 6).equals(action))
    {

      Analytics.getInstance().onNewArrivalDeleted();
    }
    else if (StringDecoder.lastIndexOf(567, "").equals(action))
    {
      // As with send events, an absent or unknown category name suppresses the Analytics call.
      Analytics.NotifyReason reason = parseCategoryKind(intent);
      if (reason != null)
      {

        Analytics.getInstance().onCategorySelected(reason);
      }
    }
    else if (StringResolver.valueOf("", 4).equals(action))
    {
      Analytics.NotifyReason reason = parseCategoryKind(intent);
      if (reason != null)
      {

        Analytics.getInstance().onCategoryDeleted(reason);
      }
    }
    else if (StringResolver.valueOf("", 6).equals(action))
    {
      LOG.printBranchPoint(StringResolver.valueOf("", -11));
    }
    else
    {
      // Logs the unexpected action text itself; Analytics is not called.
      LOG.printBranchPoint(StringResolver.valueOf("", 5) + action + "");
    }
    

    LOG.printMethodExit(StringResolver.valueOf("iiZline{k'9", 6));
  }
  
  /**
   * Matches the extra against Event constant names exactly and case-sensitively; a null extra
   * matches nothing, because name().equals(null) is false. ResourceStateException is swallowed and
   * also yields null.
   */
  private final Analytics.Event parseSendKind(Intent intent)
  {
    try {
      String name = intent.getStringExtra(StringDecoder.lastIndexOf(-101, ""));
      for (Analytics.Event event : Analytics.Event.values()) {
        if (event.name().equals(name))
          return event;
      }
      return null;
    }
    catch (ResourceStateException e) {}
    return null;
  }
  
  /**
   * Same exact-name lookup over NotifyReason, giving null for an absent or unknown name.
   */
  private final Analytics.NotifyReason parseCategoryKind(Intent intent)
  {
    String name = intent.getStringExtra(StringDecoder.lastIndexOf(63, ""));
    for (Analytics.NotifyReason reason : Analytics.NotifyReason.values()) {
      if (reason.name().equals(name))
        return reason;
    }
    return null;
  }
}
