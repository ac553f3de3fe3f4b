/*
 * Holds one mail being composed or resent and drives both its send and the saving of its parts to
 * files under a cache root. Recipient groups (ItemGroup) and the draft text are pushed into the
 * ContentWriter by flushItems, which every setter calls. Attachments live in a BackgroundJob and
 * become streams and Attachment objects only inside sendInternal. Sends run one at a time on a
 * single-thread executor and are handed to TaskRegistry as a MailSendTask, whose SendCallback
 * reaches this object through the package-level static accessors near the end. Saving to files
 * runs as AsyncTasks started through the Handler, one per kind at a time; a request made while one
 * runs is parked in fields and started when that one succeeds. restoreInstance rebuilds an
 * instance from those files, and resolveStoredFile prefers a prefixed copy of each file over the
 * plain one.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.ixvano.carriermail.conn.task.CloudSyncOrdinarilyTask;
import jp.co.ixvano.carriermail.conn.task.MailSendTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.smspush.SMSPushReceiverTask;

/**
 * 送信・保存メールの処理を行うクラス
 */
public class RecipientSource {
    /**
     * The KIND_* chain gives 1, 2, 3, 4. writeAllGroups and collectAddresses treat 2 as the
     * sender, 3 as To, 4 as Cc and ROLE_FIVE (5) as Bcc.
     */
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = KIND_ONE + KIND_ONE;
    public static final int KIND_THREE = KIND_TWO + KIND_ONE;
    public static final int KIND_FOUR = KIND_THREE + KIND_ONE;
    /**
     * ROLE_ONE is KIND_THREE - KIND_TWO = 3 - 2 = 1, so ROLE_ONE..ROLE_SIX run 1 to 6. The first
     * four equal the KIND_* values; ROLE_FIVE (5) and ROLE_SIX (6) are the only ones above
     * KIND_FOUR.
     */
    public static final int ROLE_ONE = KIND_THREE - KIND_TWO;
    public static final int ROLE_TWO = ROLE_ONE + 1;
    public static final int ROLE_THREE = ROLE_TWO + 1;
    public static final int ROLE_FOUR = ROLE_THREE + 1;
    public static final int ROLE_FIVE = ROLE_FOUR + 1;
    public static final int ROLE_SIX = ROLE_FIVE + 1;
    public static final int NO_VALUE = -1; // 値未設定
    public static final int FOLDER_ONE = 1;
    public static final int FOLDER_TWO = 2;
    public static final int FOLDER_THREE = 3;
    public static final int FOLDER_FOUR = 4;
    public static final String EMPTY_ONE = "";
    public static final String EMPTY_TWO = "";
    public static final String EMPTY_THREE = "";
    public static final String EMPTY_FOUR = "";
    public static final String EMPTY_FIVE = "";
    public static final String EMPTY_SIX = "";
    public static final String EMPTY_SEVEN = "";
    public static final String EMPTY_EIGHT = "";
    public static final String EMPTY_NINE = "";
    public static final String EMPTY_TEN = "";
    public static final String EMPTY_ELEVEN = "";
    private static final boolean DEBUG_ENABLED = false; // デバッグログ有効/無効フラグ
    private static final int DEFAULT_LEVEL = ROLE_ONE;
    private static DcmPrettyLog LOG; // ログ出力用
    /**
     * Process-wide id that names the per-install subdirectory under cacheRoot and tempDir.
     * initUniqueId fills it lazily, and deleteCacheAsync clears it together with the stored copy.
     */
    private static String uniqueId;
    private static String cacheRoot; // キャッシュのルートディレクトリ
    /**
     * Subdirectory of cacheRoot whose file names are compared with the names that parseQuotedLines
     * extracts, both in commitInlinePath and in loadMessageList.
     */
    private static String mailDir;
    private static String tempDir;
    private static Handler mainHandler; // メインスレッドで動作するHandler
    /**
     * Static source directory that commitInlinePath copies missing files from. Because it is
     * static, every instance shares it and the last assignment wins.
     */
    private static String inlinePath;
    /**
     * Created only when the constructing thread has a looper, as MessageFactory.hasLooper reports.
     * When it is null, postCode and postResult call listeners directly on the current thread.
     */
    private Handler handler; // Callback用Handler
    private BackgroundJob itemStore; // 添付ファイル状態管理用
    /**
     * Initialised before either constructor body runs, so constructors and reset can set flags on
     * it at once.
     */
    private ContentWriter contentWriter = createWriter();
    private String mailId; // 送信メールID/保存メールID
    private Attachment2 messageList;
    /**
     * Selects the SendKind in sendInternal. The value 1 marks a new mail: loadFromMail returns
     * early for it, and reset restores it.
     */
    private int mode = 1;
    private Thread workThread;
    private String sessionTag;
    private String draftText;
    private String pendingSendId;
    /**
     * Cleared by sendInternal right before submitting and set through setSendFinished.
     * isSendPending reports true only while sendTask is set and this is false.
     */
    private boolean sendFinished;
    private boolean syncPending;
    private ResultListener resultListener;
    private MailSendTask sendTask;
    private MailSendTask.SendParams sendParams;
    /**
     * addItemGroup keeps at most one group per kind. loadItemGroup, however, appends without
     * checking and may append null, which is why writeAllGroups skips null groups.
     */
    private ArrayList<ItemGroup> itemGroups = new ArrayList<ItemGroup>();
    private boolean resetNeeded;
    /**
     * Opened by prepareStreams in step with attachmentArray: slot i of both describes the same
     * attachment. closeInputStreams closes the streams and nulls both arrays.
     */
    private InputStream[] inputStreams;
    private MailAccount2.Attachment[] attachmentArray;
    /**
     * A single thread, so queued send jobs (sendAsync) and queued cancellations (markSendRunning)
     * run one at a time in the order they were submitted.
     */
    private final ExecutorService workExecutor = Executors.newSingleThreadExecutor();
    private final Object syncLock = new Object();

    /**
     * Each save kind below keeps its running task, the arguments and callback of a request made
     * while that task ran, and nothing more. A newer parked request overwrites an older one, so
     * only the latest survives.
     */
    private CacheFile[] cacheFiles;
    private ItemListSaveTask itemListTask;
    private ResultCallback3 itemListCallback;

    private String accountId;
    private ResultCallback3 draftCallback;
    private FileSaveTask draftTask;

    private String account_name;
    private String account_address;
    private String account_token;
    private ResultCallback3 configCallback;
    private ConfigSaveTask configTask;

    private AttachmentAddTask attachmentAddTask;
    private AddressEntry[] attachmentAddItems;
    private ResultCallback3 attachmentAddCallback;
    private AttachmentRemoveTask attachmentRemoveTask;
    private AddressEntry[] attachmentRemoveItems;
    private ResultCallback3 attachmentRemoveCallback;
    private AttachmentLoadTask attachmentLoadTask;
    private AddressEntry[] attachmentLoadItems;
    private ResultCallback3 attachmentLoadCallback;

    static {
        // Runs once at class load. It resolves the logger, the cache root, and the mail and temp
        // directories beneath it, and creates the main-thread Handler. If ListenerException3 is
        // thrown, the fields after the failing step stay unset.
        try {
            LOG = (DcmPrettyLog) LogFactory.getLogger(StringTable.lookup(3, ""));
            cacheRoot = CarrierMailApplication.getCacheDirRoot(CarrierMailApplication.getAppInstance()).getPath();
            mailDir = cacheRoot + File.separator + StringTable.lookup(4, "");
            tempDir = cacheRoot + File.separator + StringLookup.lookup("", 931);
            mainHandler = new Handler(Looper.getMainLooper());
        } catch (ListenerException3 e) {
            //
        }
    }

