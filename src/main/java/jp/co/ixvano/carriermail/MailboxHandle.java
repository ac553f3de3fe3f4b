/*
 * Handle that yields a mailbox response and is let go through release().
 */
package jp.co.ixvano.carriermail;

public interface MailboxHandle {
    ServerResponse getMailbox() throws ApiException;
    void release();
}
