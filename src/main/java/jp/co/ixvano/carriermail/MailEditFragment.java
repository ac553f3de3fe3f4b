/*
 * Fills in the shared mail editor for forwarding an existing message: edit type 3, an original
 * message is present, attachments are kept, and the mail is not new. createRecipientSource builds
 * recipientStore from sourceData. That store then supplies the subject, which gets a forward
 * prefix, the quoted original body, and the source job whose cached files can become attachments.
 * Recipient groups 3 to 5 are emptied, so a forward starts with no addresses. Answers to dialogs
 * 10186 and 10073 decide whether the source job's files are attached or removed.
 */
package jp.co.ixvano.carriermail;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailEditFragment extends MailEditAbstractFragment {

    /**
     * A logger is created for each instance; it is used for parse failures and for dialog ids that
     * are not numbers.
     */
    private final DcmPrettyLog log = (DcmPrettyLog) LogProvider.getLogger(ip.lastIndexOf(131,
            ""));

    /** The send and save model of the forwarded mail. */
    RecipientSource recipientStore;

    @Override
    public void applySettings(final MailSettings4 settings) {
        super.applySettings(settings);
        if (editPanel != null) {            
            // Skipped when the edit panel does not exist yet.
            editPanel.setFlags(92160);
        }
    }
    
    @Override
    public int getEditType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_edit_fragment;
    }

    @Override
    public boolean hasOriginalMessage() {
        return true;
    }

    @Override
    public void createRecipientSource() {
        try {
            // A source that passes isValid gives a store built from it with edit type 3. Otherwise
            // an empty store is built, so later calls still get a non-null store. If
            // MailEditException is thrown, recipientStore keeps its previous value.
            if (MailStateException8.isValid(sourceData, null)) {
                recipientStore = new RecipientSource(sourceData, getEditType());
            } else {
                recipientStore = new RecipientSource();
            }
        } catch (MailEditException e) {
        }
        
    }

    @Override
    public AttachmentInfo createOriginalBody() {
        // With no store, or a store with no job, there is no original body to quote, so null is
        // returned.
        if(recipientStore == null) {
            return null;
        }
        BackgroundJob task = recipientStore.getItemStore();
        if(task == null) {
            return null;
        }
        ContentWriter content = task.getContent();
        AttachmentInfo info = null;
        String type = context.getString(R.string.mail_edit_original_message);
        MailResponseParser parser = null;
        try {
            // If the content has data, it is parsed and its body and text are wrapped, with the
            // text falling back to a fixed string when it is null. If it has no data, an empty
            // MailContent is used. Both cases are labeled with the original-message string.
            if (content.getData() != null) {
                parser = new MailResponseParser();
                parser.parseMessage(content, false);
                Attachment2 body = parser.body;
                String encode = parser.bodyText;
                if (encode == null) {
                    encode = ip.lastIndexOf(210, "");
                }
                info = new AttachmentInfo(body, encode, type, new int[] { 0 });
            } else {
                MailContent item = new MailContent(type);
                info = new AttachmentInfo(item, a1k.valueOf("", -61));
            }
            // Runs only when the body was built; a MailException10 skips it, logs a warning and
            // returns whatever info holds, possibly null.
            updateState();
        } catch (MailException10 e) {
            log.warn(a1k.valueOf("", 561) + e);
        }
        return info;
    }

    @Override
    public boolean keepsAttachments() {
        return true;
    }

    @Override
    public AddressEntry[][] getInitialRecipients() {
        try {
            // Empties the stored recipient groups and returns null instead of an initial recipient
            // array.
            clearRecipients();
        } catch (MailEditException e) { }
        return null;
    }

    @Override
    public String createSubject() {
        try {
            if (recipientStore != null) {
                String subject = recipientStore.getStoredName();
                // A null subject is treated as empty so the prefix is still added. For example,
                // with prefix P, "Hi" becomes "PHi", and "PHi" stays as it is, so forwarding again
                // does not stack prefixes.
                if(subject == null) subject = "";
                String prefix = context.getString(R.string.mail_edit_forward_flag);
                if (!subject.startsWith(prefix)) {
                    subject = prefix + subject;
                }
                return TextNormalizer.normalize(subject).toString();
            }
        } catch (MailEditException e) { }
        return null;
    }

    @Override
    public BackgroundJob getSourceJob() {
        try {
            if (recipientStore != null) {
                return recipientStore.getItemStore();
            }
        } catch (MailEditException e) { }
        return null;
    }

    @Override
    public boolean isNewMail() {
        return false;
    }

    @Override
    public boolean canAddAttachments() {
        return true;
    }

    @Override
    public void initExtraViews() {}

    @Override
    public void onPositiveClick(final String msId, final Bundle result) {
        if (null != msId) {
            try {
                // A positive answer to 10186 attaches the source files and one to 10073 removes
                // them; a non-numeric id only logs a warning, and super is called in every case.
                int id = Integer.parseInt(msId);
                if (id == 10186) {
                    updateAttachments(false);
                } else if (id == 10073) {
                    updateAttachments(true);
                }
            } catch (NumberFormatException e) {
                log.warn(ip.lastIndexOf(5, "") + msId + "", e);
            }
        }
        super.onPositiveClick(msId, result);
    }

    @Override
    public void onNegativeClick(final String msId, final Bundle result) {
        try {
            // Declining 10186 opens confirmation 10073, whose positive answer then removes the
            // files.
            if (msId != null && Integer.parseInt(msId) == 10186) {
                showConfirmDialog(10073);
            }
        } catch (NumberFormatException e) {
            log.warn(a1k.valueOf("", 78) + msId + "", e);
        }
        super.onNegativeClick(msId, result);
    }

    @Override
    public void onDismissed(final String msId, final Bundle result) {
        try {
            // Closing 10186 without an answer is handled like declining it and also opens 10073.
            if (msId != null && Integer.parseInt(msId) == 10186) {
                showConfirmDialog(10073);
            }
        } catch (NumberFormatException e) {
            log.warn(ip.lastIndexOf(1365, "") + msId + "", e);
        }
        super.onDismissed(msId, result);
    }

    /** The forwarded mail's files go into the mail, or out of it with {@code drop}. */
    @Override
    public void updateAttachments(boolean drop) {
        BackgroundJob job = getSourceJob();
        if (job == null) {
            return;
        }
        // Each cached file of the source job is turned into a file Uri; entries with a null path
        // are skipped. With drop true the Uri is removed from the attachments, otherwise it is
        // attached.
        for (CacheFile file : job.getCacheFiles()) {
            if (file.getFilePath() != null) {
                Uri uri = Uri.fromFile(new File(file.getFilePath()));
                if (drop) {
                    getAttachments().remove(uri);
                } else {
                    attachUri(uri);
                }
            }
        }
    }

    @Override
    public void clearRecipients() {
        if (recipientStore == null) {
            return;
        }
        try {
            // Groups 3, 4 and 5 are each replaced with an empty array; a MailEditException stops
            // the sequence at that point.
            recipientStore.addItemGroup(new AddressEntry[0], 3);
            recipientStore.addItemGroup(new AddressEntry[0], 4);
            recipientStore.addItemGroup(new AddressEntry[0], 5);
        } catch (MailEditException e) {}
    }
    
    @Override
    public void refreshScreen() {
        super.refreshScreen();
    }
    
    @Override
    public void onSendRequested() {
        try {
            showMessage(4, new Object[0]);
        } catch (MailEditException e) { }
    }
}
