/*
 * Loads one attachment in the background. execute starts a LoadTask on EXECUTOR with the stored
 * path and name. The task opens that folder, finds the matching mail part, reads its body into
 * memory and hands the bytes to runRequest. On result 10000 the first entry of getAttachments
 * becomes this loader's attachment, which saveState writes to a Bundle along with the result code.
 * cancel and stop both use loadTask, so they expect execute to have run first.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AttachmentLoader extends FileTaskState {
    /**
     * Set only by execute; cancel and stop dereference it without a null check.
     */
    private LoadTask loadTask = null;
    public static final String EMPTY = "";
    private final DcmPrettyLog log = LogFactory
            .getLogger(StringResolver.resolve("", 50));
    /**
     * Written from the background task through setAttachment, and only when the load ends with
     * 10000 and at least one attachment exists; otherwise it keeps its previous value, null at
     * first.
     */
    private Attachment attachment = null;
    /**
     * Sent to the task as params[0]; openFolder also uses it for the address lookup.
     */
    private String path;
    private String name;
    private static final boolean DEBUG = false;

    /**
     * These static accessors let the inner LoadTask reach the outer instance's private fields.
     * This one returns the value it stored.
     */
    public static Attachment setAttachment(AttachmentLoader loader,
            Attachment attachment) {
        try {
            loader.attachment = attachment;
            return attachment;
        } catch (MailFailure e) {
            return null;
        }
    }

    public static DcmPrettyLog getLog(AttachmentLoader loader) {
        return loader.log;
    }

    public static String getPath(AttachmentLoader loader) {
        return loader.path;
    }

    /**
     * Only stores the arguments; no loading happens until execute.
     */
    public AttachmentLoader(String path, String name) {
        log.printMethodEnter(StringDecoder.decode(3, ""));
        this.path = path;
        this.name = name;
        log.printMethodExit(StringDecoder.decode(3, ""));
    }

    /**
     * Returns true once the task is handed to the executor, and false only if a MailFailure is
     * thrown while starting it. The load outcome is reported later by runLoad.
     */
    @Override
    public boolean execute() {
        boolean success = true;
        try {
            log.printMethodEnter(StringResolver.resolve("", 187));
            loadTask = new LoadTask();
            loadTask.executeOnExecutor(EXECUTOR, path, name);
            log.printMethodExit(StringDecoder.decode(4, ""));
        } catch (MailFailure e) {
            success = false;
        }

        return success;
    }

    /**
     * Asks the running task to stop through cancelRequest and reports result 10001 at once,
     * without waiting for the background work to end.
     */
    @Override
    public void cancel() {
        try {
            log.printMethodEnter(StringDecoder.decode(5, ""));
            loadTask.cancelRequest();
            onResult(10001);
            log.printMethodExit(StringResolver.resolve("", 182));
        } catch (MailFailure e) {
        }
    }

    @Override
    public synchronized void onStatus(int status) {
        if (status == 10001) {
            return; //キャンセル(10001)は通知しない.
        }
        super.onStatus(status);
    }

    /**
     * Unlike cancel, this cancels the task with interruption allowed and reports no result code.
     */
    @Override
    public void stop() {
        try {
            log.printMethodEnter(StringResolver.resolve("", 4));
            loadTask.cancel(true);
            log.printMethodExit(StringResolver.resolve("", 70));
        } catch (MailFailure e) {
        }
    }

    /**
     * The attachment is stored even when it is still null. A MailFailure while building the Bundle
     * gives null rather than a partial Bundle.
     */
    @Override
    public Bundle saveState() {
        Bundle resultData = null;

        try {
            log.printMethodEnter(StringDecoder.decode(6, ""));
            resultData = new Bundle();
            resultData.putInt(StringDecoder.decode(51, ""), getResultCode());
            resultData.putParcelable(StringDecoder.decode(27, ""), attachment);
            log.printMethodExit(StringDecoder.decode(-30, ""));
        } catch (MailFailure e) {
            resultData = null;
        }

        return resultData;
    }

    /**
     * Runs with params {path, name} and reaches the outer loader through the static accessors.
     */
    private class LoadTask extends FileTask {

        /**
         * Always returns null. A MailFailure from runLoad is swallowed, and if it happens before
         * onStatus no status is reported.
         */
        @Override
        public Void doInBackground(String[] params) {
            Void result = null;

            try {
                result = runLoad(params);
            } catch (MailFailure e) {
            }

            return result;
        }

        @Override
        public void onPreExecute() {
        }

        /**
         * resultCode starts at 10002, so fewer than two params, a RuntimeException, or an empty
         * attachment list all report 10002. Only a 10000 from resolveCharset together with at
         * least one attachment keeps 10000. Example: params {path} alone skip the load entirely
         * and report 10002.
         */
        public Void runLoad(String... params) {
            int resultCode = 10002;
            if (params.length >= 2) {
                try {
                    resultCode = resolveCharset(params[0], params[1]);
                } catch (RuntimeException e) {
                    getLog(AttachmentLoader.this).warn(
                            StringResolver.resolve("", 3477), e);
                    resultCode = 10002;
                }
                if (resultCode == 10000) {
                    ArrayList<Attachment> attachments = getAttachments();
                    if (attachments.size() == 0) {
                        resultCode = 10002;
                    } else {
                        // Only the first attachment is kept; any later ones are ignored here.
                        setAttachment(AttachmentLoader.this, attachments.get(0));
                    }
                } else {
                    // For any code other than 10000 the attachment list is reset, while this
                    // loader's attachment field is left as it was.
                    resetAttachments();
                }
            }

            //完了を通知(キャンセル時も)
            updateProgress(1, 1);
            onStatus(resultCode);
            return null;
        }

        /**
         * Chains openFolder, findEntry, readMessage and runRequest. A null from any step leaves
         * 10002. Once a folder is returned, the finally block closes it whether or not the entry
         * was found.
         */
        private final int resolveCharset(String path, String name) {
            int result = 10002;
            getLog(AttachmentLoader.this).printMethodEnter(StringDecoder.decode(148, ""));

            final ContentStore folder = openFolder(path);
            if (folder != null) {
                try {
                    final MailPart target = findEntry(folder, name);
                    if (target != null) {
                        final DownloadSource source = readMessage(target);
                        if (source != null) {
                            result = runRequest(source);
                        }
                        return result;
                    }
                } finally {
                    closeFolder(folder);
                }

                getLog(AttachmentLoader.this).printMethodExit(StringDecoder.decode(151, ""));
            }

            return result;
        }

        /**
         * The address id comes from the loader's stored path and stays 0 if the lookup throws.
         * That id selects the store from the current session, and the folder named by path is
         * fetched and opened there. The method returns null when getFolder throws.
         */
        private final ContentStore openFolder(String path) {
            int addressId = 0;

            try {
                addressId = CarrierMailHelper
                        .lookupAddressId(getPath(AttachmentLoader.this));
            } catch (AddressLookupException ex) {
                getLog(AttachmentLoader.this).warn(StringDecoder.decode(1073, ""));
            }

            final MailAccountManager manager = MailAccountManager
                    .requireInstance();
            final MailStore store;

            store = manager.currentSession().getStore(addressId);
            ContentStore folder = null;
            try {
                folder = store.getContentStore().getFolder(path);
                folder.open();
            } catch (MailStoreException ex) {
                getLog(AttachmentLoader.this).warn(StringDecoder.decode(11, ""), ex);
            }

            return folder;
        }

        /**
         * Close failures are logged, not rethrown, so they do not replace the result that
         * resolveCharset returns.
         */
        private final void closeFolder(ContentStore folder) {
            try {
                folder.close();
            } catch (MailStoreException ex) {
                getLog(AttachmentLoader.this).warn(StringResolver.resolve("", 3), ex);
            }
        }

        /**
         * Only the second array returned by findAll is searched, and the first match wins. A part
         * matches if its file name equals path, if its body is a temp file whose name equals the
         * segment after the last File.separator, or if its body is a temp directory whose absolute
         * path equals path. Example: with separator "/", path "/x/y/photo.jpg" matches a temp file
         * named "photo.jpg". A path with no separator gives lastIndexOf -1, so substring(0)
         * compares the whole string.
         */
        private final MailPart findEntry(ContentStore folder, String path) {
            try {
                final MailPart[][] trees = XmlTreeSearcher.findAll(folder);
                final MailPart[] parts = trees[1];

                for (int i = 0; i < parts.length; i++) {
                    MailPart part = parts[i];
                    if (part.getFileNameOrDefault().equals(path)) {
                        return part;
                    }

                    final Attachment2 content = parts[i].getBody();
                    if (content instanceof TempFileContent) {
                        String fileName = path.substring(path
                                .lastIndexOf(File.separator) + 1);
                        if (((TempFileContent) content).getName().equals(
                                fileName)) {
                            return part;
                        }
                    } else if (content instanceof TempDirContent) {
                        if (((TempDirContent) content).getFile()
                                .getAbsolutePath().equals(path)) {
                            return part;
                        }
                    }
                }
            } catch (MailStoreException e1) {
                getLog(AttachmentLoader.this).warn(StringDecoder.decode(57, ""), e1);
            }

            return null;
        }

        /**
         * Copies the whole body into memory in 32768-byte chunks, then wraps the bytes with the
         * part's content type name and encoding. A store or read error is logged and gives null.
         * The stream is closed whenever it was opened.
         */
        private final DownloadSource readMessage(MailPart part) {
            DownloadSource result = null;

            InputStream source = null;
            try {
                source = part.getBody().openStream();

                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                final byte[] array = new byte[32768];
                for (int length; -1 != (length = source.read(array));) {
                    buffer.write(array, 0, length);
                }

                result = createBytesRequest(buffer.toByteArray(),
                        part.getContentTypeName(), part.getEncoding());
            } catch (MailStoreException e) {
                getLog(AttachmentLoader.this).warn(StringResolver.resolve("", 1197), e);
            } catch (IOException e) {
                getLog(AttachmentLoader.this).warn(StringResolver.resolve("", 150), e);
            } finally {
                if (source != null) {
                    StreamUtils2.closeQuietly(source);
                }
            }

            return result;
        }
    }
}
