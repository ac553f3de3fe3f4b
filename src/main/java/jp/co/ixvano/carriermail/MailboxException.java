package jp.co.ixvano.carriermail;

/**
 * An exception related to accessing a mailbox.
 */
public class MailboxException extends RuntimeException {

}
