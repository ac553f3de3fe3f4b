/*
 * A mail-editing fragment that fills its compose screen from one of three sources, chosen by
 * mMode. In new mode, recipients, body and an optional file path come from the arguments. In file
 * mode, a file is parsed and its first parts give an attachment name. In data mode, external data
 * is loaded by id through a loader. The mode and id come from the constructor, or from saved state
 * when the no-argument constructor left the mode unknown, and onSaveInstanceState writes them
 * back. createOriginalBody records success in mLoadResult, which onKeyAction reads later. The
 * recipient store made by createRecipientSource must exist before getInitialRecipients or
 * getSourceJob return anything.
 */
package jp.co.ixvano.carriermail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailEditDataFragment extends MailEditAbstractFragment {

    /**
     * Logger for parse, load and stream-close failures in the body-loading methods.
     */
    private final DcmPrettyLog mLog;

    private final String mResourceText;

    /** 宛先リスト */
    private String[] mToArray;

    /** CCリスト */
    private String[] mCcArray;

    /** BCCリスト */
    private String[] mBccArray;

    /** 本文 */
    private String mBody;

    /**
     * Set only from the arguments in new mode; onSaveInstanceState does not store it.
     */
    private String mFilePath;

    /**
     * Mode left by the no-argument constructor; createOriginalBody returns null and
     * getInitialRecipients returns nothing while it stays.
     */
    public static final int AE_MODE_UNKNOWN = -1;

    /** 新規作成画面フラグ */
    public static final int AE_MODE_NEW = 0;

    /** 添付ファイル画面フラグ */
    public static final int AE_MODE_FILE = 1;

    /** 外部参加データ画面フラグ */
    public static final int AE_MODE_DATA = 2;

    /** 画面の状態 */
    private int mMode;

    private final String mResolvedText;

    private final String mLookupText;

    private final String mStoredText;

    private final String mCachedText;

    private final String mPresetText;

    /** 外部参加データ読み込み成功 */
    private boolean mLoadResult = true;

    /** content */
    private ArrayList<CacheFile> mCf;

    /**
     * 外部データの保持データ
     */
    private String mDataId;

    /** The send and save model of the new mail. */
    private RecipientSource recipientStore;

    /**
     * Leaves the mode unknown and the id null, so the real values must come from saved state in
     * onCreateView.
     */
    public MailEditDataFragment() {
        mLog = (DcmPrettyLog) LogFactory.getLogger(ResourceLookup.lastIndexOf(147, ""));
        mResourceText = ResourceLookup.lastIndexOf(5, "");
        mResolvedText = StringResolver.valueOf("", 4);
        mLookupText = StringResolver.valueOf("", 1323);
        mStoredText = ResourceLookup.lastIndexOf(559, "");
        mCachedText = ResourceLookup.lastIndexOf(136, "");
        mPresetText = ResourceLookup.lastIndexOf(195, "");
        mMode = AE_MODE_UNKNOWN;
        mDataId = null;
    }

    /**
     * The path is the data id: a file path in file mode, and the loader key in data mode.
     */
    public MailEditDataFragment(int mode, String path) {
        mLog = (DcmPrettyLog) LogFactory.getLogger(ResourceLookup.lastIndexOf(2961, ""));
        mResourceText = StringResolver.valueOf("", 423);
        mResolvedText = ResourceLookup.lastIndexOf(83, "");
        mLookupText = StringResolver.valueOf("", 15);
        mStoredText = StringResolver.valueOf("", 429);
        mCachedText = ResourceLookup.lastIndexOf(1403, "");
        mPresetText = StringResolver.valueOf("", 4);

        mMode = mode;
        mDataId = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 is AE_MODE_UNKNOWN, so the bundle is read only when no mode was given to the
        // constructor; a mode passed in wins over saved state.
        if (mMode == -1 && savedInstanceState != null) {
            mMode = savedInstanceState.getInt(StringResolver.valueOf("", 3), mMode);

            mDataId = savedInstanceState.getString(ResourceLookup.lastIndexOf(-24, ""));

            // Recipients and body are restored only for new mode, matching what
            // onSaveInstanceState writes.
            if (mMode == 0) {
                mToArray = savedInstanceState.getStringArray(StringResolver.valueOf("", 4));
                mCcArray = savedInstanceState.getStringArray(ResourceLookup.lastIndexOf(16, ""));
                mBccArray = savedInstanceState.getStringArray(StringResolver.valueOf("", 6));
                mBody = savedInstanceState.getString(StringResolver.valueOf("", 47));
            }
        } else {
            // Otherwise only new mode reads the arguments; file and data modes take everything
            // from the id.
            if (mMode == 0) {
                Bundle args = getArguments();
                if (args != null) {
                    mToArray = args.getStringArray(ResourceLookup.lastIndexOf(3, ""));
                    mCcArray = args.getStringArray(StringResolver.valueOf("", 218));
                    mBccArray = args.getStringArray(ResourceLookup.lastIndexOf(3, ""));
                    mBody = args.getString(ResourceLookup.lastIndexOf(-5, ""));
                    mFilePath = args.getString(ResourceLookup.lastIndexOf(867, ""));
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mode and id are always written, so a fragment rebuilt by the no-argument constructor can
        // tell which source it shows.
        outState.putInt(ResourceLookup.lastIndexOf(29, ""), mMode);
        outState.putString(StringResolver.valueOf("", 2205), mDataId);

        if (mMode == 0) {
            outState.putStringArray(StringResolver.valueOf("", 4), mToArray);
            outState.putStringArray(StringResolver.valueOf("", 153), mCcArray);
            outState.putStringArray(ResourceLookup.lastIndexOf(4, ""), mBccArray);
            outState.putString(ResourceLookup.lastIndexOf(1443, ""), mBody);
        }
    }

    @Override
    public boolean isDraftSaveEnabled() {
        return false;
    }

    @Override
    public int getEditType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mail_edit_fragment;
    }

    @Override
    public void createRecipientSource() {
        // If construction throws, recipientStore stays null and getInitialRecipients and
        // getSourceJob then return null.
        try {
            recipientStore = new RecipientSource();
        } catch (MailEditException2 e) {
            // nop
        }
    }

    @Override
    public AttachmentInfo createOriginalBody() {
        AttachmentInfo attachment;
        // Unknown mode gives null without touching mLoadResult, so a later key press shows no
        // toast.
        if (mMode == MailEditDataFragment.AE_MODE_UNKNOWN) {
            attachment = null;
        } else if (mDataId == null && mMode != AE_MODE_NEW) {
            mLoadResult = false;
            attachment = null;
        } else if (mMode == MailEditDataFragment.AE_MODE_FILE) {
            String name = null;
            InputStream bis = null;
            InputStream fis = null;
            ContentWriter writer = null;
            try {
                // Here the data id is read as a file path.
                final MessagePreviewCache content = MessagePreviewCache.fromFilePath(mDataId);
                if (content != null) {
                    fis = content.openContentStream();
                    bis = new BufferedInputStream(fis);
                    writer = new ContentWriter(bis);
                    try {
                        // The first part's name is used, falling back to the second part's when
                        // that is empty. For example, an empty name from parts[0] and a.jpg from
                        // parts[1] gives a.jpg.
                        MailPart[] parts = XmlTreeSearcher.findFirst(writer);
                        assert (parts != null);
                        assert (parts.length >= 2);
                        name = parts[0] == null ? null : parts[0].getFileNameOrDefault();
                        name = TextUtils.isEmpty(name) && parts[1] != null ? parts[1].getFileNameOrDefault() : name;
                    } catch (MailException10 e) {
                        // the mail still opens with the name found so far
                        mLog.warn(StringResolver.valueOf("", 5), e);
                    }
                }
            } catch (IOException e) {
                // An I/O or outer parse failure still yields an AttachmentInfo from finally, with
                // whatever writer and name were set, but flags the load as failed.
                mLoadResult = false;
                mLog.error(StringResolver.valueOf("", 39), e);
            } catch (MailException10 e) {
                mLoadResult = false;
                mLog.error(ResourceLookup.lastIndexOf(4, ""), e);
            } finally {
                // Built in finally so a result exists even after an exception, and updateState
                // runs on success and failure alike.
                attachment = new AttachmentInfo(writer, name);
                updateState();
                // The buffered wrapper is closed before the raw stream, and each close has its own
                // catch, so one failure does not skip the other.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        mLog.error(ResourceLookup.lastIndexOf(104, "") + e, e);
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        mLog.error(ResourceLookup.lastIndexOf(4, "") + e, e);
                    }
                }
            }
        } else if (mMode == MailEditDataFragment.AE_MODE_DATA) {
            attachment = loadExternalData();
        } else if (mMode == AE_MODE_NEW) {
            MailContent mc = null;
            String name = null;
            try {
                // With no file path, the new mail gets an AttachmentInfo whose content and name
                // are both null.
                if (mFilePath != null) {
                    mc = new MailContent(mFilePath);
                    name = ResourceLookup.lastIndexOf(1739, "");
                }
            } finally {
                attachment = new AttachmentInfo(mc, name);
                updateState();
            }
        } else {
            // Reached only for a mode outside the constants together with a non-null id, giving an
            // empty AttachmentInfo.
            attachment = new AttachmentInfo(null, null);
            updateState();
        }
        return attachment;
    }

    /**
     * Starts from a failed state and sets mLoadResult true only when the loader gave both a mail
     * and a title. The body and attachment files it reads are kept in mBody and mCf for
     * getMailBody and getSourceJob.
     */
    private final AttachmentInfo loadExternalData() {
        AttachmentInfo attachment;

        String name = null;
        mLoadResult = false;
        if (mDataId == null) {
            attachment = null;
        } else {
            ContentWriter message = null;
            try {
                AttachmentUtils.MailLoader loader = new AttachmentUtils.MailLoader();
                // only a load answered with 10000 yields a mail
                if (loader.load(mDataId) == 10000) {
                    ContentWriter loaded = loader.getMail();
                    mBody = loaded.readBody();
                    mCf = loader.getAttachments();
                    message = loaded;
                    name = loader.getTitle();
                }
            } catch (Exception e) {
                // Any exception leaves message null, so the result carries no mail and mLoadResult
                // stays false.
                mLog.warn(StringResolver.valueOf("", 4) + e, e);
            } finally {
                attachment = new AttachmentInfo(message, name);

                // updateState runs only after a full load here, unlike the file branch, where it
                // runs every time.
                if (message != null && name != null) {
                    mLoadResult = true;
                    updateState();
                }
            }
        }

        // Null only when the id is missing; otherwise a possibly empty AttachmentInfo.
        return attachment;
    }

    @Override
    public boolean isEditable() {
        boolean isEditable = false;
        try {
            // Only data mode is read-only; unknown, new and file modes all count as editable.
            if (mMode != AE_MODE_DATA) {
                isEditable = true;
            }
        } catch (MailEditException2 e) {
            // nop
        }
        return isEditable;
    }

    /**
     * 宛先セット
     * 
     * @return addressArray
     */
    @Override
    public AddressEntry[][] getInitialRecipients() {
        AddressEntry[][] addressEntry2D = null;
        // Needs the store to exist and a known mode other than data. File mode passes this check
        // but still gets null, since only new mode builds the lists.
        if (recipientStore != null && mMode != AE_MODE_UNKNOWN && mMode != AE_MODE_DATA) {
            addressEntry2D = null;

            if (mMode == AE_MODE_NEW) {// 新規作成の場合のみ
                // 宛先リストの保持
                addressEntry2D = new AddressEntry[][] {
                        getAttachments(3),
                        getAttachments(4),
                        getAttachments(5) };
            }

        }

        return addressEntry2D;

    }

    @Override
    public String getMailBody() {
        // In data mode this is the body read by loadExternalData; in new mode, the one from
        // arguments or saved state.
        return mBody;
    }

    /**
     * Maps type 3, 4 and 5 to the To, Cc and Bcc arrays and wraps each address in an AddressEntry
     * with a null second argument. The group is registered with recipientStore under the same type
     * number; any other type returns null.
     */
    private final AddressEntry[] getAttachments(int type) {
        AddressEntry[] addressEntry = null;
        String[] arrayList;
        switch (type) {
        case 3:
            try {
                arrayList = mToArray;
            } catch (MailEditException2 e) {
                return addressEntry;
            }
            break;
        case 4:
            try {
                arrayList = mCcArray;
            } catch (MailEditException2 e) {
                return addressEntry;
            }
            break;
        case 5:
            try {
                arrayList = mBccArray;
            } catch (MailEditException2 e) {
                return addressEntry;
            }
            break;
        default:
            return addressEntry;
        }

        try {
            AddressEntry[] entries;
            // A null array gives null and adds nothing to the store.
            if (recipientStore != null && arrayList != null) {
                int size = arrayList.length;
                entries = new AddressEntry[size];
                for (int i = 0; i < size; i++) {
                    entries[i] = new AddressEntry(arrayList[i], null);
                }
                recipientStore.addItemGroup(entries, type);
            } else {
                entries = null;
            }
            addressEntry = entries;
        } catch (MailEditException2 e) {
            // nop
        }
        return addressEntry;
    }

    @Override
    public BackgroundJob getSourceJob() {

        BackgroundJob mailData = null;
        // Data mode hands the store its cached files once; clearing mCf keeps a second call from
        // adding them again.
        if (mMode == AE_MODE_DATA && recipientStore != null) {
            mailData = recipientStore.getItemStore();
            if (mCf != null) {
                for (CacheFile file : mCf) {
                    mailData.add(file);
                }
            }
            mCf = null;
        } else if (recipientStore != null && mMode == AE_MODE_NEW) {
            // Each pending URI goes to launchIntent as the data of a fresh intent, and the list is
            // then cleared so none is launched twice.
            if (mPending != null) {
                for (Uri uri : mPending) {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    launchIntent(intent, -1);
                }
                mPending.clear();
                refreshScreen();
            }

            mailData = recipientStore.getItemStore();
        }

        return mailData;
    }

    @Override
    public boolean isReplyMode() {
        return false;
    }

    @Override
    public boolean onKeyAction(int keyCode) {
        // A false from the parent is returned at once, with no toast.
        if (!super.onKeyAction(keyCode)) {
            return false;
        }
        // A failed data load shows the cannot-open toast, but the key is still reported as
        // handled.
        if (mMode == MailEditDataFragment.AE_MODE_DATA && !this.mLoadResult) {
            showToast(R.string.toast_external_data_cannot_open);
        }
        return true;
    }

    @Override
    public void onReleaseDataMode() {
        if (mMode == MailEditDataFragment.AE_MODE_DATA) {
            clearExternalData();
        }
    }

    @Override
    public boolean hasContent() {
        boolean result = false;
        // New mode counts any non-empty recipient list, body, file path, pending URI or draft data
        // as content; other modes need only an id or draft data.
        if (mMode == 0) {
            if ((mToArray != null && mToArray.length > 0)
                    || (mCcArray != null && mCcArray.length > 0)
                    || (mBccArray != null && mBccArray.length > 0)
                    || (mBody != null && mBody.length() > 0)
                    || (mFilePath != null && mFilePath.length() > 0)
                    || (mPending != null && mPending.size() > 0)
                    || mDraft.hasData()) {
                result = true;
            }
        } else {
            if (mDataId != null || mDraft.hasData()) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onEditFinished() {
        // External data is released before the parent finishes editing.
        if (mMode == MailEditDataFragment.AE_MODE_DATA) {
            clearExternalData();
        }
        super.onEditFinished();
    }

    /**
     * Passes the id to AttachmentHelper.applyState and clears it, so calls from both
     * onReleaseDataMode and onEditFinished act only once.
     */
    private final void clearExternalData() {
        if (mDataId != null) {
            AttachmentHelper.applyState(mDataId);
            mDataId = null;
        }
    }

}
