package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One page of the detail pager: reads one mail through the host's {@link FolderLoader} and shows its header and
 * body; the host acts on what the page asks of it through {@link Callback}.
 */
public class MailPageFragment extends Fragment {

    /** What the page shows. */
    public enum DisplayState {
        DEFAULT, ATTACHMENT_LIST
    }

    /** The host of the pages (the detail screen). */
    public interface Callback {
        void openMailUri(String msgId);
        void showMailFragment(String entity);
        void openExplorerExport();
        void openExplorerExportMail();
        void editMail(String emailId);
        void editMailWithFlag(String emailId);
        void editMailWithSubject(String title);
        void launchCompose(String emailId, String msgId, String accountId, int mailType, int smsSize, int smsCount,
                ArrayList<String> attachmentIds);
        void shareAttachment(Attachment attachment);
        void reportSpam(String emailId);
        void editMailWithText(String text);
        void editMailForResult(String emailOrNumber);
        void checkAddressValidity(String address);
        void shareMail(DownloadRequest entry);
        void sendMailTo(String address);
        boolean shareAttachments(DownloadRequest entry, ArrayList<String> ids);
        void openAttachment(DownloadRequest entry, String id);
        void openUrlSafely(String urlString);
        void openContactByPhoneSafely(String number);
        void openContactEmailSafely(String mailAddress);
        void openContactEmailWithNameSafely(String mailAddress, String name);
        void openWebUriSafely(String urlString);
        void openAddressBookPhoneSafely(String number);
        void openDialerSafely(String number);
        void setTitles(String title, String leftTime, String rightTime);
        boolean handleFragmentFailure(Fragment source);
        String getSelectedFolderTitle();
        MessageEntry[] getFoldersOfType(int type);
        void openScheduleMemoSafely(DownloadRequest request);
        void openScheduleMemoWithTextSafely(String text);
        void applyActionBarStyle();
        void startPageLoadFlow();
        void applyWindowStyle();
        MessageEntry getPrimaryFolder();
        boolean isMailIdValid(String entryMessageId);
    }

    /** What applyUpdate/applyChange answer: not this page's mail, shown again, or no longer readable. */
    public static final int APPLY_NONE = 0;
    public static final int APPLY_RELOADED = 1;
    public static final int APPLY_GONE = 3;

    protected static final String ARG_MAIL_ID = "mail_id";
    private static final String ARG_FOLDER_KEY = "folder_key";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private int viewerType;
    private String mailId;
    private String folderId;
    private DownloadRequest mail;
    private DisplayState displayState = DisplayState.DEFAULT;
    private boolean updating;
    private boolean reloaded;
    private boolean shown;
    private int loadGeneration;
    private TextView headerView;
    private TextView bodyView;
    private TextView attachmentView;
    private ProgressBar progressView;

