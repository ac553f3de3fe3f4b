package jp.co.ixvano.carriermail;

import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the bodies of a parsed message together with its attachment lists
 * and the maps of attachment names, types and stored file names.
 */
public class MailMessage2 implements Serializable {

    private static final int RETRY_LIMIT = 2;
    /** Free memory margin (2 MB) used before triggering GC. */
    private static final int LOW_MEMORY_THRESHOLD = 2097152;
    private static final boolean DEFAULT_DECODE = true;
    /** Result for a null name. */
    private static final String EMPTY_TEXT = "";
    private static final boolean STRICT_FLAG = false;
    private static final boolean SKIP_CHECK = false;
    /** Type code for parts matching {@link #imageTypes}. */
    public static final int TYPE_IMAGE = 1;
    /** Type code for parts matching {@link #audioTypes}. */
    public static final int TYPE_AUDIO = 2;
    /** Type code for parts matching {@link #videoTypes}. */
    public static final int TYPE_VIDEO = 3;
    /** Separator placed between a stored file name and its extension. */
    private static final String EMPTY_PREFIX = "";
    /** Base buffer size for stream reading. */
    private static final int BUFFER_SIZE = 1024;
    private static final long serialVersionUID = 1L;
    /** Shared read buffer; while null, each read allocates its own buffer. */
    private static byte[] sharedBuffer = null;

    /** Name of the main body part. */
    private String mainBodyName = null;

    /** Raw bytes of the main body part. */
    private byte[] mainBodyBytes = null;

    /** Name of the alternative body part. */
    private String altBodyName = null;

    /** Raw bytes of the alternative body part. */
    private byte[] altBodyBytes = null;

    /** Active attachments; may be null. */
    private List<MailItem3> attachments;

    /** Attachments moved out of the active list; may be null. */
    private List<MailItem3> removedAttachments;

    /** Parts kept without a file name; may be null. */
    private List<MailItem3> pendingItems;

    /** Maps stored file names to their MIME types; may be null. */
    private HashMap<String, String> locations;

    /** Maps file names of parts with no matching type to their MIME types; may be null. */
    private HashMap<String, String> contentIds;

    /** Maps original file names to their stored names; may be null. */
    private HashMap<String, String> fileNameMap;

    /** Set when the message content is a multipart. */
    private boolean hasPlainBody = false;

    /** True until the main body has been taken from a part. */
    private boolean mainBodyUnset = true;

    /** True until the alternative body has been taken from a part. */
    private boolean altBodyUnset = true;

    /** Content type taken from the settings, or a default one. */
    private String contentType = null;

    /** Mode value passed in by the caller. */
    public int mode = 0;

    /** Type prefixes for {@link #TYPE_IMAGE}. */
    public String[] imageTypes = null;
    /** Type prefixes for {@link #TYPE_AUDIO}. */
    public String[] audioTypes = null;
    /** Type prefixes for {@link #TYPE_VIDEO}. */
    public String[] videoTypes = null;

    /** Set when {@link #videoTypes} contains {@link #contentType}. */
    public boolean isVideoType = false;

    public boolean skipEmpty = false;

    public boolean lenient = false;

    private int sizeLimitWidth = 0;

    private int sizeLimitHeight = 0;

    private int sizeLimitBytes = 0;

    /** Maximum bytes to read for a body part; -1 for no limit. */
    private int maxDecodeBytes = -1;

    /** Size value passed to {@link #readBytes(Attachment2)}. */
    private int readLimit = 0;

    private boolean truncated = false;

    /** Store for attachment files. */
    private FileCache2 fileStore = null;

    /** When true, attachments with the same type are matched against each other. */
    private boolean strictDecode = false;

    private StateTracker policy;

    /** When true, the policy decides whether an attachment is added. */
    private final boolean checkPolicy;

    /**
     * Builds the message from the given content.
     *
     * @throws MailException11 when the content cannot be read
     */
    public MailMessage2(Attachment2 part, String partName, String defaultType, int mode, MailSettings4 settings,
            StateTracker tracker, FileCache2 fileStore, boolean checkPolicy, boolean strictDecode)
            throws MailException11 {
        this.mode = mode;
        this.policy = tracker;
        this.fileStore = fileStore;
        this.checkPolicy = checkPolicy;
        this.strictDecode = strictDecode;

        this.imageTypes = settings.getKeywords();
        this.audioTypes = settings.getExcludedWords();
        this.videoTypes = settings.getIncludedWords();

        this.skipEmpty = settings.isSendReceipt();
        this.lenient = settings.isDeliveryReport();

        int[] limits = settings.getColors();
        this.sizeLimitWidth = limits[0];
        this.sizeLimitHeight = limits[1];
        this.sizeLimitBytes = limits[2];

        this.readLimit = settings.getTimeout();

        int[] thresholds = settings.getThresholds();
        if (-1 < thresholds[0]) {
            this.maxDecodeBytes = thresholds[0] << 1;
        }

        ClipboardFilter config = settings.getConfig();
        if (config != null) {
            this.contentType = config.mimeType;
        }
        if (this.contentType == null) {
            this.contentType = StringDecoder.lastIndexOf(104, "");
        }

        if (this.videoTypes != null && this.videoTypes.length > 0) {
            for (int i = 0; i < this.videoTypes.length; i++) {
                if (this.videoTypes[i].equalsIgnoreCase(this.contentType)) {
                    this.isVideoType = true;
                    break;
                }
            }
        }

        if (part == null) {
            return;
        }

        Attachment2 resolved;
        String type;

        if (part instanceof ContentWriter) {
            try {
                type = ((ContentWriter) part).getContentType();
                try {
                    resolved = ((ContentWriter) part).getContent();
                } catch (MailException10 ex) {
                    resolved = new MailContent("");
                }
            } catch (MailException10 ex) {
                type = defaultType;
                resolved = new MailContent("");
            }
            if (resolved instanceof MailContent && (type == null || type.length() <= 0)) {
                type = StringDecoder.lastIndexOf(1599, "");
            }
        } else {
            resolved = part;
            type = defaultType;
        }

        if (type != null && resolved instanceof TempDirContent) {
            resolved = ContentFactory.wrap(resolved, type);
        }

        if (resolved instanceof TempFileContent) {
            resolved = ContentFactory.wrap(resolved, ((TempFileContent) resolved).getMediaType());
        }

        if (resolved instanceof MailContent) {
            String mediaType;
            try {
                mediaType = ((MailContent) resolved).getMediaType();
            } catch (Exception ex) {
                throw new MailException11(ex);
            }

            if (mediaType != null) {
                String name = partName;
                if (name == null) {
                    name = extractName(resolved);
                }

                if (mediaType.toLowerCase().indexOf(StringDecoder.lastIndexOf(37, "")) >= 0) {
                    this.altBodyBytes = readStream(resolved, sharedBuffer, this.maxDecodeBytes, DEFAULT_DECODE);
                    this.altBodyName = name;
                } else {
                    this.mainBodyBytes = readStream(resolved, sharedBuffer, this.maxDecodeBytes, DEFAULT_DECODE);
                    this.mainBodyName = name;
                }
            }
        } else if (resolved instanceof MultiPart) {
            this.hasPlainBody = true;
            processMultipart((MultiPart) resolved);
        } else {
            throw new IllegalArgumentException(new StringBuilder(StringResolver.valueOf(
                "", 245)).append(resolved).toString());
        }
    }

