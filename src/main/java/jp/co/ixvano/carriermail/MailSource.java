package jp.co.ixvano.carriermail;

public class MailSource {
    public static class ClipboardFilter {
    }
}
