package jp.co.ixvano.carriermail;

/**
 * Implemented by MailSummaryEntry, where getRevision always returns 0.
 */
public interface SummaryDetails extends MailMarker4 {
    int getRevision();

    int getCount();

    String getKind();

    String getLabel3();
}
