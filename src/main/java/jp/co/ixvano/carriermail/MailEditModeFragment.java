package jp.co.ixvano.carriermail;

/**
 * The reply editor as MailEditActivity creates it (0: reply, 1: reply to all). The tree's reply fragment
 * (MailEditFragment3) is another version's and is not joined yet, so for now a reply opens its source mail in the
 * forward editor, without the reply's own recipients and quoting.
 */
public class MailEditModeFragment extends MailEditFragment {

    public MailEditModeFragment(int replyMode) {
        super();
    }
}
