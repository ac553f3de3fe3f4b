package jp.co.ixvano.carriermail;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.carriermail.service.MsConsentSendService;

/** Starts the consent (history transfer) sending service, and tells the app when it has finished. */
public final class ServiceHelper {

    /** The broadcast sent when the service has finished; it carries the service's class name. */
    public static final String ACTION_FINISHED = ServiceHelper.class.getName() + ".FINISHED";

    private ServiceHelper() {
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, MsConsentSendService.class));
    }

    public static void notifyFinished(Service service) {
        Intent intent = new Intent(ACTION_FINISHED);
        intent.setPackage(service.getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, service.getClass().getName());
        service.sendBroadcast(intent);
    }
}
