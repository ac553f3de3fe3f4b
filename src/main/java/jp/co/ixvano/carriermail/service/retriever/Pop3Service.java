package jp.co.ixvano.carriermail.service.retriever;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The POP3 retrieval service that the wake-up alarm starts. It reads the account's settings
 * through a ConfigFactory (Pop3ServiceConfigFactoryImpl) when it starts, and stops itself when
 * the account is not enabled for retrieval.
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConfigFactory factory = new Pop3ServiceConfigFactoryImpl();
        factory.setContext(this);
        config = factory.createConfig();
        if (config == null || !config.isEnabled()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
