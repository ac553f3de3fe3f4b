package jp.co.ixvano.carriermail;

import android.app.Application;

/**
 * The application that the app's services are registered under. CarrierMailApplication hands itself in first thing
 * in onCreate, in every process; nothing in the tree asks more of it.
 */
public final class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private Application application;

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    private ServiceRegistry() {
    }

    public void init(Application application) {
        this.application = application;
    }
}
