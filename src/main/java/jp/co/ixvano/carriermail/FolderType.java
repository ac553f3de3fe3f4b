package jp.co.ixvano.carriermail;

/**
 * The kind of a mail server request or storage: PRIMARY/SECONDARY (which server a request goes to) and PLAIN/SECURE
 * (the connection: MailSyncer opens a TLS socket for PLAIN and a plain one for SECURE); with the kinds of address
 * lists and of recipients.
 */
public enum FolderType {
    PRIMARY, SECONDARY, PLAIN, SECURE;

    /** The address lists read by kind. */
    public enum Kind {
        KIND_ONE, KIND_TWO, KIND_THREE
    }

    /** The recipient fields of a message. */
    public enum RecipientType {
        TO, CC, BCC
    }
}
