package jp.co.ixvano.carriermail.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.co.ixvano.carriermail.ActionTable;
import jp.co.ixvano.carriermail.Address;
import jp.co.ixvano.carriermail.AddressEntry;
import jp.co.ixvano.carriermail.AddressNormalizer;
import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.AttachmentInfo;
import jp.co.ixvano.carriermail.BackgroundJob;
import jp.co.ixvano.carriermail.BaseDialogFragment3;
import jp.co.ixvano.carriermail.CacheFile;
import jp.co.ixvano.carriermail.CarrierMailCodes;
import jp.co.ixvano.carriermail.ContentWriter;
import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.DialogInfo;
import jp.co.ixvano.carriermail.DialogManager;
import jp.co.ixvano.carriermail.FileCopyTask;
import jp.co.ixvano.carriermail.FileTypes;
import jp.co.ixvano.carriermail.HeaderNormalizer;
import jp.co.ixvano.carriermail.ImeHelper;
import jp.co.ixvano.carriermail.LocationUpdater;
import jp.co.ixvano.carriermail.MailDraft;
import jp.co.ixvano.carriermail.MailEditOption;
import jp.co.ixvano.carriermail.MailEditSendTask;
import jp.co.ixvano.carriermail.MailException10;
import jp.co.ixvano.carriermail.MailAddressUtils;
import jp.co.ixvano.carriermail.MailSettings4;
import jp.co.ixvano.carriermail.ProfileActivity;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.SelectionActionModeCallback;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringLookup;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TextDecoder;
import jp.co.ixvano.carriermail.UniqueFileNames;
import jp.co.ixvano.carriermail.CarrierAccount;
import jp.co.ixvano.carriermail.activity.view.MailEditBodyView;
import jp.co.ixvano.carriermail.activity.view.MailEditHeaderView;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateAttachAdded;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateCooperate;
import jp.co.ixvano.carriermail.activity.view.MailEditOperateDecomail;
import jp.co.ixvano.carriermail.activity.view.MailEditPanelView;

/**
 * The mail editor: recipients (to, cc, bcc), subject, body and attached files; it checks the recipients, builds
 * the mail, keeps drafts and reports its state (editing, saving, sending, sent, locked) to the activity.
 */
