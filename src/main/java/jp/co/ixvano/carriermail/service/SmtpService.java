/*
 * Declares a service that returns no binder, plus Config (SMTP host, port, enabled flag) and
 * ConfigFactory, which takes a Context and builds a Config.
 */
package jp.co.ixvano.carriermail.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class SmtpService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static interface Config {
        public String getHost();
        public int getPort();
        public boolean isEnabled();
    }
    public static interface ConfigFactory {
        public Config getConfig();
        public void setContext(Context context);
    }
}