    /**
     * Delegates to the full constructor without a default type and with
     * strict decoding disabled.
     *
     * @throws MailException11 when the content cannot be read
     */
    public MailMessage2(Attachment2 part, String partName, int mode, MailSettings4 settings,
            StateTracker tracker, FileCache2 fileStore, boolean checkPolicy) throws MailException11 {
        this(part, partName, null, mode, settings, tracker, fileStore, checkPolicy, STRICT_FLAG);
    }

    /**
     * Delegates to the full constructor without a default type.
     *
     * @throws MailException11 when the content cannot be read
     */
    public MailMessage2(Attachment2 part, String partName, int mode, MailSettings4 settings,
            StateTracker tracker, FileCache2 fileStore, boolean checkPolicy, boolean strictDecode)
            throws MailException11 {
        this(part, partName, null, mode, settings, tracker, fileStore, checkPolicy, strictDecode);
    }

    /**
     * Logs the file name of every removed attachment. Called before the
     * removed attachments list is cleared.
     */
    private final void deleteRemovedFiles() {
        if (this.fileStore != null) {
            synchronized (this.removedAttachments) {
                for (MailItem3 mailItem : this.removedAttachments) {
                    if (mailItem == null || mailItem.title == null || mailItem.title.length() <= 0) {
                        continue;
                    }
                    AppLog.info(StringDecoder.lastIndexOf(387, ""), new StringBuilder(StringDecoder.lastIndexOf(
                            59, "")).append(mailItem.title).append(StringResolver.valueOf(
                            "", 61)).toString());
                }
            }
        }
    }

    /**
     * Takes a name from the content's header value: the text that follows a
     * marker inside it.
     *
     * @param content the content to read
     * @return the name, or null if absent or on failure
     */
    private final String extractName(Attachment2 content) {
        String result = null;
        try {
            String contentType = ((MailContent) content).getContentType();
            StringResolver.valueOf("", 46);
            if (contentType != null) {
                int idx = contentType.indexOf(StringResolver.valueOf("", 4));
                if (idx > 0) {
                    int nameStart = idx + StringResolver.valueOf("", 3).length();
                    if (nameStart < contentType.length()) {
                        result = contentType.substring(idx + StringResolver.valueOf("", 3).length());
                    }
                }
            }
        } catch (Exception ex) {
            /* ignored -- returns null on parse failure */
        }
        return result;
    }

    /**
     * Clears all message data: body parts, attachments, maps and type
     * arrays, and drops the references to the file store and the policy.
     */
    public void clear() {
        this.mainBodyName = null;
        this.mainBodyBytes = null;
        this.altBodyName = null;
        this.altBodyBytes = null;

        if (this.attachments != null) {
            this.attachments.clear();
            this.attachments = null;
        }

        if (this.removedAttachments != null) {
            deleteRemovedFiles();
            this.removedAttachments.clear();
            this.removedAttachments = null;
        }

        if (this.pendingItems != null) {
            this.pendingItems.clear();
            this.pendingItems = null;
        }

        if (this.locations != null) {
            this.locations.clear();
            this.locations = null;
        }

        if (this.contentIds != null) {
            this.contentIds.clear();
            this.contentIds = null;
        }

        if (this.fileNameMap != null) {
            this.fileNameMap.clear();
            this.fileNameMap = null;
        }

        this.imageTypes = null;
        this.audioTypes = null;
        this.videoTypes = null;
        this.fileStore = null;
        this.policy = null;
    }

    /**
     * Processes every part of a multipart content. Any failure is logged
     * and ends the processing.
     *
     * @param multiPart the multipart content to process; may be null
     * @throws MailException11 declared for part processing
     */
    private final void processMultipart(MultiPart multiPart) throws MailException11 {
        if (multiPart != null) {
            try {
                int count = multiPart.getCount();
                for (int i = 0; i < count; i++) {
                    ContentHolder part = multiPart.getPart(i);
                    if (part != null) {
                        processPart(part);
                    }
                }
            } catch (Throwable th) {
                AppLog.trace(StringDecoder.lastIndexOf(70, ""), new StringBuilder(StringDecoder.lastIndexOf(
                        44, "")).append(multiPart).append(StringDecoder.lastIndexOf(
                        3, ""))
                        .append(th.toString()).toString());
            }
        }
    }

