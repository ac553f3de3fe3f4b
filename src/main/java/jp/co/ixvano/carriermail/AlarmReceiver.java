/*
 * Handles a broadcast by running mail store work for one account. It takes the current session or,
 * failing that, opens one from the stored account key, and then uses mail store 0 of that account.
 * The store is synced only when the scheduled-sync setting reads ENABLED. It is restarted whenever
 * a store was obtained, whatever that setting says. Any RuntimeException in this flow is logged as
 * a warning and not rethrown.
 */
package jp.co.ixvano.carriermail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Receives the alarm broadcast scheduled by AlarmScheduler2 and runs the mail
 * store work for the current account.
 */
public class AlarmReceiver extends BroadcastReceiver
{
  public static final String
          EMPTY_TAG = "";

  /**
   * Assigned false in the static block, so the method enter and exit logs stay off.
   */
  private static boolean
          DEBUG;

  private static DcmPrettyLog
          LOG;

  static
  {
    try
    {
      DEBUG = false;

      LOG =
              LogFactory.getLogger(TextResolver.valueOf("", 175));
    }
    catch (MailReceiverException e)
    {

    }
  }

  @Override public void onReceive(Context context, Intent intent)
  {
    if (DEBUG)
    {
      LOG.printMethodEnter(StringResolver.lastIndexOf(44, ""));
    }

    // Intents without an action are dropped with no work and no log at all.
    if (intent != null && intent.getAction() != null)
    {
      try
      {
        AccountManager3 accountManager = null;
        Account3 account = null;
        MailStore4 mailStore = null;

        accountManager = AccountManager3.requireInstance();

        account = accountManager.currentSession();
        if (account == null)
        {
          String csn = AccountStore2.getInstance().getAccountKey();
          if (csn == null)
          {
            LOG.warn(TextResolver.valueOf("", -76));
            return;
          }
          else
          {
            try
            {
              // On AuthException3 the account stays null, so sync and restart are both skipped,
              // but the setting is still read and may log its warning.
              account = accountManager.openSession(context, csn);
            }
            catch (AuthException3 ae)
            {
              LOG.error(StringResolver.lastIndexOf(113, ""));
            }
          }
        }

        if (account != null)
        {
          mailStore = account.getMailStore(0);
        }

        CommBusyState cb = CommBusyState.getInstance();
        CommBusyState.SettingResult sr = cb.getSetting(
                CommBusyState.MailSettingsKey.SCHEDULED_SYNC);
        if (sr == CommBusyState.SettingResult.ENABLED)
        {
          if (mailStore != null)
          {
            mailStore.sync();
          }
        }
        else
        {
          LOG.warn(TextResolver.valueOf("", 89));
        }

        if (mailStore != null)
        {
          // Restart failures get their own catch so they are logged with a separate message; other
          // failures reach the outer catch.
          try
          {
            mailStore.restart();
          }
          catch (RuntimeException stopRestartException)
          {
            LOG.warn(
                    StringResolver.lastIndexOf(4, "")
                            + stopRestartException.toString());
          }
        }
      }
      catch (RuntimeException waitException)
      {
        LOG.warn(TextResolver.valueOf("", 735) +
                waitException.toString());
      }

      if (DEBUG)
      {
        LOG.printMethodExit(TextResolver.valueOf("", 899));
      }
    }
  }
}
