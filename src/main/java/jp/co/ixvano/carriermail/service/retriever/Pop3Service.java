package jp.co.ixvano.carriermail.service.retriever;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.ScheduleRegistrar;
import jp.co.ixvano.carriermail.ServerConfig;
import jp.co.ixvano.carriermail.smspush.SMSPushPop3MailReceiverTask;
import jp.co.ixvano.carriermail.smspush.SMSPushReceiverTask;

/**
 * The POP3 retrieval service that the wake-up alarm starts. It reads the account's settings
 * through a ConfigFactory (Pop3ServiceConfigFactoryImpl) when it starts, and stops itself when
 * the account is not enabled for retrieval; else it runs the receive from the POP3 server that a
 * push for it runs (MailboxManager: SMSPushPop3MailReceiverTask through the task registrar) and
 * stops when that ends.
 */
public class Pop3Service extends Service {

    /** The settings the service retrieves with. */
    public interface ServiceConfig {

        String getUserName();

        int getPort();

        boolean isDebugMode();

        boolean isEnabled();
    }

    /** Makes the settings from the app's account. */
    public interface ConfigFactory {

        ServiceConfig createConfig();

        void setContext(Context context);
    }

    private ServiceConfig config;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ConfigFactory factory = new Pop3ServiceConfigFactoryImpl();
        factory.setContext(this);
        config = factory.createConfig();
        if (config == null || !config.isEnabled()) {
            stopSelf(startId);
        } else {
            ScheduleRegistrar.getInstance().register(new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
                    SMSPushPop3MailReceiverTask.class, SMSPushPop3MailReceiverTask.buildParams(
                            ServerConfig.getSecondaryConfig().getPrimaryConfig(), null)),
                    new SMSPushReceiverTask.ReceiverListener(false) {
                        @Override
                        public void onResult(Object result) {
                            super.onResult(result);
                            stopSelf(startId);
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                            stopSelf(startId);
                        }
                    });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
