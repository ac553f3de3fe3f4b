package jp.co.ixvano.carriermail;

/** The cloud mailbox requests: PRIMARY is the default one (its subject and body are the command it sends). */
public enum MailboxType implements MailRequest {
    PRIMARY;

    public static MailboxType getInstance() {
        return PRIMARY;
    }

    @Override
    public String getSubject() {
        return name();
    }

    @Override
    public String getBody() {
        return StringResolver.valueOf("", 1);
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public FolderType getAttachments() {
        return FolderType.PRIMARY;
    }
}
