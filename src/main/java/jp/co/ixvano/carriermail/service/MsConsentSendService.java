/*
 * Runs a one-shot started service that starts a DialogUtils request, optionally for an account
 * name, and reacts to its listener callbacks. On a non-null result it stores the result's key and
 * value in SettingsStore and starts a SendThread. On a null result or an error it records status 3
 * through AppSettings, notifies ServiceHelper and stops itself. A daemon Timer posts stopSending
 * to the service's Handler after 30 seconds, and onDestroy cancels the timer and any send thread.
 * The int state field gates each step: 0 before starting, 1 while waiting, 2 while the thread
 * runs, 3 once closing.
 */
package jp.co.ixvano.carriermail.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixvano.carriermail.AppSettings;
import jp.co.ixvano.carriermail.DeviceUtil;
import jp.co.ixvano.carriermail.DialogUtils;
import jp.co.ixvano.carriermail.SendError;
import jp.co.ixvano.carriermail.SendResult;
import jp.co.ixvano.carriermail.SendThread;
import jp.co.ixvano.carriermail.ServiceFault;
import jp.co.ixvano.carriermail.ServiceHelper;
import jp.co.ixvano.carriermail.SettingsStore;
import jp.co.ixvano.carriermail.TaskFault;

/**
 * The service registers itself as DialogUtils.SendListener, so onSendResult and onSendError arrive
 * here. Each acts only while state is 1, so a late or repeated callback is ignored.
 */
public class MsConsentSendService extends Service implements DialogUtils.SendListener {
    /**
     * Several names share a value (0, 1, 2 and 3 each have two), and the switches compare state
     * with either name; the methods here only set 0 to 3.
     */
    public static final int STATE_FINISHING = 3;
    public static final int STATE_INIT = 1;
    public static final int STATE_MAX = 8;
    public static final int STATE_NONE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_SENDING = 2;
    public static final int STATE_CLOSING = 3;
    public static final int STATE_WAIT = 4;
    public static final int STATE_ERROR = 5;
    public static final int STATE_CANCELLED = 6;
    public static final int STATE_RESET = 0;
    public static final int STATE_TIMEOUT = 7;
    public static final int STATE_UNKNOWN = -1;
    private static final String TAG =
            MsConsentSendService.class.getName();
    /**
     * Daemon timer for the 30-second limit; null until startSending runs, and cancelled and
     * cleared in onDestroy.
     */
    private Timer timer = null;
    private Handler handler = null;
    /**
     * Current phase; the methods here write it only through setState.
     */
    private int state;
    private SettingsStore settings;
    private SendThread sendThread;
    private DialogUtils sender;

    /**
     * The Handler binds to the looper of the thread that builds the service, so the timer's task
     * runs stopSending on that thread rather than on the Timer thread.
     */
    public MsConsentSendService() {
        handler = new Handler();
    }

    public static Handler getHandler(MsConsentSendService service) {
        return service.handler;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            setState(0);
        } catch (ServiceFault e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // settings is reloaded on every start and must be set before startSending and the
        // callbacks use it. Sending begins only from state 0, so a second start while a request is
        // active does nothing more.
        super.onStart(intent, startId);
        settings = SettingsStore.getInstance(this);
        if (state == 0)
            startSending();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The result stays 0 if onStart throws ServiceFault; otherwise START_NOT_STICKY stops the
        // system from recreating the service after killing it.
        int result = 0;
        try {
            onStart(intent, startId);
            result = START_NOT_STICKY;
        } catch (ServiceFault e) {
        }
        return result;
    }

    private final void startSending() {
        try {
            switch (state) {
                default:
                    break;
                case STATE_NONE:
                    // State becomes 1 before the sender starts, so a callback delivered during
                    // start is still accepted.
                    setState(1);
                    String accountName = null;
                    // The account name is passed only when DeviceUtil reports mode 1; otherwise
                    // the sender starts with null.
                    if (DeviceUtil.getMode(getApplicationContext()) == 1)
                        accountName = settings.getAccountName();
                    sender = new DialogUtils(getApplicationContext(), this);
                    sender.start(accountName);
                    timer = new Timer(true);
                    // Abort the request if no result has arrived after 30 seconds
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                getHandler(MsConsentSendService.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            stopSendingOnUi(MsConsentSendService.this);
                                        } catch (TaskFault aex) {
                                            return;
                                        }
                                    }
                                });
                            } catch (ServiceFault aex) {
                                return;
                            }
                        }
                    }, (long) (30 * 1000));
                    break;
            }
        } catch (ServiceFault e) {
        }
    }

    public static void stopSendingOnUi(MsConsentSendService service) {
        service.stopSending();
    }

    /**
     * In state 1 (no answer yet) it stops the sender, records status 4 and stops the service. In
     * state 2 it cancels the send thread and waits for it to end. In any other state it does
     * nothing, so a timer that fires after a callback has already closed the service is harmless.
     */
    private final void stopSending() {
        try {
            switch(state) {
                default:
                    break;
                case STATE_INIT:
                    setState(STATE_CLOSING);
                    sender.stop();
                    (new AppSettings(this, true)).setStatus(4);
                    ServiceHelper.notifyFinished(this);
                    stopSelf();
                    break;
                case STATE_RUNNING:
                    setState(STATE_CLOSING);
                    if (sendThread != null) {
                        // Clearing the field before cancelling keeps onDestroy from cancelling and
                        // joining the same thread a second time.
                        SendThread sendThread1 = sendThread;
                        sendThread = null;
                        sendThread1.cancel();
                        try {
                            // join blocks the Handler's thread until the send thread exits.
                            sendThread1.join();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    break;
            }
        } catch (ServiceFault e) {
        }
    }

    @Override
    public void onSendResult(SendResult result) {
        try {
            switch (state) {
                default:
                    break;
                case 1:
                    if (result != null) {
                        setState(2);
                        settings.setResultKey(result.getKey());
                        settings.setResultValue(result.getValue());
                        sendThread = new SendThread(this, settings);
                        sendThread.start();
                        break;
                    } else {
                        // A null result ends the service the same way as onSendError, with status
                        // 3.
                        setState(STATE_CLOSING);
                        (new AppSettings(this, true)).setStatus(3);
                        ServiceHelper.notifyFinished(this);
                        stopSelf();
                        break;
                    }
            }
        } catch (ServiceFault e) {
        }
    }

    @Override
    public void onSendError(SendError error) {
        try {
            switch (state) {
                default:
                    break;
                case 1:
                    setState(STATE_CLOSING);
                    (new AppSettings(this, true)).setStatus(3);
                    ServiceHelper.notifyFinished(this);
                    stopSelf();
                    break;
            }
        } catch (ServiceFault e) {
        }
    }

    @Override
    public void onDestroy() {
        SendThread sendThread1;
        // The timer is cancelled first, so a task that has not run yet cannot post into a
        // destroyed service.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (sendThread != null) {
            sendThread1 = sendThread;
            sendThread = null;
            sendThread1.cancel();
            try {
                sendThread1.join();
            } catch (InterruptedException e) {
            }
        }
        handler = null;
        super.onDestroy();
    }

    /**
     * Synchronized so writes from different threads to state do not interleave.
     */
    public synchronized void setState(int state) {
        try {
            this.state = state;
        } catch (ServiceFault e) {
        }
    }
}
