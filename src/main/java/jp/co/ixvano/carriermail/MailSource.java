package jp.co.ixvano.carriermail;

public class MailSource {
    public jp.co.ixvano.carriermail.ClipboardFilter createConnection() { return null; }
    public static class ClipboardFilter {
    }
}
