package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A screen's access to the folders and mails of one viewer type, and the screens' view of the mail check that runs
 * in the background: its state and progress go to the registered listeners, and a screen may ask it to stop.
 * The screens' listeners name the same states in three ways (State, UpdateState, LoadState).
 */
public class FolderLoader {
    public interface StateListener {
        enum State {
            FETCHING, RECEIVING, SYNCING, COMPLETED, STOP_REQUESTED;
            /** The kind of check running; 1 and 3 run without a progress display. */
            public int phase;
        }
        void onStateChanged(State state);
        void onProgress(State state, int done, int max);
    }
    public interface UpdateListener {
        enum UpdateState {
            NORMAL, STARTED, PROGRESS, RESTARTED, STOPPED;
            /** The kind of check running; 1 and 3 run without a progress display. */
            public int processType;
        }
        void onStateChanged(UpdateState state);
        void onProgress(UpdateState state, int current, int total);
    }
    public interface LoadListener {
        enum LoadState { IDLE }
        void onLoadStateChanged(LoadState state);
        void onLoadProgress(LoadState state, int done, int max);
    }
    public static class FolderRecord {
    }

    /** What stop() answers when a running check accepts the request. */
    public static final int STOP_ACCEPTED = 12113;
    /** What stop() answers when no check is running. */
    public static final int STOP_NOT_RUNNING = 10002;

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();
    private static final List<UpdateListener> updateListeners = new CopyOnWriteArrayList<UpdateListener>();
    private static final List<LoadListener> loadListeners = new CopyOnWriteArrayList<LoadListener>();
    private static volatile StateListener.State checkState = StateListener.State.COMPLETED;

    private final Handler handler;
    private final int viewerType;
    private int stopResult = STOP_NOT_RUNNING;
    private TransferListener2 transferListener;
    private volatile int loadGeneration;

    public FolderLoader(final Handler handler, final int viewerType) {
        this(false, handler, viewerType);
    }