public abstract class MailEditAbstractFragment extends Fragment
        implements BaseDialogFragment3.DialogCallback, ImeHelper.ActionModeProvider {

    /** Recipient kinds, in the order the header shows them. */
    public static final int KIND_TO = MailEditHeaderView.KIND_TO;
    public static final int KIND_CC = MailEditHeaderView.KIND_CC;
    public static final int KIND_BCC = MailEditHeaderView.KIND_BCC;

    private static final float TEXT_SIZE_SP = 16f;
    private static final int MIN_WIDTH_DP = 48;
    private static final int UNDO_LIMIT = 20;
    private static final String DRAFT_FOLDER = "drafts";

    public enum EditState {
        EDITING, SAVING, SENDING, SENT, LOCKED
    }

    public enum FragmentMode {
        EDIT, PREVIEW
    }

    /** The screen that holds the editor: told of state changes, and asked for what the editor can't do itself. */
    public interface EditStateListener {
        void onEditStateChanged(EditState editState);

        /** Request numbers: 1 preview (args: index), 2 address book, 3 templates. */
        void handleFragmentRequest(int request, Object... args);
    }

    public static final int REQUEST_PREVIEW = 1;
    public static final int REQUEST_ADDRESS_BOOK = 2;
    public static final int REQUEST_TEMPLATE = 3;

    public interface ViewReadyListener {
        void onViewReady();
    }

    /** Told when a background step of this editor has ended. */
    public abstract class CompletionListener {
        public abstract void onComplete();
    }

    /** One address row of the editor's address list, with its state. */
    public static class MailAddressEditItem {
        public final String address;
        public final String name;
        public int status;

        public MailAddressEditItem(String address, String name, int status) {
            this.address = address;
            this.name = name;
            this.status = status;
        }
    }

    /** The editor's address rows (the list that address suggestions and address-book picks fill). */
    public class MailAddressEditAdapter extends BaseAdapter {
        private final ArrayList<MailAddressEditItem> items = new ArrayList<MailAddressEditItem>();

        public void addItem(MailAddressEditItem item) {
            items.add(item);
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        /** Every row in state {@code from} goes to state {@code to}. */
        public void updateStatus(int from, int to) {
            for (MailAddressEditItem item : items) {
                if (item.status == from) {
                    item.status = to;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MailAddressEditItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(parent.getContext());
            MailAddressEditItem item = items.get(position);
            view.setText(item.name == null || item.name.length() == 0 ? item.address
                    : item.name + " <" + item.address + ">");
            return view;
        }
    }

    public final MailAddressEditAdapter addressAdapter = new MailAddressEditAdapter();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Uri> attachments = new ArrayList<Uri>();
    private final ArrayDeque<String> undoHistory = new ArrayDeque<String>();
    private MailEditHeaderView header;
    private MailEditBodyView bodyView;
    /** The layout's deco panel (its pictures go into the body) and the panel of the attached files. */
    private MailEditOperateDecomail decoPanel;
    private MailEditOperateAttachAdded attachPanel;
    private String initialText;
    private String lastBody = "";
    private boolean autoSave = true;
    private boolean dirty;
    private boolean ccBccShown;
    private boolean restoringUndo;
    private String draftId;
    private EditState editState = EditState.EDITING;
    private MailEditSendTask sendTask;
    private FragmentMode fragmentMode = FragmentMode.EDIT;
    private MailEditPanelView.PanelState panelState = MailEditPanelView.PanelState.KEYBOARD;
    private ViewReadyListener viewReadyListener;

    public static Handler getHandler(MailEditAbstractFragment fragment) {
        return fragment.handler;
    }

    public static void updateAdapterStatus(MailEditAbstractFragment fragment, int from, int to) {
        fragment.addressAdapter.updateStatus(from, to);
    }

    /** Text size of the editor's fields, in sp. */
    public static float getTextSizeSp() {
        return TEXT_SIZE_SP;
    }

    /** Smallest width of an address field, in pixels, for the screen density. */
    public static int minWidthFor(float density) {
        return (int) (MIN_WIDTH_DP * density + 0.5f);
    }

    /** The layout holding the editor (its scroll view receives the header and the body). */
    public int getLayoutId() {
        return R.layout.mail_edit_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        Context context = inflater.getContext();
        LinearLayout fields = findFieldContainer(root);
        header = new MailEditHeaderView(context, getTextSizeSp());
        header.setChangeListener(new Runnable() {
            @Override
            public void run() {
                dirty = true;
            }
        });
        header.setAddressBookRequest(new Runnable() {
            @Override
            public void run() {
                referenceAddressBook();
            }
        });
        if (ccBccShown) {
            header.showCcBcc();
        }
        fields.addView(header);
        bodyView = new MailEditBodyView(context);
        bodyView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        bodyView.setTextSize(getTextSizeSp());
        if (initialText != null) {
            bodyView.setText(initialText);
        }
        lastBody = bodyView.getText().toString();
        bodyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!restoringUndo && !text.equals(lastBody)) {
                    undoHistory.push(lastBody);
                    while (undoHistory.size() > UNDO_LIMIT) {
                        undoHistory.removeLast();
                    }
                    dirty = true;
                }
                lastBody = text;
            }
        });
        selectionCallback = new SelectionActionModeCallback(0, bodyView);
        bodyView.setCustomSelectionActionModeCallback(selectionCallback);
        fields.addView(bodyView);
        attachPanel = new MailEditOperateAttachAdded(context);
        attachPanel.setListener(new AttachListener());
        fields.addView(attachPanel);
        for (Uri uri : attachments) {
            showAttachment(uri);
        }
        decoPanel = (MailEditOperateDecomail) root.findViewById(R.id.mailedit_operate_deco_container);
        decoPanel.setActivity(getActivity());
        decoPanel.setListener(new MailEditOperateDecomail.DecoSelectionListener() {
            @Override
            public void onDecoSelected(String path) {
                insertPicture(path);
            }

            @Override
            public void onDecoDismissed(String imageName) {
            }
        });
        setPanelState(panelState);
        // the screen's panel of the apps a mail can be handed to (MailEditActivity's request 10 takes both answers)
        View cooperate = getActivity().findViewById(R.id.mailedit_cooperate_container);
        if (cooperate instanceof MailEditOperateCooperate) {
            ((MailEditOperateCooperate) cooperate).setListener(new MailEditOperateCooperate.CooperateListener() {
                @Override
                public void onApplicationSelected(String packageName, String activityName) {
                    request(10, packageName);
                }

                @Override
                public void onSearchRequested() {
                    request(10);
                }
            });
        }
        editor = new Editor();
        this.context = context;
        initExtraViews();
        // the mail this one starts from, under the key that MailDetailActivity.startMailEditWithFlag hands it over with
        sourceData = getActivity().getIntent().getStringExtra(StringLookup.lastIndexOf(5, ""));
        if (sourceData != null) {
            createRecipientSource();
        }
        fillFromSource();
        firstFocusView = header.getInput(KIND_TO);
        if (focusRequest == FocusRequest.PENDING) {
            focusRequest = FocusRequest.NONE;
            requestInitialFocus();
        }
        if (viewReadyListener != null) {
            viewReadyListener.onViewReady();
        }
        return root;
    }

    private static LinearLayout findFieldContainer(View root) {
        if (root instanceof ScrollView && ((ScrollView) root).getChildAt(0) instanceof LinearLayout) {
            return (LinearLayout) ((ScrollView) root).getChildAt(0);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof ScrollView) {
                    return findFieldContainer(group.getChildAt(i));
                }
            }
        }
        throw new IllegalStateException("no scroll view for the editor's fields");
    }

    /** With auto-save on, a changed mail is kept as a draft when the screen goes to the background. */
    @Override
    public void onPause() {
        super.onPause();
        if (isDraftSaveEnabled() && dirty && editState == EditState.EDITING) {
            saveDraft(false);
        }
    }

    public void setOnViewReadyListener(ViewReadyListener listener) {
        viewReadyListener = listener;
        if (listener != null && bodyView != null) {
            listener.onViewReady();
        }
    }

    public void setAutoSaveEnabled(boolean enabled) {
        autoSave = enabled;
    }

    /** Text that the body starts with. */
    public void setInitialText(String text) {
        initialText = text;
        if (bodyView != null && text != null) {
            bodyView.setText(text);
        }
    }

    public EditState getEditState() {
        return editState;
    }

    protected void setEditState(EditState state) {
        if (state != editState) {
            editState = state;
            if (getActivity() instanceof EditStateListener) {
                ((EditStateListener) getActivity()).onEditStateChanged(state);
            }
        }
    }

    public FragmentMode getFragmentMode() {
        return fragmentMode;
    }

    /** True while saving or sending: the editor takes no other action. */
    public boolean isBusy() {
        return editState == EditState.SAVING || editState == EditState.SENDING;
    }

    public boolean isSendingInProgress() {
        return editState == EditState.SENDING;
    }

    /** True while saving or sending: MailEditActivity.dispatchTouchEvent then takes the screen's touches. */
    public boolean isTouchBlocked() {
        return isBusy();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean hasCcBcc() {
        return ccBccShown;
    }

    /** Shows the cc and bcc fields. */
    public void addCcBcc() {
        ccBccShown = true;
        if (header != null) {
            header.showCcBcc();
        }
    }

    /** The recipients of one kind; text still being typed in the field counts too. */
    public List<String> getRecipients(int kind) {
        return header == null ? new ArrayList<String>() : header.getRecipients(kind);
    }

    public int getAddressCount() {
        return getRecipients(KIND_TO).size() + getRecipients(KIND_CC).size() + getRecipients(KIND_BCC).size();
    }

    /** The address field's own check (an address without a domain is completed with the carrier's). */
    public static boolean isValidRecipient(String recipient) {
        return MailAddressUtils.isValidAddress(AddressNormalizer.formatAddress(recipient));
    }

    /** Dialog code of a mail without recipient. */
    public static final int ERROR_NO_RECIPIENT = 10555;
    /** Dialog code of a recipient that fails the address check. */
    public static final int ERROR_INVALID_ADDRESS = 1388;
    /** Dialog code of a draft that could not be kept. */
    public static final int ERROR_SAVE_FAILED = 1372;
    /** Dialog code of the list of fixed phrases to insert. */
    public static final int DIALOG_SELECT_PHRASE = 10038;

    private String[] offeredPhrases;

    /** The dialog code of what keeps the mail from being sent, or 0 when it can be sent. */
    public int getValidationError() {
        if (getAddressCount() == 0) {
            return ERROR_NO_RECIPIENT;
        }
        for (int kind = KIND_TO; kind <= KIND_BCC; kind++) {
            for (String recipient : getRecipients(kind)) {
                if (!isValidRecipient(recipient)) {
                    return ERROR_INVALID_ADDRESS;
                }
            }
        }
        return 0;
    }

    public boolean isSendReady() {
        return editState != EditState.LOCKED && getValidationError() == 0;
    }

    public void showValidationError() {
        int code = getValidationError();
        if (code != 0 && getActivity() != null) {
            DialogManager.show(getActivity(), code);
        }
    }

    /** A plain alert; -1 leaves the title or a button out. */
    public void showAlertDialog(int title, int message, int positive, int negative) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != -1) {
            builder.setTitle(title);
        }
        if (message != -1) {
            builder.setMessage(message);
        }
        if (positive != -1) {
            builder.setPositiveButton(positive, null);
        }
        if (negative != -1) {
            builder.setNegativeButton(negative, null);
        }
        builder.show();
    }

    public String getSubject() {
        return header == null ? "" : header.getSubject();
    }

    public void setSubject(String subject) {
        if (header != null) {
            header.setSubject(subject);
        }
    }

    public String getBodyText() {
        return bodyView == null ? (initialText == null ? "" : initialText) : bodyView.getText().toString();
    }

    public List<Uri> getAttachments() {
        return attachments;
    }

    /** Adds a file to the mail (and to the panel of its files). */
    public void attachUri(Uri uri) {
        if (uri != null && !attachments.contains(uri)) {
            attachments.add(uri);
            dirty = true;
            showAttachment(uri);
        }
    }

    private void showAttachment(Uri uri) {
        if (attachPanel != null) {
            CacheFile file = toCacheFile(uri);
            attachPanel.addAttachment(file, false, uri.getLastPathSegment(), file.getFileSize(), true,
                    file.getFilePath());
        }
    }

    /** The panel of the mail's files: its add button asks the screen for the file picker (16), a tap for a viewer. */
    private class AttachListener implements MailEditOperateAttachAdded.AttachListener {
        @Override
        public void onAttachmentsChanged() {
            dirty = true;
        }

        @Override
        public void onAddRequested() {
            request(16);
        }

        @Override
        public void onItemClicked(CacheFile data, ArrayList<String> args) {
            request(14, data.getFilePath(), data.getContentType());
        }

        @Override
        public void onDeleteRequested(CacheFile data) {
            attachments.remove(Uri.parse(data.getSourceUrl()));
            attachPanel.removeAttachment(data);
        }
    }

    /** A deco picture (its file) goes into the body at the cursor; one over 2 MiB is refused with an alert. */
    private void insertPicture(String path) {
        File file = new File(path);
        if (file.length() > 2097152L) {
            showAlertDialog(-1, R.string.mail_edit_dialog_inline_image_size_over,
                    R.string.alert_dialog_positive_default_text, -1);
            return;
        }
        try {
            bodyView.insertAttachment(4, java.nio.file.Files.readAllBytes(file.toPath()),
                    HeaderNormalizer.toContentType(path), path);
        } catch (IOException e) {
            // an unreadable picture is not put in
        }
    }

    /** Asks the screen for something the editor can't do itself; false when no screen holds the editor. */
    protected boolean request(int request, Object... args) {
        if (getActivity() instanceof EditStateListener) {
            ((EditStateListener) getActivity()).handleFragmentRequest(request, args);
            return true;
        }
        return false;
    }

    public void preview() {
        request(REQUEST_PREVIEW, Integer.valueOf(0));
    }

    public void referenceAddressBook() {
        request(REQUEST_ADDRESS_BOOK);
    }

    public void openTemplate() {
        request(REQUEST_TEMPLATE);
    }

    public void onPickResult(Intent data, int resultCode) {
        onAttachResult(data, resultCode);
    }

    public void onCopyResult(Intent data, int resultCode) {
        onAttachResult(data, resultCode);
    }

    public void onCutResult(Intent data, int resultCode) {
        onAttachResult(data, resultCode);
    }

    public void onExtraResult(Intent data) {
        onAttachResult(data, android.app.Activity.RESULT_OK);
    }

    public void onExtraReceived(Intent data) {
        onAttachResult(data, android.app.Activity.RESULT_OK);
    }

    public void onAttachResult(Intent data, int resultCode) {
        if (resultCode == android.app.Activity.RESULT_OK && data != null) {
            attachUri(data.getData());
        }
    }

    /**
     * Back from the explorer that the screen opens for a file of the mail that nothing can show (10507): the file is
     * copied into the folder chosen there (ExplorerActivity's result), under a name that no file there has.
     */
    public void onFileResult(int resultCode, Intent data, String path) {
        String folder = data == null ? null : data.getStringExtra(StringResolver.valueOf("", 85));
        if (resultCode == android.app.Activity.RESULT_OK && path != null && folder != null) {
            String name = UniqueFileNames.uniqueFileName(new File(path).getName(), new File(folder), "");
            DialogManager.show(this, CarrierMailCodes.CODE_10161, new FileCopyTask(path, new File(folder, name).getPath()));
        }
    }

    /** The mail as it stands: recipients, subject, date and the body as the deco editor composes it. */
    public ContentWriter buildMail() throws MailException10 {
        ContentWriter mail = new ContentWriter();
        mail.setTo(toAddresses(getRecipients(KIND_TO)));
        if (!getRecipients(KIND_CC).isEmpty()) {
            mail.setCc(toAddresses(getRecipients(KIND_CC)));
        }
        if (!getRecipients(KIND_BCC).isEmpty()) {
            mail.setBcc(toAddresses(getRecipients(KIND_BCC)));
        }
        mail.setSubject(getSubject());
        mail.setDate(new Date());
        mail.setBody(bodyWriter.build(true));
        return mail;
    }

    private static Address[] toAddresses(List<String> recipients) {
        Address[] addresses = new Address[recipients.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = new Address(AddressNormalizer.formatAddress(recipients.get(i)));
        }
        return addresses;
    }

    /** The file the draft of this mail is kept in. */
    public File getDraftFile() {
        if (draftId == null) {
            draftId = UUID.randomUUID().toString();
        }
        return new File(new File(getActivity().getFilesDir(), DRAFT_FOLDER), draftId + ".eml");
    }

    /** Keeps the mail as a draft; true when it was written. */
    public boolean saveDraft(boolean notify) {
        setEditState(EditState.SAVING);
        boolean saved = false;
        File file = getDraftFile();
        OutputStream out = null;
        try {
            if (file.getParentFile().isDirectory() || file.getParentFile().mkdirs()) {
                out = new FileOutputStream(file);
                buildMail().writeTo(out);
                saved = true;
                dirty = false;
            }
        } catch (IOException e) {
            saved = false;
        } catch (MailException10 e) {
            saved = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    saved = false;
                }
            }
            setEditState(EditState.EDITING);
        }
        if (!saved && notify && getActivity() != null) {
            DialogManager.show(getActivity(), ERROR_SAVE_FAILED);
        }
        return saved;
    }

    /** Deletes the kept draft of this mail. */
    public void deleteDraft() {
        if (draftId != null) {
            getDraftFile().delete();
        }
    }

    public void discardDraft() {
        deleteDraft();
        dirty = false;
    }

    /** The end of a send: 10000 is success. */
    public void onSendResult(int status) {
        if (status == 10000) {
            deleteDraft();
            dirty = false;
            setEditState(EditState.SENT);
            onSendRequested();
        } else {
            setEditState(EditState.EDITING);
            if (getActivity() != null) {
                ActionTable.applyAction(getActivity(), status); // the send's result as the lists show a task's
            }
        }
    }

    public boolean hasUndoHistory() {
        return !undoHistory.isEmpty();
    }

    /** Puts the body back as it was before the last change. */
    public void undo() {
        if (bodyView != null && !undoHistory.isEmpty()) {
            restoringUndo = true;
            try {
                bodyView.setText(undoHistory.pop());
            } finally {
                restoringUndo = false;
            }
        }
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Copies the body's selection (all of it when nothing is selected). */
    public void copy() {
        if (bodyView != null) {
            int start = Math.min(bodyView.getSelectionStart(), bodyView.getSelectionEnd());
            int end = Math.max(bodyView.getSelectionStart(), bodyView.getSelectionEnd());
            CharSequence text = start >= 0 && end > start ? bodyView.getText().subSequence(start, end)
                    : bodyView.getText();
            clipboard().setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public void cut() {
        if (bodyView != null) {
            copy();
            int start = Math.min(bodyView.getSelectionStart(), bodyView.getSelectionEnd());
            int end = Math.max(bodyView.getSelectionStart(), bodyView.getSelectionEnd());
            if (start >= 0 && end > start) {
                bodyView.getText().delete(start, end);
            } else {
                bodyView.setText("");
            }
        }
    }

    public void paste() {
        ClipData clip = clipboard().getPrimaryClip();
        if (bodyView != null && clip != null && clip.getItemCount() > 0) {
            insertText(clip.getItemAt(0).coerceToText(getActivity()));
        }
    }

    /** Stops editing for a while (the screen turns): the typed address is kept as it is. */
    public void pauseEditing() {
        releaseFocus();
    }

    /** Which input the editor shows under the body: the keyboard, or the text tools (the layout's deco panel). */
    public void setPanelState(MailEditPanelView.PanelState state) {
        panelState = state;
        if (decoPanel != null) {
            decoPanel.setVisibility(state == MailEditPanelView.PanelState.TEXT ? View.VISIBLE : View.GONE);
        }
    }

    public MailEditPanelView.PanelState getEditPanelState() {
        return panelState;
    }

    public boolean isPreviewShown() {
        return fragmentMode == FragmentMode.PREVIEW;
    }

    /** The header may give way to the body on a wide screen only while editing. */
    public boolean isFullscreenCapable() {
        return fragmentMode == FragmentMode.EDIT;
    }

    /** The fixed phrases that are set (the empty pages of the phrase list left out). */
    public static String[] getFixedPhrases() {
        ArrayList<String> phrases = new ArrayList<String>();
        for (String page : new DeviceInfo2().readPages()) {
            if (page.trim().length() > 0) {
                phrases.add(page);
            }
        }
        return phrases.toArray(new String[phrases.size()]);
    }

    /** Offers the fixed phrases; the chosen one goes into the body (see {@link #onItemSelected2}). */
    public void fixString() {
        offeredPhrases = getFixedPhrases();
        DialogInfo info = CarrierMailCodes.createDialogInfo(DIALOG_SELECT_PHRASE, getResources());
        info.items = offeredPhrases;
        DialogManager.show(this, info);
    }

    /** Puts text in the body in place of its selection (at the cursor when nothing is selected). */
    public void insertText(CharSequence text) {
        if (bodyView == null || text == null) {
            return;
        }
        int start = Math.max(Math.min(bodyView.getSelectionStart(), bodyView.getSelectionEnd()), 0);
        int end = Math.max(Math.max(bodyView.getSelectionStart(), bodyView.getSelectionEnd()), 0);
        bodyView.getText().replace(Math.min(start, bodyView.length()), Math.min(end, bodyView.length()), text);
    }

    @Override
    public void onItemSelected2(String id, Bundle args) {
        if (String.valueOf(DIALOG_SELECT_PHRASE).equals(id) && offeredPhrases != null && args != null) {
            int which = args.getInt(BaseDialogFragment3.DialogCallback.KEY_WITCH, -1);
            if (which >= 0 && which < offeredPhrases.length) {
                insertText(offeredPhrases[which]);
            }
        }
    }

    @Override
    public void onPositiveClick(String id, Bundle args) {
    }

    @Override
    public void onNegativeClick(String id, Bundle args) {
    }

    @Override
    public void onNeutralClick(String id, Bundle args) {
    }

    @Override
    public void onDismissed(String id, Bundle args) {
    }

    /** The end of the place's task (under the keys of LocationUpdater.toBundle): the place goes in at the cursor. */
    @Override
    public void onCustomAction(String id, Bundle args) {
        if (String.valueOf(CarrierMailCodes.CODE_10037).equals(id) && args != null) {
            int result = args.getInt(TextDecoder.decode(5, ""));
            if (result == 10000) {
                insertText(args.getString(StringDecoder.decode("", 297)));
            } else if (result == 10002) {
                showConfirmDialog(CarrierMailCodes.CODE_10041); // no place within the task's time
            }
        }
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return isBusy();
    }

    public void releaseFocus() {
        View focus = getView() == null ? null : getView().findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
    }

    public void hideKeyboard() {
        if (getActivity() != null && getView() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    public boolean isKeyboardShown() {
        return getView() != null && getView().findFocus() instanceof EditText;
    }

    // What the screen (MailEditActivity) asks of the editor besides its fields.

    /** The editor as the screen sees it once the view is made (null before). */
    public Editor editor;
    /** Builds the mail's body part (the screen's preview reads it). */
    public final BodyWriter bodyWriter = new BodyWriter();
    private SelectionActionModeCallback selectionCallback;

    public final class Editor {
        private final Bundle status = new Bundle();

        /** Keeps a state of the mail under a name (the screen sets them, under hidden keys, as it is left). */
        public void setStatus(String name, String value) {
            status.putString(name, value);
        }

        /** Shows a message to the user. */
        public void showMessage(String message) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }

        /** The mail's recipients: to, cc, bcc. */
        public List<String> getAddresses() {
            List<String> all = new ArrayList<String>(getRecipients(KIND_TO));
            all.addAll(getRecipients(KIND_CC));
            all.addAll(getRecipients(KIND_BCC));
            return all;
        }
    }

    public final class BodyWriter {
        /** The body's part as the deco editor composes it (HtmlCompose.buildPart; the flag: with the quoted body). */
        public Attachment2 build(boolean full) {
            return bodyView == null ? null : bodyView.buildPart(full);
        }
    }

    /** The body's text selection mode (the screen ends it when the keyboard is hidden). */
    @Override
    public ActionMode getActionMode() {
        return selectionCallback == null ? null : selectionCallback.getActionMode();
    }

    /**
     * Sends the mail once it passes the checks: the mail, the files of the mail it starts from (less those taken out
     * here) and the files attached here go to MailSender (carrier mail, the default account) in a MailEditSendTask,
     * which ends in {@link #onSendResult(int)}.
     */
    public void sendMail() {
        if (!isSendReady()) {
            showValidationError();
            return;
        }
        ContentWriter mail;
        try {
            mail = buildMail();
        } catch (MailException10 e) {
            onSendResult(10002);
            return;
        }
        BackgroundJob files = collectFiles();
        setEditState(EditState.SENDING);
        sendTask = new MailEditSendTask(this, mail, files, 1, null, 0);
        sendTask.execute();
    }

    /** The mail's files: those of the mail it starts from (less those taken out here) and those attached here. */
    public BackgroundJob collectFiles() {
        Object source = getSourceJob();
        BackgroundJob files = new BackgroundJob();
        ArrayList<Uri> added = new ArrayList<Uri>(attachments);
        for (CacheFile kept : source instanceof BackgroundJob ? ((BackgroundJob) source).getItems() : new CacheFile[0]) {
            // where the editor lists the source mail's files (keepsAttachments), one on the device stands there as
            // its file Uri (updateAttachments): it goes once, and not at all once taken out of the list
            if (!keepsAttachments() || kept.getFilePath() == null
                    || added.remove(Uri.fromFile(new File(kept.getFilePath())))) {
                files.add(kept);
            }
        }
        for (Uri uri : added) {
            files.add(toCacheFile(uri));
        }
        return files;
    }

    private static CacheFile toCacheFile(Uri uri) {
        CacheFile file = new CacheFile();
        file.setSourceUrl(uri.toString());
        if ("file".equals(uri.getScheme())) {
            file.setFilePath(uri.getPath());
        }
        file.setContentType(FileTypes.getMimeType(uri.getLastPathSegment()));
        return file;
    }

    /** Stops a send that is running: the editor takes input again. */
    public void stopSending() {
        if (editState == EditState.SENDING) {
            if (sendTask != null) {
                sendTask.cancel(true);
            }
            setEditState(EditState.EDITING);
        }
    }

    /** A focus request made before the view exists waits (PENDING) until it is made. */
    public enum FocusRequest {
        NONE, PENDING
    }

    protected FocusRequest focusRequest = FocusRequest.NONE;
    /** The field that takes the focus when the editor opens ("to"). */
    protected View firstFocusView;

    public boolean isFocusPending() {
        return firstFocusView == null;
    }

    /** Gives the editor's first field the focus, or once its view is made. */
    public void requestInitialFocus() {
        if (isFocusPending()) {
            focusRequest = FocusRequest.PENDING;
        } else {
            firstFocusView.requestFocus();
        }
    }

    /** The mail as the deco editor's draft form (settings, body part, charset). */
    public MailDraft createDraft() {
        return buildDraft(false);
    }

    /** The flag is not readable from its one caller (which passes false): the draft is built the same either way. */
    protected MailDraft buildDraft(boolean full) {
        return new MailDraft(MailSettings4.getInstance(), bodyWriter.build(true), "UTF-8");
    }

    /** How this mail is edited. */
    public MailEditOption getEditOption() {
        return collectEditOption();
    }

    protected MailEditOption collectEditOption() {
        return new MailEditOption(getEditType(), isEditable(), keepsAttachments());
    }

    /** Gets the device's place (LocationUpdater) under its progress dialog (10037); see {@link #onCustomAction}. */
    public void insertPlace() {
        DialogManager.show(this, CarrierMailCodes.CODE_10037, new LocationUpdater(getActivity()));
    }

    /** Puts the user's signature (the settings' writing page keeps it) at the cursor. */
    public void insertSignature() {
        if (getActivity() != null) {
            insertText(new CarrierAccount(getActivity()).getSignature());
        }
    }

    /** Takes the decoration (styles, colours, images) out of the body: its plain text stays. */
    public void removeDecoration() {
        if (bodyView != null) {
            bodyView.setText(bodyView.getText().toString());
        }
    }

    /** Called before the editor is shown when the screen was started past the welcome screen; nothing to ready here. */
    public void prepareForLaunch() {
    }

    /** Back from viewing an attached file: the screen shows the mail again. */
    public void onSelectResult(int resultCode, Intent data) {
        refreshScreen();
    }

    /**
     * Back from the address book (1: opened with the room left, 2: opened from the header): its chosen addresses
     * and names (under AddressBookActivity's keys) go into "to".
     */
    public void onResultWithCode(Intent data, int kind, int resultCode) {
        if (resultCode != android.app.Activity.RESULT_OK || data == null || header == null) {
            return;
        }
        ArrayList<String> addresses = data.getStringArrayListExtra(R.toString("", -52));
        ArrayList<String> names = data.getStringArrayListExtra(jp.co.ixvano.carriermail.StringTable.replace(9, ""));
        for (int i = 0; addresses != null && i < addresses.size(); i++) {
            String name = names != null && i < names.size() ? names.get(i) : addresses.get(i);
            header.getInput(KIND_TO).addButton(header.createAddressButton(name, name, addresses.get(i), true));
        }
        dirty = true;
    }

    /** Back from the template list (ProfileActivity): the chosen template's subject and body. */
    public void onIntentReceived(Intent data) {
        String path = data == null ? null : data.getStringExtra(ProfileActivity.EXTRA_TEMPLATE_FILE);
        if (path == null) {
            return;
        }
        java.io.InputStream in = null;
        try {
            in = new java.io.FileInputStream(path);
            ContentWriter template = new ContentWriter(in);
            setSubject(template.getSubject());
            setInitialText(template.readBody());
            dirty = true;
        } catch (IOException e) {
            showToast(R.string.toast_mail_editing_interrupted);
        } catch (MailException10 e) {
            showToast(R.string.toast_mail_editing_interrupted);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // read already
                }
            }
        }
    }

    // The hooks through which each kind of mail (new mail, file, shared data, forward) fills the editor.

    /** The stored mail this one starts from (its id), or null. */
    protected String sourceData;
    /** The panel of edit tools, where the layout holds one. */
    protected MailEditPanelView editPanel;
    protected Context context;
    /** Files that wait to be attached. */
    protected final ArrayList<Uri> mPending = new ArrayList<Uri>();
    /** The kept draft of this mail. */
    protected final Draft mDraft = new Draft();
    private AttachmentInfo originalBody;

    public final class Draft {
        public boolean hasData() {
            return draftId != null && getActivity() != null && getDraftFile().exists();
        }
    }

    /** Makes the mail's model (the subclass's RecipientSource); the screen calls it before the editor is shown. */
    public void loadContent() {
        createRecipientSource();
    }

    public void createRecipientSource() {
    }

    /** The mode of the mail's model (RecipientSource: 1 new, 3 forward). */
    public int getEditType() {
        return 1;
    }

    public void applySettings(MailSettings4 settings) {
    }

    public boolean hasOriginalMessage() {
        return false;
    }

    public AttachmentInfo createOriginalBody() {
        return null;
    }

    /** What the mail starts from (the forwarded message, the opened file or shared data), once the view is made. */
    public AttachmentInfo getOriginalBody() {
        return originalBody;
    }

    /** The recipients the mail starts with: to, cc, bcc (null: none). */
    public AddressEntry[][] getInitialRecipients() {
        return null;
    }

    public String createSubject() {
        return null;
    }

    public String getMailBody() {
        return null;
    }

    /** The files of the mail this one starts from (a BackgroundJob). */
    public Object getSourceJob() {
        return null;
    }

    public boolean isNewMail() {
        return true;
    }

    public boolean isReplyMode() {
        return false;
    }

    public boolean keepsAttachments() {
        return false;
    }

    public boolean canAddAttachments() {
        return true;
    }

    public boolean isEditable() {
        return true;
    }

    public boolean isDraftSaveEnabled() {
        return autoSave;
    }

    public boolean hasContent() {
        return dirty;
    }

    public void initExtraViews() {
    }

    public void clearRecipients() {
    }

    /** The send was taken (10000); the forward editor closes the screen here. */
    public void onSendRequested() {
    }

    public void onReleaseDataMode() {
    }

    public void onEditFinished() {
    }

    /** False while the editor takes no action (saving or sending). */
    public boolean onKeyAction(int keyCode) {
        return !isBusy();
    }

    /** The content is loaded: the fields show it. */
    public void updateState() {
        refreshScreen();
    }

    public void refreshScreen() {
        if (getView() != null) {
            getView().invalidate();
        }
    }

    /** The source mail's files go into the mail, or out of it with {@code drop} (none here). */
    public void updateAttachments(boolean drop) {
    }

    /** Starts the intent for a result; with a negative code its data is attached at once. */
    public void launchIntent(Intent intent, int requestCode) {
        if (requestCode < 0) {
            onAttachResult(intent, android.app.Activity.RESULT_OK);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    public void showConfirmDialog(int code) {
        if (getActivity() != null) {
            DialogManager.show(getActivity(), code);
        }
    }

    /** Posts an event to the screen (its handleFragmentRequest: 4 closes it). */
    public void showMessage(int code, Object... args) {
        request(code, args);
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /** Puts what this kind of mail starts with into the fields. */
    private void fillFromSource() {
        originalBody = createOriginalBody();
        String subject = createSubject();
        if (subject != null) {
            header.setSubject(subject);
        }
        AddressEntry[][] recipients = getInitialRecipients();
        for (int kind = KIND_TO; recipients != null && kind <= KIND_BCC && kind < recipients.length; kind++) {
            for (AddressEntry entry : recipients[kind] == null ? new AddressEntry[0] : recipients[kind]) {
                if (kind != KIND_TO) {
                    addCcBcc(); // the cc and bcc fields are shown once they hold an address
                }
                header.getInput(kind).addButton(
                        header.createAddressButton(entry.getLabel(), entry.getLabel(), entry.getAddress(), true));
            }
        }
        String body = getMailBody();
        if (body != null && initialText == null) {
            bodyView.setText(body);
            undoHistory.clear(); // the text the mail starts with is no edit to undo
        }
        if (keepsAttachments()) {
            updateAttachments(false);
        }
        bodyView.setEnabled(isEditable());
    }
}
