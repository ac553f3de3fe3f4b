package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvidex.emblend.view.HtmlCompose;

/**
 * The mail viewer that the detail-style screens build on (the spam report, the template and draft previews): it shows
 * one mail in the deco-mail HTML view, keeps the rows of the mail's attachments (a {@link RecipientAdapter} over the
 * mail's {@link RecipientSource}), shows the screen's dialogs and tells its host ({@link MailDetailListener}) when the
 * screen's state changes. The host's menu items arrive through {@link #handleAction(int)}: 0 send, 1 stop editing,
 * 2 play from the start, 4 the window got the focus, 6 the orientation changed.
 */
public class MailDetailFragment extends Fragment implements BaseDialogFragment3.DialogCallback,
        ResultFragment.ResultListener {

    /** The host of a mail viewer (BaseActivity). */
    public interface MailDetailListener {
        /** -3 close, -2 finish, -1 sent (complete), 0 edit a new mail, 1 done (result OK), 3 detail, 4 preview, 5 edit a reply, 6 ready to send. */
        void onStateChanged(int state);

        void onComposeTo(String to);

        void onDialNumber(String tel);

        void onAddPhoneContact(String tel);

        void onAddMailContact(String mail);

        void onOpenBrowser(String url);

        void onShowAttachmentList(String type);

        void onOpenAttachment(RecipientSource source, String attachmentId);
    }

    /** The attachment rows of the shown mail, read from its {@link RecipientSource}. */
    public static class RecipientAdapter {

        protected RecipientSource source;

        public RecipientAdapter(RecipientSource source) {
            this.source = source;
        }

        /** Takes the rows of another holder. */
        public void loadMailData(RecipientSource data) {
            source = data;
        }

        /** How many attachments are not taken in yet. */
        public int getPendingCount() {
            return 0;
        }

        /** How many attachments the mail has. */
        public int getTotal() {
            return 0;
        }

        public CacheFile getItem(int index) {
            return null;
        }

        /** The rows changed: tell the attachment store. */
        public void onDataChanged() {
        }
    }

    /** The action codes that the host hands to {@link #handleAction(int)}. */
    public static final int ACTION_SEND = 0;
    public static final int ACTION_STOP = 1;
    public static final int ACTION_PLAY_FIRST = 2;
    public static final int ACTION_FOCUS = 4;
    public static final int ACTION_ORIENTATION = 6;

    /** The "cannot process" dialog, shown when a send fails. */
    private static final int DIALOG_SEND_FAILED = 1400;

    /** The deco-mail view that shows the mail (null until a mail is shown). */
    protected HtmlCompose htmlPreview;

    /** The host screen. */
    protected MailDetailListener hostListener;

    /** The attachment rows of the shown mail. */
    protected RecipientAdapter recipientData;

    /** The mail shown. */
    protected ContentWriter currentMail;

    /** True where the mail is only looked at (no send). */
    protected boolean readOnly;

    /** Whether the mail's inline images are loaded with it. */
    protected boolean loadImages = true;

    /** Whether the shown mail may be edited. */
    private boolean editable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MailDetailListener) {
            hostListener = (MailDetailListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        FrameLayout root = new FrameLayout(activity);

        ScrollView scroll = new ScrollView(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setId(R.id.mail_detail_preview_main_layout_body);
        body.setOrientation(LinearLayout.VERTICAL);
        // The attachment button (bindAttachmentButtons): shown by refreshAttachments when the mail has attachments.
        TextView attachments = new TextView(activity);
        attachments.setId(R.id.mail_detail_button);
        attachments.setText(R.string.mail_detail_attachment_list);
        attachments.setVisibility(View.GONE);
        body.addView(attachments);
        scroll.addView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout errorLayout = new LinearLayout(activity);
        errorLayout.setId(R.id.preview_error_layout);
        TextView errorText = new TextView(activity);
        errorText.setId(R.id.textview_template_err);
        errorText.setText(R.string.alert_error_can_not_processing);
        errorLayout.addView(errorText);
        errorLayout.setVisibility(View.GONE);
        root.addView(errorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar loading = new ProgressBar(activity);
        loading.setId(R.id.table_body_loading);
        loading.setVisibility(View.GONE);
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        center.gravity = Gravity.CENTER;
        root.addView(loading, center);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyTheme();
        // A mail view made before the view existed; a retained viewer (MailPreviewFragment) puts its own back on resume.
        if (htmlPreview != null && !getRetainInstance()) {
            attachPreviewView();
        }
    }

    @Override
    public void onDestroyView() {
        if (htmlPreview != null && htmlPreview.getParent() instanceof ViewGroup) {
            ((ViewGroup) htmlPreview.getParent()).removeView(htmlPreview);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        releaseSession();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        hostListener = null;
        super.onDetach();
    }

    /** Colours the screen for the host's viewer type. */
    public void applyTheme() {
        View view = getView();
        if (view != null) {
            view.setBackgroundDrawable(new PaintDrawable(
                    ThemeHelper.loadColor(ThemeResources.ThemeKeys.PREVIEW_BACKGROUND, getViewerType())));
        }
    }

    /** The viewer type of the host screen (0 where it has none). */
    public int getViewerType() {
        Activity activity = getActivity();
        if (activity instanceof ConnectionMonitor.ViewerTypeProvider) {
            return ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType();
        }
        return 0;
    }

    /** The folder of the shown mail; these viewers show mails that no folder holds. */
    public MailFolder getFolder() {
        return null;
    }

    /** The margins of the mail view, in dp. */
    public Rect getPreviewPadding() {
        return new Rect();
    }

    /** Sets {@link #getPreviewPadding()} on the layout that holds the mail view. */
    public void applyPadding(LinearLayout layout) {
        Rect padding = getPreviewPadding();
        if (layout == null || padding == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        layout.setPadding((int) (padding.left * density), (int) (padding.top * density),
                (int) (padding.right * density), (int) (padding.bottom * density));
    }

    /** Shows a mail as the viewer was set up (read only or not), loaded to its end. */
    public void showMail(ContentWriter mail) {
        displayMail(mail, !readOnly, true);
    }

    /** Shows a mail in a new mail view. */
    public void displayMail(ContentWriter mail, boolean canEdit, boolean finished) {
        if (htmlPreview != null && htmlPreview.getParent() instanceof ViewGroup) {
            ((ViewGroup) htmlPreview.getParent()).removeView(htmlPreview);
        }
        htmlPreview = null;
        if (getActivity() != null) {
            htmlPreview = new HtmlCompose(getActivity());
        }
        refreshMail(mail, canEdit, finished);
        attachPreviewView();
    }

    /** Shows a mail again in the current mail view. */
    public void refreshMail(ContentWriter mail, boolean canEdit, boolean finished) {
        currentMail = mail;
        editable = canEdit && !readOnly;
        if (htmlPreview == null) {
            return;
        }
        htmlPreview.setFocusable(editable);
        if (mail != null) {
            htmlPreview.showMessage(mail, null, editable);
        }
        setLoading(!finished);
    }

    private final void attachPreviewView() {
        View view = getView();
        if (view == null || htmlPreview == null || htmlPreview.getParent() != null) {
            return;
        }
        LinearLayout body = (LinearLayout) view.findViewById(R.id.mail_detail_preview_main_layout_body);
        if (body != null) {
            applyPadding(body);
            body.addView(htmlPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private final void setLoading(boolean loading) {
        View view = getView();
        if (view != null) {
            View progress = view.findViewById(R.id.table_body_loading);
            if (progress != null) {
                progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** The holder of the shown mail and its attachments (null until a subclass has one). */
    public RecipientSource getMailHolder() {
        return null;
    }

    /** The dialog asked before a mail with attachments not yet taken in is sent (-1: none). */
    public int getPendingRequestId() {
        return -1;
    }

    /** Lets go of the mail holder's session when the viewer ends. */
    public void releaseSession() {
    }

    /** Binds the attachment button of the view: it opens the host's attachment list. */
    public void bindAttachmentButtons(View view) {
        View button = view.findViewById(R.id.mail_detail_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hostListener != null) {
                        hostListener.onShowAttachmentList(null);
                    }
                }
            });
        }
        refreshAttachments();
    }

    /** Called before the attachment button is let go, while the viewer has a mail holder. */
    public void onBeforeUnbind() {
    }

    public void unbindAttachmentButtons() {
        if (getMailHolder() != null) {
            onBeforeUnbind();
        }
        View view = getView();
        if (view != null) {
            View button = view.findViewById(R.id.mail_detail_button);
            if (button != null) {
                button.setOnClickListener(null);
            }
        }
    }

    /** Shows the attachment button only where the mail has attachments. */
    public void refreshAttachments() {
        View view = getView();
        if (view != null) {
            View button = view.findViewById(R.id.mail_detail_button);
            if (button != null) {
                boolean any = recipientData != null && recipientData.getTotal() > 0;
                button.setVisibility(any ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Tells the host of a state change (see {@link MailDetailListener#onStateChanged(int)}). */
    public void notifyHostState(int state) {
        if (hostListener != null) {
            hostListener.onStateChanged(state);
        }
    }

    public void showDialog(int dialogId) {
        DialogLauncher.show(this, dialogId);
    }

    /** A one-button alert with the given message under the given dialog id. */
    public void showAlert(int messageId, int dialogId) {
        DialogParams params = new DialogParams();
        params.type = 1;
        params.message = getString(messageId);
        params.dialogId = dialogId;
        params.positiveText = getString(android.R.string.ok);
        DialogLauncher.show(this, params);
    }

    /** A dialog with the given title, message and button texts (string ids, -1 for none). */
    public void showDialogWithButtons(int title, int message, int positive, int negative) {
        DialogParams params = new DialogParams();
        params.type = 1;
        params.title = (title != -1) ? getString(title) : "";
        params.message = (message != -1) ? getString(message) : "";
        params.positiveText = (positive != -1) ? getString(positive) : "";
        params.negativeText = (negative != -1) ? getString(negative) : "";
        DialogLauncher.show(this, params);
    }

    /** Runs a menu action of the host. */
    public void handleAction(int action) {
        switch (action) {
            case ACTION_SEND:
                if (readOnly) {
                    break;
                }
                if (getPendingRequestId() != -1 && recipientData != null && recipientData.getPendingCount() > 0) {
                    showDialog(getPendingRequestId());
                } else {
                    sendMail();
                }
                break;
            case ACTION_STOP:
                notifyHostState(3);
                break;
            case ACTION_PLAY_FIRST:
                if (currentMail != null && htmlPreview != null) {
                    refreshMail(currentMail, editable, true);
                }
                break;
            case ACTION_FOCUS:
            case ACTION_ORIENTATION:
                View view = getView();
                if (view != null) {
                    applyPadding((LinearLayout) view.findViewById(R.id.mail_detail_preview_main_layout_body));
                }
                break;
            default:
                break;
        }
    }

    /** Sends the mail of the holder; the host shows the finished state when it is sent. */
    private final void sendMail() {
        RecipientSource holder = getMailHolder();
        if (holder == null) {
            return;
        }
        setLoading(true);
        holder.send(new ResultListener() {
            @Override
            public void onStatus(int requestCode, int resultCode) {
            }

            /** The holder hands its send result here (RecipientSource.postResult, as MailResultStep reads it). */
            @Override
            public void onMessage(int resultCode, String message) {
                setLoading(false);
                if (resultCode == 10000) {
                    notifyHostState(-1);
                } else if (isResumed()) {
                    showDialog(DIALOG_SEND_FAILED);
                }
            }
        });
    }

    @Override
    public void onPositiveClick(String id, Bundle args) {
        if (String.valueOf(getPendingRequestId()).equals(id)) {
            sendMail();
        }
    }

    @Override
    public void onNegativeClick(String id, Bundle args) {
    }

    @Override
    public void onNeutralClick(String id, Bundle args) {
    }

    @Override
    public void onItemSelected2(String id, Bundle args) {
    }

    @Override
    public void onDismissed(String id, Bundle args) {
    }

    @Override
    public void onCustomAction(String id, Bundle args) {
    }

    @Override
    public BaseTask.ViewEventListener getResultTarget() {
        return null;
    }

    @Override
    public void onFlowResult(String requestKey, Bundle result) {
    }
}
