package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.service.MsConsentSendService;

/**
 * Sends the consent with the credentials the sign-in gave (kept in the settings store) to the cloud server, records
 * how it went (consent status 4: sent, 3: to send again) and ends the service.
 */
public class SendThread extends Thread {

    private final MsConsentSendService service;
    private final SettingsStore settings;
    private volatile boolean cancelled;

    public SendThread(MsConsentSendService service, SettingsStore settings) {
        this.service = service;
        this.settings = settings;
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        final boolean[] sent = new boolean[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // the credentials go under the same (hidden) parameter names as the cloud sync sends them
        PairList params = PairList.create()
                .add(StringResolver.valueOf("", 1925), settings.getResultKey())
                .add(StringDecoder.lastIndexOf(13, ""), settings.getResultValue());
        HttpClient2.getInstance().execute(HttpRequest.create(HttpRequest.Method.POST,
                ServerConfig.getHostName() + ServerConfig.getPathName(), params, null), new HttpCallback() {
                    @Override
                    public void onHttpResponse(String statusCode, String subCode, String path, int size,
                            int resultCode, String text, String body, String address,
                            org.apache.http.HttpResponse response) {
                        sent[0] = true;
                        done.countDown();
                    }

                    @Override
                    public void onHttpError(String statusCode, String subCode, int resultCode,
                            java.io.IOException error, String text, String body, String address,
                            org.apache.http.HttpResponse response) {
                        done.countDown();
                    }

                    @Override
                    public void onFinished() {
                        done.countDown();
                    }
                }, 0L);
        try {
            done.await();
        } catch (InterruptedException e) {
            return;
        }
        if (cancelled) {
            return;
        }
        new AppSettings(service, true).setStatus(sent[0] ? 4 : 3);
        ServiceHelper.notifyFinished(service);
        service.stopSelf();
    }
}
