package jp.co.ixvano.carriermail;

public class MailHeader {
    public static class AddressField {
        public static jp.co.ixvano.carriermail.MailHeader.AddressField[] values() { return null; }
    }
}
