package jp.co.ixvano.carriermail;

/**
 * Read-only name and address view, grouped under MailMarker4.
 */
public interface NamedAddressable extends MailMarker4 {
    String getName();

    String getAddress2();
}
