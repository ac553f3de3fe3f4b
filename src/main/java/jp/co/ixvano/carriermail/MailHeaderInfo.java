package jp.co.ixvano.carriermail;

/**
 * Read-only id plus five int values, grouped under MailMarker4.
 */
public interface MailHeaderInfo extends MailMarker4 {
    String getId();

    int getWidth();

    int getHeight();

    int getDepth();

    int getOffset();

    int getLength();
}
