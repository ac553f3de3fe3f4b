/*
 * Schedules and cancels a repeating elapsed-realtime wake-up alarm, and handles the broadcast it
 * delivers. reschedule, or scheduleFromSettings which fills in stored settings, clamps the
 * interval and decides from the connectivity flags whether an alarm should exist, then calls
 * startAlarm or cancelAlarm. Both of those lock on the class and use the static alarmState to skip
 * repeated calls. When a matching broadcast arrives, onReceive checks the intent and the app
 * state, holds a short wake lock and, if a network is active, starts Pop3Service. An optional
 * static listener is told each time an alarm is set or removed.
 */
package jp.co.ixvano.carriermail.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.AppException3;
import jp.co.ixvano.carriermail.AppSettings;
import jp.co.ixvano.carriermail.CarrierMailApp;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringTable;
import jp.co.ixvano.carriermail.service.retriever.Pop3Service;

public class WakeUpReceiver extends BroadcastReceiver {
  
  private static final String TAG;
  
  /**
   * Single static listener shared by all callers; setListener replaces any earlier one, and null
   * turns notifications off because both alarm methods check for null first.
   */
  private static WakeUpListener listener;
  
  // -1: unknown, 0: cancelled, 1: scheduled
  public static int alarmState = -1;
  
  /**
   * Interval last applied by reschedule, already raised to at least 5 minutes; it stays -1 until
   * the first call, so that call always counts as an interval change.
   */
  public static int minIntervalMinutes = -1;
  
  static {
    TAG = WakeUpReceiver.class.getSimpleName();
  }

  public static void setListener(WakeUpListener listener) {
    WakeUpReceiver.listener = listener;
  }

  /**
   * A negative intervalMinutes means the interval stored in AppSettings is used; the three boolean
   * flags always come from settings.
   */
  public static void scheduleFromSettings(Context context, int delaySeconds, int intervalMinutes) {
    AppSettings settings = new AppSettings(context, false);
    if (intervalMinutes < 0) {
      intervalMinutes = settings.getIntervalMinutes();
    }
    reschedule(context, delaySeconds, intervalMinutes,
        settings.isAutoReceiveEnabled(), settings.isMobileDataAllowed(), settings.isWifiOnly());
  }
  
  public static void reschedule(
      Context context, int delaySeconds,
      int intervalMinutes,
      boolean appActive,
      boolean mobileDataAllowed,
      boolean wifiOnly) {
    // Intervals below 5 minutes are raised to 5, so an input of 0 or 2 both repeat every 300000
    // ms.
    if (intervalMinutes < 5) {
      intervalMinutes = 5;
    }
    // startAlarm returns early while alarmState is 1, so the old alarm is cancelled first whenever
    // its timing may change: the state is unknown, an explicit delay of 0 or more is given, or the
    // interval differs, such as 15 after 30.
    if (alarmState == -1 || delaySeconds >= 0 || intervalMinutes != minIntervalMinutes) {
      cancelAlarm(context);
    }
    minIntervalMinutes = intervalMinutes;
    // Cancels when appActive and mobileDataAllowed are both false, or when appActive is true and
    // wifiOnly is false; appActive true with wifiOnly true, or appActive false with
    // mobileDataAllowed true, starts the alarm.
    if (!(appActive || mobileDataAllowed) || (appActive && !wifiOnly)) {
      cancelAlarm(context);
    } else {
      startAlarm(context, delaySeconds, intervalMinutes);
    }
  }
  
