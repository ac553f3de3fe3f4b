/*
 * A singleton that stores an attachment from a DownloadSource on device storage, choosing a
 * directory from the content kind and the caller's allowed delivery locations. load and loadAsync
 * wrap the source in a DownloadTask and submit it to one shared single-thread executor, so
 * downloads run one at a time in submission order; load blocks on the Future, while loadAsync
 * returns a PendingDownload handle. The task picks candidate locations, then tries each through a
 * per-location fetch method that inspects the stream, checks free space and file limits, and
 * copies the stream into a uniquely named file. Failures reach callers as MailException5, with
 * causes unwrapped from ExecutionException.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MediaStorageManager {

    /**
     * Entry limit for the sound directory; fetchSound refuses a write once the directory listing
     * already holds this many entries.
     */
    private static int maxFilesInMediaDir = 200;

    /**
     * Entry limit for the document directory, checked the same way by fetchDocument.
     */
    private static int maxFilesInDocDir = 200;

    private static final MediaStorageManager instance = new MediaStorageManager();

    /**
     * Every task from load and loadAsync queues on this one thread, so a blocking load also waits
     * for any downloads submitted before it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The cast requires the factory to return a DcmPrettyLog; any other logger type makes class
     * initialisation fail with ClassCastException.
     */
    private static final DcmPrettyLog logger2 =
        (DcmPrettyLog) LoggerFactory.getLogger(StringTable.valueOf("", 79));

    private static final boolean verbose = false;

    public static MediaStorageManager getInstance() {
        return instance;
    }

    public static DcmPrettyLog getLogger() {
        return logger2;
    }

    public static int getMaxFilesInMediaDir() {
        return maxFilesInMediaDir;
    }

    public static int getMaxFilesInDocDir() {
        return maxFilesInDocDir;
    }

    /**
     * Returned by loadAsync; cancel acts on the queued or running task and getResult blocks until
     * it ends.
     */
    public interface DownloadHandle {

        boolean cancel(boolean mayInterruptIfRunning);

        Attachment getResult() throws MailException5;
    }

    private final class PendingDownload implements DownloadHandle {

        private final Future<Attachment> future;

        private final DownloadTask task;

        public PendingDownload(Future<Attachment> future, DownloadTask task) {
            this.future = future;
            this.task = task;
        }

        /**
         * Passes Future.cancel's answer through, so false means the task had already completed or
         * been cancelled.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean result = false;
            try {
                result = future.cancel(mayInterruptIfRunning);
            } catch (GuardedRuntimeException e) {
            }
            return result;
        }

        /**
         * Blocks until the task ends. A cancelled task becomes MailException5(5), a MailException5
         * thrown inside the task is rethrown as is, and any other failure or interruption is
         * wrapped in a new MailException5.
         */
        @Override
        public Attachment getResult() throws MailException5 {
            try {
                return future.get();
            } catch (CancellationException e) {
                throw new MailException5(5);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof MailException5) {
                    throw (MailException5) cause;
                }
                else {
                    throw new MailException5(e);
                }
            } catch (InterruptedException e) {
                throw new MailException5(e);
            }
        }
    };

    /**
     * Runs on the executor thread; holds the source, the caller's allowed locations and whether a
     * media scan follows a successful store.
     */
    private class DownloadTask implements Callable<Attachment> {

        private final DownloadSource source;

        /**
         * May be null, in which case selectLocations yields an empty list and call ends with
         * MailException5(3).
         */
        private final DeliveryKind[] locations;

        private final boolean scanAfter;

        public DownloadTask(DownloadSource source, DeliveryKind[] locations, boolean scanAfter) {
            this.source = source;
            this.locations = locations;
            this.scanAfter = scanAfter;
        }

        /**
         * The declared content kind wins; only when it is null is the kind taken from the
         * file-name extension, and it can stay null. Locations are tried in the order
         * selectLocations gives; a null result (content did not parse, or was too large) moves on
         * to the next location, while any exception ends the whole task. The first non-null
         * Attachment is returned, scanned first if requested.
         */
        @Override
        public Attachment call() throws MailException5 {
            ContentType kind = source.getContentKind();
            if (kind == null) {
                kind = parseContentKind(source.getFileName());
            }
            for (DeliveryKind loc : selectLocations(kind)) {
                Attachment result = fetchFromLocation(loc, kind);
                if (result != null) {
                    if (scanAfter) {
                        scanMedia(result);
                    }
                    return result;
                }
            }
            throw new MailException5(3, StringLookup.lastIndexOf(115, ""));
        }

        /**
         * IOException from a fetch method is wrapped as MailException5; a null from a fetch method
         * is returned as null so call keeps looking. The trailing MailException5(3) is reached
         * only when no branch returns, for example PICTURE paired with a kind other than IMAGE,
         * JPEG or JPEG_VARIANT.
         */
        private final Attachment fetchFromLocation(DeliveryKind loc, ContentType kind) throws MailException5 {
            try {
                if (loc == DeliveryKind.PICTURE) {
                    if (kind == ContentType.IMAGE) {
                        return this.fetchStillImage();
                    }
                    else if ((kind == ContentType.JPEG) || (kind == ContentType.JPEG_VARIANT)) {
                        return this.fetchVideo(kind);
                    }
                }
                else if (loc == DeliveryKind.SOUND) {
                    return this.fetchSound();
                }
                else if (loc == DeliveryKind.DOCUMENT) {
                    return this.fetchDocument();
                }
                else if (loc == DeliveryKind.OTHER) {
                    return this.fetchOther();
                }
            }
            catch (IOException e) {
                throw new MailException5(e);
            }
            throw new MailException5(3,
                StringTable.valueOf("", 21) + kind
                    + StringTable.valueOf("", -56) + loc);
        }

        /**
         * PICTURE, SOUND and DOCUMENT are kept in the caller's order only when the content kind
         * fits them; OTHER, wherever it appears, is moved to the end and added once. Example:
         * locations {OTHER, PICTURE} with kind IMAGE gives [PICTURE, OTHER]; with kind SOUND it
         * gives [OTHER].
         */
        private final List<DeliveryKind> selectLocations(ContentType kind) {
            List<DeliveryKind> result = new ArrayList<DeliveryKind>();
            if (locations != null) {
                boolean fallback = false;
                for (DeliveryKind loc : locations) {
                    if (loc == DeliveryKind.PICTURE) {
                        if (kind == ContentType.IMAGE
                            || kind == ContentType.JPEG
                            || kind == ContentType.JPEG_VARIANT) {
                            getLogger().debug(StringTable.valueOf("", 3));
                            result.add(DeliveryKind.PICTURE);
                        }
                    }
                    else if (loc == DeliveryKind.SOUND) {
                        if (kind == ContentType.SOUND) {
                            getLogger().debug(StringLookup.lastIndexOf(-47, ""));
                            result.add(DeliveryKind.SOUND);
                        }
                    }
                    else if (loc == DeliveryKind.DOCUMENT) {
                        if ((kind == ContentType.DOCUMENT)
                            || (kind == ContentType.DOCUMENT_VARIANT)) {
                            getLogger().debug(StringLookup.lastIndexOf(-34, ""));
                            result.add(DeliveryKind.DOCUMENT);
                        }
                    }
                    if (loc == DeliveryKind.OTHER) {
                        getLogger().debug(StringLookup.lastIndexOf(561, ""));
                        fallback = true;
                    }
                }
                if (fallback) {
                    result.add(DeliveryKind.OTHER);
                }
            }
            return result;
        }

        /**
         * Compares the extension, ignoring case, with each ContentType's extension in declaration
         * order and takes the first match; returns null when there is no extension or nothing
         * matches.
         */
        private final ContentType parseContentKind(String fileName) {
            ContentType result = null;
            try {
                getLogger().printMethodEnter(StringLookup.lastIndexOf(767, "") + fileName + "");
                String ext = getFileExtension(fileName);
                if (ext != null) {
                    for (ContentType kind : ContentType.values()) {
                        if (kind.getExtension().equalsIgnoreCase(ext)) {
                            result = kind;
                            getLogger().printMethodExit(StringLookup.lastIndexOf(4, "") + result);
                            return result;
                        }
                    }
                }
                getLogger().printMethodExit(StringLookup.lastIndexOf(6, "") + result);
            } catch (GuardedRuntimeException e) {
            }
            return result;
        }

        /**
         * scanFile runs asynchronously and the completion callback is empty, so this returns
         * before indexing finishes and a scan failure goes unnoticed. The assert only runs when
         * assertions are enabled.
         */
        private final void scanMedia(Attachment attachment) {
            try {
                Context appContext = AppContext.getContext();
                assert (appContext != null);
                MediaScannerConnection.scanFile(appContext,
                        new String[] { attachment.getUri().getPath() }, new String[] { attachment.getName() },
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (GuardedRuntimeException e) {
            }
        }

        /**
         * Creates the directory and any parents if needed, picks a free file name in it, copies
         * the stream in 1024-byte chunks, then flushes and syncs before returning the file. If
         * copying or syncing fails, the partial file is deleted and the exception rethrown; an
         * exception while opening the output propagates with nothing to delete.
         */
        private final File writeStream(String fileName, ContentType contentType, InputStream in, long size, String dirPath)
            throws IOException {
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException(StringLookup.lastIndexOf(1, "") + dirPath + "");
            }
            // A path that exists but is not a directory raises IllegalArgumentException, which
            // fetchFromLocation does not wrap; load wraps it in MailException5 via
            // ExecutionException.
            if (!dir.isDirectory()) {
                throw new IllegalArgumentException(StringTable.valueOf("", 3) + dirPath
                    + StringLookup.lastIndexOf(-73, ""));
            }

            String fileNameWithExt = buildFileName(fileName, contentType, dir);
            File contentFile = new File(dir, fileNameWithExt);
            FileOutputStream out = new FileOutputStream(contentFile);

            byte[] buf = new byte[1024];
            try {
                // read returns -1 at end of stream; each pass writes only the n bytes actually
                // read, so a short final chunk is not padded.
                for (int n; (n = in.read(buf)) != -1; out.write(buf, 0, n)) {
                }
                out.flush();
                // Forces the bytes to the storage device so the returned file is complete before
                // it is scanned or handed to the caller.
                out.getFD().sync();
                out.close();
                return contentFile;
            } catch (SyncFailedException e) {
                getLogger().error(StringLookup.lastIndexOf(-13, ""), e);
                if (!contentFile.delete()) {
                    getLogger().error(StringLookup.lastIndexOf(46, "") + contentFile.getAbsoluteFile());
                }
                throw e;
            } catch (IOException e) {
                getLogger().error(StringLookup.lastIndexOf(88, ""), e);
                if (!contentFile.delete()) {
                    getLogger().error(
                        StringTable.valueOf("", 29) + contentFile.getAbsoluteFile());
                }
                throw e;
            } finally {
                // Covers every exit path; after the explicit close on success this second close is
                // caught quietly.
                closeQuietly(out);
            }
        }

        /**
         * Reads the source twice: one pass parses the header for dimensions and ENTRY segments,
         * and a freshly opened stream is copied to disk because the first pass consumed its
         * stream. Returns null when the size exceeds 2,097,152 bytes, the content does not parse,
         * or width or height exceeds 960; 960 x 720 is stored, 961 x 100 is not. Throws
         * MailException5(1) when free space is below the source size.
         */
        private final Attachment fetchStillImage() throws MailException5, IOException {
            FileAttachment fileAttachment = null;
            getLogger().printMethodEnter(StringTable.valueOf("", 377));

            // Attachments larger than 2 MB are not handled here
            if (2097152L >= source.getSize()) {
                // Peek contents of the file
                DataInputStream secondRead = openInput();
                ImageInfoParser parser = new ImageInfoParser();
                ImageInfoParser.ParseResult result;
                try {
                    result = parser.parse(secondRead,
                        new ImageInfoParser.SegmentFilter() {

                            @Override
                            public boolean shouldRead(ImageInfoParser.Segment segment) {
                                try {
                                    return (segment.getMarker() == ImageInfoParser.Marker.ENTRY);
                                } catch (InvalidChunkException e) {
                                    return false;
                                }
                            }

                            @Override
                            public boolean shouldStore(ImageInfoParser.Segment segment) {
                                try {
                                    return (segment.getMarker() == ImageInfoParser.Marker.ENTRY);
                                } catch (InvalidChunkException e) {
                                    return false;
                                }
                            }
                        });
                } catch (DataParseException e) {
                    // A parse failure means the content is not a readable image, so null lets call
                    // move on to the next location.
                    return fileAttachment;
                } finally {
                    closeQuietly(secondRead);
                }

                // Check if the resolution of the image is valid (at most 960 x 960)
                if ((960 >= result.width)
                    && (960 >= result.height)) {

                    // getFreeSpace returns -1 when space cannot be measured, so -1 < size also
                    // refuses the write with MailException5(1).
                    File dir = getDirectory(DeliveryKind.PICTURE);
                    if (getFreeSpace(dir) < source.getSize()) {
                        throw new MailException5(1);
                    }

                    String dirPath = dir.getPath();
                    // Remains null unless an ENTRY segment yields a file name that stays inside
                    // the picture directory.
                    String fileNameFromComment = null;
                    {
                        // Only the first entry whose file names could be extracted is used
                        Iterator<ImageInfoParser.Segment> iterator = result.segments();
                        while (iterator.hasNext()) {
                            ImageInfoParser.Segment segment = iterator.next();
                            if (segment.getMarker() != ImageInfoParser.Marker.ENTRY) {
                                continue;
                            }
                            List<String> fileNames = new ArrayList<String>();
                            // Segments without extractable names are skipped; the loop stops at
                            // the first segment whose names could be extracted, even if the list
                            // is empty.
                            if (!FileNameUtil2.extractFileNames(segment.getName(), fileNames)) {
                                continue;
                            }
                            if (fileNames.size() > 0) {
                                File target = new File(dirPath, fileNames.get(0));
                                // A name such as "../x" canonicalises outside the directory, so
                                // that segment is skipped and the next one tried.
                                if (!isWithinDirectory(dir, target)) {
                                    continue;
                                }
                                fileNameFromComment = fileNames.get(0);
                                // From here dirPath is the target path, which writeStream then
                                // creates and writes into as a directory.
                                dirPath = target.getPath();
                                getLogger().debug(StringTable.valueOf("", -30) + fileNameFromComment);
                            }
                            break;
                        }
                    }

                    // Write the attachment to file
                    DataInputStream fetchedSource = openInput();
                    // Checked before writeStream can create the directory, so onDirectoryCreated
                    // fires only when the picture directory did not exist before this store.
                    boolean hasExisted = dir.exists();
                    try {
                        File contentFile = writeStream(source.getFileName(), ContentType.IMAGE, fetchedSource, source.getSize(), dirPath);
                        // The attachment is named from the embedded entry name (null if none was
                        // found), while the file on disk is named from the source file name with
                        // the IMAGE extension.
                        fileAttachment = new FileAttachment(fileNameFromComment,
                            ContentType.IMAGE.getMimeType(), contentFile);
                        if (!hasExisted) {
                            FileNameUtil2.onDirectoryCreated(AppContext.getContext());
                        }
                    } finally {
                        closeQuietly(fetchedSource);
                    }
                    getLogger().printMethodExit(StringTable.valueOf("", 5));
                    return fileAttachment;
                }
            }
            return fileAttachment;
        }

        /**
         * Same two-pass flow as fetchStillImage using JpegParser; the requested content kind sets
         * the stored file's extension and MIME type. Returns null for oversize sources, parse
         * failures or content the filter marks invalid.
         */
        private final Attachment fetchVideo(ContentType contentType) throws MailException5, IOException {
            FileAttachment fileAttachment = null;
            getLogger().printMethodEnter(StringTable.valueOf("", 91));
            assert (contentType != null);

            // Attachments larger than 2 MB are not handled here
            if (2097152L >= source.getSize()) {
                // Peek contents of the file
                DataInputStream secondRead = openInput();
                JpegParser parser = new JpegParser();
                // A one-element array lets the anonymous filter change this flag, since it may
                // only capture effectively final locals.
                final boolean[] valid = new boolean[] { true };
                JpegParser.Metadata result;
                try {
                    result = parser.parse(secondRead, new JpegParser.SegmentFilter() {

                        // A field of the filter object, so it persists across callbacks within
                        // this single parse.
                        public boolean first = true;

                        @Override
                        public boolean shouldRead(JpegParser.Segment segment) {
                            try {
                                int marker = segment.getMarker();
                                if (segment instanceof JpegParser.FrameSegment) {
                                    // SOF0, SOF1, SOF2, SOF9 and SOF10 frames are accepted
                                    if ((marker == 65472) || (marker == 65473)
                                        || (marker == 65474) || (marker == 65481)
                                        || (marker == 65482)) {
                                        // Only the first accepted frame is read; later accepted
                                        // frames are skipped, while any other frame marker clears
                                        // valid.
                                        if (first) {
                                            first = false;
                                            return true;
                                        }
                                        else {
                                            return false;
                                        }
                                    }
                                    else {
                                        valid[0] = false;
                                        return false;
                                    }
                                }
                                else {
                                    // COM (comment) segment
                                    if (marker == 65534) {
                                        return true;
                                    }
                                    else {
                                        return false;
                                    }
                                }
                            } catch (InvalidChunkException e) {
                                return false;
                            }
                        }

                        @Override
                        public boolean shouldStore(JpegParser.Segment segment) {
                            try {
                                if (segment instanceof JpegParser.FrameSegment) {
                                    int marker = segment.getMarker();
                                    // SOF0 .. SOF15
                                    if ((marker >= 65472)
                                        && (marker <= 65487)) {
                                        // Frames are never stored, but a frame in the SOF0 to
                                        // SOF15 range wider or taller than 960 clears valid; only
                                        // comment segments are stored.
                                        if ((960 < ((JpegParser.FrameSegment) segment).width)
                                            || (960 < ((JpegParser.FrameSegment) segment).height)) {
                                            valid[0] = false;
                                        }
                                    }
                                    return false;
                                }
                                else {
                                    return (segment.getMarker() == 65534);
                                }
                            } catch (InvalidChunkException e) {
                                return false;
                            }
                        }
                    });
                } catch (DataParseException e) {
                    return fileAttachment;
                } finally {
                    closeQuietly(secondRead);
                }

                // Check if the video is valid
                if (valid[0]) {
                    // Reached only when no callback cleared valid; the free-space check matches
                    // fetchStillImage.
                    File dir = getDirectory(DeliveryKind.PICTURE);
                    if (getFreeSpace(dir) < source.getSize()) {
                        throw new MailException5(1);
                    }

                    String dirPath = dir.getPath();
                    String fileNameFromComment = null;
                    {
                        // Only the first comment whose file names could be extracted is used
                        Iterator<JpegParser.Segment> iterator = result.segmentIterator();
                        while (iterator.hasNext()) {
                            JpegParser.Segment segment = iterator.next();
                            // Takes the file name from comment segment data, under the same
                            // first-usable-segment and stay-inside-directory rules as
                            // fetchStillImage.
                            if (segment.getMarker() != 65534) {
                                continue;
                            }
                            JpegParser.CommentSegment commentSegment = (JpegParser.CommentSegment) segment;
                            List<String> fileNames = new ArrayList<String>();
                            if (!FileNameUtil2.extractFileNames(commentSegment.getData(), fileNames)) {
                                continue;
                            }
                            if (fileNames.size() > 0) {
                                File target = new File(dirPath, fileNames.get(0));
                                if (!isWithinDirectory(dir, target)) {
                                    continue;
                                }
                                fileNameFromComment = fileNames.get(0);
                                dirPath = target.getPath();
                                getLogger().debug(StringLookup.lastIndexOf(3, "") + fileNameFromComment);
                            }
                            break;
                        }
                    }

                    // Write the attachment to file
                    DataInputStream fetchedSource = openInput();
                    boolean hasExisted = dir.exists();
                    try {
                        File contentFile = writeStream(source.getFileName(), contentType, fetchedSource, source.getSize(), dirPath);
                        fileAttachment = new FileAttachment(fileNameFromComment,
                            contentType.getMimeType(), contentFile);
                        if (!hasExisted) {
                            FileNameUtil2.onDirectoryCreated(AppContext.getContext());
                        }
                    } finally {
                        closeQuietly(fetchedSource);
                    }
                    getLogger().printMethodExit(StringTable.valueOf("", 297));
                    return fileAttachment;
                }
            }
            return fileAttachment;
        }

        /**
         * The first pass verifies the stream header; a parse failure returns null so call can try
         * the next location. Then free space (MailException5(1)) and the directory entry count
         * (MailException5(2)) are checked before a third stream is copied. No 2,097,152-byte size
         * limit applies here.
         */
        private final Attachment fetchSound() throws MailException5, IOException {
            getLogger().printMethodEnter(StringLookup.lastIndexOf(-32, ""));

            DataInputStream stream1 = openInput();
            ZipEntryReader parser = new ZipEntryReader();
            try {
                parser.verifyHeader(stream1);
            } catch (DataParseException e) {
                return null;
            } finally {
                closeQuietly(stream1);
            }

            // Get directory
            File dir = getDirectory(DeliveryKind.SOUND);
            // Compare size of contents to space left to confirm whether
            // write
            // to disk is possible
            if (getFreeSpace(dir) < source.getSize()) {
                throw new MailException5(1);
            }

            // Check the number of files currently in the directory, return
            // error if the file count reaches the max number
            String dirPath = dir.getPath();
            File file = new File(dirPath);
            // With the limit at 200, a listing of 200 entries refuses the write and 199 allows it;
            // subdirectories count too, and a null listing skips the check.
            if (file.exists()) {
                String[] contents = file.list();
                if ((contents != null)
                    && ((getMaxFilesInMediaDir() <= contents.length))) {
                    throw new MailException5(2);
                }
            }

            FileAttachmentException atc;

            // Write the attachment to file
            DataInputStream stream2 = openInput();
            try {
                File contentFile = writeStream(source.getFileName(), ContentType.SOUND, stream2, source.getSize(), dirPath);
                atc = new FileAttachmentException(
                    DeliveryKind.SOUND, ContentType.SOUND.getMimeType(), contentFile);
            } finally {
                closeQuietly(stream2);
            }

            getLogger().printMethodExit(StringTable.valueOf("", 10));
            return atc;
        }

        /**
         * Opens the source three times: an encryption check, an entry seek and the copy. Encrypted
         * content throws MailException5(4), ending the task instead of falling through to another
         * location, while a failed seek returns null so call can continue.
         */
        private final Attachment fetchDocument() throws MailException5, IOException {
            getLogger().printMethodEnter(StringTable.valueOf("", 55));
            DataInputStream stream1 = openInput();
            try {
                if (ZipFileUtil.isEncrypted(stream1)) {
                    throw new MailException5(4);
                }
            } finally {
                closeQuietly(stream1);
            }

            // Run only after the encryption check passes, so encrypted content never reaches the
            // parser.
            DataInputStream stream2 = openInput();
            ZipEntryReader parser = new ZipEntryReader();
            try {
                parser.seekEntry(stream2);
            } catch (DataParseException e) {
                return null;
            } finally {
                closeQuietly(stream2);
            }

            // Get directory
            File dir = getDirectory(DeliveryKind.DOCUMENT);
            // Compare size of contents to space left to confirm whether
            // write
            // to disk is possible
            if (getFreeSpace(dir) < source.getSize()) {
                throw new MailException5(1);
            }

            // Check the number of files currently in the directory, return
            // error if the file count reaches the max number
            String dirPath = dir.getPath();
            File file = new File(dirPath);
            // Same entry-count rule as fetchSound, using the document directory limit.
            if (file.exists()) {
                String[] contents = file.list();
                if ((contents != null)
                    && ((getMaxFilesInDocDir() <= contents.length))) {
                    throw new MailException5(2);
                }
            }

            FileAttachmentException atc;

            // Write the attachment to file
            DataInputStream stream3 = openInput();
            try {
                File contentFile = writeStream(source.getFileName(), ContentType.DOCUMENT, stream3, source.getSize(), dirPath);
                atc = new FileAttachmentException(
                    DeliveryKind.DOCUMENT, ContentType.DOCUMENT.getMimeType(), contentFile);
            } finally {
                closeQuietly(stream3);
            }

            getLogger().printMethodExit(StringLookup.lastIndexOf(42, ""));
            return atc;
        }

        /**
         * Accepts any content without inspecting it; checks free space but has no entry-count
         * limit.
         */
        private final Attachment fetchOther() throws MailException5, IOException {
            getLogger().printMethodEnter(StringLookup.lastIndexOf(143, ""));

            // Get directory
            File dir = getDirectory(DeliveryKind.OTHER);

            // Compare size of contents to space left to confirm whether
            // write
            // to disk is possible
            if (getFreeSpace(dir) < source.getSize()) {
                throw new MailException5(1);
            }

            String dirPath = dir.getPath();

            // Write the attachment to file
            DataInputStream fetchedSource = openInput();
            FileAttachmentException atc;
            try {
                // Reads the declared kind again, so a kind derived from the file name in call is
                // not used; when it is null, buildFileName keeps the original extension and the
                // attachment's MIME type is null.
                ContentType contentType = source.getContentKind();
                File contentFile = writeStream(source.getFileName(),
                    contentType, fetchedSource, source.getSize(), dirPath);
                atc = new FileAttachmentException(
                    DeliveryKind.OTHER,
                    (contentType != null) ? contentType.getMimeType() : null,
                    contentFile);
            } finally {
                closeQuietly(fetchedSource);
            }
            getLogger().printMethodExit(StringTable.valueOf("", -16));
            return atc;
        }

        /**
         * Canonical paths resolve "..", "." and symbolic links before comparing. The added
         * separator stops a sibling such as /data/pics2 from matching base /data/pics, and a
         * target equal to the base counts as inside.
         */
        private final boolean isWithinDirectory(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        }

        /**
         * Returns the text after the last dot: "a.b.txt" gives "txt", "name." gives an empty
         * string, and "README" or null gives null.
         */
        private final String getFileExtension(String fileName) {
            if ((fileName == null) || (fileName.length() <= 0)) {
                return null;
            }
            int i = fileName.lastIndexOf('.');
            if (i < 0) {
                return null;
            }
            return fileName.substring(i + 1, fileName.length());
        }

        /**
         * The base name is the part before the last dot, empty if absent; the extension comes from
         * the content kind when given, otherwise from the original name. Example: "photo.png" with
         * a null kind proposes "photo.png" to UniqueFileNames. If that returns null, random UUID
         * names with the same extension are tried until one does not exist in dir.
         */
        private final String buildFileName(String fileName, ContentType contentType, File dir) {
            String name = null;
            String ext = null;
            String[] breakdown = splitFileName(fileName);
            if ((breakdown[0] != null) && (breakdown[0].length() > 0)) {
                name = breakdown[0];
            }
            else {
                name = "";
            }

            if (contentType != null) {
                ext = "." + contentType.getExtension();
            }
            else if ((breakdown[1] != null) && (breakdown[1].length() > 0)) {
                ext = "." + breakdown[1];
            }
            else {
                ext = "";
            }

            String composite = UniqueFileNames.uniqueFileName(name + ext, dir, "");

            if (composite == null) {
                do {
                    composite = UUID.randomUUID().toString() + ext;
                } while (new File(dir, composite).exists());
            }
            return composite;
        }

        /**
         * Splits at the last dot, so "a.tar.gz" gives {"a.tar", "gz"}; a null, empty or dotless
         * name comes back whole with a null extension.
         */
        private final String[] splitFileName(String fileName) {
            String[] names = { fileName, null };

            if ((fileName == null) || (fileName.length() <= 0)) {
                return names;
            }
            int i = fileName.lastIndexOf('.');
            if (i < 0) {
                return names;
            }
            names[0] = fileName.substring(0, i);
            names[1] = fileName.substring(i + 1);

            return names;
        }

        /**
         * Each call opens a fresh stream, and the fetch methods depend on every openStream call
         * yielding the content from its start. Returns null if a GuardedRuntimeException is
         * raised.
         */
        private final DataInputStream openInput() throws IOException {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(source.openStream()));
            } catch (GuardedRuntimeException e) {
            }
            return in;
        }

        /**
         * Accepts null because openInput can return null; close failures are ignored.
         */
        private final void closeQuietly(InputStream in) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        private final void closeQuietly(OutputStream out) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Private, so the static instance is the only object.
     */
    private MediaStorageManager() {
    }

    /**
     * Same as the three-argument load without a media scan; returns null only if a
     * GuardedRuntimeException escapes.
     */
    public Attachment load(DownloadSource source, DeliveryKind[] locations)
        throws MailException5 {
        Attachment attachment = null;
        try {
            attachment = load(source, locations, false);
        } catch (GuardedRuntimeException e) {
        }
        return attachment;
    }

    /**
     * Blocks the caller until this task, and any task queued before it, finishes. A MailException5
     * from the task is rethrown as is; other causes, such as the IllegalArgumentException from
     * writeStream, and interruption are wrapped.
     */
    public Attachment load(DownloadSource source, DeliveryKind[] locations, boolean scanAfter)
        throws MailException5 {
        Future<Attachment> future = executor.submit(new DownloadTask(source,
            locations, scanAfter));
        try {
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof MailException5) {
                throw (MailException5) cause;
            }
            else {
                throw new MailException5(e);
            }
        } catch (InterruptedException e) {
            throw new MailException5(e);
        }
    }

    public DownloadHandle loadAsync(DownloadSource source, DeliveryKind[] locations) {
        DownloadHandle handle = null;
        try {
            handle = loadAsync(source, locations, false);
        } catch (GuardedRuntimeException e) {
        }
        return handle;
    }

    /**
     * Returns at once; the handle is null only if a GuardedRuntimeException occurs while creating
     * or submitting the task.
     */
    public DownloadHandle loadAsync(DownloadSource source, DeliveryKind[] locations,
        boolean scanAfter) {
        DownloadHandle handle = null;
        try {
            DownloadTask task = new DownloadTask(source, locations, scanAfter);
            handle = new PendingDownload(executor.submit(task), task);
        } catch (GuardedRuntimeException e) {
        }
        return handle;
    }

    /**
     * Picture and other paths come from FileNameUtil2, sound and document paths from external
     * storage; returns null for any other kind or when no path is available.
     */
    public File getDirectory(DeliveryKind storageKind) {
        String dirPath = null;
        if (storageKind == DeliveryKind.PICTURE) {
            dirPath = FileNameUtil2.getPictureDirectoryPath();
        }
        else if (storageKind == DeliveryKind.SOUND) {
            dirPath = getMediaDirectory();
        }
        else if (storageKind == DeliveryKind.DOCUMENT) {
            dirPath = getDocumentDirectory();
        }
        else if (storageKind == DeliveryKind.OTHER) {
            dirPath = FileNameUtil2.getOtherDirectoryPath();
        }
        return (dirPath != null) ? new File(dirPath) : null;
    }

    /**
     * Returns available bytes as available blocks times block size, for example 1000 blocks of
     * 4096 bytes give 4,096,000. Returns -1 for a null file, when no ancestor exists, or when
     * StatFs fails.
     */
    public long getFreeSpace(File file) {
        long result = -1;
        getLogger().debug(StringLookup.lastIndexOf(3, "") + ((file == null) ? StringTable.valueOf("", 3) : file.getPath()));
        if (file != null) {
            // Walk up to the nearest existing ancestor
            for (;;) {
                // A directory not yet created is measured on the nearest existing ancestor, the
                // volume it will later be created on.
                if (file.exists()) {
                    break;
                }
                file = file.getParentFile();
                if (file == null) {
                    return result;
                }
            }

            try {
                StatFs fs = new StatFs(file.getPath());
                // Casting to long before multiplying keeps the product from overflowing int on
                // volumes with more than 2,147,483,647 free bytes.
                result = (long) fs.getAvailableBlocks() * fs.getBlockSize();
            } catch (RuntimeException e) {
                getLogger().error(StringLookup.lastIndexOf(-41, "") + e.toString());
                result = -1;
            }
        }
        getLogger().debug(StringLookup.lastIndexOf(4, "") + Long.toString(result));
        return result;
    }

    /**
     * Appends a fixed suffix to the external storage path; stays null when no storage path is
     * available.
     */
    private static String getMediaDirectory() {
        String baseDir = getExternalStoragePath();
        if (baseDir != null) {
            baseDir = baseDir + StringTable.valueOf("", 3);
        }
        getLogger().debug(StringTable.valueOf("", 4) + baseDir);
        return baseDir;
    }

    private static String getDocumentDirectory() {
        String baseDir = getExternalStoragePath();
        if (baseDir != null) {
            baseDir = baseDir + StringTable.valueOf("", 5);
        }
        getLogger().debug(StringLookup.lastIndexOf(41, "") + baseDir);
        return baseDir;
    }

    /**
     * Tries the primary volume, then the secondary. An unavailable volume moves on to the next
     * key, a busy one returns null at once, and the first path the provider returns is used even
     * if it is null.
     */
    private static String getExternalStoragePath() {
        PathProvider.StorageKeys[] keys = {PathProvider.StorageKeys.PRIMARY, PathProvider.StorageKeys.SECONDARY};
        for (PathProvider.StorageKeys key : keys) {
            try {
                String ret = PathProvider.getPath(key);
                return ret;
            } catch (PathProvider.VolumeBusyException e) {
                return null;
            } catch (PathProvider.VolumeUnavailableException e) {
            }
        }
        return null;
    }
}
