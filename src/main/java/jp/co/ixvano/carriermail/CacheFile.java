/*
 * Represents one piece of attachment content, held either as a local file path or as a named entry
 * in a ContentStore looked up by key, and copies it to a TempFile on disk. Most metadata getters
 * use local fields when no entry name is set and the store's MessageInfo otherwise. The copy is
 * made synchronously by prepareCacheFile or prepareStoredFile, or on a thread pool by
 * startDownload. The download's inner task holds its owner weakly and reports a result code to an
 * IntCallback. release and detachFile end the instance's hold on the copy, and shareFiles copies
 * chosen attachments of a DownloadRequest to private storage and fills a share Intent with their
 * URIs and one MIME type.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CacheFile {

    private static final boolean DEBUG = false;

    private static final DcmPrettyLog LOG = LogFactory
            .getLogger(StringDecoder.decode(80, ""));

    /**
     * When false, setSourceUrl, setFilePath and setContentType only log a warning, and getFilePath
     * returns null.
     */
    private boolean editable;
    private String filePath;
    /**
     * Key passed to CarrierMailHelper.getContent to find the ContentStore; null means the content
     * is the local filePath.
     */
    private String storeKey;
    private String secondaryKey;
    /**
     * Name of the entry inside the store; null makes getSourceUrl and getFileSize use local
     * fields.
     */
    private String entryName;
    private String sourceUrl;
    private String contentType;

    /**
     * Set only when prepare builds a per-batch subdirectory, so release can delete that tree along
     * with the file.
     */
    private File cacheDir;
    /**
     * Shared name of the folder under private storage, given only by createAll; null puts stored
     * copies straight in the container.
     */
    private String subDirectory;
    private ContentStore store; // Use getStore() instead.
    private FileDownloadTask downloadTask;
    /**
     * The on-disk copy this instance owns; release deletes it, detachFile hands it to the caller.
     */
    private TempFile cacheFile;
    /**
     * True only for instances that wrap a local path; the download task uses it to choose between
     * wrapping filePath and copying a store entry.
     */
    private boolean ready;

    /**
     * Editable and ready with no store key: the instance describes a local file set later through
     * setFilePath.
     */
    public CacheFile() {
        this.editable = true;
        this.storeKey = null;
        this.secondaryKey = null;
        this.entryName = null;
        this.ready = true;
    }

    /**
     * Used only by createAll; instances are read-only and share the subDirectory with the rest of
     * their batch.
     */
    private CacheFile(String storeKey, String entryName, String subDirectory) {
        this.editable = false;
        this.storeKey = storeKey;
        this.secondaryKey = null;
        this.entryName = entryName;
        this.ready = false;
        this.subDirectory = subDirectory;
    }

    public CacheFile(String storeKey, String entryName, boolean editable) {
        this.editable = editable;
        this.storeKey = storeKey;
        this.secondaryKey = null;
        this.entryName = entryName;
        this.ready = false;
    }

    public CacheFile(String storeKey, String secondaryKey, String entryName,
            boolean editable) {
        this.editable = editable;
        this.storeKey = storeKey;
        this.secondaryKey = secondaryKey;
        this.entryName = entryName;
        this.ready = false;
    }

    /**
     * Creates one file per entry, all sharing a common sub directory name.
     */
    public static CacheFile[] createAll(String storeKey,
            List<String> entries) {

        // Stays null when storeKey or entries is null or entries is empty, so callers must check
        // for null and not only for length.
        CacheFile[] files = null;

        if (storeKey != null && entries != null && entries.size() > 0) {
            files = new CacheFile[entries.size()];
            int i = 0;

            // One timestamp per call gives every file in the batch the same folder, so for example
            // three entries are all stored under one nanoTime-named directory.
            String subDirectory = Long.toString(System.nanoTime());

            for (String entryName : entries) {
                files[i++] = new CacheFile(storeKey, entryName, subDirectory);
            }
        }
        return files;
    }

    /**
     * Returns the instance to the default-constructor state without touching filePath, sourceUrl,
     * contentType or any cached store, task or file.
     */
    public void reset() {

        this.editable = true;
        this.storeKey = null;
        this.secondaryKey = null;
        this.entryName = null;
        this.ready = true;
    }

    public void setSourceUrl(String url) {

        if (editable) {
            this.sourceUrl = url;
        } else {
            LOG.warn(StringDecoder.decode(4, ""));
        }
    }

    public String getSourceUrl() {

        String url = null;

        // Without an entry name the locally set URL is used; otherwise the URL comes from the
        // store entry, and null is returned if the entry can't be read.
        if (entryName == null) {
            url = sourceUrl;
        } else {

            ContentStore.MessageInfo info = getStoreEntry();

            if (info != null) {
                url = info.getUrl();
            } else {
                LOG.warn(StringResolver.resolve("", -56));
            }
        }
        return url;
    }

    /**
     * Sets the file path; ignored unless editable.
     *
     * @param path the filePath to cache file
     * @return always 0
     */
    public int setFilePath(String path) {

        // The return value is 0 in both branches, so it doesn't signal whether the path was
        // stored.
        if (editable) {
            this.filePath = path;
        } else {
            LOG.warn(StringDecoder.decode(165, ""));
        }
        return 0;
    }

    public String getFilePath() {

        String path = null;

        try {
            // Read-only instances never expose a path, even one set while they were editable.
            if (!editable) {
                LOG.warn(StringResolver.resolve("", 159));
            } else {
                path = this.filePath;
            }
        } catch (MailAbortException ex) {
            path = null;
        }
        return path;
    }

    /**
     * Returns file size. If could not determine the file size, it returns 0.
     */
    public long getFileSize() {

        long size = 0;

        // File.length gives 0 for a missing file, so an unset path and a missing file both give 0.
        if (entryName == null) {
            if (filePath != null) {
                size = new File(filePath).length();
            }
        } else {

            ContentStore.MessageInfo mailInfo = getStoreEntry();

            if (mailInfo == null) {
                LOG.warn(StringResolver.resolve("", 945));
            } else {
                size = mailInfo.getSize();
            }
        }
        return size;
    }

    public boolean hasContent() {

        boolean hasContent = false;

        try {
            // Branches on the store key, not the entry name: without a key, content means an
            // editable instance with a path set.
            if (storeKey == null) {
                hasContent = getFilePath() != null;
            } else {
                ContentStore.MessageInfo mailInfo = getStoreEntry();

                if (mailInfo == null) {
                    LOG.warn(StringResolver.resolve("", 70));
                } else {
                    hasContent = mailInfo.hasContent();
                }
            }
        } catch (MailAbortException ex) {
            hasContent = false;
        }
        return hasContent;
    }

    public void setContentType(String contentType) {

        if (editable) {

            // A null argument is replaced by a fixed default type instead of clearing the field.
            if (contentType != null) {
                this.contentType = contentType;
            } else {
                this.contentType = StringResolver.resolve("", 513);
            }

        } else {
            LOG.warn(StringDecoder.decode(14, ""));
        }
    }

    public String getContentType() {
        String result = null;
        try {
            do {
                // Editable instances return only the locally set type and never ask the store.
                if (editable) {
                    result = this.contentType;
                    break;
                }

                // A type already cached from the store is returned without another lookup.
                if (contentType != null) {
                    result = this.contentType;
                    break;
                }

                ContentStore.MessageInfo mailResolver = getStoreEntry();
                if (mailResolver != null) {
                    result = mailResolver.getContentType();
                } else {
                    LOG.warn(StringDecoder.decode(2601, ""));
                }

                // Caches the store's answer; if the lookup failed, the field stays null and the
                // next call tries again.
                contentType = result;
                result = contentType;

            } while (false);
        } catch (MailAbortException ex) {
            result = null;
        }
        return result;
    }

    public String getKey() {
        return storeKey;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public String getEntryName() {
        return entryName;
    }

    public boolean hasCacheFile() {

        boolean hasCacheFile = false;

        try {
            // True only when the TempFile's underlying file still exists on disk, not merely when
            // a wrapper is held.
            if (cacheFile != null && cacheFile.getFile() != null) {
                hasCacheFile = cacheFile.getFile().exists();
            }
        } catch (MailAbortException ex) {
            hasCacheFile = false;
        }
        return hasCacheFile;
    }

    /**
     * Looks up the store lazily and keeps it; a null result isn't cached, so later calls retry the
     * lookup.
     */
    private final ContentStore getStore() {

        if (store == null) {
            store = CarrierMailHelper.getContent(storeKey);
        }
        return store;
    }

    public boolean startDownload(IntCallback listener) {

        boolean started = false;

        try {
            // A task still PENDING is started again with the new listener; a running task is left
            // alone, yet the method still returns true, and the later listener is not attached.
            if (downloadTask == null) {
                downloadTask = new FileDownloadTask(this);
                downloadTask.setListener(listener);
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (downloadTask.getStatus() == AsyncTask.Status.PENDING) {
                downloadTask.setListener(listener);
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            started = true;
        } catch (MailAbortException ex) {
            started = false;
        }
        return started;
    }

    /**
     * Copies the entry into a temporary file.
     */
    public boolean prepareCacheFile() {

        try {
            // Gives false when prepare throws MailAbortException, so callers see one failure
            // signal.
            return prepare(false);
        } catch (MailAbortException ex) {
            return false;
        }
    }

    /**
     * Copies the entry into the application's private storage.
     */
    public boolean prepareStoredFile() {

        try {
            return prepare(true);
        } catch (MailAbortException ex) {
            return false;
        }
    }

    /**
     * Returns true when cacheFile holds a usable copy; on every failure path after a new file was
     * created, that file is deleted and cacheFile cleared.
     */
    private final boolean prepare(boolean towardStorage) {

        boolean ok = false;

        if (hasCacheFile()) {

            // A temporary copy satisfies any request; a storage request is satisfied only when the
            // existing path contains the resolved storage marker, otherwise a new stored copy
            // replaces cacheFile.
            if (!towardStorage) {
                return true;
            } else if (cacheFile.getPath().contains(
                    StringResolver.resolve("", 377))) {
                return true;
            }
        }

        // Without a store key there is nothing to copy: the local path itself is wrapped, and only
        // editable instances with a non-empty path succeed.
        if (storeKey == null) {

            if (editable && !TextUtils.isEmpty(filePath)) {
                try {
                    cacheFile = TempFile.createFile(filePath);
                    // The wrapper points at the caller's own file, so automatic deletion is turned
                    // off.
                    cacheFile.setAutoDelete(false);
                } catch (IOException ex) {
                    LOG.warn(StringResolver.resolve("", 58));
                    cacheFile = null;
                }

                if (cacheFile != null) {
                    ok = true;
                }
            } else {
                LOG.warn(StringResolver.resolve("", 3));
            }
            return ok;
        }

        // store downloads within internal storage
        try {
            String url = getSourceUrl();
            String fileName = FileTypes.getFileName(url);
            if (towardStorage) {
                // getDir creates the app-private directory if needed; MODE_PRIVATE keeps it to
                // this app.
                File container = AppContext.getContext().getDir(
                        StringResolver.resolve("", 247), Context.MODE_PRIVATE);
                if (subDirectory != null) {
                    String path = container.getAbsolutePath() + File.separator
                            + subDirectory;
                    cacheDir = new File(path);
                    if (!cacheDir.exists()) {
                        // If the subdirectory can't be created or its permissions can't be set,
                        // false is returned before any copying.
                        if (!cacheDir.mkdirs()) {
                            return ok;
                        }
                    }
                    // Execute permission goes to all users (ownerOnly false) while read permission
                    // stays owner-only.
                    if (!cacheDir.setExecutable(true, false)) {
                        return ok;
                    }
                    if (!cacheDir.setReadable(true, true)) {
                        return ok;
                    }
                    cacheFile = TempFile.createInFolder(url, cacheDir);
                } else {
                    cacheFile = TempFile.createInFolder(url, container);
                }
            } else {
                cacheFile = TempFile.createTempFile(
                        StringResolver.resolve("", -61), "" + fileName);
            }
        } catch (IOException ex) {
            LOG.warn(StringResolver.resolve("", 567));
            cacheFile = null;
            return ok;
        }

        // The store is looked up only after the target file exists, so a missing store needs the
        // fresh file deleted here.
        if (getStore() == null) {
            LOG.warn(StringResolver.resolve("", 3));
            cacheFile.delete();
            cacheFile = null;
        } else {
            InputStream aStoreIn = null;
            FileOutputStream cacheOut = null;
            BufferedOutputStream out = null;
            try {
                aStoreIn = getStore().openEntry(entryName);

                // The return still runs the finally block, which deletes the empty file because ok
                // is false.
                if (aStoreIn == null) {
                    return ok;
                }
                cacheOut = new FileOutputStream(cacheFile.getFile());
                out = new BufferedOutputStream(cacheOut, 1024 * 32); // Using a large enough buffer than the default (8K)
                StreamUtils2.copy(aStoreIn, out);
                // Flushing pushes the last buffered bytes into the file before the descriptor
                // sync; without it, data still in the buffer would not be on disk when sync
                // returns.
                out.flush();
                cacheOut.getFD().sync();
                ok = true;
            } catch (MailException10 ex) {
                LOG.warn(StringDecoder.decode(5, ""));
            } catch (SyncFailedException ex) {
                LOG.warn(StringDecoder.decode(1403, ""));
            } catch (IOException ex) {
                LOG.warn(StringDecoder.decode(65, ""));
            } finally {
                StreamUtils2.closeQuietly(aStoreIn);
                StreamUtils2.closeQuietly(cacheOut);
                StreamUtils2.closeQuietly(out);
                aStoreIn = null;
                cacheOut = null;
                out = null;

                // Any exception, or a null entry stream, leaves ok false, so a partly written file
                // is never kept.
                if (!ok) {
                    cacheFile.delete();
                    cacheFile = null;
                }
            }
        }
        return ok;
    }

    public TempFile getCacheFile() {
        return cacheFile;
    }

    /**
     * Gives the file to the caller: afterwards release won't delete it and hasCacheFile reports
     * false.
     */
    public File detachFile() {

        File detachedFile = null;

        if (cacheFile != null) {
            detachedFile = cacheFile.getFile();
            cacheFile = null;
        }
        return detachedFile;
    }

    public void release() {

        // Only an unfinished task is cancelled and dropped; a finished task reference is kept.
        if (downloadTask != null
                && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(false);
            downloadTask = null;
        }

        // The per-batch subdirectory is removed only when this instance still holds a file, so a
        // detached file's folder is left in place.
        if (hasCacheFile()) {
            cacheFile.delete();
            // delete subDirectory
            if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
                try {
                    DirectoryCleaner.deleteTree(cacheDir);
                } catch (IOException e) {
                    // Ignore me
                }
            }
            cacheFile = null;
        }
    }

    public void cancelDownload() {

        if (downloadTask != null
                && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(false);
            downloadTask = null;
        }
    }

    /**
     * Returns null, after logging, when there is no store key, no store or a store read error;
     * callers treat null as unknown metadata.
     */
    private final ContentStore.MessageInfo getStoreEntry() {

        ContentStore.MessageInfo info = null;

        if (storeKey == null) {
            LOG.warn(StringResolver.resolve("", 41));
        } else {

            ContentStore store = getStore();

            if (store == null) {
                LOG.warn(StringDecoder.decode(167, ""));
            } else {

                try {

                    info = store.getMessageInfo(entryName);

                } catch (MailException10 ex) {
                    LOG.warn(StringResolver.resolve("", 149));
                }
            }
        }
        return info;
    }

    /**
     * Downloads off the UI thread. Result codes as set below: 10000 on success or when the owner
     * already has a copy, 10001 when the owner is gone or the task was cancelled, 10002 on
     * failure.
     */
    private static final class FileDownloadTask extends
            AsyncTask<String, Integer, TempFile> {

        private static final boolean DEBUG = false;

        private final DcmPrettyLog logger;
        /**
         * Held weakly so a pending download doesn't keep a released CacheFile alive; a collected
         * owner ends the task with 10001.
         */
        private WeakReference<CacheFile> ownerRef;
        private IntCallback listener;
        private int resultCode;

        private FileDownloadTask(CacheFile owner) {
            this.logger = LogFactory
                    .getLogger(StringDecoder.decode(135, ""));
            this.ownerRef = new WeakReference<CacheFile>(owner);
        }

        public void setListener(IntCallback listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

            try {
                super.onPreExecute();

                CacheFile owner = ownerRef.get();
                if (owner == null) {
                    resultCode = 10001;
                    cancel(false);
                } else if (owner.hasCacheFile()) {
                    // Cancelling with 10000 sends the listener a success through onCancelled
                    // without doing any work.
                    resultCode = 10000;
                    cancel(false);
                }
            } catch (MailAbortException ex) {
                // ignored
            }
        }

        @Override
        protected TempFile doInBackground(String... args) {

            TempFile cacheFile = null;

            try {
                CacheFile owner = ownerRef.get();
                if (owner == null) {
                    resultCode = 10001;
                    cancel(false);

                } else if (owner.ready) {
                    if (owner.editable
                            && !TextUtils.isEmpty(owner.filePath)) {
                        try {
                            cacheFile = TempFile.createFile(owner.filePath);
                            cacheFile.setAutoDelete(false);
                            resultCode = 10000;
                        } catch (IOException ex) {
                            cacheFile = null;
                            resultCode = 10002;
                        }
                    } else {
                        resultCode = 10002;
                    }
                } else {

                    try {
                        String url = owner.getSourceUrl();
                        String fileName = FileTypes.getFileName(url);
                        // The file is created before the store is looked up, so on cancel or
                        // failure it is returned and later deleted by onCancelled or
                        // onPostExecute.
                        cacheFile = TempFile.createTempFile(
                                StringDecoder.decode(150, ""), "" + fileName);
                    } catch (IOException ex) {
                        resultCode = 10002;
                        return cacheFile;
                    }

                    // Cancellation is checked between each slow step (file creation, store lookup,
                    // opening the entry), each time giving 10001.
                    if (isCancelled()) {
                        resultCode = 10001;
                    } else {

                        // Looks up the store directly, not through the owner's cached getStore.
                        ContentStore store = CarrierMailHelper
                                .getContent(owner.getKey());

                        if (store == null) {
                            LOG.warn(StringDecoder.decode(6, ""));
                            resultCode = 10002;
                        } else {

                            if (isCancelled()) {
                                resultCode = 10001;
                            } else {

                                InputStream aStoreIn = null;
                                FileOutputStream cacheOut = null;
                                BufferedOutputStream out = null;
                                try {
                                    aStoreIn = store.openEntry(owner.entryName);
                                    if (isCancelled()) {
                                        resultCode = 10001;
                                    } else if (aStoreIn == null) {
                                        resultCode = 10002;
                                    } else {
                                        cacheOut = new FileOutputStream(cacheFile.getFile());
                                        out = new BufferedOutputStream(cacheOut, 1024 * 32); // Using a large enough buffer than the default (8K)
                                        StreamUtils2.copy(aStoreIn, out);
                                        out.flush();
                                        cacheOut.getFD().sync();

                                        resultCode = 10000;
                                    }
                                } catch (MailException10 ex) {

                                    LOG.warn(
                                            StringDecoder.decode(5, ""), ex);

                                    resultCode = 10002;
                                } catch (SyncFailedException ex) {

                                    LOG.warn(
                                            StringResolver.resolve("", 169),
                                            ex);

                                    resultCode = 10002;
                                } catch (IOException ex) {

                                    LOG.warn(
                                            StringDecoder.decode(25, ""), ex);

                                    resultCode = 10002;
                                } finally {
                                    closeQuietly(aStoreIn);
                                    closeQuietly(cacheOut);
                                    closeQuietly(out);
                                    aStoreIn = null;
                                    cacheOut = null;
                                    out = null;
                                }
                            }
                        }
                    }
                }
            } catch (MailAbortException ex) {
                cacheFile = null;
            }
            // Returned even when resultCode is a failure, so the UI-thread callbacks can delete
            // it.
            return cacheFile;
        }

        /**
         * Close failures are logged, not thrown, so one failing stream doesn't stop the others
         * from closing.
         */
        private final void closeQuietly(Closeable aStream) {
            if (aStream != null) {
                try {
                    aStream.close();
                } catch (IOException ex) {
                    LOG.warn(ex);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            try {
                super.onProgressUpdate(progress);

                Integer value = progress[0];
                if (value != null) {
                    // Forwards the first progress value as a count out of 100.
                    this.listener.onStatusDetail(value, 100);
                }
            } catch (MailAbortException ex) {
                // ignored
            }
        }

        @Override
        protected void onCancelled(TempFile result) {

            try {
                super.onCancelled();

                if (result != null) {
                    result.delete();
                }

                CacheFile owner = ownerRef.get();
                if (owner != null) {

                    // 10001 means the owner is gone or the task was cancelled, so nothing is
                    // reported; other codes, such as 10000 from onPreExecute, reach the listener.
                    if (resultCode != 10001) {
                        this.listener.onStatus(resultCode);
                    }
                    // Clearing the owner's reference lets a later startDownload create a fresh
                    // task.
                    owner.downloadTask = null;
                }
            } catch (MailAbortException ex) {
                // ignored
            }
        }

        @Override
        protected void onPostExecute(TempFile result) {

            try {
                super.onPostExecute(result);

                CacheFile owner = ownerRef.get();
                if (owner != null) {

                    // The result is adopted only on success and only if the owner doesn't already
                    // hold a copy, for instance one made by prepareCacheFile meanwhile.
                    if (!owner.hasCacheFile() && resultCode == 10000) {
                        owner.cacheFile = result;
                    }
                    this.listener.onStatus(resultCode);
                    owner.downloadTask = null;
                }

                // Delete the file when the download failed or the owner was
                // released.
                if ((resultCode == 10002 || owner == null)
                        && result != null) {
                    result.delete();
                }
            } catch (MailAbortException ex) {
                // ignored
            }
        }
    }

    /**
     * Returns 10000 on success, 10001 for missing input or attachments, 11026 when a file can't be
     * stored, 10002 when no MIME type can be chosen, and 0 on MailAbortException.
     */
    public static final int shareFiles(final DownloadRequest request,
            final ArrayList<String> indexList, Intent shareIntent) {

        int returnCode = 10000;

        try {

            do {

                if (request == null || indexList == null || indexList.isEmpty()) {
                    returnCode = 10001;
                    break;
                }

                final CacheFile[] cacheFiles = request.getAttachments().getCacheFiles();

                if (cacheFiles == null || cacheFiles.length <= 0) {
                    returnCode = 10001;
                    break;
                }

                int arrayIndex = -1;
                ArrayList<File> cacheFileList = new ArrayList<File>();

                for (String index : indexList) {
                    // Indexes are decimal strings into the attachment array; out-of-range
                    // positions or null slots are skipped without error.
                    arrayIndex = Integer.parseInt(index);
                    if (arrayIndex < 0 || arrayIndex >= cacheFiles.length
                            || cacheFiles[arrayIndex] == null) {
                        continue;
                    }
                    // The first failure stops the whole share; files detached in earlier
                    // iterations are not put back.
                    if (!cacheFiles[arrayIndex].prepareStoredFile()) {
                        cacheFileList.clear();
                        return 11026;
                    }
                    TempFile tempFile = cacheFiles[arrayIndex].getCacheFile();
                    if (tempFile != null) {
                        // Each shared file is detached with auto-delete off, so it outlives its
                        // CacheFile for the receiving app.
                        tempFile.setAutoDelete(false);
                        cacheFileList.add(cacheFiles[arrayIndex].detachFile());
                    }
                }

                final int count = cacheFileList.size();
                final String action;
                // One file uses one action, any other count the other, so zero files (every index
                // skipped) also takes the multi-file branch.
                if (count == 1) {
                    action = StringResolver.resolve("", 94);
                } else {
                    action = StringDecoder.decode(4, "");
                }
                shareIntent.setAction(action);

                // An intent carries a single MIME type, so differing types
                // are reduced to a common one.
                final String attachType = commonMimeType(cacheFileList);
                // Null only when no file could be added, for example when every index was skipped;
                // the action has already been set on the intent by then.
                if (attachType == null) {
                    returnCode = 10002;
                    LOG.error(StringDecoder.decode(-1, ""));
                    break;
                }
                shareIntent.setType(attachType);

                final ArrayList<Uri> uris = new ArrayList<Uri>();
                for (final File attachFile : cacheFileList) {
                    uris.add(Uri.fromFile(attachFile));
                }

                // A single file goes in one Uri extra, several in a Parcelable list extra,
                // matching the action chosen above.
                if (count == 1) {
                    shareIntent.putExtra(StringDecoder.decode(-67, ""),
                            uris.get(0));
                } else {
                    // N.B.: it's Uri objects, not normal strings
                    shareIntent.putParcelableArrayListExtra(
                            StringResolver.resolve("", -95), uris);
                }
                shareIntent.putExtra(StringDecoder.decode(6, ""), true);

            } while (false);

        } catch (MailAbortException e) {
            returnCode = 0;
        }

        return returnCode;
    }

    /**
     * Returns null for an empty list or one with only null entries. For example, with image/jpeg
     * then image/png the second file differs, the slash is at index 5, the prefix is "image/", and
     * that prefix is returned if every later type starts with it; a type without a slash, or one
     * outside the prefix, gives a fixed fallback instead.
     */
    private static final String commonMimeType(final List<File> fileList) {
        if (fileList.size() <= 0) {
            return null;
        }
        String currentAttachType = null;
        String attachType = null;
        String basicTypePrefix = null; // e.g. "image/" or "audio/"
        int status = 0;
        for (final File file : fileList) {
            if (file == null) {
                continue;
            }
            currentAttachType = FileTypes.getMimeType(file.getName(),
                    StringDecoder.decode(63, ""));
            switch (status) {
            case 0: // first sample
                status = 1;
                attachType = currentAttachType;
                break;
            case 1: // if not the same as first type, find the basis type
                if (attachType.equals(currentAttachType)) {
                    break;
                }
                final int slashPos = attachType.indexOf('/');
                if (slashPos < 0) {
                    // error! MIME is ill-formed
                    return StringResolver.resolve("", 171);
                }
                basicTypePrefix = attachType.substring(0, 1 + slashPos);
                // The result becomes the bare prefix, since the literal appended here is empty.
                attachType = basicTypePrefix + "";
                status = 2;
                // falls through to check the current type against the prefix
            case 2: // the basis type must be common to all files
                // Runs for the file that first differed (by fall-through) and for each later file.
                if (!currentAttachType.startsWith(basicTypePrefix)) {
                    return StringResolver.resolve("", 221);
                }
                break;
            default:
                break;
            }
        }
        return attachType;
    }
}
