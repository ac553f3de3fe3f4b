package jp.co.ixvano.carriermail;

/**
 * Implemented by MailEntry, whose priority and title come from its Builder.
 */
public interface PrioritizedTitled extends MailMarker4 {
    int getPriority();

    String getTitle();
}
