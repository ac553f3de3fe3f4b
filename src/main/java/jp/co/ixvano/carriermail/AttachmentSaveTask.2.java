package jp.co.ixvano.carriermail;

import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AttachmentSaveTask extends BaseTask
{
    public interface WriteSource {

        public static final String DEFAULT_NAME = "";
        public static final String DEFAULT_PREFIX = "";
        public static final int DEFAULT_LIMIT = 0;

        public int getSize();

        public String getPath();

        public Attachment2 getBody();

        public ArrayList<CacheFile> getParts();
    }

    private static final boolean STRICT = false;
    private static final boolean VERBOSE = false;
    private static final String LOG_PREFIX = "";
    private static final String LOG_SUFFIX = "";

    private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(6, ""));
    private final WriteSource source;
    private final String sourceName;
    private FileTypes.StorageType storageLocation = null;
    private String savedPath = null;
    private boolean cancelled = false;

    public AttachmentSaveTask(final String fileName, final WriteSource attachment)
    {
        super();

        this.source = attachment;
        this.sourceName = fileName;
    }

    @Override
    public boolean startTask()
    {
        try {
            startThread();
            return true;
        } catch (Exception e)  {
            log.warn(StringDecoder.lastIndexOf(106, ""), e);
            return false;
        }
    }

    @Override
    public void stopTask()
    {
        try {
            cancelled = true;
        } catch (AttachmentException5 e) {
        }
    }

    @Override
    public void pauseTask()
    {
        try {
            cancelled = true;
        } catch (AttachmentException5 e) {
        }
    }

    @Override
    public Bundle saveState()
    {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(TextDecoder.valueOf("", -97), getResultCode());
            bundle.putString(TextDecoder.valueOf("", 4), savedPath);
            bundle.putString(TextDecoder.valueOf("", -16), sourceName);
            return bundle;
        } catch (AttachmentException5 e) {
            return null;
        }
    }

    private final void startThread()
    {
        try {
            Thread worker = new Thread() {
                @Override
                public void run() {
                    int code;
                    try {
                        try {
                            code = performWrite(AttachmentSaveTask.this);
                        } catch (CancelledException e) {
                            code = RESULT_CANCEL;
                        } catch (Exception e) {
                            getLog(AttachmentSaveTask.this).error(TextDecoder.valueOf("", -124), e);
                            code = RESULT_ERROR;
                        }
                    } catch (Throwable e) {
                        setResultCode(RESULT_ERROR);
                        cleanupSaved(AttachmentSaveTask.this, true);
                        throw e;
                    }
                    setResultCode(code);
                    if (code != RESULT_SUCCESS) {
                        cleanupSaved(AttachmentSaveTask.this, true);
                    }
                }
            };
            worker.start();
        } catch (AttachmentException5 e) {
        }
    }

    public static int performWrite(final AttachmentSaveTask task) throws CancelledException {
        return task.write();
    }

    private final int write() throws CancelledException {

        checkCancelled();

        int result = checkSize();

        checkCancelled();

        if (result != 10000) {
            return result;
        }

        ContentWriter message = buildAttachment();

        checkCancelled();

        if (message == null) {
            return RESULT_ERROR;
        }

        File dest = createTempFile(2);

        checkCancelled();

        if (dest == null) {
            log.warn(StringDecoder.lastIndexOf(-20, ""));
            return RESULT_ERROR;
        }

        return writeToFile(dest, message);
    }

    private final int checkSize()
    {
        int result = 0;
        try {
            // 10 MiB limit
            if (source.getSize() > 10485760) {
                result = RESULT_LOCAL_SPACE_LIMIT_OVER;
            }else {
                storageLocation = FileTypes.StorageType.CACHE;
                result = 10000;
            }
        } catch (AttachmentException5 e) {
        }
        return result;
    }

    private final ContentWriter buildAttachment() throws CancelledException {
        try {
            final Attachment2 body = source.getBody();
            if (body == null) {
                return null;
            }

            checkCancelled();

            final String path = getEncodedName();

            if (path == null) {
                return null;
            }

            final ArrayList<CacheFile> parts = source.getParts();

            final ContentWriter message = new ContentWriter();
            message.setBody(body);
            message.setSubject(path);

            if ((parts == null) || (parts.size() <= 0)) {
                return message;
            }

            final MultipartBody root;

            if (body instanceof MultipartBody) {
                root = (MultipartBody) body;
            }else {
                root = new MultipartBody();
                root.addPart(new MimePart(body));
                message.setBody(root);
            }

            for (final CacheFile copy : parts) {
                final ContentHolder attachment = convertPart(copy);
                if (attachment == null) {
                    return null;
                }
                root.addPart(attachment);
            }

            return message;
        } catch (MailException10 e) {
            log.warn(StringDecoder.lastIndexOf(8, "") + e, e);
            return null;
        }
    }

    private final ContentHolder convertPart(final CacheFile inbound) {
        final String sourceUrl = inbound.getSourceUrl();
        final String mimeType = inbound.getContentType();
        final String filepath = inbound.getFilePath();

        if (filepath == null) {
            log.warn(TextDecoder.valueOf("", -17));
            return null;
        }

        final File source = new File(filepath);
        if (! (source.exists() && source.isFile())) {
            log.warn(StringDecoder.lastIndexOf(2, ""));
            return null;
        }

        final FileContent content = new FileContent(source, mimeType, TextDecoder.valueOf("", 58));
        try {

            final MimePart part = new MimePart(content);
            part.setDescription(StringDecoder.lastIndexOf(104, ""));
            part.setMimeType(sourceUrl);
            return part;
        }catch (MailException10 e) {
            log.warn(StringDecoder.lastIndexOf(6, "") + e, e);
            return null;
        }
    }

    private final void ignoreOutput(final String message, final ContentWriter body) {
    }

    private final String getEncodedName()
    {
        String encoded = null;
        try {
            final String path = source.getPath();
            encoded = (path != null) ? (TextNormalizer.normalize(path).toString()) : "";
        } catch (AttachmentException5 e) {
        }
        return encoded;
    }

    private final File createTempFile(final int retries) throws CancelledException {
        for (int loop = 0; loop < retries; loop++) {
            File file = createOneFile();
            checkCancelled();
            if (file != null) {
                return file;
            }
        }

        return null;
    }

    private final File createOneFile()
    {
        final String filename = FileTypes.createFileName();

        if (filename == null) {
            log.warn(TextDecoder.valueOf("", 33));
            return null;
        }

        final String parentPath = FileTypes.resolveDirectory(storageLocation);

        if (parentPath == null) {
            log.warn(TextDecoder.valueOf("", 1083));
            return null;
        }

        final File dest = new File(parentPath, filename);
        try {

            if (dest.createNewFile()) {
                final String path = dest.getCanonicalPath();
                AttachmentHelper.putState(path, 1);
                savedPath = path;
                return dest;
            }

            return null;
        } catch (IOException e) {
            log.warn(StringDecoder.lastIndexOf(86, "") + dest + TextDecoder.valueOf("", 1537) + e, e);
            return null;
        }
    }

    private final void deleteSavedFile(final boolean error)
    {
        if ((savedPath != null) && error) {
            AttachmentHelper.applyState(savedPath);
            savedPath = null;
        }
    }

    private final void checkCancelled() throws CancelledException
    {
        try {
            if (cancelled) {
                throw new CancelledException();
            }
        } catch (AttachmentException5 e) {
        }
    }

    private final class CancelledException extends Exception {
    }

    public static void cleanupSaved(final AttachmentSaveTask task, final boolean delete)
    {
        try {
            task.deleteSavedFile(delete);
        } catch (AttachmentException5 e) {
        }
    }

    private final int writeToFile(final File file, final ContentWriter message) throws CancelledException
    {
        int result = RESULT_ERROR;

        try {
            final FileOutputStream fimpl = new FileOutputStream(file);

            try {
                final BufferedOutputStream buffer = new BufferedOutputStream(fimpl, 32768);
                try {
                    message.writeTo(buffer);
                    checkCancelled();
                    buffer.flush();
                    fimpl.getFD().sync();
                    result = RESULT_SUCCESS;
                }finally {
                    try {
                        buffer.close();
                    } catch (IOException e) {
                        log.warn(StringDecoder.lastIndexOf(4, ""), e);
                    }
                }
            }finally {
                try {
                    fimpl.close();
                } catch (IOException e) {
                    log.warn(TextDecoder.valueOf("", 39), e);
                }
            }
        }catch (SyncFailedException e) {
            log.warn(StringDecoder.lastIndexOf(54, ""), e);
        } catch (IOException e) {
            log.warn(StringDecoder.lastIndexOf(152, ""), e);
        } catch (MailException10 e) {
            log.warn(StringDecoder.lastIndexOf(-59, ""), e);
        } catch (NullPointerException e) {
            log.warn(StringDecoder.lastIndexOf(3, ""), e);
        }

        return result;
    }

    public static DcmPrettyLog getLog(final AttachmentSaveTask task)
    {
        return task.log;
    }

    private final static int RESULT_LOCAL_SPACE_LIMIT_OVER = 11042;
    private final static int RESULT_CANCEL = 10001;
    private final static int RESULT_ERROR = 10002;
    private final static int RESULT_SUCCESS = 10000;
}