    public static MailPageFragment newInstance(final String mailId, final String folderKey) {
        final MailPageFragment page = new MailPageFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_MAIL_ID, mailId);
        args.putString(ARG_FOLDER_KEY, folderKey);
        page.setArguments(args);
        return page;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        }
        if (activity instanceof ConnectionMonitor.ViewerTypeProvider) {
            viewerType = ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            mailId = args.getString(ARG_MAIL_ID);
            folderId = args.getString(ARG_FOLDER_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        progressView = new ProgressBar(inflater.getContext());
        headerView = new TextView(inflater.getContext());
        attachmentView = new TextView(inflater.getContext());
        attachmentView.setText(R.string.mail_detail_attachment_list);
        attachmentView.setVisibility(View.GONE);
        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (callback != null && mail != null) {
                    displayState = DisplayState.ATTACHMENT_LIST;
                    callback.showMailFragment(mail.getId());
                }
            }
        });
        bodyView = new TextView(inflater.getContext());
        bodyView.setTextIsSelectable(true);
        column.addView(progressView);
        column.addView(headerView);
        column.addView(attachmentView);
        column.addView(bodyView);
        final ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(column);
        return scroll;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startLoad();
    }

    @Override
    public void onDestroyView() {
        stopLoad();
        headerView = null;
        bodyView = null;
        attachmentView = null;
        progressView = null;
        super.onDestroyView();
    }

    public String getMailId() {
        return mailId;
    }

    /** The key of the folder the mail is in. */
    public String getFolderId() {
        return folderId;
    }

    public DisplayState getDisplayState() {
        return displayState;
    }

    /** Whether the page has read its mail again since it was told of an update. */
    public boolean isReloaded() {
        return reloaded;
    }

    public void setUpdating(final boolean updating) {
        this.updating = updating;
        if (updating) {
            reloaded = false;
        }
    }

    /** The pager shows this page (its menu is the screen's) or another one. */
    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        shown = menuVisible;
        if (menuVisible) {
            showTitles();
        }
    }

    /** The page becomes the shown one: it reads its mail if it has none yet. */
    public void activate() {
        shown = true;
        if (mail == null) {
            startLoad();
        } else {
            showTitles();
        }
    }

    /** Reads the mail through the host's loader on a worker thread and shows it. */
    public void startLoad() {
        final FolderLoader loader = findLoader();
        if (loader == null || mailId == null) {
            return;
        }
        final int generation = ++loadGeneration;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DownloadRequest loaded = loader.findMail(mailId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration) {
                            onMailLoaded(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the result of a read that is still running. */
    public void stopLoad() {
        loadGeneration++;
        stopProgress();
    }

    public void stopProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /** Reads the mail again. */
    public void refresh() {
        displayState = DisplayState.DEFAULT;
        startLoad();
    }

    /** Shows the mail that was read again, e.g. once the screen's size has settled. */
    public void refreshDisplay() {
        showMail();
    }

    /** Forgets the mail and empties the page. */
    public void clear() {
        stopLoad();
        if (mail != null) {
            mail.recycle();
        }
        mail = null;
        showMail();
    }

    /** The mail of this page was stored in a folder. */
    public void applyFolderUpdate(final String id, final MessageEntry folder) {
        if (id != null && id.equals(mailId) && folder != null && folder.getMessage() != null) {
            folderId = folder.getMessage().getAccountId();
        }
    }

    /** The mail of this page moved from one folder to another: it is read again from its new folder. */
    public int applyChange(final String id, final MessageEntry oldFolder, final MessageEntry newFolder) {
        if (id == null || !id.equals(mailId)) {
            return APPLY_NONE;
        }
        applyFolderUpdate(id, newFolder);
        return reload();
    }

    /** The mail of this page changed or was deleted. */
    public int applyUpdate(final String id, final MessageEntry folder) {
        if (id == null || !id.equals(mailId)) {
            return APPLY_NONE;
        }
        return reload();
    }

    private int reload() {
        final FolderLoader loader = findLoader();
        if (loader == null || !loader.containsMail(mailId, null)) {
            return APPLY_GONE;
        }
        startLoad();
        return APPLY_RELOADED;
    }

    private FolderLoader findLoader() {
        final Activity activity = getActivity();
        if (activity instanceof FragmentHost) {
            return ((FragmentHost) activity).getFolderLoaderFor(viewerType);
        }
        return null;
    }

    private void onMailLoaded(final DownloadRequest loaded) {
        stopProgress();
        if (updating) {
            updating = false;
            reloaded = true;
        }
        if (loaded == null) {
            if (callback != null) {
                callback.handleFragmentFailure(this);
            }
            return;
        }
        mail = loaded;
        if (loaded.getFolderKey() != null) {
            folderId = loaded.getFolderKey();
        }
        showMail();
        if (shown) {
            showTitles();
        }
        onMailShown(loaded);
    }

    /** The mail was read and is shown. */
    protected void onMailShown(final DownloadRequest shownMail) {
    }

    private void showTitles() {
        if (callback != null && mail != null) {
            callback.setTitles(mail.getSubject(), dateText(), null);
        }
    }

    private String dateText() {
        if (mail == null || mail.getDate() == null || getActivity() == null) {
            return null;
        }
        return DateFormat.getDateFormat(getActivity()).format(mail.getDate().getTime()) + " "
                + DateFormat.getTimeFormat(getActivity()).format(mail.getDate().getTime());
    }

    private void showMail() {
        if (headerView == null) {
            return;
        }
        if (mail == null) {
            headerView.setText(null);
            bodyView.setText(null);
            attachmentView.setVisibility(View.GONE);
            return;
        }
        final StringBuilder header = new StringBuilder();
        if (mail.getDisplayName() != null) {
            header.append(mail.getDisplayName()).append('\n');
        }
        if (mail.getSubject() != null) {
            header.append(mail.getSubject()).append('\n');
        }
        final String date = dateText();
        if (date != null) {
            header.append(date);
        }
        headerView.setText(header);
        bodyView.setText(mail.getText());
        attachmentView.setVisibility(mail.getAttachmentType() == DownloadRequest.AttachmentType.NONE
                ? View.GONE : View.VISIBLE);
    }
}
