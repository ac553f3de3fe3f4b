package jp.co.ixvano.carriermail;

/**
 * A deco-mail kept for the editor to open again (HtmlCompose.loadDraft / applyDraft, MailEditFragment2.createDraft):
 * the composer's settings, the body part and the charsets it is written in.
 */
public class MailDraft {
    private final MailSettings4 settings;
    private Attachment2 part;
    private final String[] charsets;

    public MailDraft(MailSettings4 settings, Attachment2 part, String... charsets) {
        this.settings = settings;
        this.part = part;
        this.charsets = charsets != null ? charsets : new String[0];
    }

    public MailSettings4 getSettings() {
        return settings;
    }

    /** The body part; with release the draft lets go of it. */
    public Attachment2 getPart(boolean release) {
        Attachment2 result = part;
        if (release) {
            part = null;
        }
        return result;
    }

    /** The charset at index (0: the body's), or null. */
    public String getCharset(int index) {
        return index >= 0 && index < charsets.length ? charsets[index] : null;
    }
}