    /** A new empty mail (an empty header map: nothing to fail on). */
    private static ContentWriter createWriter() {
        // Turns the checked MailException10 into an IllegalStateException, so a failure shows up
        // while the instance is being constructed.
        try {
            return new ContentWriter();
        } catch (MailException10 e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * New mail: mailId stays null, mode is 1, FLAG_ONE is set on the writer, and the attachment
     * store is an empty BackgroundJob with no id.
     */
    public RecipientSource() {
        if (MessageFactory.hasLooper()) {
            handler = new Handler();
        }
        mode = 1;
        try {
            contentWriter.setFlag(MailFlag.FLAG_ONE, true);
        } catch (MailException2 e) {
            LOG.warn(StringTable.lookup(74, ""), e);
        }
        itemStore = new BackgroundJob();
    }

    /**
     * Existing mail: the attachment store is not created here but by loadFromMail after it reads
     * the mail. With mode 1, loadFromMail returns at once and itemStore stays null, so
     * sendInternal then reports 10002.
     */
    public RecipientSource(String mailId, int mode) {
        if (MessageFactory.hasLooper()) {
            handler = new Handler();
        }
        this.mode = mode;
        this.mailId = mailId;
        loadFromMail();
    }

    /**
     * Posts to the handler's thread when there is one, otherwise calls straight away on the
     * caller's thread. A null callback is skipped in both cases.
     */
    private final void postCode(final int code, final ResultCallback3 callback) {
        try {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStatus(code);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onStatus(code);
                }
            }
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Same threading rule as postCode, but carries a message with the code to a ResultListener.
     */
    private final void postResult(final int code, final String message, final ResultListener listener) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMessage(code, message);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onMessage(code, message);
            }
        }
    }

    public interface OnResultListener {
        void onComplete(int statusCode, RecipientSource object);

        void onError(int errorCode, int severity);
    }

    /**
     * Always posts through the static main-thread handler, so onComplete runs on the main thread
     * whatever thread called this. Any ListenerException3, whether from posting or from
     * onComplete, is swallowed.
     */
    private static void dispatchStatus(final int statusCode, final OnResultListener listener,
                                       final RecipientSource object) {
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onComplete(statusCode, object);
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * The boolean only tells whether the worker thread started; the outcome reaches the callback.
     * It gets 10000 when the file path names an existing regular file and the store exists, and
     * 10002 when the path is null, the file is missing or is a directory, or there is no store.
     */
    public boolean addCacheFileAsync(final CacheFile file, final ResultCallback3 callback) {
        boolean started = false;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (file.getFilePath() != null) {
                        File target = new File(file.getFilePath());
                        if (target != null && target.exists() && target.isFile()) {
                            if (itemStore != null) {
                                itemStore.addItem(file);
                                postCode(10000, callback);
                            } else {
                                LOG.error(StringTable.lookup(5, ""));
                                postCode(10002, callback);
                            }
                        } else {
                            LOG.error(StringTable.lookup(-72, ""));
                            postCode(10002, callback);
                        }
                    } else {
                        LOG.error(StringLookup.lookup("", 42));
                        postCode(10002, callback);
                    }
                }
            }).start();
            started = true;
        } catch (ListenerException3 e) {
            //
        }
        return started;
    }

    /**
     * Starts a thread whose only work is to post 10000 to the callback, and keeps the thread in
     * workThread, replacing any earlier one.
     */
    public boolean notifySuccessAsync(final ResultCallback3 callback) {
        boolean started = false;
        try {
            workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        postCode(10000, callback);
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
            workThread.start();
            started = true;
        } catch (ListenerException3 e) {
            //
        }
        return started;
    }

    /**
     * Behaves like the one-argument form: the started thread posts 10000 to the callback.
     */
    public boolean notifySuccessAsync(SyncRequest request, final ResultCallback3 callback) {
        boolean started = false;
        try {
            workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        postCode(10000, callback);
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
            workThread.start();
            started = true;
        } catch (ListenerException3 e) {
            //
        }
        return started;
    }

    /**
     * Three cases. A registered instance is reported at once. If the cache marker entry exists, a
     * new instance is rebuilt from files and reported when done. Otherwise the listener gets
     * onComplete with a null object. The return value is true in every case, so it says nothing
     * about success.
     */
    public static boolean restoreInstance(final OnResultListener listener) {
        RecipientSource current = CarrierMailApplication.getAppInstance().getConfigStore();
        if (current != null) {
            dispatchStatus(10000, listener, current);
        } else if (hasCacheDir()) {
            final RecipientSource restored = new RecipientSource();
            // loadDraft must run first because it sets mailId, which attachItemStore needs to open
            // the matching attachment store on this thread.
            restored.loadDraft();
            if (!TextUtils.isEmpty(restored.getMailId())) {
                restored.attachItemStore(restored.getMailId());
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The send mode must be loaded before loadItemsFromFile, which checks mode
                        // == 4 to decide whether attachments carry the account address. Kinds 3, 4
                        // and 5 become To, Cc and Bcc in writeAllGroups.
                        restored.loadSendMode();
                        try {
                            restored.loadItemGroup(StringTable.lookup(-9, ""), 3);
                        } catch (ListenerException3 e) {
                            //
                        }
                        try {
                            restored.loadItemGroup(StringLookup.lookup("", 2183), 4);
                        } catch (ListenerException3 e) {
                            //
                        }
                        try {
                            restored.loadItemGroup(StringLookup.lookup("", 3), 5);
                        } catch (ListenerException3 e) {
                            //
                        }
                        // Despite its name, loadSessionTag fills draftText. flushItems below
                        // writes that text as the subject, so this has to come first.
                        restored.loadSessionTag();
                        restored.loadMessageList();
                        // Rebuilds the writer's content from the loaded list. setMessage clears
                        // the writer first, and flushItems then writes the recipients and subject
                        // back in.
                        restored.setMessage(restored.messageList);
                        restored.loadItemsFromFile();
                        restored.flushItems();
                        dispatchStatus(10000, listener, restored);
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            }).start();
        } else {
            // current is null on this branch, so the listener receives a null RecipientSource.
            dispatchStatus(10000, listener, current);
        }
        return true;
    }

    /**
     * A null file clears the whole store instead of removing one entry. The callback gets 10000,
     * or 10002 when there is no store.
     */
    public boolean removeCacheFileAsync(final CacheFile file, final ResultCallback3 callback) {
        boolean started = false;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (itemStore != null) {
                        if (file == null) {
                            itemStore.clearItems();
                        } else {
                            itemStore.removeItem(file);
                        }
                        postCode(10000, callback);
                    } else {
                        LOG.error(StringTable.lookup(179, ""));
                        postCode(10002, callback);
                    }
                }
            }).start();
            started = true;
        } catch (ListenerException3 e) {
            //
        }
        return started;
    }

    /**
     * Synchronous form of removeCacheFileAsync. It returns 10000 on success, 10002 when there is
     * no store, and 0 if ListenerException3 escapes.
     */
    public int removeCacheFile(CacheFile file) {
        int result;
        try {
            result = 10002;
            if (itemStore != null) {
                if (file == null) {
                    itemStore.clearItems();
                } else {
                    itemStore.removeItem(file);
                }
                result = 10000;
            } else {
                LOG.error(StringLookup.lookup("", 483));
            }
        } catch (ListenerException3 e) {
            result = 0;
        }
        return result;
    }

    /**
     * Sends this instance's own writer. true only means the job was queued; the result arrives
     * through the listener.
     */
    public boolean send(ResultListener listener) {
        boolean started = false;
        try {
            started = sendAsync(contentWriter, listener);
        } catch (ListenerException3 e) {
            //
        }
        return started;
    }

    public boolean send(ContentWriter writer, ResultListener listener) {
        boolean started = false;
        try {
            started = sendAsync(writer, listener);
        } catch (ListenerException3 e) {
            //
        }
        return started;
    }

    public void setMessage(Attachment2 part) {
        try {
            storeMessage(part);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Releases the previous store before replacing it and creates the handler lazily, so stores
     * made after construction on a looper thread still call back through it.
     */
    public void attachItemStore(String id) {
        if (itemStore != null) {
            itemStore.release();
        }
        if (handler == null && MessageFactory.hasLooper()) {
            handler = new Handler();
        }
        itemStore = new BackgroundJob(id, handler);
    }

    /**
     * Calls the callback synchronously on the caller's thread with 10002. It returns true once the
     * callback has returned without ListenerException3.
     */
    public static boolean notifyFailure(RecipientSource source, ResultCallback3 callback) {
        boolean notified = false;
        try {
            callback.onStatus(10002);
            notified = true;
        } catch (ListenerException3 e) {
            //
        }
        return notified;
    }

    /**
     * Makes this the instance that getConfigStore returns, which restoreInstance and
     * getCurrentMailId consult before touching any files.
     */
    public static void register(RecipientSource source) {
        try {
            CarrierMailApplication.getAppInstance().setConfigStore(source);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Appends the addresses of one kind to list as AddressEntry(format, param). Kind 2 reads the
     * sender; kinds 3, 4 and 5 map to the three FolderType kinds. Any other value, such as 1, is
     * logged and adds nothing. A read failure adds nothing either.
     */
    private final void collectAddresses(ArrayList<AddressEntry> list, int kind) {
        Address[] items = null;
        if (kind == KIND_TWO) {
            try {
                // 送信元の取得
                Address[] from = contentWriter.getFrom();
                // 設定されている送信元が1件のみで空欄の場合は対象外とする
                if (from == null || from.length != 1 || !TextUtils.isEmpty(from[0].format())) {
                    items = from;
                }
            } catch (MailException10 e) {
                LOG.error(StringLookup.lookup("", 6), e);
                items = null;
            }
        } else {
            FolderType.Kind kindEntry;
            switch (kind) {
                case 3:
                    kindEntry = FolderType.Kind.KIND_ONE;
                    break;
                case 4:
                    kindEntry = FolderType.Kind.KIND_TWO;
                    break;
                case 5:
                    kindEntry = FolderType.Kind.KIND_THREE;
                    break;
                default:
                    LOG.warn(StringTable.lookup(103, ""));
                    return;
            }
            try {
                items = contentWriter.getAddresses(kindEntry);
            } catch (MailException10 e) {
                LOG.error(StringTable.lookup(6, ""), e);
                items = null;
            }
        }
        if (items != null) {
            for (Address item : items) {
                list.add(new AddressEntry(item.format(), item.getParam()));
            }
        }
    }

    /**
     * Writes every recipient group and then the draft text as the subject. It returns false if
     * writeAllGroups failed or setSubject threw, and the subject is then left as it was.
     */
    private final boolean flushItems() {
        boolean result = false;
        try {
            if (writeAllGroups()) {
                contentWriter.setSubject(draftText);
                result = true;
            }
        } catch (MailException10 e) {
            LOG.error(StringTable.lookup(18, ""));
        }
        return result;
    }

    /**
     * Rebuilds the writer's address headers from itemGroups. Group kind 2 sets From to the first
     * address kept, but only when at least one was kept; 3, 4 and 5 set To, Cc and Bcc; other
     * kinds are skipped. A MailException10 stops the loop, so kinds already written stay written
     * and false is returned.
     */
    private final boolean writeAllGroups() {
        boolean ret;
        try {
            String textParam = null;
            for (ItemGroup group : itemGroups) {
                if ((group != null) && (ItemGroup.getEntries(group) != null)) {
                    // The array is sized to the whole entry list, but i counts only the entries
                    // written, because entries with a null address are skipped.
                    Address[] list = new Address[ItemGroup.getEntries(group).size()];
                    int i = 0;
                    for (Object item : ItemGroup.getEntries(group)) {
                        AddressEntry entry = (AddressEntry) item;
                        if (entry.getAddress() != null) {
                            String label = entry.getLabel();
                            if (!TextUtils.isEmpty(label)) {
                                if (textParam == null) {
                                    // textParam is chosen once per call, on first need, from the
                                    // network type (2 picks the first table string). DeviceInfo2
                                    // is therefore queried at most once, and only if some label is
                                    // non-empty.
                                    if (new DeviceInfo2().getNetworkType() == 2) {
                                        textParam = StringTable.lookup(-55, "");
                                    } else {
                                        textParam = StringTable.lookup(24, "");
                                    }
                                }
                                label = TextUtil.decorate(label, textParam, true, false);
                            }
                            list[i] = new Address(entry.getAddress(), label);
                            i++;
                        }
                    }
                    int kind = ItemGroup.getKind(group);
                    if ((kind == KIND_TWO) && (i > 0)) {
                        contentWriter.setFrom(list[0]);
                    } else if (kind == KIND_THREE) {
                        contentWriter.setTo(list);
                    } else if (kind == KIND_FOUR) {
                        contentWriter.setCc(list);
                    } else if (kind == ROLE_FIVE) {
                        contentWriter.setBcc(list);
                    }
                }
            }
            ret = true;
        } catch (MailException10 e) {
            LOG.error(StringLookup.lookup("", -18) + e, e);
            ret = false;
        }
        return ret;
    }

    /**
     * Clears the writer and then sets part as its content. Each step's failure is only logged, so
     * a failed clear still lets setContent run.
     */
    private final void storeMessage(Attachment2 part) {
        try {
            contentWriter.clear();
        } catch (MailException2 e) {
            LOG.warn(StringTable.lookup(5, ""));
        }
        try {
            contentWriter.setContent(part);
        } catch (MailException10 e) {
            LOG.warn(StringLookup.lookup("", -71));
        }
    }

    /**
     * Queues the send on the single-thread executor so concurrent calls run one after another. The
     * boolean result of the send is only logged; callers learn the outcome through the listener.
     */
    private final boolean sendAsync(final ContentWriter writer, final ResultListener listener) {
        boolean started = false;
        try {
            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean result = sendInternalSafely(writer, listener);
                        if (!result) {
                            LOG.warn(StringLookup.lookup("", 1073) + result);
                        } else {
                            LOG.debug(StringLookup.lookup("", 59) + result);
                        }
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
            started = true;
        } catch (ListenerException3 e) {
            //
        }
        return started;
    }

    private boolean sendInternalSafely(ContentWriter writer, ResultListener listener) {
        boolean result = false;
        try {
            result = sendInternal(writer, listener);
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    /**
     * Prepares and submits one send. It refuses while sendTask is set, flushes recipients, tags
     * the writer by store type, turns attachments into streams, picks SendKind from mode and the
     * stored send mode, submits to CloudClient and then to TaskRegistry. Early failures post 10002
     * and return false. A rejected submit posts 13001 and still returns true.
     */
    private final boolean sendInternal(ContentWriter writer, ResultListener listener) {
        boolean ok = true;
        resultListener = listener;
        // sendTask is set only here and through setCurrentTask, so while a task is recorded every
        // new send is answered with 10002.
        if (sendTask != null) {
            postResult(10002, null, listener);
            return false;
        }
        if (flushItems()) {
            if (itemStore == null) {
                LOG.error(StringLookup.lookup("", 91));
                postResult(10002, null, resultListener);
                ok = false;
            } else {
                try {
                    switch (BackgroundJob.getStoreType(writer)) {
                        case PRIMARY:
                            writer.setHeader(StringTable.lookup(8, ""), StringTable.lookup(54, ""));
                            break;
                        case SECONDARY:
                        case TERTIARY:
                        case QUATERNARY:
                            writer.setHeader(StringLookup.lookup("", -99), StringTable.lookup(-9, ""));
                            break;
                        default:
                            break;
                    }
                } catch (MailException10 e) {
                    LOG.error(e);
                }
                // If prepareStreams fails, closeInputStreams nulls attachmentArray as well, so the
                // send goes ahead with no attachments instead of stopping.
                int enabledCount = countEnabled(itemStore.getOutstanding());
                if (enabledCount > 0) {
                    int result = prepareStreams(enabledCount);
                    if (result != 10000) {
                        closeInputStreams();
                    }
                } else {
                    attachmentArray = null;
                }
                MailSendTask.SendParams params;
                // This local copy equals this.mailId. Only the mode-4 branches pass it as the mail
                // id argument; modes 2 and 3 pass this.mailId in the address slot.
                final String mailId = this.mailId;
                int saveMode;
                String accountAddress;
                MailItem mail = AccountStore.getInstance().getMail(this.mailId);
                if (mail != null) {
                    ColumnIds columns = ColumnIds.forItem(mail);
                    // The mail's stored mode defaults to 1 when the column is missing. With no
                    // stored mail at all, the mode is 1 and the address is null.
                    saveMode = columns.getInt(ColumnIds.Column.MODE_COLUMN, 1);
                    accountAddress = columns.getString(ColumnIds.Column.ADDRESS_COLUMN);
                } else {
                    saveMode = 1;
                    accountAddress = null;
                }
                int networks = new DeviceInfo2().getNetworkType();
                final String fallback = StringTable.lookup(48, "");
                try {
                    // This replaces the subject that flushItems just wrote from draftText with a
                    // table string chosen by network type (2 or other).
                    writer.setSubject(networks == 2 ? StringLookup.lookup("", -27) : fallback);
                } catch (MailException10 e) {
                    LOG.error(e);
                }
                // Worked mapping: mode 1 gives SEND_ONE with no ids; modes 2 and 3 give SEND_TWO
                // and SEND_THREE. Mode 4 follows the stored mode, so stored mode 3 gives
                // SEND_THREE with mailId and accountAddress. Any other value leaves params null,
                // which is reported as 10002.
                if (mode == 1) {
                    params = new MailSendTask.SendParams(writer,
                            SendKind.SEND_ONE, null, null, attachmentArray);
                } else if (mode == 2) {
                    params = new MailSendTask.SendParams(writer,
                            SendKind.SEND_TWO, null, this.mailId, attachmentArray);
                } else if (mode == 3) {
                    params = new MailSendTask.SendParams(writer,
                            SendKind.SEND_THREE, null, this.mailId, attachmentArray);
                } else if (mode == 4) {
                    if (saveMode == 1) {
                        params = new MailSendTask.SendParams(writer,
                                SendKind.SEND_ONE, mailId, null,
                                attachmentArray);
                    } else if (saveMode == 2) {
                        params = new MailSendTask.SendParams(writer,
                                SendKind.SEND_TWO, mailId, accountAddress,
                                attachmentArray);
                    } else if (saveMode == 3) {
                        params = new MailSendTask.SendParams(writer,
                                SendKind.SEND_THREE, mailId, accountAddress,
                                attachmentArray);
                    } else if (saveMode == 4) {
                        params = new MailSendTask.SendParams(writer,
                                SendKind.SEND_FOUR, mailId, accountAddress,
                                attachmentArray);
                    } else {
                        params = null;
                    }
                } else {
                    params = null;
                }
                if (params == null) {
                    LOG.error(StringLookup.lookup("", 231));
                    postResult(10002, null, resultListener);
                    ok = false;
                } else {
                    TaskRegistry registry = TaskRegistry.getInstance();
                    ArrayList excluded = new ArrayList<>();
                    excluded.add(CloudSyncOrdinarilyTask.class);
                    excluded.add(SMSPushReceiverTask.class);
                    registry.setExcluded(excluded);
                    LoggingAsyncTask current = registry.getCurrent();
                    // A running MailSendTask is cancelled only when an alarm is scheduled as well.
                    // Otherwise the new send is queued behind it.
                    if (current != null && current instanceof MailSendTask
                            && AlarmScheduler.getInstance().isScheduled()) {
                        // 送信予約時にすでに送信処理中の場合、現在の送信処理を停止
                        registry.cancel(current);
                    }
                    rememberRecent(params);
                    sendParams = params;
                    try {
                        // The finally turns the flag back off even when submit throws
                        // IllegalStateException, so the flag is on only for the duration of this
                        // submit call.
                        FlagStore.getInstance().setEnabled(true);
                        pendingSendId = CloudClient.getInstance().submit(
                                params.getMailId(),
                                params.getAddress(),
                                params.getFolder().getId(),
                                params.getKind(),
                                params.getKey());
                    } catch (IllegalStateException e) {
                        postResult(13001, null, resultListener);
                        return ok;
                    } finally {
                        FlagStore.getInstance().setEnabled(false);
                    }
                    rememberRecent(pendingSendId);
                    LoggingAsyncTask.TaskRequest request =
                            new LoggingAsyncTask.TaskRequest<>(MailSendTask.class, new Object[]{params});
                    SendCallback callback = new SendCallback(this);
                    // Both flags are reset before the task is submitted, so the callback never
                    // sees stale values from an earlier send or an earlier startSync.
                    sendFinished = false;
                    stopped = false;
                    VersionChecker.getInstance().scheduleVersionCheck();
                    sendTask = (MailSendTask) registry.submit(request, callback);
                    return ok;
                }
            }
        } else {
            postResult(10002, null, listener);
        }
        return ok;
    }

    /**
     * Records the parameters' key in RecentStringCache. A null params or a null key is ignored.
     */
    private static void rememberRecent(MailSendTask.SendParams params) {
        String key = (params != null) ? params.getKey() : null;
        if (key != null) {
            RecentStringCache.getInstance().add(key);
        }
    }

    private static void rememberRecent(String key) {
        if (key != null) {
            RecentStringCache.getInstance().add(key);
        }
    }

    /**
     * Counterpart of rememberRecent, reached through releaseContext. It asks the cache to drop the
     * key later, ignoring null keys.
     */
    private static void scheduleRemoval(MailSendTask.SendParams params) {
        try {
            String key = (params != null) ? params.getKey() : null;
            if (key != null) {
                RecentStringCache.getInstance().removeLater(key);
            }
        } catch (ListenerException3 e) {
            //
        }
    }

    private static void removeLaterNow(String key) {
        if (key != null) {
            RecentStringCache.getInstance().removeLater(key);
        }
    }

    /**
     * Takes syncLock, the same lock that getSyncLock hands to the send callback.
     */
    public void setResultListener(ResultListener listener) {
        synchronized (syncLock) {
            resultListener = listener;
        }
    }

    /**
     * Counts the store's items that report content; for example, three items of which two have
     * content give 2. If ListenerException3 is thrown, the count is 0.
     */
    private final int countEnabled(int key) {
        int result;
        try {
            CacheFile[] list = itemStore.getItems();
            int counter = 0;
            for (CacheFile item : list) {
                if (item.hasContent()) {
                    counter++;
                }
            }
            result = counter;
        } catch (ListenerException3 e) {
            result = 0;
        }
        return result;
    }

    /**
     * size must equal the number of items with content in the same store, as countEnabled counts
     * them. More such items would overrun both arrays. Any earlier streams are closed first. A
     * null source URL or a builder failure returns 10002 and leaves partly filled arrays for the
     * caller to close.
     */
    private final int prepareStreams(int size) {
        if (inputStreams != null) {
            closeInputStreams();
        }
        inputStreams = new FileInputStream[size];
        CacheFile[] items = itemStore.getItems();
        attachmentArray = new MailAccount2.Attachment[size];
        int pos = 0;
        for (CacheFile file : items) {
            if (file.hasContent()) {
                if (file.getSourceUrl() == null) {
                    LOG.warn(StringTable.lookup(6, ""));
                    return 10002;
                }
                boolean useStream;
                try {
                    // If the file cannot be opened, the attachment falls back to its entry name
                    // and key instead of a stream. An opened stream is named with a random UUID.
                    inputStreams[pos] = new FileInputStream(file.getFilePath());
                    useStream = true;
                } catch (FileNotFoundException notFound) {
                    LOG.warn(StringLookup.lookup("", 4));
                    useStream = false;
                } catch (RuntimeException illegal) {
                    LOG.warn(StringLookup.lookup("", -79));
                    useStream = false;
                }
                MailAccount2.Attachment.Builder builder =
                        new MailAccount2.Attachment.Builder();
                try {
                    if (useStream) {
                        builder.setName(UUID.randomUUID().toString());
                        builder.setStream(inputStreams[pos]);
                    } else {
                        builder.setName(file.getEntryName());
                        builder.setKey(file.getKey());
                    }
                    builder.setContentType(file.getContentType());
                    builder.setSourceUrl(file.getSourceUrl());
                    attachmentArray[pos] = builder.build();
                    // pos advances only after a successful build, so slot pos of inputStreams and
                    // of attachmentArray always belong to the same file.
                    pos++;
                } catch (MailException2 e) {
                    LOG.warn(StringLookup.lookup("", 134));
                    return 10002;
                }
            }
        }
        return 10000;
    }

    /**
     * Closes every non-null stream and nulls its slot. It returns 10002 if any close failed and
     * 10000 otherwise, and in every case drops both arrays.
     */
    private final int closeInputStreams() {
        int result = 10000;
        if (inputStreams != null) {
            for (int pos = 0; pos < inputStreams.length; pos++) {
                if (inputStreams[pos] != null) {
                    try {
                        inputStreams[pos].close();
                    } catch (IOException e) {
                        LOG.warn(StringTable.lookup(107, ""));
                        result = 10002;
                    }
                    inputStreams[pos] = null;
                }
            }
        }
        inputStreams = null;
        attachmentArray = null;
        return result;
    }

    /**
     * Only stores the list. The writer's content changes only through setMessage.
     */
    public void setMessageList(Attachment2 messageList) {
        try {
            this.messageList = messageList;
        } catch (ListenerException3 e) {
            //
        }
    }

    public Attachment2 getMessageList() {
        return messageList;
    }

    public static void setInlinePath(String s) {
        inlinePath = s;
    }

    /**
     * On the first call in a process, it reuses the stored id or creates one from System.nanoTime
     * and stores it. Later calls keep the value in memory until deleteCacheAsync clears it.
     */
    public static void initUniqueId() {
        try {
            if (uniqueId == null) {
                PermissionChecker checker = PermissionChecker.getInstance();
                String id = checker.getStoredUniqueId();
                if (id == null) {
                    uniqueId = Long.toString(System.nanoTime());
                    checker.setStoredUniqueId(uniqueId);
                } else {
                    uniqueId = id;
                }
            }
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Creates cacheRoot/uniqueId on first use. The directory gets owner-only read and
     * executable-for-all; a failure to set these is only logged and the File is returned anyway.
     * Unlike getTempDir, it does not call ensureDirectories first, and File.mkdir creates only the
     * last level.
     */
    public static File getCacheDir() {
        initUniqueId();
        File dir = new File(cacheRoot, uniqueId);
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                LOG.warn(StringTable.lookup(55, ""));
            } else {
                if (!dir.setReadable(true, true)) {
                    LOG.warn(StringLookup.lookup("", 117));
                }
                if (!dir.setExecutable(true, false)) {
                    LOG.warn(StringTable.lookup(16, ""));
                }
            }
        }
        return dir;
    }

    /**
     * Like getCacheDir but under tempDir. ensureDirectories runs first so the parent exists before
     * mkdir.
     */
    public static File getTempDir() {
        initUniqueId();
        File dir = new File(tempDir, uniqueId);
        if (!dir.exists()) {
            ensureDirectories();
            if (!dir.mkdir()) {
                LOG.warn(StringTable.lookup(236, ""));
            } else {
                if (!dir.setReadable(true, true)) {
                    LOG.warn(StringLookup.lookup("", 34));
                }
                if (!dir.setExecutable(true, false)) {
                    LOG.warn(StringTable.lookup(154, ""));
                }
            }
        }
        return dir;
    }

    /**
     * Creates cacheRoot first, then mailDir and tempDir, in that order, because File.mkdir creates
     * one level and both are children of cacheRoot. mailDir gets no permission changes.
     */
    private static void ensureDirectories() {
        try {
            File cache = new File(cacheRoot);
            if (!cache.exists()) {
                if (!cache.mkdir()) {
                    LOG.warn(StringTable.lookup(765, ""));
                } else {
                    if (!cache.setReadable(true, true)) {
                        LOG.warn(StringTable.lookup(885, ""));
                    }
                    if (!cache.setExecutable(true, false)) {
                        LOG.warn(StringTable.lookup(46, ""));
                    }
                }
            }
            File dir = new File(mailDir);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    LOG.warn(StringTable.lookup(172, ""));
                }
            }
            File dest = new File(tempDir);
            if (!dest.exists()) {
                if (!dest.mkdir()) {
                    LOG.warn(StringTable.lookup(3111, ""));
                } else {
                    if (!dest.setReadable(true, true)) {
                        LOG.warn(StringTable.lookup(6, ""));
                    }
                    if (!dest.setExecutable(true, false)) {
                        LOG.warn(StringLookup.lookup("", 115));
                    }
                }
            }
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Posted to the handler so the check-then-start runs on one thread. While an add task runs,
     * the latest request is parked and started when that task succeeds. For example, two calls
     * during one run leave only the second parked. A run that does not end in 10000 lets onFinish
     * drop the parked request.
     */
    public void startAttachmentAdd(final AddressEntry[] items, final ResultCallback3 callback) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (attachmentAddTask != null) {
                            attachmentAddItems = items;
                            attachmentAddCallback = callback;
                        } else {
                            startAttachmentAddSafely(items, callback);
                        }
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * The task writes the entries to a file whose name comes from the string table.
     */
    private final void startAttachmentAddSafely(AddressEntry[] items, ResultCallback3 callback) {
        try {
            attachmentAddTask = new AttachmentAddTask();
            attachmentAddTask.setEntries(items, StringTable.lookup(-4, ""));
            attachmentAddTask.setCallback(callback);
            attachmentAddTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Same parking rule as startAttachmentAdd, applied to the remove task.
     */
    public void startAttachmentRemove(final AddressEntry[] items, final ResultCallback3 callback) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (attachmentRemoveTask != null) {
                        attachmentRemoveItems = items;
                        attachmentRemoveCallback = callback;
                    } else {
                        startAttachmentRemoveSafely(items, callback);
                    }
                }
            });
        } catch (ListenerException3 e) {
            //
        }
    }

    private final void startAttachmentRemoveSafely(AddressEntry[] items, ResultCallback3 callback) {
        try {
            attachmentRemoveTask = new AttachmentRemoveTask();
            attachmentRemoveTask.setEntries(items, StringTable.lookup(181, ""));
            attachmentRemoveTask.setCallback(callback);
            attachmentRemoveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Same parking rule as startAttachmentAdd, applied to the load task.
     */
    public void startAttachmentLoad(final AddressEntry[] items, final ResultCallback3 callback) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (attachmentLoadTask != null) {
                            attachmentLoadItems = items;
                            attachmentLoadCallback = callback;
                        } else {
                            startAttachmentLoadSafely(items, callback);
                        }
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
        } catch (ListenerException3 e) {
            //
        }
    }

    private final void startAttachmentLoadSafely(AddressEntry[] items, ResultCallback3 callback) {
        try {
            attachmentLoadTask = new AttachmentLoadTask();
            attachmentLoadTask.setEntries(items, StringTable.lookup(173, ""));
            attachmentLoadTask.setCallback(callback);
            attachmentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Starts a FileSaveTask that writes id as the text of a fixed file, which loadDraft and
     * getCurrentMailId read back as the mail id. It uses the same parking rule as the other start
     * methods.
     */
    public void startDraftLoad(final String id, final ResultCallback3 callback) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (draftTask != null) {
                            accountId = id;
                            draftCallback = callback;
                        } else {
                            startDraftLoadSafely(id, callback);
                        }
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
        } catch (ListenerException3 e) {
            //
        }
    }

    private final void startDraftLoadSafely(String id, ResultCallback3 callback) {
        try {
            draftTask = new FileSaveTask();
            draftTask.setFileName(id);
            draftTask.setCallback(callback);
            draftTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * ConfigSaveTask passes name, address and token to commitInlinePath as its text, extra and
     * path. A parked request is replayed only if all three values are non-null.
     */
    public void startConfigSave(final String name, final String address, final String token,
                                final ResultCallback3 callback) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (configTask != null) {
                        account_name = name;
                        account_address = address;
                        account_token = token;
                        configCallback = callback;
                    } else {
                        startConfigSaveSafely(name, address, token, callback);
                    }
                }
            });
        } catch (ListenerException3 e) {
            //
        }
    }

    private final void startConfigSaveSafely(String name, String address, String token,
                                             ResultCallback3 callback) {
        try {
            configTask = new ConfigSaveTask();
            configTask.setValues(name, address, token);
            configTask.setCallback(callback);
            configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Saves the attachment list in the five-lines-per-item format that loadItemsFromFile reads,
     * with the same parking rule as the other start methods.
     */
    public void startItemListSave(final CacheFile[] items, final ResultCallback3 callback) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (itemListTask != null) {
                            cacheFiles = items;
                            itemListCallback = callback;
                        } else {
                            startItemListSaveSafely(items, callback);
                        }
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
        } catch (ListenerException3 e) {
            //
        }
    }

    private final void startItemListSaveSafely(CacheFile[] items, ResultCallback3 callback) {
        try {
            itemListTask = new ItemListSaveTask();
            itemListTask.setItems(items);
            itemListTask.setCallback(callback);
            itemListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Overwrites cacheRoot/name with the text's bytes in the platform default charset, then
     * flushes and fsyncs. A null text does nothing, and errors are only logged, so the caller gets
     * no result.
     */
    public void writeFile(String text, String name) {
        if (text != null) {
            ensureDirectories();
            File file = new File(cacheRoot + File.separator + name);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    LOG.warn(StringTable.lookup(38, "") + e);
                }
            }
            FileOutputStream fileStream = null;
            BufferedOutputStream stream = null;
            try {
                fileStream = new FileOutputStream(file);
                stream = new BufferedOutputStream(fileStream, 32768);
                if (text != null) {
                    stream.write(text.getBytes());
                }
                stream.flush();
                fileStream.getFD().sync();
            } catch (FileNotFoundException e) {
                LOG.warn(StringLookup.lookup("", 102) + e);
            } catch (SyncFailedException e) {
                LOG.warn(StringTable.lookup(87, "") + e);
            } catch (IOException e) {
                LOG.warn(StringTable.lookup(4, "") + e);
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        LOG.warn(StringLookup.lookup("", 3087) + e);
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        LOG.warn(StringTable.lookup(75, "") + e);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 instead of a result code if ListenerException3 escapes the write.
     */
    private int writeFileWithBackupSafely(String text, String name, boolean removeBackup) {
        int result = 0;
        try {
            result = writeFileWithBackup(text, name, removeBackup);
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    // 既存ファイルを退避してから書き込み、成功時は必要に応じて退避ファイルを削除する
    private final int writeFileWithBackup(String text, String name, boolean removeBackup) {
        // A null text returns 10000 without touching any files. Otherwise the result is 10000 on
        // success, 11106 when the file cannot be opened, and 10002 on sync or other I/O errors.
        int result;
        if (text == null) {
            result = 10000;
        } else {
            ensureDirectories();
            File file = new File(cacheRoot + File.separator + name);
            File backup = null;
            try {
                if (file.exists()) {
                    backup = new File(cacheRoot + File.separator + StringLookup.lookup("", 3) + name);
                    if (!file.renameTo(backup)) {
                        LOG.warn(StringTable.lookup(27, ""));
                    }
                } else {
                    backup = null;
                }
                // Once the old file has been renamed away, createNewFile normally returns true. It
                // returns false only if the file is still there, for example after a failed
                // rename.
                if (!file.createNewFile()) {
                    LOG.warn(StringLookup.lookup("", 55));
                }
            } catch (IOException e) {
                LOG.warn(StringLookup.lookup("", 198) + e);
            }
            result = 10000;
            FileOutputStream fileStream = null;
            BufferedOutputStream stream = null;
            try {
                fileStream = new FileOutputStream(file);
                stream = new BufferedOutputStream(fileStream, 32768);
                if (text != null) {
                    stream.write(text.getBytes());
                }
                stream.flush();
                fileStream.getFD().sync();
            } catch (FileNotFoundException e) {
                LOG.warn(StringLookup.lookup("", 235) + e);
                result = 11106;
            } catch (SyncFailedException e) {
                LOG.warn(StringTable.lookup(36, "") + e);
                result = 10002;
            } catch (IOException e) {
                LOG.warn(StringTable.lookup(795, "") + e);
                result = 10002;
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        LOG.warn(StringTable.lookup(43, "") + e);
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        LOG.warn(StringTable.lookup(28, "") + e);
                    }
                }
            }
            // The renamed copy is deleted only after a successful write and only when removeBackup
            // is set. After a failed write it stays in place.
            if (10000 == result && backup != null && removeBackup && !backup.delete()) {
                LOG.warn(StringTable.lookup(58, ""));
            }
        }
        return result;
    }

    private int commitInlinePathSafely(String text, String extra, String path) {
        int result = 0;
        try {
            result = commitInlinePath(text, extra, path);
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    /**
     * Sets the static inlinePath even when text is null. The text is written with its copy kept;
     * then mailDir is brought in line with the names quoted in it. Example: mailDir holds a and b
     * and text quotes b and c, so c is copied from inlinePath and a is deleted. The first failed
     * copy returns its code at once, and extra is written only after both passes.
     */
    private final int commitInlinePath(String text, String extra, String path) {
        inlinePath = path;
        int result;
        if (text == null) {
            result = 10000;
        } else {
            result = writeFileWithBackup(text, StringTable.lookup(1537, ""), false);
            if (10000 == result) {
                // names is listed once, before copying, so files copied in the first pass are not
                // in it and cannot be deleted by the second pass. A null listing skips both passes
                // and the write of extra.
                String[] names = new File(mailDir).list();
                if (names != null) {
                    ArrayList<String> quoted = parseQuotedLines(text);
                    // 未取得のファイルをコピーする
                    for (String quotedName : quoted) {
                        boolean found = false;
                        for (String name : names) {
                            if (quotedName.equals(name)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            result = copyFile(new File(inlinePath + File.separator + quotedName),
                                    new File(mailDir + File.separator + quotedName));
                            if (10000 != result) {
                                return result;
                            }
                        }
                    }
                    File file = new File(cacheRoot + File.separator + StringLookup.lookup("", 9)
                            + StringLookup.lookup("", 17));
                    if (file.exists() && !file.delete()) {
                        LOG.warn(StringTable.lookup(1683, ""));
                    }
                    // 参照されなくなったファイルを削除する
                    for (String name : names) {
                        boolean unused = true;
                        for (String quotedName : quoted) {
                            if (name.equals(quotedName)) {
                                unused = false;
                                break;
                            }
                        }
                        if (unused && !new File(mailDir + File.separator + name).delete()) {
                            LOG.warn(StringLookup.lookup("", 2915));
                        }
                    }
                    if (extra != null) {
                        result = writeFileWithBackup(extra, StringTable.lookup(66, ""), true);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies all of source into dest with one transferTo and forces content and metadata to
     * storage. Any IOException, including failure to open either file, returns 10002.
     */
    private final int copyFile(File source, File dest) {
        FileChannel out = null;
        FileChannel in = null;
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(dest).getChannel();
            in.transferTo(0L, in.size(), out);
            out.force(true);
        } catch (IOException e) {
            LOG.warn(StringLookup.lookup("", 2257) + e);
            return 10002;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.warn(StringTable.lookup(4, "") + e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOG.warn(StringLookup.lookup("", 1085) + e);
                }
            }
        }
        return 10000;
    }

    /**
     * Deletes the whole cacheRoot tree on a worker thread. Only if that succeeds are the in-memory
     * and stored unique ids cleared, so the next getCacheDir creates a fresh id.
     */
    public void deleteCacheAsync() {
        try {
            workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(cacheRoot);
                    if (file.exists()) {
                        try {
                            DirectoryCleaner.deleteTree(file);
                            uniqueId = null;
                            PermissionChecker.getInstance().setStoredUniqueId(null);
                        } catch (IOException e) {
                            LOG.warn(StringLookup.lookup("", 6) + e);
                        }
                    }
                }
            });
            workThread.start();
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Forgets the mail id and the pending send id, cancels the store's items, and returns mode to
     * 1 with FLAG_ONE set. Recipient groups and draftText are kept.
     */
    public void reset() {
        mailId = null;
        pendingSendId = null;
        if (itemStore != null) {
            itemStore.cancelAll();
        }
        mode = 1;
        try {
            contentWriter.setFlag(MailFlag.FLAG_ONE, true);
        } catch (MailException2 e) {
            LOG.warn(StringTable.lookup(62, ""), e);
        }
    }

    /**
     * Rebuilds the composition from the stored mail: To goes into group 2, Cc into 3, Bcc into 4
     * and Reply-To into 5, each through addItemGroup, which flushes. The draft text follows. Modes
     * 3 and 4 then copy the stored attachments into the store, and a mode-4 mail whose account
     * role is not DEFAULT drops back to mode 1.
     */
    public void loadFromMail() {
        if (mode == 1) {
            LOG.error(StringLookup.lookup("", -48));
            return;
        }
        try {
            contentWriter.setFlag(MailFlag.FLAG_ONE, true);
        } catch (MailException2 e) {
            LOG.warn(StringTable.lookup(-7, ""), e);
        }
        MailItem submission = AccountStore.getInstance().getMail(mailId);
        if (submission == null) {
            LOG.error(StringTable.lookup(136, ""));
            return;
        }
        try {
            ArrayList<AddressEntry> list = new ArrayList<AddressEntry>();
            for (Address item : submission.getTo()) {
                list.add(new AddressEntry(item.format(), item.getParam()));
            }
            addItemGroup(list.toArray(new AddressEntry[list.size()]), KIND_TWO);
        } catch (MailException2 e) {
            LOG.warn(StringLookup.lookup("", 2537), e);
        }
        try {
            ArrayList<AddressEntry> list = new ArrayList<AddressEntry>();
            for (Address item : submission.getCc()) {
                list.add(new AddressEntry(item.format(), item.getParam()));
            }
            addItemGroup(list.toArray(new AddressEntry[list.size()]), KIND_THREE);
        } catch (MailException2 e) {
            LOG.warn(StringLookup.lookup("", 56), e);
        }
        try {
            ArrayList<AddressEntry> list = new ArrayList<AddressEntry>();
            for (Address item : submission.getBcc()) {
                list.add(new AddressEntry(item.format(), item.getParam()));
            }
            addItemGroup(list.toArray(new AddressEntry[list.size()]), KIND_FOUR);
        } catch (MailException2 e) {
            LOG.warn(StringTable.lookup(4, ""), e);
        }
        try {
            ArrayList<AddressEntry> list = new ArrayList<AddressEntry>();
            for (Address item : submission.getReplyTo()) {
                list.add(new AddressEntry(item.format(), item.getParam()));
            }
            addItemGroup(list.toArray(new AddressEntry[list.size()]), ROLE_FIVE);
        } catch (MailException2 e) {
            LOG.warn(StringLookup.lookup("", 20), e);
        }
        try {
            setDraftText(submission.getDraftText());
        } catch (MailException2 e) {
            LOG.warn(StringLookup.lookup("", 3), e);
        }
        if (itemStore == null) {
            itemStore = new BackgroundJob(mailId, handler);
        }
        // For mode 4 with stored send mode 3, the copies carry the account address. In every other
        // case they are keyed by mailId and entry name only.
        if ((mode == 4) || (mode == 3)) {
            String address = null;
            if (mode == 4 && getSendMode() == 3) {
                address = getSendAddress();
            }
            itemStore.clearItems();
            BackgroundJob temp = new BackgroundJob(mailId, handler);
            if (temp.count() > 0) {
                for (CacheFile file : temp.snapshot()) {
                    CacheFile item;
                    if (address != null) {
                        item = new CacheFile(mailId, address, file.getEntryName(), true);
                    } else {
                        item = new CacheFile(mailId, file.getEntryName(), true);
                    }
                    item.setSourceUrl(file.getSourceUrl());
                    item.setContentType(file.getContentType());
                    itemStore.addItem(item);
                }
            }
            temp.release();
        }
        // resetNeeded remembers that the mail started as mode 4, so reloadItems still reloads
        // attachments after mode has become 1.
        if (mode == 4 && submission.getAccount().getRole() != AddressTypes.FolderRole.DEFAULT) {
            mode = 1;
            resetNeeded = true;
        }
    }

    /**
     * After this the store is null, so sends answer 10002 and cache-file calls report failure
     * until attachItemStore supplies a new store.
     */
    public void release() {
        if (itemStore != null) {
            itemStore.dispose();
            itemStore = null;
        }
        try {
            contentWriter.clear();
        } catch (MailException2 e) {
            LOG.warn(e.toString());
        }
    }

    public String getSessionTag() {
        return sessionTag;
    }

    /**
     * cancel(true) means onPostExecute is not called for these tasks, so their parked requests are
     * neither started nor cleared. The parked fields keep their values, and resultListener is
     * dropped so later results reach no listener.
     */
    public void cancelTasks() {
        if (attachmentAddTask != null) {
            attachmentAddTask.cancel(true);
        }
        attachmentAddTask = null;
        if (attachmentRemoveTask != null) {
            attachmentRemoveTask.cancel(true);
        }
        attachmentRemoveTask = null;
        if (attachmentLoadTask != null) {
            attachmentLoadTask.cancel(true);
        }
        attachmentLoadTask = null;
        if (draftTask != null) {
            draftTask.cancel(true);
        }
        draftTask = null;
        if (configTask != null) {
            configTask.cancel(true);
        }
        configTask = null;
        if (itemListTask != null) {
            itemListTask.cancel(true);
        }
        itemListTask = null;
        resultListener = null;
    }

    /**
     * Renames cacheRoot/name to a prefixed name. The prefixed path is returned whether or not the
     * file existed or the rename worked.
     */
    public String backupFile(String name) {
        String primaryPath = cacheRoot + File.separator + name;
        File primary = new File(primaryPath);
        String backupPath = cacheRoot + File.separator + StringTable.lookup(3135, "") + name;
        if (primary != null && primary.exists() && !primary.renameTo(new File(backupPath))) {
            LOG.warn(StringTable.lookup(61, ""));
        }
        return backupPath;
    }

    /**
     * The prefixed copy wins. If both exist, the plain file is deleted and the prefixed path
     * returned; if only the plain file exists its path is returned; if neither exists the result
     * is null.
     */
    private static String resolveStoredFile(String name) {
        String resultPath;
        try {
            resultPath = cacheRoot + File.separator + StringLookup.lookup("", 4) + name;
            File temp = new File(resultPath);
            String primaryPath = cacheRoot + File.separator + name;
            File primary = new File(primaryPath);
            if (temp.exists()) {
                if (primary.exists() && !primary.delete()) {
                    LOG.warn(StringTable.lookup(5, "") + name);
                }
            } else if (primary.exists()) {
                resultPath = primaryPath;
            } else {
                resultPath = null;
            }
        } catch (ListenerException3 e) {
            resultPath = null;
        }
        return resultPath;
    }

    /**
     * Moves the prefixed copy back to the plain name when it exists. The plain path is returned
     * either way.
     */
    private final String renameToTemp(String name) {
        String tempPath = cacheRoot + File.separator + StringLookup.lookup("", 5) + name;
        File temp = new File(tempPath);
        String primaryPath = cacheRoot + File.separator + name;
        if ((temp != null) && temp.exists() && !temp.renameTo(new File(primaryPath))) {
            LOG.warn(StringLookup.lookup("", 67));
        }
        return primaryPath;
    }

    /**
     * readFileText joins lines without separators, so the stored id is read as one line. A missing
     * file leaves mailId null.
     */
    private final void loadDraft() {
        try {
            String fileName = resolveStoredFile(StringLookup.lookup("", 6));
            if (fileName == null) {
                mailId = null;
            } else {
                mailId = readFileText(fileName);
            }
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * The file's text must parse as an integer. When no file resolves, the mode is left unchanged.
     */
    private final void loadSendMode() {
        String fileName = resolveStoredFile(StringTable.lookup(901, ""));
        if (fileName != null) {
            String temp = readFileText(fileName);
            if (temp != null) {
                mode = Integer.parseInt(temp);
            }
        }
    }

    // 保存された宛先一覧（アドレスとラベルを交互に1行ずつ）を読み込む
    private final void loadItemGroup(String name, int kind) {
        // Lines alternate address, label. For example "a", "x", "b", "" gives (a, x) and (b,
        // null), because an empty label becomes null. An odd line count or a read error adds a
        // null group. The file is then moved back to its plain name.
        String path = resolveStoredFile(name);
        if (path != null) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            ItemGroup group;
            try {
                fileReader = new FileReader(path);
                bufferedReader = new BufferedReader(fileReader);
                ArrayList<String> addresses = new ArrayList<String>();
                ArrayList<String> labels = new ArrayList<String>();
                String line;
                int cnt = 0;
                while ((line = bufferedReader.readLine()) != null) {
                    if (cnt % 2 == 0) {
                        addresses.add(line);
                    } else if (1 == cnt % 2) {
                        labels.add(line);
                    }
                    cnt++;
                }
                if (addresses.size() != labels.size()) {
                    LOG.warn(StringLookup.lookup("", 901));
                    group = null;
                } else {
                    AddressEntry[] entries = new AddressEntry[addresses.size()];
                    for (int i = 0; i < addresses.size(); i++) {
                        String label = labels.get(i);
                        if ("".equals(label)) {
                            label = null;
                        }
                        entries[i] = new AddressEntry(addresses.get(i), label);
                    }
                    group = new ItemGroup(entries, kind);
                }
            } catch (FileNotFoundException e) {
                LOG.warn(StringTable.lookup(35, "") + e);
                group = null;
            } catch (IOException e) {
                LOG.warn(StringLookup.lookup("", 77) + e);
                group = null;
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        LOG.warn(StringTable.lookup(6, "") + e);
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        LOG.warn(StringLookup.lookup("", 165) + e);
                    }
                }
            }
            itemGroups.add(group);
            renameToTemp(name);
        }
    }

    /**
     * Decodes the stored text with StringCodec and keeps it as draftText, which flushItems writes
     * as the subject.
     */
    private final void loadSessionTag() {
        try {
            String filePath = resolveStoredFile(StringTable.lookup(6, ""));
            if (filePath != null) {
                draftText = StringCodec.decode(readFileText(filePath)).toString();
                renameToTemp(StringLookup.lookup("", 39));
            }
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * When the resolved path is the plain list file, files in mailDir that the list no longer
     * quotes are deleted. It then builds a multipart list: first a nested part from the inline
     * list and the optional inline file, then one part per file in mailDir. A MailException10
     * keeps what was built so far.
     */
    private final void loadMessageList() {
        String fileName = resolveStoredFile(StringTable.lookup(-108, ""));
        if (fileName != null) {
            String listPath = cacheRoot + File.separator + StringTable.lookup(6, "")
                    + StringLookup.lookup("", -65);
            if (fileName.equals(listPath)) {
                // 前回使用分のキャッシュのうち参照されていないものを削除
                String inlineList = readFileText(listPath);
                String[] list = new File(mailDir).list();
                ArrayList<String> quoted = parseQuotedLines(inlineList);
                if (list != null) {
                    for (String file : list) {
                        boolean delete = true;
                        for (String quotedName : quoted) {
                            if (file.equals(quotedName)) {
                                delete = false;
                                break;
                            }
                        }
                        if (delete) {
                            File cachedLine = new File(mailDir + File.separator + file);
                            if (!cachedLine.delete()) {
                                // 削除失敗は無視する
                            }
                        }
                    }
                }
            }
            String inlineList = renameToTemp(StringLookup.lookup("", 429));
            String inlineFile = resolveStoredFile(StringLookup.lookup("", 6));
            if (inlineFile != null) {
                inlineFile = renameToTemp(StringTable.lookup(3, ""));
            }
            MailItemList parts = null;
            try {
                parts = new MailItemList();
                MailItemList nest = new MailItemList(StringLookup.lookup("", 62), null);
                nest.add(buildMimePart(inlineList, null, null));
                if (inlineFile != null) {
                    nest.add(buildMimePart(null, inlineFile, null));
                }
                parts.add(new MimePart(nest));
                File result = new File(mailDir);
                if (result.exists()) {
                    // Each file left in mailDir becomes its own part, with a header chosen from
                    // its file name by buildMimePart.
                    for (String fileName1 : result.list()) {
                        parts.add(buildMimePart(mailDir + File.separator + fileName1, null, fileName1));
                    }
                }
            } catch (MailException10 e) {
                LOG.warn(StringTable.lookup(-72, "") + e);
            }
            messageList = parts;
        }
    }

    // 保存された添付ファイル一覧（5行で1件）を読み込む
    private final void loadItemsFromFile() {
        // Each record is five lines in the order ItemListSaveTask writes them. A record with both
        // key and entry name gives a keyed CacheFile. A record missing either gives an anonymous
        // CacheFile that keeps only path, URL and type. Only the first two columns are checked for
        // equal length before the loop.
        String fileName = resolveStoredFile(StringLookup.lookup("", 47));
        if (fileName != null) {
            ArrayList<String> arr1 = new ArrayList<String>();
            ArrayList<String> arr2 = new ArrayList<String>();
            ArrayList<String> arr3 = new ArrayList<String>();
            ArrayList<String> arr4 = new ArrayList<String>();
            ArrayList<String> arr5 = new ArrayList<String>();
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(fileName);
                bufferedReader = new BufferedReader(fileReader);
                String line;
                int cnt = 0;
                while ((line = bufferedReader.readLine()) != null) {
                    if (cnt % 5 == 0) {
                        // key
                        arr1.add(line);
                    } else if (1 == cnt % 5) {
                        // entryName
                        arr2.add(line);
                    } else if (2 == cnt % 5) {
                        // filePath
                        arr3.add(line);
                    } else if (3 == cnt % 5) {
                        // sourceUrl
                        arr4.add(line);
                    } else if (4 == cnt % 5) {
                        // contentType
                        arr5.add(line);
                    }
                    cnt++;
                }
            } catch (FileNotFoundException e) {
                LOG.warn(StringTable.lookup(621, "") + e);
            } catch (IOException e) {
                LOG.warn(StringTable.lookup(5, "") + e);
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        LOG.warn(StringLookup.lookup("", 95) + e);
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        LOG.warn(StringLookup.lookup("", 48) + e);
                    }
                }
            }
            if (arr1.size() != arr2.size()) {
                LOG.warn(StringTable.lookup(81, ""));
            } else {
                for (int i = 0; i < arr1.size(); i++) {
                    final String key = arr1.get(i);
                    final String enrtyName = arr2.get(i);
                    final String filePath = arr3.get(i);
                    final String sourceUrl = arr4.get(i);
                    final String contentType = arr5.get(i);
                    CacheFile item;
                    if (!"".equals(key) && !"".equals(enrtyName)) {
                        String account = null;
                        // The account address is attached only to items of the current mail when
                        // mode is 4 and the stored send mode is 3, the same rule loadFromMail
                        // applies.
                        if ((mailId != null)
                                && mailId.equals(key)
                                && (mode == 4)
                                && (getSendMode() == 3)) {
                            account = getSendAddress();
                        }
                        if (account != null) {
                            item = new CacheFile(key, account, enrtyName, true);
                        } else {
                            item = new CacheFile(key, enrtyName, true);
                        }
                        item.setSourceUrl(sourceUrl);
                        item.setContentType(contentType);
                        if ((filePath != null) && (filePath.length() > 0)) {
                            item.setFilePath(filePath);
                            // ファイルが存在しない場合はキャッシュファイルのパスに置き換える
                            if (!new File(filePath).exists() && item.prepareCacheFile()) {
                                String filePath1 = item.getCacheFile().getPath();
                                if ((filePath1 != null) && (filePath1.length() > 0)) {
                                    item.setFilePath(filePath1);
                                }
                            }
                        }
                    } else {
                        item = new CacheFile();
                        item.setFilePath(filePath);
                        item.setSourceUrl(sourceUrl);
                        item.setContentType(contentType);
                    }
                    itemStore.addItem(item);
                }
            }
            renameToTemp(StringTable.lookup(4, ""));
        }
    }

    /**
     * Returns the file's lines joined with no separator, so "ab\ncd" reads as "abcd". It returns
     * null if the file is missing or unreadable.
     */
    private static String readFileText(String name) {
        String text = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(name);
            bufferedReader = new BufferedReader(fileReader);
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            text = sb.toString();
        } catch (FileNotFoundException e) {
            LOG.warn(StringLookup.lookup("", 2805) + e);
        } catch (IOException e) {
            LOG.warn(StringLookup.lookup("", 24) + e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    LOG.warn(StringTable.lookup(1071, "") + e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LOG.warn(StringTable.lookup(-113, "") + e);
                }
            }
        }
        return text;
    }

    // 区切り文字列の後ろから次の '"' までの部分を順に取り出す
    private final ArrayList<String> parseQuotedLines(String value) {
        ArrayList<String> quoted = new ArrayList<String>();
        if (value != null) {
            StringTable.lookup(-99, "");
            while (true) {
                int idx = value.indexOf(StringTable.lookup(123, ""));
                if (-1 == idx) {
                    return quoted;
                }
                value = value.substring(idx + StringTable.lookup(66, "").length(),
                        value.length());
                idx = value.indexOf('"');
                if (-1 == idx) {
                    return quoted;
                }
                quoted.add(value.substring(0, idx));
            }
        }
        return quoted;
    }

    /**
     * path takes precedence over filePath as the content source. With no fileName, the header
     * depends on which of the two was given. With a fileName, the headers depend on its suffix and
     * carry the name. It returns null if TempDirContent or MimePart fails, and callers add that
     * null as it is.
     */
    private static MimePart buildMimePart(String path, String filePath, String fileName) {
        MimePart result = null;
        TempDirContent content;
        try {
            content = new TempDirContent();
        } catch (IOException e) {
            LOG.warn(StringTable.lookup(37, "") + e);
            content = null;
        }
        if (content != null) {
            content.setPath(path != null ? path : filePath);
            try {
                MimePart part = new MimePart(content);
                if (fileName == null) {
                    if (path != null) {
                        part.setHeader(StringLookup.lookup("", 104),
                                StringTable.lookup(183, ""));
                    } else {
                        part.setHeader(StringLookup.lookup("", -15),
                                StringTable.lookup(651, ""));
                    }
                } else {
                    String header;
                    if (fileName.endsWith(StringLookup.lookup("", 783))
                            || fileName.endsWith(StringLookup.lookup("", 1711))) {
                        header = StringTable.lookup(2145, "");
                    } else if (fileName.endsWith(StringTable.lookup(253, ""))) {
                        header = StringLookup.lookup("", 94);
                    } else if (fileName.endsWith(StringLookup.lookup("", 10))) {
                        header = StringLookup.lookup("", 5);
                    } else {
                        header = StringTable.lookup(111, "");
                    }
                    part.setHeader(StringTable.lookup(105, ""),
                            header + StringTable.lookup(80, "") + fileName);
                    part.setHeader(StringTable.lookup(6, ""), StringLookup.lookup("", 3));
                    part.setHeader(StringLookup.lookup("", 693), fileName);
                    part.setHeader(StringLookup.lookup("", -87), StringLookup.lookup("", 4) + fileName);
                }
                result = part;
            } catch (MailException10 e) {
                LOG.warn(StringTable.lookup(23, "") + e);
            }
        }
        return result;
    }

    /**
     * Loads the three recipient groups (kinds 3, 4, 5) from files and writes them to the writer.
     * Unlike flushItems it does not touch the subject.
     */
    public boolean loadAllGroups() {
        boolean result = false;
        try {
            loadItemGroup(StringTable.lookup(4, ""), KIND_THREE);
            loadItemGroup(StringLookup.lookup("", 477), KIND_FOUR);
            loadItemGroup(StringLookup.lookup("", 4), ROLE_FIVE);
            result = writeAllGroups();
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    /**
     * null becomes an empty string, and the flush makes the subject follow at once.
     */
    public void setDraftText(String text) {
        try {
            draftText = new String(text == null ? "" : text);
            flushItems();
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * Replaces the entries of the first group of the same kind, or appends a new group, so at most
     * one group per kind comes from this path. For example, adding kind 3 twice leaves one group 3
     * holding the second array.
     */
    public void addItemGroup(AddressEntry[] array, int kind) {
        try {
            boolean found = false;
            for (ItemGroup group : itemGroups) {
                if ((group != null) && (ItemGroup.getKind(group) == kind)) {
                    group.replaceEntries(array);
                    found = true;
                    break;
                }
            }
            if (!found) {
                itemGroups.add(new ItemGroup(array, kind));
            }
            flushItems();
        } catch (ListenerException3 e) {
            //
        }
    }

    public BackgroundJob getItemStore() {
        return itemStore;
    }

    public int getStoredCount() {
        int result = 0;
        if (contentWriter == null) {
            LOG.warn(StringTable.lookup(13, ""));
        } else {
            try {
                result = contentWriter.getCount();
            } catch (MailException10 e) {
                LOG.error(StringLookup.lookup("", 215), e);
            }
        }
        return result;
    }

    public String getStoredName() {
        String result = null;
        if (contentWriter == null) {
            LOG.warn(StringLookup.lookup("", -80));
        } else {
            try {
                result = contentWriter.getSubject();
            } catch (MailException10 e) {
                LOG.error(StringTable.lookup(153, ""), e);
            }
        }
        return result;
    }

    public boolean isConnected() {
        boolean result = false;
        try {
            if (contentWriter == null) {
                LOG.warn(StringLookup.lookup("", 35));
            } else {
                result = contentWriter.hasFlag(MailFlag.FLAG_TWO);
            }
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    /**
     * kind 6 collects To, Cc and Bcc; kind 1 collects those plus the sender; any other value
     * collects that single kind. An empty result is returned as null, not as an empty array.
     */
    public AddressEntry[] collectEntries(int kind) {
        AddressEntry[] result = null;
        try {
            if (contentWriter == null) {
                LOG.warn(StringLookup.lookup("", 61));
            } else {
                ArrayList<AddressEntry> list = new ArrayList<AddressEntry>();
                if (kind == ROLE_SIX) {
                    collectAddresses(list, KIND_THREE);
                    collectAddresses(list, KIND_FOUR);
                    collectAddresses(list, ROLE_FIVE);
                } else if (kind != KIND_ONE) {
                    collectAddresses(list, kind);
                } else {
                    collectAddresses(list, KIND_THREE);
                    collectAddresses(list, KIND_FOUR);
                    collectAddresses(list, ROLE_FIVE);
                    collectAddresses(list, KIND_TWO);
                }
                result = (list.size() == 0) ? null : list.toArray(new AddressEntry[0]);
            }
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    /**
     * With flush set, it returns null when flushItems fails, so a non-null result always holds the
     * current groups and subject.
     */
    public ContentWriter getWriterChecked(boolean flush) {
        ContentWriter target;
        if (flush && (!flushItems())) {
            LOG.error(StringTable.lookup(4, ""));
            target = null;
        } else {
            target = contentWriter;
        }
        return target;
    }

    public ContentWriter getContentWriter() {
        return contentWriter;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Prefers the stored mail's mode column and falls back to the in-memory mode when there is no
     * mail id, no stored mail or no column.
     */
    public int getSendMode() {
        int result = mode;
        if (mailId != null) {
            MailItem mail = AccountStore.getInstance().getMail(mailId);
            if (mail != null) {
                ColumnIds columns = ColumnIds.forItem(mail);
                if (columns != null) {
                    result = columns.getInt(ColumnIds.Column.MODE_COLUMN, result);
                }
            }
        }
        return result;
    }

    public String getMailId() {
        return mailId;
    }

    /**
     * Prefers the stored mail's address column and otherwise returns the mail id itself. It may be
     * null when mailId is null.
     */
    public String getSendAddress() {
        String result = null;
        try {
            String defaultValue = mailId;
            if (mailId != null) {
                MailItem mail = AccountStore.getInstance().getMail(mailId);
                if (mail != null) {
                    ColumnIds columns = ColumnIds.forItem(mail);
                    if (columns != null) {
                        result = columns.getString(ColumnIds.Column.ADDRESS_COLUMN);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
            result = defaultValue;
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    /**
     * true only when cacheRoot lists the marker entry from the string table. A missing or
     * unreadable root gives false.
     */
    public static boolean hasCacheDir() {
        boolean result = false;
        try {
            String[] list = new File(cacheRoot).list();
            if (list != null) {
                for (String name : list) {
                    if (StringTable.lookup(-101, "").equals(name)) {
                        return true;
                    }
                }
                return result;
            }
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    public static boolean hasAccountDir() {
        boolean result = false;
        String[] list = new File(cacheRoot).list();
        if (list != null) {
            for (String name : list) {
                if (StringTable.lookup(108, "").equals(name)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Reads the id from the registered instance when there is one, otherwise from the stored file,
     * without building an instance.
     */
    public static String getCurrentMailId() {
        String result = null;
        RecipientSource content = CarrierMailApplication.getAppInstance().getConfigStore();
        if (content != null) {
            result = content.getMailId();
        } else if (hasCacheDir()) {
            String fileName = resolveStoredFile(StringLookup.lookup("", 64));
            if (fileName != null) {
                result = readFileText(fileName);
            }
        }
        return result;
    }

    /**
     * true from submission until the callback marks the send finished through setSendFinished.
     */
    public boolean isSendPending() {
        boolean result = false;
        try {
            if ((sendTask != null) && (!sendFinished)) {
                result = true;
            }
        } catch (ListenerException3 e) {
            //
        }
        return result;
    }

    public void reloadItems() {
        // Reloads only for an existing mail in mode 3 or 4, or one that loadFromMail switched from
        // mode 4 to 1. Items are re-keyed by mailId and entry name, with no account address.
        if ((mailId != null)
                && ((mode == 4) || (mode == 3) || resetNeeded)) {
            BackgroundJob temp = new BackgroundJob(mailId, handler);
            if (temp != null) {
                CacheFile[] items = temp.snapshot();
                if (items != null) {
                    itemStore.clearItems();
                    for (CacheFile file : items) {
                        CacheFile item = new CacheFile(mailId, file.getEntryName(), true);
                        item.setSourceUrl(file.getSourceUrl());
                        item.setContentType(file.getContentType());
                        itemStore.addItem(item);
                    }
                }
                temp.release();
            }
        }
    }

    public void setSyncPending(boolean pending) {
        try {
            syncPending = pending;
        } catch (ListenerException3 e) {
            //
        }
    }

    // 送信タスクの取り消しを作業スレッドで行う
    private final void markSendRunning() {
        try {
            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MailSendTask task = sendTask;
                        if (task != null) {
                            TaskRegistry.getInstance().cancel(task);
                        }
                    } catch (ListenerException3 e) {
                        //
                    }
                }
            });
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * stopped is set before the cancel is queued, so the callback can see isStopped as soon as the
     * task is cancelled.
     */
    public void startSync() {
        stopped = true;
        markSendRunning();
    }

    // The send's callback (SendCallback) reaches the state of the send through these.
    private boolean stopped; // the send was stopped (startSync)
    private boolean eulaShown;
    private String errorMessage;
    private String lastResult; // the server's answer to the last send

    static DcmPrettyLog getLog() {
        return LOG;
    }

    /**
     * The static helpers below let SendCallback read and change this instance's send state.
     */
    static void clearPending(RecipientSource source) {
        source.pendingSendId = null;
    }

    /**
     * The only way besides sendInternal to change sendTask; setting null here lets sendInternal
     * accept the next send.
     */
    static void setCurrentTask(RecipientSource source, MailSendTask task) {
        source.sendTask = task;
    }

    static MailSendTask getCurrentTask(RecipientSource source) {
        return source.sendTask;
    }

    /**
     * Routes through postResult, so the listener runs on the handler thread when there is one.
     */
    static void reportResult(RecipientSource source, int code, String message, ResultListener listener) {
        source.postResult(code, message, listener);
    }

    /** The listener of the send (reportResult hands it to postResult, as sendInternal does). */
    static ResultListener getError(RecipientSource source) {
        return source.resultListener;
    }

    static String getErrorMessage(RecipientSource source) {
        return source.errorMessage;
    }

    static boolean isStopped(RecipientSource source) {
        return source.stopped;
    }

    static boolean isEulaShown(RecipientSource source) {
        return source.eulaShown;
    }

    /**
     * The same lock that setResultListener takes.
     */
    static Object getSyncLock(RecipientSource source) {
        return source.syncLock;
    }

    /**
     * The single-thread executor that runs sends and cancellations, so work queued through it runs
     * in order with them.
     */
    static ExecutorService getExecutor(RecipientSource source) {
        return source.workExecutor;
    }

    static MailSendTask.SendParams getSendContext(RecipientSource source) {
        return source.sendParams;
    }

    /**
     * Asks RecentStringCache to drop the key that rememberRecent stored for these parameters.
     */
    static void releaseContext(MailSendTask.SendParams params) {
        scheduleRemoval(params);
    }

    static void releaseTask(MailSendTask task) {
        if (task != null) {
            TaskRegistry.getInstance().cancel(task);
        }
    }

    static String getSessionTag(RecipientSource source) {
        return source.sessionTag;
    }

    static void setSendFinished(RecipientSource source, boolean finished) {
        source.sendFinished = finished;
    }

    static void setLastResult(RecipientSource source, String result) {
        source.lastResult = result;
    }

    /**
     * Each group added and the text set flush the writer, and setMessage then clears the writer
     * and sets the list as content.
     */
    public void prepareMessage(Attachment2 messageList, String text,
                               ArrayList<AddressEntry> toList, ArrayList<AddressEntry> ccList,
                               ArrayList<AddressEntry> bccList) {
        try {
            // 宛先を設定
            addGroups(toList, ccList, bccList);
            // 件名と本文を設定
            setDraftText(text);
            // 添付ファイルを設定
            setMessage(messageList);
        } catch (ListenerException3 e) {
            //
        }
    }

    /**
     * A null list is skipped, so the group of that kind keeps its earlier entries.
     */
    public void addGroups(ArrayList<AddressEntry> toList,
                          ArrayList<AddressEntry> ccList, ArrayList<AddressEntry> bccList) {
        try {
            addGroup(toList, KIND_THREE);
            addGroup(ccList, KIND_FOUR);
            addGroup(bccList, ROLE_FIVE);
        } catch (ListenerException3 e) {
            //
        }
    }

    private final void addGroup(ArrayList<AddressEntry> list, int role) {
        if (list != null) {
            addItemGroup(
                    list.toArray(new AddressEntry[list.size()]),
                    role);
        }
    }

    /**
     * One recipient kind and its entries. The static accessors read another instance's fields and
     * return the raw entry list.
     */
    private static class ItemGroup {

        public static int getKind(ItemGroup owner) {
            return owner.kind;
        }

        public static ArrayList getEntries(ItemGroup owner) {
            return owner.entries;
        }

        private ArrayList<AddressEntry> entries = new ArrayList<AddressEntry>();
        private int kind;

        public ItemGroup(AddressEntry[] list, int kind) {
            this.kind = kind;
            replaceEntries(list);
        }

        /**
         * Clears and then copies, so the group holds exactly the given array's elements in order.
         */
        public void replaceEntries(AddressEntry[] list) {
            try {
                entries.clear();
                for (AddressEntry entry : list) {
                    entries.add(entry);
                }
            } catch (ListenerException3 e) {
                //
            }
        }
    }

    /**
     * Results are Integer codes. A null result, as when doInBackground caught ListenerException3,
     * calls no hook at all, so the subclass's task field keeps its value and later requests stay
     * parked.
     */
    private abstract class CallbackTask extends AsyncTask {

        private ResultCallback3 callback;

        @Override
        public void onPostExecute(Object result) {
            try {
                dispatchResult((Integer) result);
            } catch (ListenerException3 e) {
                //
            }
        }

        /**
         * Order matters: onPrepare clears the task field first, then the callback runs, then
         * onSuccess (only for 10000) starts the parked request, and onFinish clears the parked
         * fields after the start has read them.
         */
        public void dispatchResult(Integer result) {
            if (result != null) {
                try {
                    onPrepare();
                    if (callback != null) {
                        callback.onStatus(result.intValue());
                    }
                    switch (result) {
                        case 10000:
                            onSuccess();
                            break;
                        default:
                            break;
                    }
                    onFinish();
                } catch (ListenerException3 e) {
                    //
                }
            }
        }

        public void setCallback(ResultCallback3 callback) {
            try {
                this.callback = callback;
            } catch (ListenerException3 e) {
                //
            }
        }

        public abstract void onPrepare();

        public abstract void onFinish();

        public abstract void onSuccess();
    }

    /**
     * Writes each entry as an address line followed by a label line, empty when there is no label,
     * giving the pairs loadItemGroup reads. For example (a, x) and (b, null) become "a\nx\nb\n\n".
     */
    private abstract class TdListSaveTask extends CallbackTask {

        private AddressEntry[] entries;
        private String fileName;

        @Override
        public Object doInBackground(Object[] param) {
            Integer result = null;
            try {
                result = saveEntries((Void[]) param);
            } catch (ListenerException3 e) {
                //
            }
            return result;
        }

        public Integer saveEntries(Void... param) {
            Integer result = null;
            try {
                StringBuilder sb = new StringBuilder();
                for (AddressEntry entry : entries) {
                    String address = entry.getAddress();
                    String label = entry.getLabel();
                    sb.append(address).append('\n');
                    if (!TextUtils.isEmpty(label)) {
                        sb.append(label);
                    }
                    sb.append('\n');
                }
                String string = sb.toString();
                result = writeFileWithBackupSafely(string, fileName, true);
            } catch (ListenerException3 e) {
                //
            }
            return result;
        }

        public void setEntries(AddressEntry[] entries, String fileName) {
            try {
                this.entries = entries;
                this.fileName = fileName;
            } catch (ListenerException3 e) {
                //
            }
        }

    }

    /**
     * Runs commitInlinePath in the background with name, address and token as its text, extra and
     * path.
     */
    private class ConfigSaveTask extends CallbackTask {

        private String name;
        private String address;
        private String token;

        @Override
        public Object doInBackground(Object[] param) {
            Integer result = null;
            try {
                result = saveConfig((Void[]) param);
            } catch (ListenerException3 e) {
                //
            }
            return result;
        }

        public Integer saveConfig(Void... param) {
            Integer result = null;
            try {
                result = commitInlinePathSafely(name, address, token);
            } catch (ListenerException3 e) {
                //
            }
            return result;
        }

        public void setValues(String name, String address, String token) {
            try {
                this.name = name;
                this.address = address;
                this.token = token;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onSuccess() {
            if ((account_name != null) && (account_address != null) && (account_token != null)) {
                startConfigSaveSafely(account_name, account_address, account_token, configCallback);
            }
        }

        @Override
        public void onPrepare() {
            try {
                configTask = null;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onFinish() {
            try {
                account_name = null;
                account_address = null;
                account_token = null;
                configCallback = null;
            } catch (ListenerException3 e) {
                //
            }
        }

    }

    /**
     * Writes the fileName field as the content of a fixed file, with the copy removed on success.
     */
    private class FileSaveTask extends CallbackTask {

        private String fileName;

        @Override
        public Object doInBackground(Object[] param) {
            Integer result = null;
            try {
                result = saveFile((Void[]) param);
            } catch (ListenerException3 e) {
                //
            }
            return result;
        }

        public Integer saveFile(Void... param) {
            Integer result = null;
            try {
                result = writeFileWithBackupSafely(fileName, StringLookup.lookup("", -22), true);
            } catch (ListenerException3 e) {
                //
            }
            return result;
        }

        public void setFileName(String fileName) {
            try {
                this.fileName = fileName;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onSuccess() {
            if (accountId != null) {
                startDraftLoadSafely(accountId, draftCallback);
            }
        }

        @Override
        public void onPrepare() {
            try {
                draftTask = null;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onFinish() {
            try {
                accountId = null;
                draftCallback = null;
            } catch (ListenerException3 e) {
                //
            }
        }

    }

    /**
     * Writes five lines per item: key, entry name, file path, source URL and content type. An
     * empty field becomes an empty line, which keeps the record aligned for loadItemsFromFile.
     */
    private class ItemListSaveTask extends CallbackTask {

        private CacheFile[] items;

        @Override
        public Object doInBackground(Object[] param) {
            Integer result = null;
            try {
                result = saveItems((Void[]) param);
            } catch (ListenerException3 e) {
                //
            }
            return result;
        }

        public Integer saveItems(Void... param) {
            final StringBuilder sb = new StringBuilder();
            for (CacheFile file : items) {
                final String key = file.getKey();
                if (!TextUtils.isEmpty(key)) {
                    sb.append(key);
                }
                sb.append('\n');
                final String enrtyName = file.getEntryName();
                if (!TextUtils.isEmpty(enrtyName)) {
                    sb.append(enrtyName);
                }
                sb.append('\n');
                final String filePath = file.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    sb.append(filePath);
                }
                sb.append('\n');
                final String sourceUrl = file.getSourceUrl();
                if (!TextUtils.isEmpty(sourceUrl)) {
                    sb.append(sourceUrl);
                }
                sb.append('\n');
                final String contentType = file.getContentType();
                if (!TextUtils.isEmpty(contentType)) {
                    sb.append(contentType);
                }
                sb.append('\n');
            }
            String string = sb.toString();
            return writeFileWithBackupSafely(string, StringLookup.lookup("", 5), true);
        }

        public void setItems(CacheFile[] items) {
            try {
                this.items = items;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onSuccess() {
            if (cacheFiles != null) {
                startItemListSaveSafely(cacheFiles, itemListCallback);
            }
        }

        @Override
        public void onPrepare() {
            try {
                itemListTask = null;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onFinish() {
            try {
                cacheFiles = null;
                itemListCallback = null;
            } catch (ListenerException3 e) {
                //
            }
        }

    }

    /**
     * This and the next two tasks differ only in the fields they clear and replay; each restarts
     * its own parked request after a 10000 result.
     */
    private class AttachmentLoadTask extends TdListSaveTask {

        @Override
        public void onSuccess() {
            if (attachmentLoadItems != null) {
                startAttachmentLoadSafely(attachmentLoadItems, attachmentLoadCallback);
            }
        }

        @Override
        public void onPrepare() {
            try {
                attachmentLoadTask = null;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onFinish() {
            try {
                attachmentLoadItems = null;
                attachmentLoadCallback = null;
            } catch (ListenerException3 e) {
                //
            }
        }

    }

    private class AttachmentRemoveTask extends TdListSaveTask {

        @Override
        public void onSuccess() {
            if (attachmentRemoveItems != null) {
                startAttachmentRemoveSafely(attachmentRemoveItems, attachmentRemoveCallback);
            }
        }

        @Override
        public void onPrepare() {
            try {
                attachmentRemoveTask = null;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onFinish() {
            try {
                attachmentRemoveItems = null;
                attachmentRemoveCallback = null;
            } catch (ListenerException3 e) {
                //
            }
        }

    }

    private class AttachmentAddTask extends TdListSaveTask {

        @Override
        public void onSuccess() {
            if (attachmentAddItems != null) {
                startAttachmentAddSafely(attachmentAddItems, attachmentAddCallback);
            }
        }

        @Override
        public void onPrepare() {
            try {
                attachmentAddTask = null;
            } catch (ListenerException3 e) {
                //
            }
        }

        @Override
        public void onFinish() {
            try {
                attachmentAddItems = null;
                attachmentAddCallback = null;
            } catch (ListenerException3 e) {
                //
            }
        }

    }

}
