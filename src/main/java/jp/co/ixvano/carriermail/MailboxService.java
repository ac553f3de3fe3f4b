/*
 * Looks up mailboxes by id, by name, or by name and type, and syncs or closes the underlying
 * service.
 */
package jp.co.ixvano.carriermail;

public interface MailboxService {
    ServerResponse findById(int mailboxId) throws ApiException;
    ServerResponse findByName(String mailboxName) throws ApiException;
    MailboxHandle findByNameAndType(String mailboxName, int mailboxType) throws ApiException;
    void sync() throws ApiException;
    void close() throws ApiException;
}
