package jp.co.ixvano.carriermail;

public class MailHeader {
    /** The address fields of a mail's header that hold recipients. */
    public static enum AddressField {
        TO, CC, BCC;
    }
}