    public FolderLoader(final boolean keepLoaded, final Handler handler, final int viewerType) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.viewerType = viewerType;
    }

    public FolderLoader(final int viewerType) {
        this(null, viewerType);
    }

    public static void addStateListener(final StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static void removeStateListener(final StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addListener(final UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public static void removeListener(final UpdateListener listener) {
        updateListeners.remove(listener);
    }

    public static void addListener(final LoadListener listener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public static void removeListener(final LoadListener listener) {
        loadListeners.remove(listener);
    }

    /** Whether a mail check is running now. */
    public static boolean isChecking() {
        return checkState == StateListener.State.FETCHING || checkState == StateListener.State.RECEIVING
                || checkState == StateListener.State.SYNCING;
    }

    /**
     * Called by the running mail check when its state changes: each registered screen hears it on the main thread,
     * under its own name for the state.
     */
    public static synchronized void changeState(final StateListener.State state, final int phase) {
        checkState = state;
        state.phase = phase;
        final UpdateListener.UpdateState update = toUpdateState(state);
        update.processType = phase;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                state.phase = phase;
                update.processType = phase;
                for (StateListener listener : stateListeners) {
                    listener.onStateChanged(state);
                }
                for (UpdateListener listener : updateListeners) {
                    listener.onStateChanged(update);
                }
                for (LoadListener listener : loadListeners) {
                    listener.onLoadStateChanged(LoadListener.LoadState.IDLE);
                }
            }
        });
    }

    /** Called by the running mail check as mails are done. */
    public static void changeProgress(final int done, final int max) {
        final StateListener.State state = checkState;
        final UpdateListener.UpdateState update = toUpdateState(state);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onProgress(state, done, max);
                }
                for (UpdateListener listener : updateListeners) {
                    listener.onProgress(update, done, max);
                }
                for (LoadListener listener : loadListeners) {
                    listener.onLoadProgress(LoadListener.LoadState.IDLE, done, max);
                }
            }
        });
    }

    private static UpdateListener.UpdateState toUpdateState(final StateListener.State state) {
        switch (state) {
            case FETCHING:
                return UpdateListener.UpdateState.STARTED;
            case RECEIVING:
                return UpdateListener.UpdateState.PROGRESS;
            case SYNCING:
                return UpdateListener.UpdateState.RESTARTED;
            case STOP_REQUESTED:
                return UpdateListener.UpdateState.STOPPED;
            default:
                return UpdateListener.UpdateState.NORMAL;
        }
    }

    /**
     * Asks the running mail check to stop.
     * @return {@link #STOP_ACCEPTED} when a check was running and takes the request, else {@link #STOP_NOT_RUNNING}
     */
    public int stop() {
        synchronized (FolderLoader.class) {
            if (isChecking()) {
                changeState(StateListener.State.STOP_REQUESTED, checkState.phase);
                stopResult = STOP_ACCEPTED;
            } else {
                stopResult = STOP_NOT_RUNNING;
            }
        }
        return stopResult;
    }

    /** What the last {@link #stop()} answered. */
    public int getStopResult() {
        return stopResult;
    }

    /** The viewer type whose theme the screen's lists draw with. */
    public int getThemeMode() {
        return viewerType;
    }

    public int getStyleColor() {
        return viewerType;
    }

    public void setTransferListener(final TransferListener2 listener) {
        transferListener = listener;
    }

    public void setListener(final TransferListener2 listener) {
        setTransferListener(listener);
    }

    /** The run this loader started has ended: the listener set above hears it on the loader's handler. */
    protected void notifyTransferFinished(final int result) {
        final TransferListener2 listener = transferListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished(result, false);
                }
            });
        }
    }

    /**
     * The folders of this loader's viewer type, in the store's order, or null when no account's store is open.
     */
    private MessageEntry[] readFolders() {
        final MailStore4 store = CarrierMailHelper.getStore(viewerType);
        final Account2[] folders = store != null ? store.getAccounts() : null;
        if (folders == null) {
            return null;
        }
        final MessageEntry[] entries = new MessageEntry[folders.length];
        for (int i = 0; i < folders.length; i++) {
            entries[i] = new MessageEntry(folders[i]);
        }
        return entries;
    }

    private interface FolderFilter {
        boolean accepts(MessageEntry folder);
    }

    /**
     * Reads the folders on a worker thread and hands those the filter accepts to the listener on the loader's
     * handler: 10000 with the folders, or 10002 when the store could not be read. cancel() drops a pending result.
     */
    private void loadFolders(final FolderFilter filter, final MessageEntry.MessageListener listener) {
        final int generation = loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MessageEntry[] folders = readFolders();
                final List<MessageEntry> accepted = new ArrayList<MessageEntry>();
                if (folders != null) {
                    for (MessageEntry folder : folders) {
                        if (filter.accepts(folder)) {
                            accepted.add(folder);
                        }
                    }
                }
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        if (folders == null) {
                            listener.onMessagesLoaded(10002, null);
                        } else {
                            listener.onMessagesLoaded(10000, accepted.toArray(new MessageEntry[accepted.size()]));
                        }
                    }
                }, FolderLoader.this, SystemClock.uptimeMillis());
            }
        }).start();
    }

    /** Loads the folders of a folder type (1 forward, 2 backward). */
    public void load(final int folderType, final MessageEntry.MessageListener listener) {
        loadFolders(new FolderFilter() {
            @Override
            public boolean accepts(final MessageEntry folder) {
                return folder.getFolderType() == folderType;
            }
        }, listener);
    }

    public void loadAllFolders(final int folderType, final MessageEntry.MessageListener listener) {
        load(folderType, listener);
    }

    /** Loads the folder with a folder code (1 inbox, 2 outbox, 3 unsent, 4 received, 5 sent, 6 trash). */
    public void loadFolder(final int folderCode, final MessageEntry.MessageListener listener) {
        loadFolders(new FolderFilter() {
            @Override
            public boolean accepts(final MessageEntry folder) {
                return folder.getFolderCode() == folderCode;
            }
        }, listener);
    }

    /** Loads the folders whose account ids are given. */
    public void loadByIds(final String[] ids, final MessageEntry.MessageListener listener) {
        final List<String> idList = Arrays.asList(ids);
        loadFolders(new FolderFilter() {
            @Override
            public boolean accepts(final MessageEntry folder) {
                return folder.getMessage() != null && idList.contains(folder.getMessage().getAccountId());
            }
        }, listener);
    }

    /**
     * Reads the folders now, ordered by their sort keys.
     * @param order {@link MessageEntry#ORDER_ASC} or {@link MessageEntry#ORDER_DESC}
     * @return the folders, or null when the store could not be read
     */
    public MessageEntry[] loadMessages(final int order) {
        final MessageEntry[] folders = readFolders();
        if (folders != null) {
            Arrays.sort(folders, new Comparator<MessageEntry>() {
                @Override
                public int compare(final MessageEntry a, final MessageEntry b) {
                    final int byKey = Integer.compare(a.getSortKey(), b.getSortKey());
                    return order == MessageEntry.ORDER_DESC ? -byKey : byKey;
                }
            });
        }
        return folders;
    }

    /** Whether the account holds a folder of this key. */
    public boolean containsFolder(final String accountId, final String folderKey) {
        final MailStore4 store = CarrierMailHelper.getStore(viewerType);
        final Account2 folder = store != null && folderKey != null ? store.findFolder(folderKey) : null;
        return folder != null && (accountId == null || accountId.equals(folder.getAccountId()));
    }

    /** Whether the folder is still in the store (the folder menus grey out the others). */
    public boolean isFolderAvailable(final MessageEntry folder) {
        final MailStore4 store = CarrierMailHelper.getStore(viewerType);
        return store != null && folder != null && folder.getMessage() != null
                && store.findFolder(folder.getMessage().getAccountId()) != null;
    }

    /**
     * The bytes the stored mails of this loader's viewer type take (what a move of the mail storage needs free),
     * or -1 when the store can't be read.
     */
    public long getRequiredSize() {
        final MailStore4 store = CarrierMailHelper.getStore(viewerType);
        final MessageEntry[] folders = readFolders();
        if (store == null || folders == null) {
            return -1L;
        }
        long size = 0;
        for (MessageEntry folder : folders) {
            if (folder.getMessage() != null) {
                size += store.getUsedSize(folder.getMessage().getAccountId());
            }
        }
        return size;
    }

    /** How many mails the folder holds; 0 when it is gone. */
    public int getFolderState(final MessageEntry folder) {
        final MailStore4 store = CarrierMailHelper.getStore(viewerType);
        if (store == null || folder == null || folder.getMessage() == null) {
            return 0;
        }
        return store.getMailCount(folder.getMessage().getAccountId());
    }

    /** The mail of this id as the screens show it, or null when the store does not hold it. */
    public DownloadRequest findMail(final String mailId) {
        final MailStore4 store = CarrierMailHelper.getStore(viewerType);
        final MailStore4.Mailbox mailbox = store != null ? store.getMailbox() : null;
        final ContentStore mail = mailbox != null && mailId != null ? mailbox.getMessage(mailId) : null;
        if (mail == null) {
            return null;
        }
        final MailFlag[] flags = mail.getStoredFlags();
        long mask = 0;
        if (flags != null) {
            for (MailFlag flag : flags) {
                mask |= flag.getValue();
            }
        }
        Calendar date = null;
        if (mail.getStoredDate() != null) {
            date = Calendar.getInstance();
            date.setTime(mail.getStoredDate());
        }
        final Account2 folder = mail.getFolder();
        final List<String> attachmentIds = mail.getAttachmentIds();
        return new DownloadRequest(mailId, folder != null ? new MessageEntry(folder) : null,
                mail.getStoredFolderPath(), viewerType, 0,
                mail.getStoredBodyType() != null ? mail.getStoredBodyType().ordinal() : 0, (int) mask,
                mail.getStoredDescription(), null, null, mail.getStoredText(), mail.getStoredLength(),
                MailFlag.contains(flags, MailFlag.UNREAD), MailFlag.contains(flags, MailFlag.FLAGGED),
                MailFlag.contains(flags, MailFlag.REPLIED), MailFlag.contains(flags, MailFlag.FORWARDED),
                MailFlag.contains(flags, MailFlag.LOCKED),
                attachmentIds == null || attachmentIds.isEmpty() ? DownloadRequest.AttachmentType.NONE
                        : DownloadRequest.AttachmentType.ATTACHED,
                date, null, null, null, CacheFile.createAll(mailId, attachmentIds));
    }

    public DownloadRequest getRequest(final String mailId) {
        return findMail(mailId);
    }

    public DownloadRequest loadFolder(final String mailId) {
        return findMail(mailId);
    }

    /** Whether the store holds the mail, in the folder of this key when one is given. */
    public boolean containsMail(final String mailId, final String folderKey) {
        final DownloadRequest mail = findMail(mailId);
        return mail != null && (folderKey == null || folderKey.equals(mail.getFolderKey()));
    }

    public boolean openMail(final String mailId, final String folderKey) {
        return containsMail(mailId, folderKey);
    }

    /** MailFilter's check whether a changed mail is still in its folder: the same as containsMail. */
    public boolean contains(final String mailId, final String folderKey) {
        return containsMail(mailId, folderKey);
    }

    /** Drops the loads whose results have not been handed on yet. */
    public void cancel() {
        loadGeneration++;
        handler.removeCallbacksAndMessages(this);
    }

    /** Cancels what is pending and lets go of the screen's listener; the loader is not used again. */
    public void release() {
        cancel();
        transferListener = null;
    }
}
