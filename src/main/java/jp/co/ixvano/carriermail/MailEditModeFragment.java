package jp.co.ixvano.carriermail;

import java.util.ArrayList;

/**
 * The reply editor as MailEditActivity creates it (0: reply, 1: reply to all), on the forward editor's hooks: the
 * reply's model mode (2), subject and recipients as the tree's reply fragment (MailEditFragment3, another version's,
 * not joined) makes them; the forwarded files stay out.
 */
public class MailEditModeFragment extends MailEditFragment {

    private final int replyMode;

    public MailEditModeFragment(int replyMode) {
        super();
        this.replyMode = replyMode;
    }

    @Override
    public int getEditType() {
        return 2;
    }

    @Override
    public boolean keepsAttachments() {
        return false;
    }

    @Override
    public BackgroundJob getSourceJob() {
        return null;
    }

    /** To: the sender of the mail replied to (to all: and its to; its cc stays cc), oneself left out unless alone. */
    @Override
    public AddressEntry[][] getInitialRecipients() {
        if (recipientStore == null) {
            return null;
        }
        String own = CarrierMailManager.getMailAddress();
        ArrayList<AddressEntry> to = new ArrayList<AddressEntry>();
        ArrayList<AddressEntry> cc = new ArrayList<AddressEntry>();
        boolean sawOwn = addOthers(to, recipientStore.collectEntries(2), own);
        if (replyMode == 1) {
            sawOwn |= addOthers(to, recipientStore.collectEntries(3), own);
            addOthers(cc, recipientStore.collectEntries(4), own);
        }
        if (to.isEmpty() && sawOwn) {
            to.add(new AddressEntry(own, null));
        }
        return new AddressEntry[][] { to.toArray(new AddressEntry[to.size()]), cc.toArray(new AddressEntry[cc.size()]),
                null };
    }

    /** Adds the entries other than {@code own}; true when {@code own} was among them. */
    private static boolean addOthers(ArrayList<AddressEntry> list, AddressEntry[] entries, String own) {
        boolean sawOwn = false;
        for (AddressEntry entry : entries == null ? new AddressEntry[0] : entries) {
            if (own != null && own.equals(entry.getAddress())) {
                sawOwn = true;
            } else {
                list.add(entry);
            }
        }
        return sawOwn;
    }

    @Override
    public String createSubject() {
        if (recipientStore == null) {
            return null;
        }
        String subject = recipientStore.getStoredName();
        String prefix = context.getString(R.string.mail_edit_reply_flag);
        if (subject == null) {
            subject = "";
        }
        if (!subject.startsWith(prefix)) {
            subject = prefix + subject;
        }
        return TextNormalizer.normalize(subject).toString();
    }
}
