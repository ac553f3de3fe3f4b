package jp.co.ixvano.carriermail;

/**
 * How a mail is edited: the kind of mail (RecipientSource's mode: 1 new, 2 reply, 3 forward, 4 a kept mail),
 * whether its body may be changed and whether the files of the mail it starts from stay attached.
 */
public class MailEditOption {
    public final int editType;
    public final boolean editable;
    public final boolean keepsAttachments;

    public MailEditOption(int editType, boolean editable, boolean keepsAttachments) {
        this.editType = editType;
        this.editable = editable;
        this.keepsAttachments = keepsAttachments;
    }
}
