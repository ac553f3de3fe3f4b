package jp.co.ixvano.carriermail;

/**
 * Read-only count and tag, grouped under MailMarker4.
 */
public interface IndexedTaggedItem extends MailMarker4 {
    int getCount();

    String getTag();
}
