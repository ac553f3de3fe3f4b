package jp.co.ixvano.carriermail;

/**
 * Represents an exception of mail edit.
 */
public class MailEditException extends RuntimeException {

    // Constructors
    public MailEditException() {
        super();
    }

}