  public static void startAlarm(Context context, int delaySeconds, int intervalMinutes) {
    synchronized (WakeUpReceiver.class) {
      try {
        // An alarm already set is kept as it is; an unknown state is cancelled first so that the
        // state is known before scheduling.
        if (alarmState == 1) {
          return;
        } else if (alarmState == -1) {
          cancelAlarm(context);
        }
        // With intervalMinutes 15, intervalMillis is 900000; a delay of 30 seconds then fires
        // first 30000 ms after now, while -1 waits the full 900000 ms.
        long intervalMillis = intervalMinutes * 60 * 1000;
        long currentMillis = SystemClock.elapsedRealtime();
        // A negative delay means the first run waits one full interval
        long startTime =
            currentMillis +
            (delaySeconds < 0 ? intervalMillis : delaySeconds * 1000);
        Intent intent = new Intent();
        intent.setClassName(R.toString("", 91), R.toString("", 37));
        // cancelAlarm must build an equal intent with request code 0 for AlarmManager.cancel to
        // match this PendingIntent.
        final PendingIntent pendingIntent =
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager amgr = (AlarmManager) context.getSystemService(StringTable.replace(-7, ""));
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
        // when the alarm fires.
        amgr.setRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, intervalMillis, pendingIntent);
        // alarmState is set only after setRepeating returns, so an exception before this point
        // leaves the earlier state in place.
        alarmState = 1;
        if (listener != null) {
          listener.onAlarmStarted(currentMillis, startTime, intervalMillis);
        }
      } catch (AppException3 ex) {
      }
    }
  }

  public static void cancelAlarm(Context context) {
    synchronized (WakeUpReceiver.class) {
      // When the alarm is already cancelled nothing is done, and the listener is not notified
      // again.
      if (alarmState == 0) {
        return;
      }
      Intent intent = new Intent();
      intent.setClassName(R.toString("", 35), R.toString("", 63));
      final PendingIntent pendingIntent = 
          PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
      AlarmManager amgr = (AlarmManager) context.getSystemService(StringTable.replace(1045, ""));
      amgr.cancel(pendingIntent);
      alarmState = 0;
      if (listener != null) {
        listener.onAlarmCancelled();
      }
    }
  }
  
  /**
   * Wraps CarrierMailApp.isActive so that an AppException3 counts as inactive.
   */
  private final boolean isAppActive(Context context) {
    try {
      return CarrierMailApp.isActive();
    } catch (AppException3 ex) {
      return false;
    }
  }
  
  /**
   * Runs the required data retrieval task after receiving app service wake-up
   * request. Checks whether network connection exists before starting the
   * scheduled activity.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // Only intents with this int extra equal to 1 are handled; a missing extra reads as -1 and
      // the broadcast is ignored.
      if (intent == null ||
          intent.getIntExtra(R.toString("", 5), -1) != 1) {
        return;
      }
      if (!isAppActive(context)) {
        return;
      }
    } catch (AppException3 ex) {
      return;
    }
    try {
      // Request minimum lock for 5 seconds
      PowerManager pmgr =
          (PowerManager) context.getSystemService(R.toString("", 5));
      WakeLock wlock = pmgr.newWakeLock(
          PowerManager.PARTIAL_WAKE_LOCK, StringTable.replace(-27, ""));
      // The timed acquire releases itself after 5000 ms, so no release call follows. An
      // AppException3 here abandons the run, while any other failure is ignored and the network
      // check still runs.
      wlock.acquire(5000L);
    } catch (AppException3 ex) {
      return;
    } catch (Throwable tex) {
    }
    try {
      ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(
          R.toString("", 2745));
      NetworkInfo ninfo = cmgr.getActiveNetworkInfo();
      // A null active network means no connection, so nothing is started on this wake-up.
      if (ninfo != null) {
        AppSettings settings = new AppSettings(context, false);
        // The account's enabled flag is synced with the auto-receive setting before the service
        // starts, so a config read afterwards through AccountUtils reflects it.
        AccountUtils.setAccountEnabled(context, settings.isAutoReceiveEnabled());
        Intent sintent = new Intent(context.getApplicationContext(), Pop3Service.class);
        context.startService(sintent);
      }
    } catch (Throwable tex) {
    }
  }
  
  public interface WakeUpListener {
    
    /**
     * currentTime and startTime are elapsedRealtime values in milliseconds, and startTime is when
     * the first alarm fires.
     */
    void onAlarmStarted(long currentTime, long startTime, long intervalMillis);
    
    void onAlarmCancelled();
  }
}
