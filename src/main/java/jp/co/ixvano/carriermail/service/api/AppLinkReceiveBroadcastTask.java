package jp.co.ixvano.carriermail.service.api;

public class AppLinkReceiveBroadcastTask {
    public static interface Callback {
    }
}
