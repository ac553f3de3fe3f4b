package jp.co.ixvano.carriermail;

/**
 * A mail whose text cannot be read as a mail (MailDocument.parse); the import counts it as a parse error.
 */
public class MailSyntaxException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MailSyntaxException(final Throwable cause) {
        super(cause);
    }
}
