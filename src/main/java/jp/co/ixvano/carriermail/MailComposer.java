/*
 * Builds an outgoing mail from a plain text part, an optional HTML body (header, title, optional
 * subtitle, body, footer), hidden cached attachments and pending items. compose stores the inputs
 * and maps attachment titles and file-name-map keys to generated unique names. When sanitizing, it
 * rewrites placeholders in body, title and subtitle, and when limits are enforced it alternates
 * SizeLimiter.computeViolations and enforce until nothing exceeds a limit or nothing more can be
 * removed. The text is then optionally line-split and wrapped in a MimePart, and buildMessage
 * assembles the multipart. MailFlags keeps the first violation bits and the final sizes for
 * hasFlag and applyFlags, so those are only meaningful after compose.
 */
package jp.co.ixvano.carriermail;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailComposer {
    /**
     * Supplies charset normalization, file encoding, the default MIME type, the multipart type,
     * the header map, unique-name generation and the markup escape and unescape helpers used while
     * measuring and trimming.
     */
    private final ClipboardFilter clipboardFilter;

    /**
     * Source of the attachment list, the pending items and the file name map, and of the
     * findAttachment lookups that computeViolations makes for each rename key.
     */
    private final MailMessage2 message;

    private final MailSettings4 mailSettings;

    /**
     * Gives the cache directory that hidden attachments are read from and the per-name file sizes
     * that count toward the attachment byte limit.
     */
    private final FileCache2 fileCache;

    /**
     * Plain text part; SizeLimiter may truncate it, or replace it with text derived from the
     * truncated HTML body, before compose splits and wraps it.
     */
    private String text;

    /**
     * HTML body fragment; null means the mail has no HTML part and no hidden attachments. It is
     * rewritten by replaceRenames and may be truncated by SizeLimiter.
     */
    private String body;

    private String title;

    private String subtitle;

    private String header;

    private String footer;

    /**
     * Attachment list taken from the message; every loop over it runs while synchronized on the
     * list itself.
     */
    private final List<MailItem3> items;

    /**
     * Items attached after the hidden attachments; their prepared content is in each item's parent
     * field.
     */
    private final List<MailItem3> pendingItems;

    /**
     * True only when pending items exist and were not skipped; SizeLimiter.enforce sets it to
     * false to drop every pending item at once when the item count or attachment byte limit is
     * exceeded.
     */
    private boolean hasPending;

    /**
     * Extra names whose values are passed to generateUniqueName in the same position as an item's
     * address, so they also receive entries in renameMap.
     */
    private final HashMap<String, String> fileNames;

    /**
     * Maps an attachment title or file-name key to its generated unique name, or is null when no
     * name was generated. Entries are removed when SizeLimiter drops an attachment and when
     * buildMessage attaches one, so only keys still present reach the mail.
     */
    private HashMap<String, String> renameMap;

    /**
     * Names collected during trimming that are candidates for release; created lazily by addUsed
     * and cleared after releaseNames.
     */
    private HashSet<String> usedNames;

    /**
     * Text part built by compose; buildMessage places it first, either alone or beside the HTML
     * part.
     */
    private MimePart rootPart;

    /**
     * The raw charset names are used when encoding the parts; the normalized forms are used for
     * the byte counts in SizeLimiter.
     */
    private final String textCharset;

    private final String mimeCharset;

    private final String textCharsetEncoded;

    private final String mimeCharsetEncoded;

    private final String textMediaType;

    private final String mimeMediaType;

    /**
     * Passed to every FileContent created for a hidden attachment.
     */
    private final String fileEncoding;

    /**
     * Byte width for splitting the text part; zero disables splitting.
     */
    private final int splitTextLength;

    /**
     * Byte width for splitting the assembled HTML document; zero disables splitting.
     */
    private final int splitBodyLength;

    private final boolean skipPending;

    private final boolean sanitize;

    private final boolean enforceLimits;

    /**
     * Limit at index 0: caps the larger of the text and HTML byte counts, and in lenient mode that
     * larger count plus attachment bytes. A value of -1 disables it, as for every limit below.
     */
    private final int totalLimit;

    /**
     * Limit at index 4: caps the byte count of the HTML part (body, title, subtitle, header and
     * footer together), despite its name.
     */
    private final int fileCountLimit;

    /**
     * Limit at index 2: caps renamed plus pending items, and is also passed to generateUniqueName.
     */
    private final int itemCountLimit;

    /**
     * Limit at index 1: caps the summed byte size of counted attachments and pending items.
     */
    private final int bodyLimit;

    /**
     * Limit at index 3: caps how many hidden attachments have the default MIME type, despite its
     * name.
     */
    private final int attachmentBytesLimit;

    /**
     * Limit at index 5: caps text bytes, HTML bytes and attachment bytes added together.
     */
    private final int extraLimit;

    /**
     * When set, the total limit also counts attachment bytes and allows attachments to be removed
     * to meet it.
     */
    private final boolean lenient;

    private MailFlags flags;

    /**
     * Fallback MIME type; hidden attachments whose address equals it, ignoring case, are counted
     * separately against the limit at index 3.
     */
    private String defaultMimeType;

    private static final String EMPTY_TEXT= "";

    private static final String EMPTY_VALUE= "";

    private static final String EMPTY_MARK= "";

    private static final String EMPTY_KEY = "";

    /**
     * Lookup consulted by isCharsetAlias, keyed by the second charset argument.
     */
    private static HashMap<String, String> CHARSET_ALIASES;

    private static  final boolean DEBUG_ENABLED = false;

    private static  final boolean STRICT_MODE = false;

    /**
     * Compiled on first use and reused for each replaceRenames call; compose resets both fields
     * once the three rewrites are done.
     */
    private Pattern placeholderPattern;

    private Matcher placeholderMatcher;

    /**
     * Set by compose from whether a body was given; every HTML, title and hidden-attachment step
     * checks it.
     */
    private boolean hasBody = false;

    static {
        try {
            // A later put with an equal key replaces the earlier value, so the table can hold
            // fewer entries than there are calls.
            CHARSET_ALIASES = new HashMap<String, String>() {
                {
                   put(StringPool.valueOf("", 49), StringPool.valueOf("", 735));
                   put(StringTable.lastIndexOf(5, ""), StringPool.valueOf("", 351));
                   put(StringPool.valueOf("", 6), StringPool.valueOf("", 76));
                   put(StringTable.lastIndexOf(-4, ""), StringPool.valueOf("", 3));
                   put(StringPool.valueOf("", 6), StringPool.valueOf("", 2773));
                   put(StringPool.valueOf("", 18), StringTable.lastIndexOf(98, ""));
                }
            };
        }
        catch (GuardException localGuardException) {
        }
    }

    /**
     * Takes both charsets, both media types and both split widths from the caller; the other
     * constructor reads media types and split widths from the ClipboardFilter instead. All later
     * state comes from the message and the settings.
     */
    public MailComposer(MailSettings4 mmailSettings, ClipboardFilter mmcl,
                        MailMessage2 mmmgr, FileCache2 mfcl, String tcChange,
                        String tmime, int tchg, String mcChage,
                        String mmime, int mchg, boolean skipPendingData,
                        boolean sanitizeMailText, boolean checkLengthLimit) {

        mailSettings = mmailSettings;
        clipboardFilter = mmcl;
        message = mmmgr;
        fileCache = mfcl;
        sanitize = sanitizeMailText;
        enforceLimits = checkLengthLimit;
        skipPending = skipPendingData;

    
        // These lists are only read under their own monitor, which lets other threads that lock
        // them work on them safely alongside this class.
        items = message.getAttachments();
        pendingItems = message.getPendingItems();
        hasPending = !skipPending && pendingItems != null && pendingItems.size() > 0;

        fileNames = message.getFileNameMap();
        if (renameMap != null) {
            renameMap.clear();
        }        
        // Rename state starts empty here; compose builds it only when a body is present.
        renameMap = null;
        usedNames = null;

        textCharset = tcChange;
        mimeCharset = mcChage;
        // normalizeCharset is applied once so that each size measurement uses the same charset
        // name.
        textCharsetEncoded = clipboardFilter.normalizeCharset(textCharset);
        mimeCharsetEncoded = clipboardFilter.normalizeCharset(mimeCharset);

        textMediaType = tmime;
        mimeMediaType = mmime;

        fileEncoding = clipboardFilter.getFileEncoding();

        splitTextLength = tchg;
        splitBodyLength = mchg;

        defaultMimeType = clipboardFilter.defaultMimeType;
        // Used only when the filter provides no default MIME type.
        if (defaultMimeType == null)
            defaultMimeType = StringPool.valueOf("", 91);

        // The limits array must have at least six entries. The index order differs from the field
        // order: 0 total, 1 attachment bytes, 2 item count, 3 default-type file count, 4 HTML
        // bytes, 5 combined bytes.
        int[] limit = mailSettings.getLimits();
        boolean lenientMode = mailSettings.isLenient();

        totalLimit = limit[0];
        fileCountLimit = limit[4];
        itemCountLimit = limit[2];
        bodyLimit = limit[1];
        attachmentBytesLimit = limit[3];
        extraLimit = limit[5];
        lenient = lenientMode;

        // Flags start zeroed; only compose's limit step fills them.
        flags = new MailFlags();
    }


    /**
     * Same setup as the main constructor, but text and MIME media types and the two split widths
     * come from the ClipboardFilter.
     */
    public MailComposer(MailSettings4 mailSettings,
                        ClipboardFilter clipboardFilter, MailMessage2 message,
                        FileCache2 fileCache, String textCharset,
                        String mimeCharset, boolean skipPendingData,
                        boolean sanitizeMailText, boolean checkLengthLimit) {
        
                        this.mailSettings = mailSettings;
                        this.clipboardFilter = clipboardFilter;
                        this.message = message;
                        this.fileCache = fileCache;
                        this.sanitize  = sanitizeMailText;
                        this.enforceLimits = checkLengthLimit;
                        this.skipPending = skipPendingData;

    
                        items = this.message.getAttachments();
                        pendingItems = this.message.getPendingItems();
                        hasPending = !skipPending && pendingItems != null && pendingItems.size() > 0;

                        fileNames = this.message.getFileNameMap();
                        if (renameMap != null) {
                            renameMap.clear();
                        }        
                        renameMap = null;
                        usedNames = null;

                        this.textCharset = textCharset;
                        this.mimeCharset = mimeCharset;
                        textCharsetEncoded = this.clipboardFilter.normalizeCharset(this.textCharset);
                        mimeCharsetEncoded = this.clipboardFilter.normalizeCharset(this.mimeCharset);

                        // These four values come from the filter here instead of from parameters.
                        textMediaType = this.clipboardFilter.getTextMediaType();
                        mimeMediaType = this.clipboardFilter.getMimeMediaType();

                        fileEncoding = this.clipboardFilter.getFileEncoding();

                        splitTextLength = this.clipboardFilter.textSplitLength;
                        splitBodyLength = this.clipboardFilter.bodySplitLength;

                        defaultMimeType = this.clipboardFilter.defaultMimeType;
                        if (defaultMimeType == null)
                            defaultMimeType = StringTable.lastIndexOf(1053, "");

                        int[] limit = this.mailSettings.getLimits();
                        boolean lenientMode = this.mailSettings.isLenient();
        
                        totalLimit = limit[0];
                        fileCountLimit = limit[4];
                        itemCountLimit = limit[2];
                        bodyLimit = limit[1];
                        attachmentBytesLimit = limit[3];
                        extraLimit = limit[5];
                        lenient = lenientMode;

                        flags = new MailFlags();
    }


    /**
     * Produces the content to send: a multipart when there is a body or pending items, otherwise
     * the plain text content alone. When body is non-null, headerAndFooter must hold at least two
     * entries. The order matters: renames first, because the limiter counts and drops renamed
     * attachments; then limits, which may rewrite text and body; then splitting; then part
     * building.
     */
    public Attachment2 compose(String text, String body, String[] headerAndFooter,
                            int hfId, String title, String subTitle) {
        this.text = text;
        this.body = body;

        // A null body leaves title, subtitle, header and footer null, and the HTML part and hidden
        // attachments are skipped.
        hasBody = this.body != null;
        this.title = null;
        this.subtitle = null;
        header = null;
        footer = null;

        if (hasBody) {
            // A missing title is replaced by a fixed default so the HTML assembly and size counts
            // never see null.
            String ttl = title == null ? StringPool.valueOf("", -62) : title;
            this.title = new String(ttl);
            if (subTitle != null)
                this.subtitle = new String(subTitle);

            this.header = headerAndFooter[0];
            // The footer always gets a fixed prefix in front of the caller's second entry.
            this.footer = StringPool.valueOf("", 5) + headerAndFooter[1];
            // Built before the limit step so the limiter can count, measure and remove the renamed
            // attachments.
            renameMap = buildRenameMap();
            
            // Placeholders in body, title and subtitle are rewritten to the generated names only
            // in sanitize mode and only when at least one name exists.
            if (sanitize && renameMap != null) {
                this.body = replaceRenames(this.body);
                this.title = replaceRenames(this.title);
                if (this.subtitle != null) {
                    this.subtitle = replaceRenames(this.subtitle);
                }
                placeholderPattern = null;
                placeholderMatcher = null;
            }         
        }
        
        if (enforceLimits) {
            // The limiter reads and rewrites this object's text, body, title, subtitle, renameMap
            // and hasPending fields directly.
            SizeLimiter limiter = new SizeLimiter();
            int violations;
            // The first result is kept because the flags must show what was over the limit before
            // trimming, while getSizes reports the sizes after it.
            int firstViolations = violations = limiter.computeViolations();
            // keep trimming until no limit is exceeded any more, or nothing more can be trimmed
            for (; violations != 0; violations = limiter.computeViolations()) {
                if (limiter.enforce(violations) == 0) {
                    break;
                }
            }
            // For example, a first result of 0x5 (total and attachment bytes over) sets the
            // overflow bit in bits[0] along with 0x5, and copies the final sizes into bits[1..5].
            this.flags.fill(firstViolations, limiter.getSizes());
        }
        
        // Splitting runs on the possibly trimmed text; mode 0 is used for the text part and mode 1
        // for the HTML document in buildMessage.
        if (splitTextLength != 0 && TextSplitter.isSafeText(textMediaType)) {
            int splitLineSize = splitTextLength;
            
            try {
                TextSplitter ts = new TextSplitter(0, textCharset, splitLineSize);
                this.text = ts.split(this.text);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // The unsupported charset name is appended to the message of the wrapping
                // exception.
                throw new MailException11(StringTable.lastIndexOf(423, "") + textCharset, e);
            }
        }
        rootPart = buildTextPart(this.text);
        Attachment2 result = null;
        // Without a body or pending items no multipart is built; if reading the text part's body
        // fails, an empty MailContent is returned instead of an error.
        if (hasBody || hasPending) 
            result = buildMessage();
        else {
            try {
                result = (MailContent) rootPart.getBody();
            } catch (Throwable e) {
                e.printStackTrace();
                result = new MailContent(EMPTY_TEXT);
            }
        }
        return result;
    }


    /**
     * True only after compose filled the flags from a nonzero first violation result, because the
     * constant fill ORs in includes bit 0x80.
     */
    public boolean hasFlag() {
        boolean r = false;
        try {
            r = flags.hasOverflow();
        }
        catch (GuardException localGuardException) {
        }
        return r;
    }


    /**
     * Hands all six flag slots to the holder while holding its monitor; a null holder is ignored.
     */
    public void applyFlags(MailHandler holder) {
        try {
            flags.apply(holder);
        }

        catch (GuardException localGuardException) {
        }
    }


    /**
     * Assembles the outer multipart: first the text part, or a nested multipart of text and HTML,
     * then each hidden attachment still named in renameMap, then the pending items. When an
     * overflow was recorded, the number of attachment parts is capped at the final item count. Any
     * exception is rethrown as MailException11.
     */
    private final Attachment2 buildMessage() throws MailException11 {
        try {
            MimePart parentPart = new MimePart();
            MimePart bodyPart;
            
            if (hasBody) {
                // The HTML document is assembled in order: header, title, optional subtitle, body,
                // footer.
                StringBuilder html = new StringBuilder(header);
                html.append(title);
                if (subtitle != null) {
                    html.append(subtitle);
                }
                String file = html.append(body).append(footer).toString();
                
                // Uses the HTML split width and the MIME media type, in the same way compose does
                // for the text part.
                if (splitBodyLength != 0 && TextSplitter.isSafeText(mimeMediaType)) {
                    int splitLineSize = splitBodyLength;
                    try {
                        TextSplitter ts = new TextSplitter(1, mimeCharset, splitLineSize);
                        file = ts.split(file);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        throw new MailException11(StringTable.lastIndexOf(3, "") + mimeCharset, e);
                    }
                }
                byte[] data = null;
                try {
                    data = file.getBytes(mimeCharset);
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name falls back to the platform default encoding, not to
                    // an error.
                    data = file.getBytes();
                }
                MailContent body = new MailContent(data, mimeCharset, mimeMediaType);
                body.setMediaType(StringTable.lastIndexOf(63, ""));

                bodyPart = new MimePart();
                bodyPart.setEncoding(mimeCharset);
                bodyPart.setBody(body);                

                // compose always sets rootPart first, so with a body the result nests text and
                // HTML in their own multipart under parentPart.
                if (rootPart != null) {
                    MultipartBody multipart = new MultipartBody(StringPool.valueOf("", 55), null);
                    multipart.addPart(rootPart);
                    multipart.addPart(bodyPart);
                    parentPart.setBody((Attachment2) multipart);
                    bodyPart = parentPart;                    
                }
            } else {
                bodyPart = rootPart;
            }

            MultipartBody multipart = new MultipartBody(clipboardFilter.multipartType, null);
            multipart.addPart(bodyPart);

            // -1 means no cap. After an overflow, slot 3 holds the final item count, so a count of
            // 0 suppresses every attachment and a count of 2 allows two parts across both loops.
            int fileLimit = -1;
            
            if (flags.hasOverflow()) 
                fileLimit = flags.get(3);
            HashMap<String, String> messups = clipboardFilter.getHeaderMap();
            
            // Hidden attachments are only added when the mail has a body.
            if (hasBody && items != null) {
                synchronized (items) {
                    if (items.size() > 0 && fileLimit != 0) {
                        for (MailItem3 cachedItem : items) {
                            if (cachedItem == null)
                                continue;
                            
                            // Only hidden items that are not flagged are attached; each is read
                            // from the cache directory under its title.
                            if (cachedItem.hidden && 
                                cachedItem.flagged==false) {
                                
                                String n = cachedItem.title;
                                String entryName = fileCache.getCachePath() +
                                                   File.separator + n;

                                if (entryName != null) {
                                    String attachName = null;
                                    
                                    // An item is attached only if its title still has a generated
                                    // name. removeRename then deletes that entry, so a second item
                                    // with the same title finds no name and is skipped, and
                                    // renameMap is used up by this loop.
                                    if (renameMap != null && renameMap.size() > 0) {
                                        attachName = renameMap.get(n);

                                        if (attachName != null) {
                                            removeRename(attachName);
                                            // Without sanitize mode the part keeps the original
                                            // title as its name, and the generated name only
                                            // decides whether the item is attached.
                                            if (!sanitize)
                                                attachName = n;
                                        }
                                    }
                                    
                                    if (attachName != null) {
                                        
                                        MimePart part = new MimePart();
                                        
                                        if (part != null) {
                                            Attachment2 an = 
                                            new FileContent(new File(entryName), 
                                                            cachedItem.address,
                                                            fileEncoding);

                                            part.setBody(an);
                                            part.setName(attachName);
                                            part.setDescription(StringTable.lastIndexOf(91, ""));
                                            // The file name is derived from the item's body field;
                                            // it is null when that field is null.
                                            part.setFileName(resolveItemName(cachedItem, messups));

                                            multipart.addPart(part);

                                            // The cap counts down across both loops; starting from
                                            // -1 it never reaches 0, so nothing stops early.
                                            if (fileLimit > 0) {
                                                fileLimit--;
                                                if (fileLimit == 0)
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Pending items are added after the hidden attachments and share the same remaining
            // cap; an item needs both body and parent, and parent becomes the part content.
            if (hasPending && pendingItems != null) {
                synchronized (pendingItems) {
                    if (pendingItems.size() > 0 && fileLimit != 0) {
                        for (MailItem3 cachedItem : pendingItems) {
                            if (cachedItem != null) {
                                if (cachedItem.body != null && cachedItem.parent != null) {
                                    MimePart part = new MimePart();
                                    if (part != null) {
                                        part.setBody(cachedItem.parent);
                                        part.setFileName(resolveItemName(cachedItem, messups));
                                        multipart.addPart(part);
                                        if (fileLimit > 0) {
                                            fileLimit--;
                                            if (fileLimit == 0)
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return multipart;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MailException11(e);
        }
    }


    /**
     * Wraps the text in a MimePart encoded with the text charset; null or empty input yields a
     * part with empty content. An unknown charset falls back to the platform default bytes.
     */
    private final MimePart buildTextPart(String textData) throws MailException11 {
        if (textData == null || textData.length() == 0) {
            textData = EMPTY_TEXT;
        }
        byte[] data = null;
        try {
            data = textData.getBytes(textCharset);
        } catch (UnsupportedEncodingException e) {
            data = textData.getBytes();
        }
        MailContent body = new MailContent(data, textCharset, textMediaType);
        body.setMediaType(StringPool.valueOf("", -28));

        try {
            MimePart part1 = new MimePart();
            part1.setEncoding(textCharset);
            part1.setBody(body);
            return part1;
        } catch (MailException10 e) {
            throw new MailException11(e);
        } catch (Throwable e) {
            throw new MailException11(e);
        }
    }


    /**
     * Generates a unique name for each hidden item and then for each file-name-map entry, passing
     * every name produced so far so the generator can avoid them. A null name or one already used
     * as a value is skipped, so values stay unique. A repeated title overwrites its earlier entry.
     * Returns null instead of an empty map, which every caller checks.
     */
    private final HashMap<String, String> buildRenameMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        HashSet<String> domains = new HashSet<String>();
        int itemLimit = -1;
        String[] defaultNames = null;
        String[] emergencyNames = null;
        // Without settings the generator receives -1 and null name lists.
        if (mailSettings != null) {
            itemLimit = itemCountLimit;
            defaultNames = mailSettings.getDefaultNames();
            emergencyNames = mailSettings.getEmergencyNames();
        }
        if (items != null) {
            synchronized (items) {
                if (items.size() > 0) {
                    for (MailItem3 item : items) {
                        if (item == null)
                            continue;

                        if (item.hidden) {
                            String n = item.title;
                            String address = item.address;
                            String alt = clipboardFilter.generateUniqueName(address, domains, itemLimit, defaultNames, emergencyNames);
                            if (alt == null || map.containsValue(alt)) 
                                continue;
                            map.put(n, alt);
                            domains.add(alt);
                        }
                    }
                }
            }
        }
        // File-name-map entries are processed after the items and share the same set of used
        // names.
        if (fileNames != null && fileNames.size() > 0) {
            for (String itemName : fileNames.keySet()) {
                String address = fileNames.get(itemName);
                String alt = clipboardFilter.generateUniqueName(address, domains, itemLimit, defaultNames, emergencyNames);
                if (alt == null || map.containsValue(alt)) 
                    continue;
                map.put(itemName, alt);
                domains.add(alt);
            }
        }
        return map.size() > 0 ? map : null;
    }


    /**
     * Replaces the capture-group-1 span of each placeholder match with that key's generated name,
     * leaving matches without a name unchanged. For example, if group 1 covers positions 10 to 15
     * and maps to a generated name, the output is src up to 10, then the name, then the rest. If
     * nothing was replaced, src is returned as given.
     */
    private final String replaceRenames(String src) {
        String dest = null;
        try {
            if (placeholderPattern == null) {
                placeholderPattern = Pattern.compile(StringTable.lastIndexOf(56, ""));
            }
            if (placeholderMatcher == null) {
                placeholderMatcher = placeholderPattern.matcher(src);
            } else {
                placeholderMatcher.reset(src);
            }
            Matcher matcher = placeholderMatcher;
            StringBuilder builder = new StringBuilder();
            int offset = 0;
            while (matcher.find()) {
                String key = matcher.group(1);
                String value = renameMap.get(key);
                if (value != null) {
                    // Text outside group 1, including the surrounding placeholder syntax, is
                    // copied through unchanged.
                    builder.append(src, offset, matcher.start(1)).append(value);
                    offset = matcher.end(1);
                }
            }
            if (offset != 0) {
                src = builder.append(src, offset, src.length()).toString();
            }
            dest = src;
        } catch (GuardException localGuardException) {
        }
        return dest;
    }


    /**
     * Returns the generated name for a key, or null when the key has no entry.
     */
    private final String findName(String name) {
        String value = null;
        try {
            value = renameMap.get(name);
        } catch (GuardException localGuardException) {
        }
        return value;
    }


    /**
     * Deletes the entry whose value is alt. Values are unique from buildRenameMap, so at most one
     * entry matches. The loop stops right after the removal, so the key-set iteration never
     * continues past a change to the map.
     */
    private final void removeRename(String alt) {
        if (alt == null || alt.length() <= 0)
            return;
        
        if (renameMap != null && renameMap.containsValue(alt)) {
            for (String key : renameMap.keySet()) {
                if (alt.equals(renameMap.get(key))) {
                    renameMap.remove(key);
                    break;
                }
            }
        }
    }


    /**
     * True only when both names are non-null and the alias stored for cCharset equals tCharset,
     * ignoring case.
     */
    private final boolean isCharsetAlias(String tCharset, String cCharset) {
        if (tCharset != null && cCharset != null) {
            String altCharset = (String) CHARSET_ALIASES.get(cCharset);
            return altCharset != null && altCharset.equalsIgnoreCase(tCharset);
        }
        return false;
    }


    /**
     * Returns null when the item has no body name; otherwise delegates to fileNameFor.
     */
    private final String resolveItemName(MailItem3 item,
                                         HashMap<String, String> map) {
        String itemName = null;
        try {
            String n = item.body;
            String address = item.address;
            String charset = item.charset;

            if (n != null)
                itemName = fileNameFor(item);
        }
        catch (GuardException localGuardException) {
        }
        return itemName;
    }


    /**
     * Derives an attachment file name from the item's body field. It skips three characters past
     * the later of two markers, decodes the rest with the item's charset, and adds or corrects the
     * extension from the item's address as a MIME type. Finally it caps the length at 246
     * characters and the extension at a dot plus four characters. A null body or address throws
     * from the string calls.
     */
    private final String fileNameFor(MailItem3 item) {
        String itemName = null;
        try {
            String n = item.body;
            String address = item.address;
            String charset = item.charset;

            String nName = n;
            int posFull = Math.max(nName.lastIndexOf(StringPool.valueOf("", -37)),
                                    nName.lastIndexOf(StringPool.valueOf("", -49)));
                int pos = posFull;
                if (posFull >= 0) {
                    pos += 3;
                    nName = nName.substring(pos);
                }
                nName = withExtension(item.decodeName(nName, charset), address);

                int length = nName.length();
                int extPos = nName.lastIndexOf('.');
                if (extPos < 0)
                    extPos = length;
                int extLim = extPos;
                // Examples: "a.html5" has its dot at 1, so extExt is 6 and the result is "a.html".
                // A 300-character name ending in ".jpeg" keeps 241 characters before the dot,
                // giving 246 in all. Without a dot, extPos is the full length and only the 246 cap
                // applies.
                int extExt = Math.min(length, extPos + 5);
                // keep the whole name within 246 characters, extension included
                int backLim = Math.min(extLim, 246 - (extExt - extPos));
                if (backLim != extPos || extExt != length) {
                    nName = nName.substring(0, backLim) +
                                nName.substring(extPos, extExt);
                }            
                itemName = nName;
        } catch (GuardException localGuardException) {
            itemName = null;
        }
        return itemName;
    }
    
    /**
     * Uses Android's MimeTypeMap singleton to make the extension agree with the MIME type;
     * mimeType must be non-null, since it is lowercased first.
     */
    private static String withExtension(String fileName, String mimeType) {
      mimeType = mimeType.toLowerCase();
        
      MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
      int lastIndexOfDot = fileName.lastIndexOf('.');
      
      // With no dot or a trailing dot, the MIME type's registered extension is appended; an
      // unregistered type leaves the name as it is.
      if (lastIndexOfDot == -1 || lastIndexOfDot >= fileName.length() - 1) {
        String extension = mimeTypeMap.getExtensionFromMimeType(mimeType);
        if (extension != null) {
          if (lastIndexOfDot == -1) {
            fileName += "";
          }
          fileName += extension;
        }
      } else {
        // When the current extension maps to a different type, or to none, it is replaced by the
        // MIME type's registered extension. For example, "photo.png" with image/jpeg gets the
        // extension MimeTypeMap reports for image/jpeg. If that type has no registered extension,
        // the name is kept.
        String extension = fileName.substring(lastIndexOfDot + 1).toLowerCase();
        String alleged = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (!mimeType.equals(alleged)) {
          String expectedExtension = 
            mimeTypeMap.getExtensionFromMimeType(mimeType);
          if (expectedExtension != null) {
            fileName = fileName.substring(0, lastIndexOfDot + 1) + expectedExtension;
          }          
        }
      }
      
      return fileName;
    }

    /**
     * Six result slots: bits[0] holds status and violation bits, and bits[1] to bits[5] receive
     * getSizes in order: HTML bytes, text bytes, item count, attachment bytes and default-type
     * file count.
     */
    private class MailFlags {
        private static final String EMPTY_NAME = "";
        private static final boolean ENABLED = false;
        private int[] bits;

        public MailFlags() {
            bits = new int[6];
        }

        /**
         * The holder gets the live array and its length, not a copy.
         */
        public final void apply(MailHandler holder) {
            if (holder != null)
                synchronized (holder) {
                    holder.handleMessage(67108865, bits, bits.length, new Object[0], 0);
                }
        }

        /**
         * Compares the argument to four fixed labels, ignoring case, and ORs the matching constant
         * into bits[0], or a base constant when none match. Repeated calls accumulate bits and
         * never clear any.
         */
        public final void setCharsetFlag(String Charset) {
            try {
                if (Charset != null) {
                    int flag = 33554432;
                    if (Charset.equalsIgnoreCase(StringTable.lastIndexOf(3, "")))
                        flag = 33556480;
                    else if (Charset.equalsIgnoreCase(StringTable.lastIndexOf(84, "")))
                        flag = 33555456;
                    else if (Charset.equalsIgnoreCase(StringPool.valueOf("", 5)))
                        flag = 33554944;
                    else if (Charset.equalsIgnoreCase(StringTable.lastIndexOf(34, "")))
                        flag = 33554688;

                    bits[0] = (bits[0] | flag);
                }
            }
            catch (GuardException localGuardException) {
            }
        }

        /**
         * A nonzero first violation result sets the overflow bit together with the violation bits
         * themselves. One of two bits then records whether a body was present, and the sizes fill
         * slots 1 onward, so sizes may hold at most five entries.
         */
        public final void fill(int list, int[] sizes) {
            try {
                if (list != 0)
                    bits[0] |= 16777344 | list;
                if (hasBody) {
                    bits[0] |= 65536;
                } else {
                    bits[0] |= 131072;
                }

                if (sizes != null)
                    for (int i = 0; i < sizes.length; i++)
                        bits[(i + 1)] = sizes[i];
            }
            catch (GuardException localGuardException) {
            }
        }

        /**
         * buildMessage reads slot 3, the final item count, as its attachment cap.
         */
        public final int get(int key) {
            int value = 0;
            try {
                value = bits[key];
            }
            catch (GuardException localGuardException) {
            }
            return value;
        }

        /**
         * Tests bit 0x80, which fill sets whenever the first violation result was nonzero.
         */
        public final boolean hasOverflow() {
            boolean b = false;
            try {
                b = (bits[0] & 0x80) != 0;
            }
            catch (GuardException localGuardException) {
            }
            return b;
        }
    }

    /**
     * Measures the mail against the six limits and removes or trims one category per enforce call.
     * Violation bits are 0x1 total, 0x2 item count, 0x4 attachment bytes, 0x8 default-type file
     * count, 0x10 HTML bytes and 0x2000 combined bytes. compose alternates computeViolations and
     * enforce until there are no violations or enforce returns 0. It works directly on the outer
     * text, body, title, subtitle, renameMap, usedNames and hasPending fields.
     */
    private class SizeLimiter {
        /**
         * Notice appended to the body after trimming; its bytes are reserved in the HTML budget
         * before cutting.
         */
        private final String wrapperText;
        private final int wrapperBytes;
        private final int wrapperLength;
        /**
         * Notice appended to the plain text after trimming; its bytes are reserved in the text
         * budget before cutting.
         */
        private final String suffixText;
        private final int suffixBytes;
        /**
         * Set after the first text or body trim, and also when the text is emptied; from then on
         * enforce skips the whole trimming branch, so trimming happens at most once per limiter.
         */
        private boolean trimmed;
        private int attachmentBytes;
        private int bodyBytes;
        private int itemCount;
        private int fileCount;
        private int totalBytes;
        private int violations;
        private int textBytes;
        private int titleBytes;
        private int subtitleBytes;
        private int headerBytes;
        private int footerBytes;
        private final boolean hasTotalLimit;
        private final boolean hasBodyLimit;
        private final boolean hasAttachmentLimit;
        private final boolean hasItemLimit;
        private final boolean hasFileLimit;
        private final boolean hasExtraLimit;
        private final boolean totalLimitEnforced;
        /**
         * Keys of counted hidden attachments whose type is the default MIME type; rebuilt on every
         * computeViolations and used as removal candidates for bit 0x8.
         */
        private ArrayList<String> removedNames;
        private static final String EMPTY_SEPARATOR = "";
        private static final String EMPTY_MARKER = "";
        private static final boolean STRICT = false;
        private static final boolean VERBOSE = false;
        /**
         * Set when the title contains a marker; enforce can strip that marked portion once.
         */
        private boolean titleHasMarker;

        /**
         * Marks each limit as active when it is above -1 and enables the attachment-inclusive
         * total check only in lenient mode. Header, footer, title and subtitle are measured once
         * here, because enforce re-measures only what it changes. Encoding failures become
         * MailException11.
         */
        public SizeLimiter() throws MailException11 {
            boolean xHasTotalLimit = false;
            boolean xHasBodyLimit = false;
            boolean xHasAttachmentLimit = false;
            boolean xHasItemLimit = false;
            boolean xHasFileLimit = false;
            boolean xHasExtraLimit = false;
            boolean xTotalLimitEnforced = false;

            if (totalLimit > -1)
                xHasTotalLimit = true;

            hasTotalLimit = xHasTotalLimit;

            if (bodyLimit > -1)
                xHasBodyLimit = true;

            hasBodyLimit = xHasBodyLimit;

            if (itemCountLimit > -1)
                xHasItemLimit = true;

            hasItemLimit = xHasItemLimit;

            if (attachmentBytesLimit > -1)
                xHasAttachmentLimit = true;

            hasAttachmentLimit = xHasAttachmentLimit;

            if (fileCountLimit > -1)
                xHasFileLimit = true;

            hasFileLimit = xHasFileLimit;

            if (extraLimit > -1)
                xHasExtraLimit = true;

            hasExtraLimit = xHasExtraLimit;

            if (lenient && xHasTotalLimit)
                xTotalLimitEnforced = true;

            totalLimitEnforced = xTotalLimitEnforced;
            try
            {
                if (hasBody) {
                    headerBytes = header.getBytes(mimeCharsetEncoded).length;
                    footerBytes = footer.getBytes(mimeCharsetEncoded).length;
                    titleBytes = title.getBytes(mimeCharsetEncoded).length;

                    if (title.contains(StringTable.lastIndexOf(5, "")))
                        titleHasMarker = true;
                    if (subtitle != null)
                        subtitleBytes = subtitle.getBytes(mimeCharsetEncoded).length;
                }

                if (ClipboardFilter.truncationNotice != null && ClipboardFilter.truncationNotice.length() > 0) {
                    byte[] data = null;
                    if (hasBody) {
                        String cStr = ClipboardFilter.truncationNotice;
                        cStr = StringPool.valueOf("", 4) +
                               clipboardFilter.escapeMarkup(cStr) + StringPool.valueOf("", 2989) +
                               clipboardFilter.suffix;
                        data = cStr.getBytes(mimeCharsetEncoded);
                        // The notice is decoded back from its encoded bytes, so characters the
                        // charset cannot hold are replaced and wrapperBytes matches what is
                        // appended later.
                        wrapperText = new String(data, mimeCharsetEncoded);
                        wrapperBytes = data.length;
                        
                        if (clipboardFilter.suffix != null) 
                            wrapperLength = clipboardFilter.suffix.length();                        
                        else 
                            wrapperLength = 0;                        
                    } else {
                        wrapperText = null;
                        wrapperBytes = 0;
                        wrapperLength = 0;
                    }               

                    // The text notice gets its own fixed prefix and is encoded with the text
                    // charset.
                    data = (StringPool.valueOf("", 1485) + ClipboardFilter.truncationNotice)
                    .getBytes(textCharsetEncoded);
                    suffixText = new String(data, textCharsetEncoded);
                    suffixBytes = data.length;
                } else {
                    wrapperText = null;
                    wrapperBytes = 0;
                    suffixText = null;
                    suffixBytes = 0;
                    wrapperLength = 0;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new MailException11(e);
            }
        }

        /**
         * HTML size and default-type file count are reported only with a body; otherwise those
         * slots stay 0.
         */
        public int[] getSizes() {
            int[] sizes = new int[5];
            sizes[1] = textBytes;
            sizes[2] = itemCount;
            sizes[3] = attachmentBytes;
            if (hasBody) {
                sizes[0] = (bodyBytes + titleBytes + subtitleBytes +
                                  headerBytes + footerBytes);
                sizes[4] = fileCount;
            }
            return sizes;
        }


        /**
         * Recomputes every measured size from the current outer fields and returns the OR of the
         * exceeded limits. For example, 1200 text bytes, 900 HTML bytes and 500 attachment bytes
         * give a larger-part size of 1200 (0x1 if the total limit is 1000), a combined 2600
         * checked against the extra limit, and in lenient mode 1700 checked again against the
         * total limit.
         */
        public int computeViolations() throws MailException11 {
            violations = 0;
            textBytes = 0;
            // This local shadows the field of the same name; the field is assigned only once the
            // attachment bytes are known.
            int totalBytes;
            if (text != null) {
                try {
                    textBytes = text.getBytes(textCharsetEncoded).length;
                    totalBytes = textBytes;
                } catch (UnsupportedEncodingException e) {
                    throw new MailException11(e);
                }
            } else {
                totalBytes = 0;
            }
            bodyBytes = 0;
            // the larger of the text and the html part
            int textBytesWithFooter;

            if (hasBody) {
                int titleBytesWithFooter;
                if (body != null) {
                    try {
                        bodyBytes = body.getBytes(mimeCharsetEncoded).length;
                    } catch (UnsupportedEncodingException e) {
                        throw new MailException11(e);
                    }
                    titleBytesWithFooter = (
                      bodyBytes + titleBytes +
                      subtitleBytes + headerBytes + footerBytes);
                    if (totalBytes > titleBytesWithFooter) {
                        textBytesWithFooter = totalBytes;
                    } else {
                        textBytesWithFooter = titleBytesWithFooter;
                    }
                    totalBytes += titleBytesWithFooter;
                } else {
                    titleBytesWithFooter = 0;
                    textBytesWithFooter = totalBytes;
                }
                // Bit 0x10 is only tested when a body string exists.
                if (hasFileLimit) {
                    if (titleBytesWithFooter > fileCountLimit) {
                        violations = violations | 0x10;
                    }
                }
            } else {
                textBytesWithFooter = totalBytes;
            }
            if (hasTotalLimit) {
                if (textBytesWithFooter > totalLimit) {
                    violations = violations | 0x1;
                }
            }
            // Every remaining rename entry counts as an item, including file-name-map keys, plus
            // every pending item.
            itemCount = ((hasBody && renameMap != null) ? renameMap.size() : 0);
            if (hasPending)
                itemCount += pendingItems.size();
            if (hasItemLimit) {
                if (itemCount > itemCountLimit) {
                    violations = violations | 0x2;
                }
            }
            attachmentBytes = 0;
            fileCount = 0;
            removedNames = null;
            if (hasBody && items != null)
                synchronized (items) {
                    if (items.size() > 0 && renameMap != null &&
                            renameMap.size() > 0) {
                        // Only keys that resolve to a hidden, unflagged attachment add their
                        // cached file size; file-name-map keys without a matching attachment add
                        // nothing.
                        for (String n : renameMap.keySet()) {
                            MailItem3 itemObj = message.findAttachment(n);

                            if (itemObj != null && itemObj.hidden &&
                                    itemObj.flagged==false) {
                                try {
                                    attachmentBytes += fileCache.getFileSize(n);
                                } catch (Exception e) {
                                    throw new MailException11(e);
                                }

                                // Each default-type key is counted once even if it were seen
                                // twice.
                                if (defaultMimeType.equalsIgnoreCase(itemObj.address)) {
                                    if (removedNames == null) {
                                        removedNames = new ArrayList<String>();
                                    }
                                    if (removedNames.contains(n) == false) {
                                        removedNames.add(n);
                                        fileCount += 1;
                                    }
                                }
                            }
                        }
                    }
                }

            if (hasPending && pendingItems != null) {
                synchronized (pendingItems) {
                    for (MailItem3 item : pendingItems) {
                        if (item != null && item.parent != null) {
                            Attachment2 body = item.parent;
                            long size = 0;
                            // Only these four content types report a size; any other parent type
                            // counts as 0 bytes.
                            if (body instanceof FileContent) {
                                size = ((FileContent) body).size();
                            }                              
                            else if (body instanceof MailContent) {
                                size = ((MailContent) body).size();
                            }                               
                            else if (body instanceof TempDirContent) {
                                size = ((TempDirContent) body)
                                        .size();
                            }

                            else if (body instanceof TempFileContent) {
                                size = ((TempFileContent) body)
                                        .size();
                            }

                            // The long size is added and narrowed to int, so the running total is
                            // kept as an int.
                            attachmentBytes = (int) (size + attachmentBytes);
                        }
                    }
                }
            }

            if (hasBodyLimit) {
                if (attachmentBytes > bodyLimit) {
                    violations = (violations | 0x4);
                }
            }
            if (hasAttachmentLimit) {
                if (fileCount > attachmentBytesLimit) {
                    violations = (violations | 0x8);
                }
            }                    
            // Combined size for the extra limit: the local text-plus-HTML sum plus attachment
            // bytes.
            this.totalBytes = attachmentBytes + totalBytes;
    
            // In lenient mode the larger of text and HTML is checked again with attachment bytes
            // added.
            textBytesWithFooter += attachmentBytes;

            if (totalLimitEnforced) {
                
                if (textBytesWithFooter > totalLimit) {
                    violations = (violations | 0x1);
                }
            }
            if (hasExtraLimit) {
                if (this.totalBytes > extraLimit) {
                    violations = (violations | 0x2000);
                }
            }

            return violations;
        }

        /**
         * Handles violations in a fixed order and returns the bits it acted on: first it drops all
         * pending items, then it removes default-type files, then it trims once (subtitle, title
         * marker, files, then body or text), and finally it removes rename entries. A return of 0
         * tells compose nothing more can be done.
         */
        public synchronized int enforce(int list) throws MailException11 {
            int remains = 0;
            if (hasPending) {
                // For example, violations 0x5 give type 0x4: all pending items are dropped in one
                // step and 4 is returned.
                int type = list & 0x6;
                if (type != 0) {
                    hasPending = false;
                    return type;
                }
            }

            if (hasBody && removedNames != null) {
                int type = list & 0x8;
                int limit = attachmentBytesLimit;
                if (type != 0) {
                    int N = removedNames.size();
                    if (N > 0) {
                        // Removes candidates from the end of the list until at most limit remain:
                        // with five candidates and a limit of 2, indices 4, 3 and 2 go. Each one
                        // loses its rename entry, so it is neither counted nor attached, and its
                        // name is noted in usedNames. With a limit of 0 or less only one is
                        // removed per call.
                        while ((N > limit)) {
                            N--;
                            String alt = findName(removedNames.get(N));
                            addUsed(alt);

                            removeRename(alt);
                            removedNames.remove(N);
                            flags.setCharsetFlag(StringPool.valueOf("", 3));
                            if (limit <= 0) {
                                break;
                            }
                        }
                        
                        return type;
                    }
                }
            }
       
            if (trimmed == false) {
                // Trimming answers only the total (0x1) and HTML size (0x10) bits.
                int type = list & 0x11;
                if (type != 0) {
                    if (hasBody) {
                        // Dropping the whole subtitle is tried first and takes one step. When it
                        // contains a marker after its first character, the name after the marker
                        // is noted and its rename entry removed.
                        if (subtitle != null) {
                            int begin = subtitle
                                    .indexOf(StringTable.lastIndexOf(777, ""));
                            if (begin > 0) {
                                int start = StringPool.valueOf("", 107).length() + begin;
                                int end = subtitle.indexOf("", start);
                                if (end < 0) {
                                    end = subtitle.length() - 1;
                                }
                                String name = subtitle.substring(start, end);
                                
                                addUsed(name);
                                removeRename(name);
                                flags.setCharsetFlag(StringTable.lastIndexOf(-25, ""));
                            }

                            subtitle = null;
                            subtitleBytes = 0;

                            return type;
                        }

                        // The marked part of the title is cut out once. Its name keeps its rename
                        // entry only when the body still matches a pattern built around that name.
                        // The title is then re-measured.
                        if (titleHasMarker) {
                            String tag = StringPool.valueOf("", 441);
                            int begin = title.indexOf(tag);
                            if (begin > 0) {
                                titleHasMarker = false;
                                int start = begin + tag.length();
                                int end = title.indexOf("", start);
                                
                                if (end < 0)
                                    end = title.length() - 1;
                                String name = title.substring(start, end);
                                
                                addUsed(name);
                                
                                if (body.matches(StringPool.valueOf("", 206) + name +
                                    StringTable.lastIndexOf(131, "")) == false) {
                                    removeRename(name);
                                }
                                start = end;
                                if (title.charAt(start) == '"')
                                    start++;
                                title = (title.substring(0, begin) + title.substring(start));
                                
                                try {
                                    titleBytes = title.getBytes(mimeCharsetEncoded).length;
                                    
                                } catch (UnsupportedEncodingException e) {
                                    throw new MailException11(e);
                                }

                                flags.setCharsetFlag(StringPool.valueOf("", 27));
                                return type;
                            }
                        }

                        // Both sums include the notices that will be appended, so after trimming
                        // the notices still fit within the limits.
                        int bodyBytesWithFooter = (bodyBytes +
                                wrapperBytes + titleBytes + subtitleBytes + headerBytes +
                                footerBytes);

                        int totalBytes = textBytes + suffixBytes + bodyBytesWithFooter;

                        // In lenient mode, attachments are removed before the body is cut. For
                        // example, a total limit of 5000 with 3000 text-and-HTML bytes leaves
                        // removeFiles a budget of 2000.
                        if ((hasTotalLimit) && (totalLimitEnforced) && ((type & 0x1) != 0) && 
                                (renameMap != null) && (attachmentBytes + totalBytes > totalLimit) && 
                                (removeFiles(totalLimit - totalBytes)))  {
                            return type;
                        }

                        if ((hasExtraLimit) && ((type & 0x2000) != 0) && 
                                (renameMap != null) && (attachmentBytes + totalBytes > extraLimit) && 
                                (removeFiles(extraLimit - totalBytes)))  {
                            return type;
                        }

                        // Under one particular HTML charset, cuts of three bytes or fewer are
                        // widened by three, so even a zero cut removes three bytes.
                        boolean doutf8 = mimeCharset.equalsIgnoreCase(StringPool.valueOf("", 51));

                        int pending = type;
                        while (pending != 0) {
                            int shareSize = 0;
                            if (hasTotalLimit) {
                                // The total excess is halved, rounding up, because the text is
                                // rebuilt from the cut body and shrinks with it. For example, 1101
                                // bytes against 1000 gives an excess of 101 and a cut of 51.
                                shareSize = (totalBytes - totalLimit + 1 >> 1);
                                if (shareSize < 0) {
                                    shareSize = 0;
                                }
                            }
                            
                            int atchSize = 0;
                            if (hasFileLimit) {
                                atchSize = (bodyBytesWithFooter - fileCountLimit);
                                if (atchSize < 0) {
                                    atchSize = 0;
                                }
                            }
                            // The larger of the two required cuts is applied so that one pass can
                            // satisfy both limits.
                            int limitSize = atchSize >= shareSize ? atchSize : shareSize;

                            if ((doutf8) && (limitSize <= 3)) {
                                limitSize += 3;
                            }

                            if (limitSize <= 0) {
                                break;
                            }
                            
                            try {
                                body = truncateUtf8(
                                    body, 
                                    bodyBytes - limitSize, 
                                    mimeCharsetEncoded);
    
                                bodyBytes = body
                                        .getBytes(mimeCharsetEncoded).length;
                            } catch (UnsupportedEncodingException e) {
                                throw new MailException11(e);
                            }

                            try {
                                // The plain text is replaced by text derived from the cut body, so
                                // the original text content is discarded here.
                                text = stripMarkers(body);
                                textBytes = 
                                text.getBytes(textCharsetEncoded).length;
    
                            } catch (UnsupportedEncodingException e) {
                                throw new MailException11(e);
                            }

                            bodyBytesWithFooter = (bodyBytes + wrapperBytes + titleBytes +
                                          subtitleBytes + headerBytes + footerBytes);

                            totalBytes = textBytes + suffixBytes + bodyBytesWithFooter;
    
                            // The loop repeats while either limit is still exceeded after the new
                            // measurements.
                            if ((hasFileLimit) && (bodyBytesWithFooter > fileCountLimit)) {
                                pending = 0x10;
                            } else {
                                pending = 0;
                            }
                            
                            if ((hasTotalLimit) && (totalBytes > totalLimit)) {
                               pending = pending | 0x1;
                            }
                            trimmed = true;
                        }
                        if (trimmed == true) {
                            if (wrapperBytes > 0) {
                                body = body + wrapperText;

                                bodyBytes += wrapperBytes;
                            }
                            if (suffixBytes > 0) {
                                text = text + suffixText;

                                textBytes += suffixBytes;
                            }
                        }
                        
                        // A collected name that still appears in the body after a fixed prefix is
                        // kept. The rest are released by releaseNames, which removes their rename
                        // entries so their attachments are neither counted nor sent.
                        if (renameMap != null && renameMap.size() > 0 && usedNames != null && usedNames.size() > 0)
                        {
                            Iterator<String> tags = usedNames.iterator();

                            while (tags.hasNext()) {
                                String tmp = tags.next();
                                if (body
                                    .contains(StringPool.valueOf("", 126) + tmp)) {
                                    tags.remove();
                                }
                            }

                            if (usedNames.size() > 0) {
                                releaseNames();
                                usedNames.clear();
                                usedNames = null;
                            }
                        }
                    } else {
                        // Text-only mail is cut directly in bytes. For example, a total limit of
                        // 1000 and a 40-byte suffix give a 960-byte budget, so a 1500-byte text
                        // starts 540 bytes over.
                        boolean doutf8 = textCharset.equalsIgnoreCase(StringTable.lastIndexOf(-28, ""));
                        int limit = totalLimit - suffixBytes;
                        int leftBody = textBytes - limit;
                        if (limit > 0 && leftBody > 0) {
                            try
                            {
                                byte[] data = text.getBytes(textCharsetEncoded);
        
                                while (leftBody > 0) {
                                    int cut = limit;
                                    if ((doutf8) && (leftBody <= 3)) {
                                        // do not cut inside a trailing escape sequence
                                        for (int i = data.length - 3; i < data.length; i++) {
                                            if (data[i] == 27) {
                                                cut = limit - 3;
                                                break;
                                            }
                                        }
                                    }
                                    
                                    // Decodes the first cut bytes, tidies the tail through
                                    // trimInvalidTail, and re-measures from the re-encoded result.
                                    String tmp = new String(data, 0, cut, textCharsetEncoded);    
                                    text = MailTextUtils2.trimInvalidTail(tmp);
    
                                    data = text.getBytes(textCharsetEncoded);
                                    textBytes = data.length;
                                    int left = textBytes - limit;
                                    // Stops when a pass does not shrink the excess, so the loop
                                    // cannot run forever.
                                    if (left == leftBody) {
                                        break;
                                    }
        
                                    trimmed = true;
                                    leftBody = left;
                                }
                            }
                            catch (UnsupportedEncodingException e) {
                                throw new MailException11(e);
                            }
        
                        } else {
                            text = EMPTY_TEXT;
                            textBytes = 0;
        
                            trimmed = true;
                        }
                        if ((trimmed == true) && 
                                (suffixBytes > 0)) {
                            text = text + suffixText;
        
                            textBytes += suffixBytes;
                        }
                    }
                    // Without any trimming, control falls through to removing rename entries.
                    if (trimmed) {
                        return type;
                    }
                }
            }

            // For 0x2, rename entries are removed from the end of the key array, always at least
            // one, until no more than the item limit remain. For example, seven entries with a
            // limit of 4 lose three. Which entries go follows HashMap order. For 0x4 alone, files
            // are removed to fit the attachment byte limit.
            if (renameMap != null) {
                int remains2 = list & 0x6;
                if (remains2 != 0) {
                    int N = renameMap.size();
                    if (N > 0) {
                        Object[] keys = renameMap.keySet().toArray();
                        if ((remains2 & 0x2) != 0) {
                            do {
                                renameMap.remove((String)keys[--N]);
                            } while (N > itemCountLimit);
                        } else {
                            removeFiles(bodyLimit);
                        }
                        remains = remains2;
                    }
                }
            }
            return remains;
        }

        /**
         * Walks the keys in HashMap order and subtracts each positive cached size from the budget;
         * once the budget goes negative, that key and every later key are removed and noted in
         * usedNames. For example, a budget of 1000 with sizes 400, 500 and 300 removes only the
         * third and anything after it. Iteration runs over a copied key array, so removing entries
         * is safe. Returns whether anything was removed.
         */
        private final boolean removeFiles(int limit) {
            if (renameMap != null) {
                boolean trimmed = false;
                String[] keys = renameMap.keySet().toArray(new String[0]);
    
                for (String key : keys) {
                    if (key == null) 
                        continue;
                    if (!trimmed) {
                        int fileSize;
                        
                        try {
                            fileSize = fileCache.getFileSize(key);
                        }
                        catch (Exception e) {
                            throw new MailException11(e);
                        }
        
                        if (fileSize > 0) {
                            limit -= fileSize;

                            if (limit < 0) {
                                trimmed = true;
                            }
                        }
                    }

                    if (trimmed) {
                        addUsed(key);
        
                        renameMap.remove(key);
                        
                        if (removedNames != null && removedNames.contains(key)) {
                            // A different flag label is recorded depending on whether the removed
                            // file was a default-type candidate.
                            flags.setCharsetFlag(StringPool.valueOf("", 3));
                        } else {
                            flags.setCharsetFlag(StringPool.valueOf("", 130));
                        }
                    }
                }
                return trimmed;
            }
            return false;
        }

        /**
         * Cuts data to at most limit encoded bytes, which must lie between 0 and the encoded
         * length or the String constructor throws. Trailing replacement characters and lone high
         * surrogates from a cut inside a character are dropped, and trimRange then runs on the
         * original string. For example, UTF-8 "aé" cut at 2 bytes decodes as "a" plus a
         * replacement character, so one character is kept.
         */
        private final String truncateUtf8(String data, int limit, String encoding)
                throws UnsupportedEncodingException {
            byte[] bytes = data.getBytes(encoding);
            String out = new String(bytes, 0, limit, encoding);

            int i = out.length();

            // drop replacement characters and dangling high surrogates left by the cut
            while (true) {
                char ch = out.charAt(i - 1);
                if (ch != '\ufffd' && !Character.isHighSurrogate(ch)) {
                    return trimRange(data, 0, i);
                }
                i--;
            }
        }

        /**
         * Flag 2 is Pattern.CASE_INSENSITIVE. When the cut lies inside the data, the last match
         * before the cut names an element. Its content is kept up to a safe boundary and closed
         * with a matching end marker, or the element is dropped from its start. Names found in the
         * discarded tail go to usedNames, and the kept prefix is returned. When end reaches the
         * data's length, data is returned unchanged.
         */
        private final String trimRange(String data, int start, int end) {
            if (data.length() > end) {
                Pattern pattern = 
                Pattern.compile(StringPool.valueOf("", 1855), 2);

                Matcher matcher = pattern.matcher(data);
                matcher.region(start, end);

                String name = null;
                String endMarker;
                String suffix;
                int begin = start;
                int next = start;

                while (matcher.find()) {
                    begin = matcher.start();
                    name = matcher.group(1);
                    next = matcher.end();
                }

                if (name != null) {
                    if (name.equalsIgnoreCase(StringTable.lastIndexOf(58, "")) == false) {
                        endMarker = StringPool.valueOf("", 95) + name + "";

                        if (name.equalsIgnoreCase(StringTable.lastIndexOf(4, ""))) {
                            endMarker += clipboardFilter.suffix;
                        }

                        // If no end marker follows, indexOf gives -1, stop is negative, and the
                        // element is dropped from where it began; capping at end minus the marker
                        // length keeps the appended marker inside the cut.
                        int stop = Math.min(data.indexOf(endMarker, next), end - endMarker.length());
                        if (next < stop) {
                            suffix = cutAtBoundary(data, next, stop);

                            if (suffix.length() <= 0) {
                                endMarker = null;
                                next = begin;
                            }

                        } else {
                            suffix = EMPTY_TEXT;
                            next = begin;
                            endMarker = null;
                        }
                    } else {
                        suffix = EMPTY_TEXT;
                        endMarker = null;
                    }
                } else {
                    suffix = EMPTY_TEXT;
                    next = begin;
                    endMarker = null;
                }
                int endPos = data.length();
                // Names referenced in the discarded tail become release candidates unless the kept
                // body still mentions them.
                if ((next > 0) && (next < endPos)) {
                    collectGroups(data, next, endPos, StringTable.lastIndexOf(-16, ""), 2);
                }
                
                StringBuilder builder = new StringBuilder();
                builder.append(data, start, next);
                if (endMarker != null) {
                    builder.append(suffix).append(endMarker);
                }
                String trimed = builder.toString();
                return trimed;
            }
            return data;
        }

        /**
         * Keeps the region from start to end without leaving elements open: elements that close
         * inside the region are skipped whole. For each unclosed one, room for its end marker is
         * taken from end and the marker is pushed. Pushed markers are appended in reverse order,
         * so inner elements close before outer ones. An element with no room for its marker is cut
         * off before it begins.
         */
        private final String cutAtBoundary(String data, int start, int end) {
            String output = null;
            try {
            
                Pattern pattern = Pattern.compile(StringTable.lastIndexOf(122, ""));
        
                Matcher matcher = pattern.matcher(data);
                matcher.region(start, end);
        
                Stack<String> stack = new Stack<String>();
                int begin = start;
        
                while (matcher.find()) {
                    if (matcher.start(2) >= 0) {
                        begin = matcher.end();
                        continue;
                    }
                    if (matcher.start(3) < 0) {
                        continue;
                    }
                    begin = matcher.start();
                    int sep = matcher.end();
                    String name = matcher.group(3);
                    String marker = StringPool.valueOf("", -29) + name + "";
    
                    int close = data.indexOf(marker, sep);
                    int size = marker.length();
                    int _end = close + size;
                    if ((sep <= close) && (_end <= end)) {
                        // element is closed inside the range: skip past it
                        matcher.region(_end, end);
                        begin = _end;
                        continue;
                    }
                    if ((name != null) && (name.equalsIgnoreCase(""))) {
                        end = begin;
                        break;
                    }
                    if (matcher.end() + size >= end) {
                        end = begin;
                        break;
                    }
                    stack.push(marker);
                    // Shrinking end reserves exactly the bytes of the marker that will be
                    // appended.
                    end -= size;
                    begin = matcher.end();
                    matcher.region(begin, end);
                }
        
                String remainder = EMPTY_TEXT;
                if (begin < end) {
                    remainder = trimEnd(data, begin, end);
                }                              
                StringBuilder builder = new StringBuilder();
                builder.append(data, start, begin).append(remainder);
                while (!stack.empty()) {
                    builder.append(stack.pop());
                }
                return builder.toString();
            }
            catch (GuardException localGuardException) {
            }
            return output;
        }

        /**
         * Returns the substring from start to end, shortened at markup boundaries and so that it
         * never ends in a lone high surrogate; an empty range gives empty text.
         */
        private final String trimEnd(String src, int start, int end) {
            String dest = null;

            int length = end - start;

            if (length != 0) {
                String copy = src.substring(start, end);

                int last = copy.lastIndexOf("");
                if (last >= 0) {
                    if (last == 0)
                        return EMPTY_TEXT;
                } else {
                    last = length;
                }

                int open = copy.lastIndexOf("", last - 1);
                if (open >= 0) {
                    int term = copy.indexOf("", open + 1);
                    
                    if ((term < 0) || (last <= term)) {
                        if (open == 0) {
                            return EMPTY_TEXT;
                        } 
                        last = open;
                    }
                }
                
                if (Character.isHighSurrogate(copy.charAt(last - 1)) && --last == 0) {
                    dest = EMPTY_TEXT;
                } else {
                    dest = copy.substring(0, last);
                }
            } else {
                dest = EMPTY_TEXT;
            }

            return dest;
        }

        /**
         * Derives the plain text from the HTML body through a fixed series of regular-expression
         * replacements and the filter's entity unescaping; enforce uses it to rebuild the text
         * part after cutting the body.
         */
        private final String stripMarkers(String src) {
            String dest = null;
            try {
                String copy = src.replaceFirst(StringTable.lastIndexOf(1711, ""), "");
                copy = copy.replaceAll(StringTable.lastIndexOf(1121, ""), "");
                copy = copy.replaceAll(StringPool.valueOf("", 56), StringTable.lastIndexOf(1479, ""));
                copy = copy.replaceAll(StringPool.valueOf("", 16), StringTable.lastIndexOf(329, ""));
                copy = copy.replaceAll(StringTable.lastIndexOf(957, ""), "");       
                copy = clipboardFilter.unescapeEntities(copy);
                copy = copy.replaceAll("", " ");
                dest = copy;
            }
            catch (GuardException localGuardException) {
            }
            return dest;
        }

        /**
         * Creates the outer usedNames set on first use; null and empty names are ignored.
         */
        private final void addUsed(String name) {
            try {
                if (name != null && name.length() > 0) {
                    if (usedNames == null) {
                        usedNames = new HashSet<String>();
                    }
                    usedNames.add(name);
                }
            }
            catch (GuardException localGuardException) {
            }
        }

        private final void removeUsed(String name) {
            if (name != null && name.length() > 0 && usedNames != null) {
                usedNames.remove(name);
            }
        }

        /**
         * Flag 2 is Pattern.CASE_INSENSITIVE; each non-null capture group index found within the
         * region is added to usedNames.
         */
        private final void collectGroups(CharSequence src, int start, int end,
                                           String pattern, int index) {
            Pattern compiled = Pattern.compile(pattern, 2);
            Matcher matcher = compiled.matcher(src);
            matcher.region(start, end);

            while (matcher.find()) {
                String group = matcher.group(index);
                if (group != null)
                    addUsed(group);
            }
        }

        /**
         * Removes every rename entry whose generated name is in usedNames, taking each name out of
         * the set as it goes, and stops once the set is empty. Iterator.remove keeps the key-set
         * iteration valid. Separate flag labels record whether default-type candidates, other
         * attachments or both were released.
         */
        private final void releaseNames() { 
            int release = 0;
            Iterator<String> keys = renameMap.keySet().iterator();
            while (keys.hasNext()) {
                String key2 = keys.next();
                String value = renameMap.get(key2);
                if (!usedNames.remove(value))
                    continue;

                keys.remove();

                if (removedNames != null && removedNames.contains(key2)) {
                    release |= 2;
                }                    
                else release |= 1;

                if (usedNames.isEmpty())
                    break;
            } 
            if ((release & 0x1) != 0)
                flags.setCharsetFlag(StringTable.lastIndexOf(2365, ""));
            if ((release & 0x2) != 0)
                flags.setCharsetFlag(StringTable.lastIndexOf(-1, ""));
        }
    }
}
