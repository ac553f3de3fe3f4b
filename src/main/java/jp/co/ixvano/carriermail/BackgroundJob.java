package jp.co.ixvano.carriermail;

import android.os.Handler;

import java.util.ArrayList;

/**
 * A mail's attachments (the editor's attachment state, or those of a stored mail that a reply or forward starts
 * from) with the stored mail's content, and the job that fetches the attachments into local files: started with
 * {@link #start(IntCallback)}, stopped with {@link #abort()}.
 */
public class BackgroundJob implements Cloneable {

    /** Result of {@link #run(ContentWriter)}: whether the mail's body is shown converted (deco-mail) or as it is. */
    public enum Result {
        SUCCEEDED, UNCHANGED, FAILED
    }

    /** Kind of a mail's body: plain text, HTML, HTML with inline parts, multipart; NONE when it has no type. */
    public enum StoreType {
        NONE, PRIMARY, SECONDARY, TERTIARY, QUATERNARY
    }

    private final String mailId;
    private final Handler handler;
    private ArrayList<CacheFile> items = new ArrayList<CacheFile>();
    private ContentStore store;
    private ContentWriter content;
    private IntCallback callback;
    private IntCallback jobCallback;
    private int pending;
    private int failure;

    /** An empty attachment list (a new mail). */
    public BackgroundJob() {
        this(null, null);
    }

    /** The stored mail {@code mailId} with its attachments; callbacks are posted to {@code handler} if given. */
    public BackgroundJob(String mailId, Handler handler) {
        this.mailId = mailId;
        this.handler = handler;
        if (mailId != null) {
            store = CarrierMailHelper.getContent(mailId);
            if (store != null) {
                CacheFile[] files = CacheFile.createAll(mailId, store.getAttachmentIds());
                if (files != null) {
                    for (CacheFile file : files) {
                        items.add(file);
                    }
                }
            }
        }
    }

    /** Kind of the body of {@code writer}, by its content type. */
    public static StoreType getStoreType(ContentWriter writer) {
        StoreType type = StoreType.NONE;
        try {
            String mimeType = writer == null ? null : writer.getMimeType();
            if (mimeType != null) {
                mimeType = mimeType.toLowerCase(java.util.Locale.US);
                if (mimeType.equals("text/plain")) {
                    type = StoreType.PRIMARY;
                } else if (mimeType.equals("text/html")) {
                    type = StoreType.SECONDARY;
                } else if (mimeType.equals("multipart/related")) {
                    type = StoreType.TERTIARY;
                } else if (mimeType.startsWith("multipart/")) {
                    type = StoreType.QUATERNARY;
                }
            }
        } catch (MailException10 e) {
            type = StoreType.NONE;
        }
        return type;
    }

    /** Checks a mail for the preview: SUCCEEDED if its body is converted (not plain text), FAILED if unreadable. */
    public static Result run(ContentWriter writer) {
        if (writer == null) {
            return Result.FAILED;
        }
        switch (getStoreType(writer)) {
            case SECONDARY:
            case TERTIARY:
            case QUATERNARY:
                return Result.SUCCEEDED;
            case PRIMARY:
                return Result.UNCHANGED;
            default:
                return Result.FAILED;
        }
    }

    public synchronized void addItem(CacheFile file) {
        if (file != null && !items.contains(file)) {
            items.add(file);
            notifyChanged();
        }
    }

    public void add(CacheFile file) {
        addItem(file);
    }

    public synchronized void removeItem(CacheFile file) {
        if (items.remove(file)) {
            file.release();
            notifyChanged();
        }
    }

    public void remove(CacheFile file) {
        removeItem(file);
    }

    /** Removes every attachment (their local copies are deleted). */
    public synchronized void clearItems() {
        for (CacheFile file : items) {
            file.release();
        }
        items.clear();
        notifyChanged();
    }

    /** Stops the downloads and removes every attachment. */
    public void cancelAll() {
        abort();
        clearItems();
    }

    public synchronized CacheFile[] getItems() {
        return items.toArray(new CacheFile[items.size()]);
    }

    public CacheFile[] getItemArray() {
        return getItems();
    }

    /** The attachments that have content: those that are sent ({@link #getAttachmentCount()} of them). */
    public synchronized CacheFile[] getCacheFiles() {
        ArrayList<CacheFile> sent = new ArrayList<CacheFile>();
        for (CacheFile file : items) {
            if (file.hasContent()) {
                sent.add(file);
            }
        }
        return sent.toArray(new CacheFile[sent.size()]);
    }

