package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.carriermail.service.retriever.Pop3Service;

/** Starts the POP3 retrieval service that checks for new mail. */
public final class ServiceHelper2 {

    private ServiceHelper2() {
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, Pop3Service.class));
    }
}
