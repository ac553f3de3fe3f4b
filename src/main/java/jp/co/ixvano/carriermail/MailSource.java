package jp.co.ixvano.carriermail;

/** Makes the carrier's text rules for the settings (MailSettings4.setConnectionFactory). */
public abstract class MailSource {
    public abstract ClipboardFilter createConnection();
}
