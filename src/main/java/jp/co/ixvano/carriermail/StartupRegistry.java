package jp.co.ixvano.carriermail;

import android.app.Application;

/**
 * The application whose start-up has run: CarrierMailApplication hands itself in once the main process has set
 * everything up (the last step before the sync service starts); nothing in the tree asks more of it.
 */
public final class StartupRegistry {

    private static final StartupRegistry INSTANCE = new StartupRegistry();

    private Application application;

    public static StartupRegistry getInstance() {
        return INSTANCE;
    }

    private StartupRegistry() {
    }

    public void init(Application application) {
        this.application = application;
    }
}
