/*
 * Unchecked exception with no message, caught by many MailTokenizer methods.
 */
package jp.co.ixvano.carriermail;

public class LexerException extends RuntimeException {
    public LexerException() {
        super();
    }
}
