package jp.co.ixvano.carriermail;

public class MailResult {
    public static interface ResultCallback {
    }
}