    /**
     * Classifies one part: recurses into multiparts, takes unnamed parts as
     * bodies, keeps parts without a file name as pending items and stores
     * typed attachments in the file store.
     *
     * @throws MailException11 when the part's headers cannot be read
     */
    private final void processPart(ContentHolder part) throws MailException11 {
        boolean hasName;
        boolean hasFileName;
        String disposition;
        Attachment2 body;
        String contentTypeRaw;
        String mediaType;
        String fileName;
        String nameAttr;
        String partId;
        String contentId;

        try {
            body = part.getBody();

            if (body instanceof MultiPart) {
                processMultipart((MultiPart) body);
                return;
            }

            contentTypeRaw = part.getContentType();
            if (contentTypeRaw != null) {
                contentTypeRaw = mediaType = contentTypeRaw.toLowerCase();
            } else {
                mediaType = StringDecoder.lastIndexOf(1323, "");
            }
            fileName = part.getDisposition();
            nameAttr = part.getFileNameOrDefault();
            partId = part.getEncoding();
            contentId = part.getContentIdHeader();
        } catch (Exception ex) {
            throw new MailException11(ex);
        }

        if (nameAttr == null || nameAttr.length() <= 0) {
            hasName = false;
        } else {
            hasName = true;
        }
        if (fileName == null || fileName.length() <= 0) {
            hasFileName = false;
        } else {
            hasFileName = true;
        }

        if (!hasName && contentId == null) {
            if (this.mainBodyUnset && mediaType.indexOf(StringDecoder.lastIndexOf(47, "")) >= 0) {
                byte[] bytes = readStream(body, sharedBuffer, this.maxDecodeBytes, DEFAULT_DECODE);
                if (bytes == null) {
                    return;
                }
                this.mainBodyName = partId;
                if (this.mainBodyName == null) {
                    this.mainBodyName = extractName(body);
                }
                this.mainBodyBytes = bytes;
                this.mainBodyUnset = false;
                return;
            }
            if (this.altBodyUnset && mediaType.indexOf(StringResolver.valueOf("", 1395)) >= 0) {
                byte[] bytes = readStream(body, sharedBuffer, this.maxDecodeBytes, DEFAULT_DECODE);
                if (bytes == null) {
                    return;
                }
                this.altBodyName = partId;
                if (this.altBodyName == null) {
                    this.altBodyName = extractName(body);
                }
                this.altBodyBytes = bytes;
                this.altBodyUnset = false;
                return;
            }
        }

        String effectiveFileName = (hasName || !hasFileName) ? nameAttr : fileName;

        if (!hasFileName) {
            addSource(body, effectiveFileName, contentTypeRaw, partId);
            return;
        }

        String contentTypeExt = null;
        String extractedExt = null;

        if (nameAttr != null && nameAttr.length() > 0) {
            int dotIdx = nameAttr.lastIndexOf('.');
            if (dotIdx != -1 && dotIdx < nameAttr.length() - 1) {
                contentTypeExt = nameAttr.substring(dotIdx + 1).toLowerCase();
                extractedExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(contentTypeExt);
            }
        }

        if (fileName != null && fileName.length() > 0) {
            int dotIdx = fileName.lastIndexOf('.');
            if (dotIdx != -1 && dotIdx < fileName.length() - 1) {
                String fileExt = fileName.substring(dotIdx + 1).toLowerCase();
                if (contentTypeExt != null && contentTypeExt.equals(fileExt)) {
                    contentTypeExt = null;
                }
            }
        }

        String extraMimeType = extractedExt;
        if (extraMimeType == null) {
            extraMimeType = StringDecoder.lastIndexOf(173, "");
        }

        String regName = registerName(fileName, contentTypeExt);
        putLocation(regName, extraMimeType);

        int fileType = resolveTypeCode(regName, extraMimeType);
        if (fileType <= 0) {
            return;
        }

        try {
            InputStream is = body.openStream();
            if (is != null) {
                this.fileStore.saveStream(is, regName);
                boolean addedToMessage;
                if (body instanceof TempFileContent) {
                    addedToMessage = addAttachmentWithSource(regName, effectiveFileName, extraMimeType, partId,
                            ((TempFileContent) body).getPath());
                } else {
                    addedToMessage = addTypedAttachment(regName, effectiveFileName, extraMimeType, partId);
                }

                if (!addedToMessage) {
                    if (fileType == 1) {
                        disposition = StringDecoder.lastIndexOf(162, "");
                    } else if (fileType == 3) {
                        disposition = StringDecoder.lastIndexOf(48, "");
                    } else {
                        disposition = StringDecoder.lastIndexOf(-104, "");
                    }
                    this.policy.setCategory(disposition);
                    this.fileStore.deleteFile(regName);
                }
            }
        } catch (IOException io) {
            io.printStackTrace();
        } catch (MailException10 mail) {
            mail.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether a type value matches one of the given prefixes. A
     * prefix ending in the marker suffix has its last character cut off and
     * is written back into the array.
     *
     * @param typeList the prefixes to test; may be null
     * @param typeValue the type value to test; may be null
     * @return true if a prefix matches
     */
    public boolean matchesType(String[] typeList, String typeValue) {
        if (typeList != null && typeValue != null) {
            int len = typeList.length;
            for (int i = 0; i < len; i++) {
                String prefix = typeList[i];
                if (prefix != null && prefix.length() > 0) {
                    if (prefix.endsWith(StringDecoder.lastIndexOf(459, ""))) {
                        prefix = prefix.substring(0, prefix.length() - 1);
                        typeList[i] = prefix;
                    }
                    if (prefix.startsWith(StringDecoder.lastIndexOf(3, "")) || typeValue.contains(prefix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Determines the type code for a MIME type: TYPE_IMAGE, TYPE_AUDIO or
     * TYPE_VIDEO, 0 for a null type, or -1 when nothing matches, in which
     * case the file name is recorded in the content IDs map.
     */
    public int resolveTypeCode(String fileName, String mime) {
        if (mime == null) {
            return 0;
        }
        if (matchesType(this.imageTypes, mime)) {
            return TYPE_IMAGE;
        }
        if (matchesType(this.audioTypes, mime)) {
            return TYPE_AUDIO;
        }
        if (matchesType(this.videoTypes, mime)) {
            return TYPE_VIDEO;
        }
        putContentId(fileName, mime);
        return -1;
    }

    /**
     * Triggers GC when a limited read is smaller than the available size and
     * free heap memory is below that size plus 2 MB.
     *
     * @return true if garbage collection was triggered
     */
    public static boolean tryFreeMemory(int requiredSize, int maxAllowed) {
        boolean freed = false;
        if (maxAllowed < 0 || maxAllowed >= requiredSize) {
            return freed;
        }
        try {
            long freeMem = Runtime.getRuntime().freeMemory();
            if (freeMem < (long) (requiredSize + 2097152)) {
                System.gc();
                freed = true;
            }
        } catch (AppRuntimeException ex) {
            /* ignored -- returns false on runtime error */
        }
        return freed;
    }

    /**
     * Reads all bytes of a content without truncation.
     *
     * @throws MailException11 when the content cannot be read
     */
    public byte[] readBytes(Attachment2 content) throws MailException11 {
        byte[] bytes = null;
        try {
            bytes = readStream(content, sharedBuffer, this.readLimit, STRICT_FLAG);
        } catch (AppRuntimeException ex) {
            /* ignored -- returns null on read error */
        }
        return bytes;
    }

    /**
     * Reads the bytes of a content stream into a byte array, in chunks of
     * the buffer's size.
     *
     * @param content the content to read
     * @param buffer byte buffer to read through; an 8 KB buffer is created if null
     * @param maxSize maximum number of bytes to read; negative for no limit
     * @param truncate if true, stop reading once {@code maxSize} bytes have been accumulated
     * @return the byte array containing the read data; may be null
     * @throws MailException11 when the content cannot be read
     */
    public static byte[] readStream(Attachment2 content, byte[] buffer, int maxSize, boolean truncate)
            throws MailException11 {
        byte[] result = null;
        ByteArrayOutputStream baos = null;
        InputStream in = null;
        boolean freedMemory = false;

        if (content == null) {
            return result;
        }

        try {
            in = content.openStream();
            if (in != null) {
                freedMemory = tryFreeMemory(in.available(), maxSize);
                byte[] buf = buffer;
                if (buf == null) {
                    buf = new byte[BUFFER_SIZE * 8];
                }
                baos = new ByteArrayOutputStream();
                int len;
                while ((len = in.read(buf, 0, buf.length)) > 0) {
                    if (truncate && maxSize >= 0 && maxSize <= baos.size() + len) {
                        int remaining = maxSize - baos.size();
                        if (remaining > 0) {
                            baos.write(buf, 0, remaining);
                        }
                        break;
                    } else {
                        baos.write(buf, 0, len);
                    }
                }
                baos.flush();
                baos.close();
                result = baos.toByteArray();
            }
        } catch (Exception ex) {
            throw new MailException11(ex);
        } catch (OutOfMemoryError oom) {
            // after a GC, keep what has been read so far
            if (baos != null && freedMemory) {
                try {
                    baos.flush();
                    baos.close();
                    result = baos.toByteArray();
                } catch (Throwable th) {
                    throw new MailException11(StringResolver.valueOf("", 63), th);
                }
            } else {
                throw new MailException11(oom);
            }
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ioEx) {
                    /* ignored during cleanup */
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioEx) {
                    /* ignored during cleanup */
                }
            }
        }

        return result;
    }

    /**
     * Checks whether the alternative body bytes have been stored.
     */
    public boolean hasAltBodyBytes() {
        boolean result = false;
        try {
            if (this.altBodyBytes != null) {
                result = true;
            }
        } catch (AppRuntimeException ex) {
            /* ignored -- returns false on invalid state */
        }
        return result;
    }

    /**
     * Checks whether a content tree holds a part of the matching type whose
     * content ID is null.
     *
     * @throws MailException11 when a part cannot be read
     */
    private static boolean hasMatchingBodyPart(Attachment2 content, String name) throws MailException11 {
        boolean matches = false;
        if (content == null) {
            return false;
        }
        try {
            if (content instanceof MailContent) {
                String mediaType = ((MailContent) content).getMediaType();
                if (mediaType != null) {
                    boolean typeMatches = mediaType.toLowerCase().indexOf(StringResolver.valueOf("", 3)) >= 0;
                    matches = typeMatches && name == null;
                }
            } else if (content instanceof MultiPart) {
                for (int i = 0; i < ((MultiPart) content).getCount(); i++) {
                    ContentHolder part = ((MultiPart) content).getPart(i);
                    if (part == null) {
                        continue;
                    }
                    Attachment2 partContent = part.getBody();
                    if (partContent instanceof MultiPart) {
                        if (hasMatchingBodyPart(partContent, part.getContentIdHeader())) {
                            matches = true;
                            break;
                        }
                    } else if (partContent instanceof MailContent) {
                        String disposition = part.getContentIdHeader();
                        String mediaType = part.getMimeType();
                        boolean typeMatches = mediaType.toLowerCase().indexOf(StringResolver.valueOf(
                                "", 68)) >= 0;
                        matches = typeMatches && disposition == null;
                        if (matches) {
                            break;
                        }
                    }
                }
            }
        } catch (MailException10 ex) {
            throw new MailException11(ex);
        } catch (Throwable ex) {
            throw new MailException11(ex);
        }
        return matches;
    }

    /**
     * Returns the truncation flag; it is never set in this class.
     */
    public boolean isTruncated() {
        return this.truncated;
    }

    /**
     * Merges attachments, pending items and the three maps from another
     * instance, skipping entries that already exist here. Creates the lists
     * and maps when they don't exist yet.
     */
    public void mergeFrom(MailMessage2 other) {
        if (other.attachments != null && other.attachments.size() > 0) {
            if (this.attachments == null) {
                this.attachments = Collections.synchronizedList(new ArrayList<MailItem3>());
            }
            Iterator<MailItem3> iter = other.attachments.iterator();
            synchronized (other.attachments) {
                while (iter.hasNext()) {
                    MailItem3 newItem = iter.next();
                    if (newItem.title != null) {
                        synchronized (this.attachments) {
                            boolean found = false;
                            Iterator<MailItem3> existing = this.attachments.iterator();
                            while (existing.hasNext()) {
                                MailItem3 ex = existing.next();
                                if (ex.title != null && ex.title.equals(newItem.title)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                this.attachments.add(newItem);
                            }
                        }
                    }
                }
            }
        }

        if (other.pendingItems != null && other.pendingItems.size() > 0) {
            if (this.pendingItems == null) {
                this.pendingItems = Collections.synchronizedList(new ArrayList<MailItem3>());
            }
            synchronized (other.pendingItems) {
                Iterator<MailItem3> iter = other.pendingItems.iterator();
                while (iter.hasNext()) {
                    MailItem3 newItem = iter.next();
                    if (newItem.title == null) {
                        synchronized (this.pendingItems) {
                            boolean found = false;
                            Iterator<MailItem3> existing = this.pendingItems.iterator();
                            while (existing.hasNext()) {
                                MailItem3 ex = existing.next();
                                if (ex.title == null && ex.body.equals(newItem.body)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                this.pendingItems.add(newItem);
                            }
                        }
                    }
                }
            }
        }

        if (other.locations != null && other.locations.size() > 0) {
            if (this.locations == null) {
                this.locations = new HashMap<String, String>();
            }
            Iterator<String> iter = other.locations.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key == null || key.length() <= 0) {
                    continue;
                }
                if (!this.locations.containsKey(key)) {
                    String value = other.locations.get(key);
                    this.locations.put(key, value);
                }
            }
        }

        if (other.contentIds != null && other.contentIds.size() > 0) {
            if (this.contentIds == null) {
                this.contentIds = new HashMap<String, String>();
            }
            Iterator<String> iter = other.contentIds.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key == null || key.length() <= 0) {
                    continue;
                }
                if (!this.contentIds.containsKey(key)) {
                    String value = other.contentIds.get(key);
                    this.contentIds.put(key, value);
                }
            }
        }

        if (other.fileNameMap != null && other.fileNameMap.size() > 0) {
            if (this.fileNameMap == null) {
                this.fileNameMap = new HashMap<String, String>();
            }
            Iterator<String> iter = other.fileNameMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key == null || key.length() <= 0) {
                    continue;
                }
                if (!this.fileNameMap.containsKey(key)) {
                    String value = other.fileNameMap.get(key);
                    this.fileNameMap.put(key, value);
                }
            }
        }
    }

    /**
     * Returns the main body name.
     *
     * @return the main body name; may be null
     */
    public String getMainBodyName() {
        return this.mainBodyName;
    }

    /**
     * Sets the main body name.
     */
    public void setMainBodyName(String name) {
        try {
            this.mainBodyName = name;
        } catch (AppRuntimeException ex) {
            /* field assignment is unlikely to throw */
        }
    }

    /**
     * Returns the main body bytes.
     *
     * @return the main body bytes; may be null
     */
    public byte[] getMainBodyBytes() {
        return this.mainBodyBytes;
    }

    /**
     * Sets the main body bytes.
     */
    public void setMainBodyBytes(byte[] bytes) {
        try {
            this.mainBodyBytes = bytes;
        } catch (AppRuntimeException ex) {
            /* field assignment is unlikely to throw */
        }
    }

    /**
     * Returns the alternative body name.
     *
     * @return the alternative body name; may be null
     */
    public String getAltBodyName() {
        return this.altBodyName;
    }

    /**
     * Sets the alternative body name.
     */
    public void setAltBodyName(String name) {
        try {
            this.altBodyName = name;
        } catch (AppRuntimeException ex) {
            /* field assignment is unlikely to throw */
        }
    }

    /**
     * Returns the alternative body bytes.
     *
     * @return the alternative body bytes; may be null
     */
    public byte[] getAltBodyBytes() {
        return this.altBodyBytes;
    }

    /**
     * Sets the alternative body bytes.
     */
    public void setAltBodyBytes(byte[] bytes) {
        try {
            this.altBodyBytes = bytes;
        } catch (AppRuntimeException ex) {
            /* field assignment is unlikely to throw */
        }
    }

    /**
     * Returns the attachment list.
     *
     * @return the attachments list; may be null
     */
    public List<MailItem3> getAttachments() {
        return getAttachmentList();
    }

    /**
     * Returns the attachment list.
     *
     * @return the attachment list; may be null
     */
    public List<MailItem3> getAttachmentList() {
        return this.attachments;
    }

    /**
     * Returns the names of all attachments in list order, or null if there
     * are none.
     *
     * @return array of attachment name strings; may be null
     */
    public String[] getAttachmentNames() {
        if (this.attachments == null || this.attachments.size() == 0) {
            return null;
        }

        ArrayList<String> nameList = new ArrayList<String>();
        Iterator<MailItem3> iter = this.attachments.iterator();
        while (iter.hasNext()) {
            MailItem3 mailItem = iter.next();
            if (mailItem != null && mailItem.title != null) {
                nameList.add(mailItem.title);
            }
        }

        if (nameList.size() == 0) {
            return null;
        }
        String[] names = new String[nameList.size()];
        nameList.toArray(names);
        return names;
    }

    /**
     * Looks for an existing attachment equal to the new one. With strict
     * decoding, an attachment of the same type that the new one copies to is
     * taken over; otherwise name, type and body must match.
     */
    private final boolean mergeAttachment(MailItem3 newAttachment) {
        boolean found = false;
        Iterator<MailItem3> iter = this.attachments.iterator();
        while (iter.hasNext()) {
            MailItem3 existing = iter.next();
            if (this.strictDecode && existing.address.equalsIgnoreCase(newAttachment.address)) {
                if (newAttachment.copyTo(this.fileStore, existing)) {
                    if (newAttachment.title != null && existing.title != null
                            && !newAttachment.title.equals(existing.title)) {
                        try {
                            this.fileStore.deleteFile(newAttachment.title);
                        } catch (Exception ex) {
                            /* cleanup failure is non-critical */
                        }
                    }
                    String mappedName = getMappedName(existing.title);
                    unregisterName(newAttachment.title, mappedName);
                    newAttachment.title = existing.title;
                    newAttachment.body = existing.body;
                    found = true;
                    break;
                }
            } else if (existing.title.equals(newAttachment.title)
                    && existing.address.equalsIgnoreCase(newAttachment.address)
                    && existing.body != null && existing.body.equals(newAttachment.body)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Same matching as mergeAttachment(), applied to the removed attachments.
     */
    private final boolean mergeRemovedAttachment(MailItem3 newAttachment) {
        boolean found = false;
        if (this.removedAttachments != null) {
            synchronized (this.removedAttachments) {
                Iterator<MailItem3> iter = this.removedAttachments.iterator();
                while (iter.hasNext()) {
                    MailItem3 existing = iter.next();
                    if (this.strictDecode && existing.address.equalsIgnoreCase(newAttachment.address)) {
                        if (newAttachment.copyTo(this.fileStore, existing)) {
                            if (newAttachment.title != null && existing.title != null
                                    && !newAttachment.title.equals(existing.title)) {
                                try {
                                    this.fileStore.deleteFile(newAttachment.title);
                                } catch (Exception ex) {
                                    /* cleanup failure is non-critical */
                                }
                            }
                            String mappedName = getMappedName(existing.title);
                            unregisterName(newAttachment.title, mappedName);
                            newAttachment.title = existing.title;
                            newAttachment.body = existing.body;
                            found = true;
                            break;
                        }
                    } else if (existing.title.equals(newAttachment.title)
                            && existing.address.equalsIgnoreCase(newAttachment.address)
                            && ((newAttachment.body == null && existing.body != null)
                                || (existing.body != null && existing.body.equalsIgnoreCase(newAttachment.body)))) {
                        found = true;
                        break;
                    }
                }
            }
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Calls {@link #addAttachmentWithFlag(String, String, String, boolean)},
     * deleting the file on failure.
     */
    public boolean addAttachment(String fileName, String contentType, String body) {
        boolean success = false;
        try {
            success = addAttachmentWithFlag(fileName, contentType, body, true);
        } catch (AppRuntimeException ex) {
            /* ignored -- returns false */
        }
        return success;
    }

    /**
     * Adds an attachment; marks it hidden on success and, if requested,
     * deletes its file on failure.
     */
    public boolean addAttachmentWithFlag(String fileName, String contentType, String body, boolean copyOnSuccess) {
        MailItem3 mailItem = new MailItem3(fileName, contentType, body);
        boolean success = addItem(mailItem, DEFAULT_DECODE);
        if (success) {
            mailItem.hidden = true;
        } else if (copyOnSuccess) {
            try {
                this.fileStore.deleteFile(fileName);
            } catch (Exception ex) {
                /* ignored -- cleanup failure is non-critical */
            }
        }
        return success;
    }

    /**
     * Creates an item and adds it through addItem().
     */
    private final boolean addTypedAttachment(String fileName, String contentType, String body, String title) {
        boolean success = false;
        try {
            MailItem3 mailItem = new MailItem3(fileName, contentType, body, title);
            success = addItem(mailItem, STRICT_FLAG);
        } catch (AppRuntimeException ex) {
            /* ignored -- returns false */
        }
        return success;
    }

    /**
     * Creates an item with a source path and adds it through
     * {@link #addItemChecked(MailItem3, boolean, String)}.
     */
    public boolean addAttachmentWithSource(String fileName, String contentType, String body, String title,
            String path) {
        MailItem3 mailItem = new MailItem3(fileName, contentType, body, title, path);
        boolean success;
        try {
            success = addItemChecked(mailItem, STRICT_FLAG, path);
        } catch (NullPointerException ex) {
            AppLog.warn(StringResolver.valueOf("", 91), ex);
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Delegates to addItemChecked() without a source path.
     */
    private final boolean addItem(MailItem3 mailItem, boolean addToList) {
        boolean success;
        try {
            success = addItemChecked(mailItem, addToList, null);
        } catch (NullPointerException ex) {
            AppLog.warn(StringDecoder.lastIndexOf(867, ""), ex);
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Adds an item unless an equal one exists. For image and video items the
     * stored file must not be empty and its dimensions are read; items whose
     * dimensions can't be read under strict decoding are flagged and, unless
     * addToList is set, rejected. The policy may veto the item.
     */
    private final boolean addItemChecked(MailItem3 mailItem, boolean addToList, String sourcePath) {
        String tempOutPath;
        if (this.attachments == null) {
            this.attachments = Collections.synchronizedList(new ArrayList<MailItem3>());
        }

        if (mergeAttachment(mailItem)) {
            return DEFAULT_DECODE;
        }

        int typeCode = resolveTypeCode(mailItem.title, mailItem.address);
        if (typeCode <= 0) {
            return STRICT_FLAG;
        }

        boolean fromRemovedList = mergeRemovedAttachment(mailItem);
        int fileSize = 0;
        if (!fromRemovedList && (typeCode == TYPE_IMAGE || typeCode == TYPE_VIDEO)) {
            tempOutPath = new StringBuilder(String.valueOf(this.fileStore.getCachePath())).append(File.separator)
                    .append(mailItem.title).toString();

            if (sourcePath != null) {
                tempOutPath = sourcePath;
            }

            try {
                File tempOut = new File(tempOutPath);
                if (tempOut.exists()) {
                    fileSize = (int) tempOut.length();
                }
            } catch (Exception ex) {
                /* ignored -- file size defaults to 0 */
            }

            if (fileSize <= 0) {
                AppLog.info(StringDecoder.lastIndexOf(297, ""), new StringBuilder(StringDecoder.lastIndexOf(
                        529, ""))
                        .append(mailItem.title).append(StringDecoder.lastIndexOf(5, "")).toString());
                return STRICT_FLAG;
            }

            if (!this.contentType.equals(mailItem.address)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (options != null) {
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeFile(tempOutPath, options);
                        if (this.strictDecode && options.outWidth < 0 && options.outHeight < 0) {
                            AppLog.info(StringResolver.valueOf("", 24),
                                    new StringBuilder(StringDecoder.lastIndexOf(-75, ""))
                                            .append(mailItem.title).append(StringDecoder.lastIndexOf(
                                                    124, ""))
                                            .toString());
                            mailItem.flagged = true;
                            if (!addToList) {
                                return false;
                            }
                        }
                        mailItem.index = options.outWidth;
                        mailItem.position = options.outHeight;
                    } catch (Exception ex) {
                        /* ignored -- image dimensions unavailable */
                    }
                }
            } else {
                // dimensions come from the first bytes of the file
                byte[] swfHeader = new byte[30];
                GrowableByteStream byteOs = null;
                BufferedInputStream bin = null;
                try {
                    bin = new BufferedInputStream(new FileInputStream(tempOutPath));
                    if (bin != null) {
                        byte[] readerBuf = new byte[30];
                        byteOs = new GrowableByteStream(DEFAULT_DECODE);
                        int numBytes = 0;
                        int bytesRead;
                        while ((bytesRead = bin.read(readerBuf)) > 0 && numBytes < 30) {
                            byteOs.write(readerBuf, 0, bytesRead);
                            numBytes += bytesRead;
                        }
                        byteOs.flush();
                        swfHeader = byteOs.getBuffer();
                    }
                    bin.close();
                    bin = null;
                    byteOs.close();
                    byteOs = null;

                    SwfHeaderParser swf = new SwfHeaderParser(swfHeader);
                    if (this.strictDecode && swf.getFrameRate() < 0 && swf.getFrameCount() < 0) {
                        AppLog.info(StringResolver.valueOf("", 233),
                                new StringBuilder(StringResolver.valueOf(
                                        "", 1305)).append(mailItem.title).append(StringResolver.valueOf(
                                        "", 165)).toString());
                        mailItem.flagged = true;
                        if (!addToList) {
                            return false;
                        }
                    }
                    mailItem.index = swf.getFrameRate();
                    mailItem.position = swf.getFrameCount();
                } catch (FileNotFoundException ex) {
                    /* ignored -- dimensions unavailable */
                } catch (IOException ex) {
                    /* ignored -- dimensions unavailable */
                } catch (OutOfMemoryError er) {
                    /* ignored -- dimensions unavailable */
                } finally {
                    if (bin != null) {
                        try {
                            bin.close();
                        } catch (IOException ex) {
                            /* ignored during cleanup */
                        }
                    }
                    if (byteOs != null) {
                        try {
                            byteOs.close();
                        } catch (IOException ex) {
                            /* ignored during cleanup */
                        }
                    }
                }
            }
        } else {
            fileSize = StateTracker.lookupIndex(this.fileStore, mailItem.title);
        }

        if (this.checkPolicy && !this.policy.checkAndAdd(mailItem, this, this.fileStore, fileSize, addToList)) {
            return STRICT_FLAG;
        }

        if (fromRemovedList) {
            this.removedAttachments.remove(mailItem);
        }
        this.attachments.add(mailItem);
        putLocation(mailItem.title, mailItem.address);
        return DEFAULT_DECODE;
    }

    /**
     * Finds an attachment by name, compared case-insensitively.
     *
     * @param name the attachment name to search for
     * @return the matching MailItem3; may be null
     */
    public MailItem3 findAttachment(String name) {
        MailItem3 result = null;
        try {
            if (name != null && name.length() > 0 && this.attachments != null) {
                Iterator<MailItem3> iter = this.attachments.iterator();
                while (iter.hasNext()) {
                    MailItem3 item = iter.next();
                    if (item.title.equalsIgnoreCase(name)) {
                        result = item;
                        break;
                    }
                }
            }
        } catch (AppRuntimeException ex) {
            /* returns null on error */
        }
        return result;
    }

    /**
     * Moves an attachment from the active attachments list to the
     * removedAttachments list, effectively hiding it from display without
     * deleting it.
     *
     * @param name the attachment name to move
     */
    public void moveToRemoved(String name) {
        synchronized (this.attachments) {
            Iterator<MailItem3> iter = this.attachments.iterator();
            while (iter.hasNext()) {
                MailItem3 item = iter.next();
                if (name.equals(item.title)) {
                    iter.remove();
                    if (this.removedAttachments == null) {
                        this.removedAttachments = Collections.synchronizedList(new ArrayList<MailItem3>());
                    }
                    item.hidden = STRICT_FLAG;
                    this.removedAttachments.add(item);
                    return;
                }
            }
        }
    }

    /**
     * Returns the pending items.
     *
     * @return the pending items list; may be null
     */
    public List<MailItem3> getPendingItems() {
        return this.pendingItems;
    }

    /**
     * Adds an item to the pendingItems list,
     * checking for duplicates by address+body before adding.
     * Initializes the pendingItems list if null.
     */
    public void addPendingItem(MailItem3 mailItem) {
        if (mailItem != null) {
            if (this.pendingItems == null) {
                this.pendingItems = Collections.synchronizedList(new ArrayList<MailItem3>());
            }
            boolean found = STRICT_FLAG;
            synchronized (this.pendingItems) {
                Iterator<MailItem3> iter = this.pendingItems.iterator();
                while (iter.hasNext()) {
                    MailItem3 existing = iter.next();
                    if (mailItem.address.equals(existing.address) && mailItem.body.equals(existing.body)) {
                        found = DEFAULT_DECODE;
                        break;
                    }
                }
            }
            if (!found) {
                this.pendingItems.add(mailItem);
            }
        }
    }

    /**
     * Creates a MailItem3 and adds it as a pending item.
     */
    public void addSource(Attachment2 part, String partName, String contentType, String contentId) {
        try {
            MailItem3 source = new MailItem3(part, partName, contentType, contentId);
            addPendingItem(source);
        } catch (AppRuntimeException ex) {
            /* exception ignored -- pending item addition is non-critical */
        }
    }

    /**
     * Returns the map of file names to MIME types.
     *
     * @return the locations map; may be null
     */
    public HashMap<String, String> getLocations() {
        return this.locations;
    }

    /**
     * Adds a name-MIME-type pair to the locations map unless the name is
     * already there. Initializes locations if null.
     */
    public void putLocation(String name, String mime) {
        try {
            if (this.locations != null) {
                Iterator<String> iter = this.locations.keySet().iterator();
                while (iter.hasNext()) {
                    if (iter.next().equals(name)) {
                        return;
                    }
                }
            } else {
                this.locations = new HashMap<String, String>();
            }
            this.locations.put(name, mime);
        } catch (AppRuntimeException ex) {
            /* ignored -- location registration is non-critical */
        }
    }

    /**
     * Returns true if the name's MIME type in the locations map contains
     * this.contentType.
     */
    public boolean hasLocation(String name) {
        if (this.locations != null && this.locations.size() > 0 && name != null) {
            String mime = this.locations.get(name);
            if (mime != null && mime.indexOf(this.contentType) >= 0) {
                return DEFAULT_DECODE;
            }
        }
        return STRICT_FLAG;
    }

    /**
     * Returns the name's MIME type from the locations map, or null if not
     * found.
     */
    public String getLocation(String name) {
        String mime = null;
        try {
            if (this.locations != null && this.locations.size() > 0 && name != null) {
                mime = this.locations.get(name);
            }
        } catch (AppRuntimeException ex) {
            /* returns null on error */
        }
        return mime;
    }

    /**
     * Returns the map of names of parts with no matching type to their MIME
     * types.
     *
     * @return the content IDs map; may be null
     */
    public HashMap<String, String> getContentIds() {
        return this.contentIds;
    }

    /**
     * Adds a name-MIME-type pair to the contentIds map unless the name is
     * already there. Initializes contentIds if null.
     */
    public void putContentId(String name, String mime) {
        try {
            if (this.contentIds != null) {
                Iterator<String> iter = this.contentIds.keySet().iterator();
                while (iter.hasNext()) {
                    if (iter.next().equals(name)) {
                        return;
                    }
                }
            } else {
                this.contentIds = new HashMap<String, String>();
            }
            this.contentIds.put(name, mime);
        } catch (AppRuntimeException ex) {
            /* ignored -- content ID registration is non-critical */
        }
    }

    /**
     * Returns true if the contentIds map holds a non-null value for the name.
     */
    public boolean hasContentId(String name) {
        return this.contentIds != null && this.contentIds.size() > 0 && name != null
                && this.contentIds.get(name) != null ? DEFAULT_DECODE : STRICT_FLAG;
    }

    /**
     * Returns the map of original file names to stored names.
     *
     * @return the file name map; may be null
     */
    public HashMap<String, String> getFileNameMap() {
        return this.fileNameMap;
    }

    /**
     * Gets the stored name for a file name from the file store.
     *
     * @param name the original file name; may be null
     * @return the stored name, an empty string for a null name, or null on error
     */
    private final String lookupFileName(String name) {
        String result = null;
        try {
            if (name == null) {
                result = EMPTY_TEXT;
            } else {
                result = this.fileStore.hashLongName(name);
            }
        } catch (AppRuntimeException ex) {
            /* returns null on error */
        }
        return result;
    }

    /**
     * Registers a file name without an extension.
     */
    public String resolveFileName(String fileName) {
        String resolved = null;
        try {
            resolved = registerName(fileName, null);
        } catch (AppRuntimeException ex) {
            /* ignored -- file name resolution is non-critical */
        }
        return resolved;
    }

    /**
     * Returns the stored name for a file name, registering a new one with
     * an optional extension when the name is not mapped yet. A leading
     * 4-character prefix is stripped first.
     */
    public String registerName(String fileName, String extension) {
        String mapped;
        String original = fileName.trim();
        if (original.indexOf(StringDecoder.lastIndexOf(-64, "")) == 0) {
            original = original.substring(4);
        }

        if (this.fileNameMap != null) {
            Iterator<String> iter = this.fileNameMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.equals(original)) {
                    return this.fileNameMap.get(key);
                }
            }
        } else {
            this.fileNameMap = new HashMap<String, String>();
        }

        mapped = lookupFileName(original);
        if (extension != null) {
            mapped = new StringBuilder(String.valueOf(mapped)).append(EMPTY_PREFIX).append(extension).toString();
        }
        if (!mapped.equals(original)) {
            this.fileNameMap.put(original, mapped);
        } else {
            mapped = original;
        }
        return mapped;
    }

    /**
     * Gets the file name mapping for a given original name.
     * Strips a leading 4-character prefix and looks up the name in the
     * file name map. Returns the mapped name or the original name.
     */
    public String getMappedName(String name) {
        String mapped = name.trim();
        if (mapped.indexOf(StringDecoder.lastIndexOf(19, "")) == 0) {
            mapped = mapped.substring(4);
        }

        if (this.fileNameMap != null && this.fileNameMap.size() > 0 && mapped != null) {
            String mapName = this.fileNameMap.get(mapped);
            if (mapName != null) {
                mapped = mapName;
            }
        }
        return mapped;
    }

    /**
     * Returns the original name whose stored name equals the given one, or
     * the given name if none does.
     */
    public String reverseMapName(String mappedName) {
        String original = mappedName;
        try {
            if (this.fileNameMap != null && this.fileNameMap.size() > 0 && mappedName != null) {
                Iterator<String> iter = this.fileNameMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (this.fileNameMap.get(key).equals(mappedName)) {
                        return key;
                    }
                }
            }
        } catch (AppRuntimeException ex) {
            original = null;
        }
        return original;
    }

    /**
     * Replaces the mapping of a file name with the given stored name. A
     * leading 4-character prefix is stripped first.
     */
    public String unregisterName(String fileName, String remoteName) {
        String cleaned;
        try {
            cleaned = fileName.trim();
            if (cleaned.indexOf(StringResolver.valueOf("", -69)) == 0) {
                cleaned = cleaned.substring(4);
            }

            if (this.fileNameMap != null) {
                Iterator<String> iter = this.fileNameMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key.equals(cleaned)) {
                        this.fileNameMap.remove(key);
                        break;
                    }
                }
            } else {
                this.fileNameMap = new HashMap<String, String>();
            }
            if (!remoteName.equals(cleaned)) {
                this.fileNameMap.put(cleaned, remoteName);
            } else {
                cleaned = remoteName;
            }
        } catch (AppRuntimeException ex) {
            cleaned = null;
        }
        return cleaned;
    }

    /**
     * Sets the hidden flag on the attachment with the given name.
     */
    public boolean setAttachmentFlag(String name, boolean newFlag) {
        boolean updated = false;
        try {
            MailItem3 item = findAttachment(name);
            if (item != null) {
                item.hidden = newFlag;
                updated = DEFAULT_DECODE;
            }
        } catch (AppRuntimeException ex) {
            /* ignored -- returns false on error */
        }
        return updated;
    }

    /**
     * Returns whether the policy decides on added attachments.
     */
    public boolean isCheckPolicy() {
        return this.checkPolicy;
    }
}
