/*
 * Read-only view of a mail to send: its subject, body, priority and attachment folder type.
 */
package jp.co.ixvano.carriermail;

public interface MailRequest {

    String getSubject();
    
    String getBody();
    
    int getPriority();
    
    FolderType getAttachments();
}
