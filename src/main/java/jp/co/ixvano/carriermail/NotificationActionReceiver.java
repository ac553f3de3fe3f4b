package jp.co.ixvano.carriermail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class NotificationActionReceiver
  extends BroadcastReceiver
{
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
  


  public void onReceive(Context paramContext, Intent paramIntent)
  {
    LOG.printMethodEnter(StringDecoder.lastIndexOf(73, ""));
    String str = paramIntent.getAction();
    if (StringResolver.valueOf("", 3).equals(str))
    {

      Analytics.getInstance().onManagerInitialized();
    }
    else if (StringDecoder.lastIndexOf(9, "").equals(str))
    {
      Analytics.Event localEvent = parseSendKind(paramIntent);
      String localMailAddress = paramIntent.getStringExtra(StringResolver.valueOf("", 3));
      if (localEvent != null)
      {

        Analytics.getInstance().onSendInterrupted(localEvent, localMailAddress);
      }
    }
    else if (StringResolver.valueOf("", 115).equals(str))
    {
      Analytics.Event localEvent = parseSendKind(paramIntent);
      if (localEvent != null)
      {

        Analytics.getInstance().onSendDeleted(localEvent);
      }
    }
    else if (StringResolver.valueOf("", 3).equals(str))
    {
      LOG.printBranchPoint(StringResolver.valueOf("", 539));
      Analytics.getInstance().onNewArrivalSelected();
    }
    else if (StringResolver.valueOf("", 6).equals(str))
    {

      Analytics.getInstance().onNewArrivalDeleted();
    }
    else if (StringDecoder.lastIndexOf(567, "").equals(str))
    {
      Analytics.NotifyReason localReason = parseCategoryKind(paramIntent);
      if (localReason != null)
      {

        Analytics.getInstance().onCategorySelected(localReason);
      }
    }
    else if (StringResolver.valueOf("", 4).equals(str))
    {
      Analytics.NotifyReason localReason = parseCategoryKind(paramIntent);
      if (localReason != null)
      {

        Analytics.getInstance().onCategoryDeleted(localReason);
      }
    }
    else if (StringResolver.valueOf("", 6).equals(str))
    {
      LOG.printBranchPoint(StringResolver.valueOf("", -11));
    }
    else
    {
      LOG.printBranchPoint(StringResolver.valueOf("", 5) + str + "");
    }
    

    LOG.printMethodExit(StringResolver.valueOf("iiZline{k'9", 6));
  }
  
  private final Analytics.Event parseSendKind(Intent paramIntent)
  {
    try {
      String str = paramIntent.getStringExtra(StringDecoder.lastIndexOf(-101, ""));
      for (Analytics.Event localEvent : Analytics.Event.values()) {
        if (localEvent.name().equals(str))
          return localEvent;
      }
      return null;
    }
    catch (ResourceStateException localResourceStateException) {}
    return null;
  }
  
  private final Analytics.NotifyReason parseCategoryKind(Intent paramIntent)
  {
    String str = paramIntent.getStringExtra(StringDecoder.lastIndexOf(63, ""));
    for (Analytics.NotifyReason localReason : Analytics.NotifyReason.values()) {
      if (localReason.name().equals(str))
        return localReason;
    }
    return null;
  }
}
