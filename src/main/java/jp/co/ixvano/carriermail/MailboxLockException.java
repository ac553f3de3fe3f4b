package jp.co.ixvano.carriermail;

/**
 * An exception related to a locked mailbox.
 */
public class MailboxLockException extends RuntimeException {

}
