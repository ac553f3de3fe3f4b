/*
 * Loads a stored mail file on a worker thread and reports a result code back on a Handler's
 * thread. MailLoader.start launches a LoadThread, which runs load and then always posts the result
 * through notifyResult, even if load throws. load parses the file, takes a title from the first
 * group of parts, and writes each part of the third group to a file in a temp directory. cancel
 * sets a flag that is checked between these steps, and it clears the callback so nothing is
 * delivered. On cancel or failure, any files already written are deleted and mail and attachments
 * are cleared; 10000 means success, 10001 cancelled, 10002 failure.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AttachmentUtils {
    private static final String EMPTY_KEY = "";
    private static final String EMPTY_TAG = "";
    private static final boolean DEBUG_ENABLED = false;

    /**
     * Shared logger for the whole class, set once in the static block; it stays null if creating
     * it throws MailException33.
     */
    private static DcmPrettyLog log;

    static {
        try {
            log = LogFactory.getLogger(StringResolver.valueOf("", 55));
        } catch (MailException33 e) {
            log = null;
        }
    }

    /**
     * Receives the result code together with the loader; when the code is not 10000, the loader's
     * mail and attachments are null.
     */
    public interface LoadListener {
        void onLoaded(int resultCode, MailLoader loader);
    }

    /**
     * load fills these fields on the worker thread, and the listener reads them through the
     * getters once onLoaded runs on the handler's thread.
     */
    public static class MailLoader {
        private ContentWriter mail;
        private ArrayList<CacheFile> attachments;
        private String title;
        private String charset;

        private LoadThread loadThread;
        /**
         * Set only by cancel and never reset, so after a cancel any later load on this instance
         * reports 10001 at its first cancellation check.
         */
        private boolean cancelled;

        public MailLoader() {
        }

        public ContentWriter getMail() {
            return mail;
        }

        public ArrayList<CacheFile> getAttachments() {
            return attachments;
        }

        public String getTitle() {
            return title;
        }

        public String getCharset() {
            return charset;
        }

        /**
         * Returns false and starts nothing when path is null or empty; otherwise it starts a new
         * LoadThread and returns true, and the outcome arrives later through listener.
         */
        public boolean start(String path, Handler handler, LoadListener listener) {
            boolean bret = false;

            try {
                if (TextUtils.isEmpty(path)) {
                    AttachmentUtils.getLog().error(StringDecoder.lastIndexOf(62, ""));
                    return bret;
                } else {
                    this.loadThread = new LoadThread(path, handler);
                    this.loadThread.setCallback(listener);
                    this.loadThread.start();
                    bret = true;
                }
            } catch (MailException33 it) {
            }

            return bret;
        }

        /**
         * Does nothing unless a thread was started. The posted Runnable reads the callback only
         * when it runs, so clearing it here suppresses delivery even if the result was already
         * posted.
         */
        public void cancel() {
            if (this.loadThread != null) {
                this.cancelled = true;
                this.loadThread.setCallback((LoadListener) null);
                this.loadThread.interrupt();
                this.loadThread = null;
            }
        }

        private final class LoadThread extends Thread {
            private final Handler handler;
            private final String path;
            private LoadListener callback;

            public LoadThread(String path, Handler handler) {
                this.path = path;
                this.handler = handler;
            }

            @Override
            public void run() {
                // Stays 10002 if load throws an unchecked exception, so the finally block still
                // reports a failure.
                int result = 10002;
                AttachmentUtils.getLog().printMethodEnter(StringDecoder.lastIndexOf(1215, ""));

                try {
                    // Clears any mail kept from an earlier load before the new attempt begins.
                    mail = null;
                    result = load(this.path);
                } finally {
                    this.notifyResult(result);
                    AttachmentUtils.getLog().printMethodExit(StringResolver.valueOf("", 34));
                }

            }

            public void setCallback(LoadListener callback) {
                try {
                    AttachmentUtils.getLog().printMethodEnter(StringDecoder.lastIndexOf(675, ""));
                    this.callback = callback;
                    AttachmentUtils.getLog().printMethodExit(StringResolver.valueOf("", 31));
                } catch (PostFailureException it) {
                }
            }

            /**
             * The callback check and the clearing of fields happen inside the Runnable, on the
             * handler's thread, right before the listener reads the loader.
             */
            private final void notifyResult(final int result) {
                try {
                    AttachmentUtils.getLog().debug(StringResolver.valueOf("", -21) + result);
                    // deliver the result on the handler's thread
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (LoadThread.this.callback != null) {
                                if (result != 10000) {
                                    mail = null;
                                    attachments = null;
                                }

                                LoadThread.this.callback.onLoaded(result, MailLoader.this);
                            }

                        }
                    });
                } catch (PostFailureException it) {
                }
            }
        }

        // Returns 10000 on success, 10001 when cancelled and 10002 on failure.
        public int load(String path) {
            // Stays 10002 when path is null or when any step throws an exception other than
            // CancelledException.
            int result = 10002;
            DcmPrettyLog logger = AttachmentUtils.getLog();
            logger.printMethodEnter(StringDecoder.lastIndexOf(-18, ""));

            if (path != null) {
                boolean loaded = false;

                try {
                    ContentWriter mail = this.parseMail(path);
                    // Group 0 of the returned array feeds the title and group 2 the saved files,
                    // so the array needs at least three entries.
                    MailPart[][] mailparts = XmlTreeSearcher.findAllWithOptions(mail, true);
                    this.title = resolveName(mailparts[0]);
                    this.attachments = this.buildAttachments(mail, mailparts[2]);
                    // The mail field is assigned only after this final check, so a cancelled or
                    // failed load never exposes a half-built mail.
                    this.checkCancelled();
                    this.mail = mail;
                    result = 10000;
                    loaded = true;
                } catch (CancelledException e) {
                    result = 10001;
                } catch (Exception e) {
                    logger = getLog();
                    logger.warn(StringResolver.valueOf("", 5) + e, e);
                } finally {
                    // This covers a cancel detected after buildAttachments returned: those files
                    // are already saved, so they are deleted here before the fields are cleared.
                    if (!loaded) {
                        deleteFiles(this.attachments);
                        this.attachments = null;
                        this.mail = null;
                    }
                }
            }

            getLog().printMethodExit(StringResolver.valueOf("", 5), result);
            return result;
        }

        /**
         * Cancellation takes effect only where this is called: after parsing, before each
         * attachment and before the commit, never in the middle of writing a file.
         */
        private final void checkCancelled() throws CancelledException {
            try {
                if (this.cancelled) {
                    throw new CancelledException();
                }
            } catch (MailException33 it) {
            }
        }

        /**
         * The stream is closed in finally whatever happens, and a failure to close is only logged.
         * The raw charset is stored first and is then replaced by its normalized form, which is
         * also applied to the mail. If normalization yields null, the raw value is kept and a
         * warning is logged.
         */
        private final ContentWriter parseMail(String path) throws CancelledException, IOException, MailException10 {
            FileInputStream in = new FileInputStream(path);

            ContentWriter mail;
            try {
                mail = new ContentWriter(in);
                this.checkCancelled();
                String charset = mail.getCharset();
                if (charset != null) {
                    this.charset = charset;
                    charset = TextNormalizer.normalize(charset).toString();
                    if (charset != null) {
                        this.charset = charset;
                        mail.setCharset(charset);
                    } else {
                        getLog().warn(StringDecoder.lastIndexOf(6, ""));
                    }
                }
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    getLog().warn(StringResolver.valueOf("", 58) + e, e);
                }

            }

            return mail;
        }

        /**
         * Returns null when there are no parts. Otherwise it saves every part into the temp
         * directory; a null save or any throwable deletes every file written so far and rethrows,
         * so the caller never receives a partial list. ContentHolder parts are also added to the
         * mail's multipart body when the mail has one.
         */
        private final ArrayList<CacheFile> buildAttachments(ContentWriter mail, MailPart[] attachments) throws MailException10, IOException, CancelledException {
            ArrayList<CacheFile> files = null;
            if (attachments != null && attachments.length > 0) {
                File dir = RecipientSource.getTempDir();
                Attachment2 body = mail.getBody();
                MultipartBody multipart = body instanceof MultipartBody ? (MultipartBody) body : new MultipartBody();
                ArrayList<CacheFile> files1 = new ArrayList<>();

                try {
                    for (MailPart it : attachments) {
                        this.checkCancelled();
                        CacheFile saved = this.saveAttachment(it, dir);
                        if (saved == null) {
                            deleteFiles(files1);
                            throw new IOException();
                        }

                        files1.add(saved);
                        if (it instanceof ContentHolder) {
                            multipart.addPart((ContentHolder) it);
                        }
                    }
                } catch (Throwable e) {
                    deleteFiles(files1);
                    throw e;
                }

                files = files1;
            }

            return files;
        }

        /**
         * Skips a null list, null entries and null paths, and ignores files that are already gone;
         * the boolean returned by delete is not checked.
         */
        public static void deleteFiles(ArrayList<CacheFile> files) {
            if (files != null) {
                try {
                    for (CacheFile as : files) {
                        if (as != null) {
                            String path = as.getFilePath();
                            if (path != null) {
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (MailException33 e) {
                }
            }
        }

        /**
         * The name comes from the disposition, with a default when it is null. The MIME type is
         * taken from the full name, while the stored file uses only its last path element inside
         * dir. On success the file is readable by all users and is described by a CacheFile; on
         * failure any created file is removed and null is returned.
         */
        private final CacheFile saveAttachment(MailPart attachment, File dir) {
            File file = null;

            try {
                String filename = attachment.getDisposition();
                if (filename == null) {
                    filename = StringDecoder.lastIndexOf(23, "");
                }

                String ctype = FileTypes.getMimeType(filename);
                file = this.uniqueFile(dir, baseName(filename));
                if (AttachmentUtils.saveToFile(file, attachment.getBody()) == 10000) {
                    file.setReadable(true, false);
                    CacheFile att = new CacheFile();
                    att.setSourceUrl(filename);
                    att.setFilePath(file.getPath());
                    att.setContentType(ctype);
                    return att;
                } else {
                    getLog().warn(StringDecoder.lastIndexOf(6, ""));
                }
            } catch (Exception e) {
                getLog().warn(StringResolver.valueOf("", -31) + e, e);
            }

            if (file != null) {
                file.delete();
            }

            return null;
        }

        // Keeps only the last path element of an attachment name.
        private static String baseName(String filename) {
            // Example: "a/b/c.txt" gives "c.txt"; an empty name, "." or ".." falls back to the
            // same default used for a missing disposition.
            String name = new File(filename).getName();
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                return StringDecoder.lastIndexOf(23, "");
            }
            return name;
        }

        // Picks a temp file name next to the original when the name is already taken.
        private final File uniqueFile(File dir, String filename) {
            // Returns dir/filename unchanged when that name is free; if createTempFile throws, the
            // taken name is returned anyway.
            File file = new File(dir, filename);
            if (file.exists()) {
                String ext = "" + FileTypes.getExtension(filename);
                int len = filename.length() - ext.length();
                // File.createTempFile needs a prefix of at least three characters. For example, if
                // getExtension gives ".pdf" for "report.pdf", len is 10 − 4 = 6 and the prefix is
                // "report"; for "a.pdf", len is 1, so the whole name plus a fixed suffix becomes
                // the prefix.
                String prefix = len < 3 ? filename + StringDecoder.lastIndexOf(-81, "") : filename.substring(0, len);

                try {
                    file = File.createTempFile(prefix, ext, dir);
                } catch (IOException e) {
                    getLog().warn(StringResolver.valueOf("", 60) + e, e);
                }
            }

            return file;
        }
    }

    /**
     * Returns writeToFile's code, or 0 if MailException33 is thrown; callers count only 10000 as
     * success.
     */
    public static int saveToFile(File out, Attachment2 attachment) {
        int result = 0;

        try {
            result = AttachmentUtils.writeToFile(out, attachment);
        } catch (MailException33 it) {
        }

        return result;
    }

    /**
     * Returns the text of the first non-null part, a default string when every part is null or the
     * array is empty, and null if MailException33 is thrown.
     */
    public static String resolveName(MailPart[] parts) throws MailException10 {
        String result = null;

        try {
            int count = parts.length;

            for (int i = 0; i < count; ++i) {
                MailPart it = parts[i];
                if (it != null) {
                    result = it.getText();
                    break;
                }
            }

            if (result == null) {
                result = StringDecoder.lastIndexOf(5, "");
            }
        } catch (MailException33 e) {
            result = null;
        }

        return result;
    }

    /**
     * Writes through a 32 KiB buffer, then flushes and syncs the descriptor before setting 10000.
     * Both streams are closed in finally blocks. IOException, MailException10 and
     * NullPointerException are logged and leave the result at 10002.
     */
    private static int writeToFile(File out, Attachment2 attachment) {
        int result = 10002;

        try {
            FileOutputStream in = new FileOutputStream(out);

            try {
                BufferedOutputStream bos = new BufferedOutputStream(in, 32768);

                try {
                    attachment.writeTo(bos);
                    bos.flush();
                    // make sure the data is on disk before reporting success
                    in.getFD().sync();
                    result = 10000;
                } finally {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        log.warn(StringResolver.valueOf("", 13), e);
                    }
                }
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    log.warn(StringDecoder.lastIndexOf(2279, ""), e);
                }
            }
        } catch (IOException e) {
            log.warn(StringResolver.valueOf("", 837), e);
        } catch (MailException10 e) {
            log.warn(StringDecoder.lastIndexOf(539, ""), e);
        } catch (NullPointerException e) {
            log.warn(StringDecoder.lastIndexOf(88, ""), e);
        }

        return result;
    }

    /**
     * May return null when logger creation failed in the static block.
     */
    public static DcmPrettyLog getLog() {
        return log;
    }

    /**
     * Checked exception used only to unwind load once the cancel flag is seen; load turns it into
     * 10001.
     */
    private static final class CancelledException extends Exception {
        private CancelledException() {
        }
    }
}
