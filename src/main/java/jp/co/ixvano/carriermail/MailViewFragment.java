package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The mail pane of the two-pane search screen: a {@link MailPageFragment} for the mail the screen names, telling the
 * screen what it shows.
 */
public class MailViewFragment extends MailPageFragment {

    /** The search screen, as the mail pane's host. */
    public interface Callback {
        void onAccountError(String errorCode);
        void openSpamReport(String id);
        void openExportExplorer();
        void onComposeRequested(String address);
        void openMailDetail(String mailId);
        void exportAttachments();
        void exportMailToExplorer();
        void onEditorRequested(String message);
        void onMemoRequested(String message);
        void onTaskRequested(String message);
        void onOptionsSelected(String message, String scale, String hours, int duration, int status, int priority,
                ArrayList<String> attachments);
        void openAttachmentViewer(Attachment attachment);
        void onDetailSelected(String address);
        void onMailerRequested(String address);
        void onAttachmentPickRequested(String fileName);
        void onAddressAdded(String address);
        void onAddressPicked(String address, String displayName);
        void onResultError(String errorCode);
        void shareMail(DownloadRequest mail);
        void openMailto(String address);
        void onMailUpdated(DownloadRequest mail);
        void onScheduleRequested(String message);
        boolean saveAttachments(DownloadRequest mail, ArrayList<String> fileNames);
        void openAttachment(DownloadRequest mail, String downloadId);
        void onUrlRequested(String address);
        void onContactRequested(String address);
        void onWebUrlRequested(String address);
        void onMapRequested(String address);
        void onBrowserRequested(String address);
        void onTitleChanged(String from, String subject, String id);
        boolean canReplaceFragment(Fragment detailFragment);
    }

    private Callback viewCallback;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callback) {
            viewCallback = (Callback) activity;
        }
    }

    /** The screen names the mail under its own key (SearchListActivity.openMailDetail). */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null && !args.containsKey(ARG_MAIL_ID)) {
            args.putString(ARG_MAIL_ID, args.getString(StringResolver.valueOf("", 69)));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onMailShown(final DownloadRequest shownMail) {
        if (viewCallback != null) {
            viewCallback.onTitleChanged(shownMail.getDisplayName(), shownMail.getSubject(), shownMail.getId());
        }
    }

    /** The explorer's answer for an export of this mail: the mail is read again once it went through. */
    public void handleResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }
}
