package jp.belsabex.android.mua;

/**
 * Thrown when a mail message, one of its parts or a mail protocol exchange fails.
 */
public class MessagingException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessagingException() {
        super();
    }

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
