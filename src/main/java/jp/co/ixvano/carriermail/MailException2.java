package jp.co.ixvano.carriermail;

/**
 * Unchecked RuntimeException, with or without a message.
 */
public class MailException2 extends RuntimeException {

    public MailException2() {
        super();
    }

    public MailException2(String message) {
        super(message);
    }

}