    public CacheFile[] snapshot() {
        return getItems();
    }

    public synchronized int count() {
        return items.size();
    }

    public int getCount() {
        return count();
    }

    /** Number of attachments that have content (those that are sent). */
    public int getAttachmentCount() {
        return getCacheFiles().length;
    }

    /** Number of attachments whose file is not local yet. */
    public synchronized int getOutstanding() {
        int count = 0;
        for (CacheFile file : items) {
            if (file.getFilePath() == null && !file.hasCacheFile()) {
                count++;
            }
        }
        return count;
    }

    public String getMailId() {
        return mailId;
    }

    /** Whether every attachment is local (nothing left for the job to fetch). */
    public boolean isFinished() {
        return getOutstanding() == 0;
    }

    /** Whether the mail may be edited: a new mail's attachments are, a stored mail's are not. */
    public boolean isEditable() {
        return mailId == null;
    }

    /** The stored mail's content (header and body); an empty mail when there is no stored mail. */
    public synchronized ContentWriter getContent() {
        if (content == null) {
            try {
                content = new ContentWriter();
                if (store != null) {
                    if (store.getStoredHeaders() != null) {
                        content.setHeaders(store.getStoredHeaders());
                    }
                    content.setBody(store.getStoredBody());
                }
            } catch (MailException10 e) {
                content = null;
            }
        }
        return content;
    }

    public ContentWriter getWriter() {
        return getContent();
    }

    public MailPart getPart() {
        return getContent();
    }

    public Attachment2 getBody() {
        try {
            ContentWriter writer = getContent();
            return writer == null ? null : writer.getBody();
        } catch (MailException10 e) {
            return null;
        }
    }

    /** Callback told (status 10000) whenever the list changes. */
    public void setCallback(IntCallback callback) {
        this.callback = callback;
    }

    public void notifyChanged() {
        post(callback, 10000, -1, -1);
    }

    /**
     * Fetches every attachment whose file is not local yet. The callback gets onStatusDetail(done, total) after
     * each file and onStatus once: 10000 when all are there, else the first failure's code.
     */
    public boolean start(IntCallback listener) {
        final ArrayList<CacheFile> toFetch = new ArrayList<CacheFile>();
        synchronized (this) {
            for (CacheFile file : items) {
                if (file.getFilePath() == null && !file.hasCacheFile()) {
                    toFetch.add(file);
                }
            }
            jobCallback = listener;
            pending = toFetch.size();
            failure = 10000;
        }
        if (toFetch.isEmpty()) {
            post(listener, 10000, -1, -1);
            return true;
        }
        final int total = toFetch.size();
        IntCallback counter = new IntCallback() {
            @Override
            public void onStatus(int status) {
                IntCallback done;
                int left;
                int result;
                synchronized (BackgroundJob.this) {
                    if (status != 10000 && failure == 10000) {
                        failure = status;
                    }
                    left = --pending;
                    result = failure;
                    done = jobCallback;
                }
                post(done, -1, total - left, total);
                if (left == 0) {
                    post(done, result, -1, -1);
                }
            }

            @Override
            public void onStatusDetail(int status, int detail) {
            }
        };
        boolean started = true;
        for (CacheFile file : toFetch) {
            if (!file.startDownload(counter)) {
                // A download that cannot start counts as failed, so that the job still ends.
                counter.onStatus(10002);
                started = false;
            }
        }
        return started;
    }

    /** Stops the downloads; the job's callback is not told any more. */
    public synchronized void abort() {
        jobCallback = null;
        for (CacheFile file : items) {
            file.cancelDownload();
        }
    }

    /** Stops the downloads; the attachments stay where they are. */
    public void release() {
        abort();
        callback = null;
    }

    /** Stops the downloads and deletes the local copies. */
    public synchronized void dispose() {
        release();
        for (CacheFile file : items) {
            file.release();
        }
        items.clear();
    }

    @Override
    public synchronized BackgroundJob clone() {
        try {
            BackgroundJob copy = (BackgroundJob) super.clone();
            copy.items = new ArrayList<CacheFile>(items);
            copy.callback = null;
            copy.jobCallback = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private void post(final IntCallback target, final int status, final int done, final int total) {
        if (target == null) {
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (status >= 0) {
                    target.onStatus(status);
                } else {
                    target.onStatusDetail(done, total);
                }
            }
        };
        if (handler != null) {
            handler.post(report);
        } else {
            report.run();
        }
    }
}
