package jp.co.ixvano.carriermail;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Schedules a repeating alarm that is delivered to AlarmReceiver.
 */
public final class AlarmScheduler2
{
  private static final boolean
          DEBUG = false;

  public static final long
          ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

  private static final long
          DEFAULT_INTERVAL_MILLIS = ONE_DAY_MILLIS;

  private static DcmPrettyLog
          LOG;

  private static long
          repeatIntervalMillis;

  private PendingIntent
          pendingIntent;

  private AlarmManager
          alarmManager =
          (AlarmManager) AppContext.getContext().
                  getSystemService(TextResolver.valueOf("", 89));

  static
  {
    try
    {
      LOG = LogFactory.getLogger(TextResolver.valueOf("", 11));

      repeatIntervalMillis = DEFAULT_INTERVAL_MILLIS;
    }
    catch (MailAlarmException e)
    {
    }
  }

  /**
   * Schedules a repeating alarm to fire every 24 hours. The first alarm fires
   * after the default interval.
   */
  public void scheduleDaily()
  {
    try
    {
      long initialFireTime =
              SystemClock.elapsedRealtime() + DEFAULT_INTERVAL_MILLIS;
      scheduleRepeating(initialFireTime);
    }
    catch (MailAlarmException ignore)
    {
    }
  }

  /**
   * Schedules the repeating alarm to fire first after the given delay.
   *
   * @param millisFromNow delay before the first alarm, in milliseconds
   */
  public void scheduleAfter(long millisFromNow)
  {
    try
    {
      long initialFireTime =
              (SystemClock.elapsedRealtime() + millisFromNow);
      scheduleRepeating(initialFireTime);
    }
    catch (MailAlarmException ignore)
    {
    }
  }

  private final void scheduleRepeating(long initFireTimeAbsolute)
  {
    if (pendingIntent == null)
    {
      pendingIntent = createPendingIntent();
    }

    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            initFireTimeAbsolute,
            repeatIntervalMillis,
            pendingIntent);
  }

  /** Creates the broadcast PendingIntent that targets AlarmReceiver. */
  private final PendingIntent createPendingIntent()
  {
    PendingIntent alarmIntent = null;

    try
    {
      Context context = AppContext.getContext();

      Intent broadcastIntent = new Intent(context, AlarmReceiver.class);

      broadcastIntent.setAction(
              TextResolver.valueOf("", 525));

      alarmIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
    }
    catch (MailAlarmException ignore)
    {
    }

    return alarmIntent;
  }
}
