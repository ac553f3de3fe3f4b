package jp.co.ixvano.carriermail;

/**
 * Read-only key and value pair, grouped under MailMarker4.
 */
public interface KeyValueItem extends MailMarker4 {
    String getKey();

    String getValue();
}
