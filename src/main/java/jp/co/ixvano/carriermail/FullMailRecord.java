package jp.co.ixvano.carriermail;

/**
 * Read-only message fields plus seq and total, grouped under MailMarker4.
 */
public interface FullMailRecord extends MailMarker4 {
    String getBody();

    int getSeq();

    String getRecipient();

    String getSender();

    String getSubject();

    int getTotal();
}
