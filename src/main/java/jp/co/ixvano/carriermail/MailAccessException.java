/*
 * Unchecked exception whose only state is the message passed to RuntimeException.
 */
package jp.co.ixvano.carriermail;

/** Access Exception Class */
public class MailAccessException  extends RuntimeException{
    public MailAccessException(String message) {
        super(message);
    }
}
