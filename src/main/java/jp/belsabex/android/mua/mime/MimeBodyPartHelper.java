package jp.belsabex.android.mua.mime;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.belsabex.android.internal.mua.util.MailHeaderCodec;
import jp.belsabex.android.mua.BodyPart;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.Message;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.Multipart;
import jp.belsabex.android.mua.Part;

/**
 * The rules that MimeMessage and MimeBodyPart share: the MIME tree (layers, ancestors), the
 * header charset and transfer encoding that a part inherits from its message, and the header
 * fields that setting a content or a property changes.
 */
class MimeBodyPartHelper {

    private MimeBodyPartHelper() {
    }

    // ---------------------------------------------------------------- the tree

    /** The part that holds the given part's multipart or message, or null at the root. */
    private static Part parentPart(Part part) {
        if (part instanceof BodyPart) {
            Multipart multipart = ((BodyPart) part).getParent();
            return multipart == null ? null : multipart.getParent();
        }
        if (part instanceof Message) {
            return ((Message) part).getParent();
        }
        return null;
    }

    /** The layer of a part from the root message: 1 at the root, 2 more for a body part, 1 more for an embedded message. */
    private static int layer(Part part) {
        int depth = 1;
        for (Part p = part; parentPart(p) != null; p = parentPart(p)) {
            depth += (p instanceof BodyPart) ? 2 : 1;
        }
        return depth;
    }

    static int getLayerDepth(MimeBodyPart part) {
        return layer(part);
    }

    static int getLayerLevel(MimeMessage message) {
        return layer(message);
    }

    /** How many layers the tree below a part has (1 for a part with a leaf content). */
    private static int layersBelow(Part part) throws MessagingException {
        Content content = part.getContent();
        int below = 0;
        if (content instanceof Multipart) {
            Multipart multipart = (Multipart) content;
            for (int i = 0; i < multipart.getCount(); i++) {
                below = Math.max(below, layersBelow(multipart.getBodyPart(i)) + 1);
            }
        } else if (content instanceof Message) {
            below = layersBelow((Message) content);
        }
        return 1 + below;
    }

    static int getMimeLayerDepth(Message message) throws MessagingException {
        return layersBelow(message);
    }

    /**
     * Cuts the tree below a part (depth layers above it) so that it has at most maxDepth layers,
     * counted as {@link #layersBelow} does (a multipart and its body parts 2, a message 1): a
     * multipart or message content that would pass it is taken off its part. Returns the contents
     * taken off.
     */
    static ArrayList assureMimeLayerDepth(Part part, int maxDepth, int depth) throws MessagingException {
        ArrayList<Content> cut = new ArrayList<Content>();
        Content content = part.getContent();
        if (content instanceof Multipart || content instanceof Message) {
            if (depth + 1 + (content instanceof Multipart ? 2 : 1) > maxDepth) {
                part.setContent(null);
                cut.add(content);
            } else if (content instanceof Multipart) {
                Multipart multipart = (Multipart) content;
                for (int i = 0; i < multipart.getCount(); i++) {
                    cut.addAll(assureMimeLayerDepth(multipart.getBodyPart(i), maxDepth, depth + 2));
                }
            } else {
                cut.addAll(assureMimeLayerDepth((Message) content, maxDepth, depth + 1));
            }
        }
        return cut;
    }

    static int getObjectId(Object object) {
        return System.identityHashCode(object);
    }

    // ---------------------------------------------------------------- inherited settings

    /** The Content-Transfer-Encoding of a part, "7bit" when it has none or there is no part. */
    static String getTransferEncoding(Part part) throws MessagingException {
        String encoding = (part == null) ? null : part.getTransferEncoding();
        return (encoding == null) ? "7bit" : encoding.trim();
    }

    /** The header charset set on the nearest message above this one, or null. */
    static String getInheritedHeaderCharset(MimeMessage message) throws MessagingException {
        for (Part p = parentPart(message); p != null; p = parentPart(p)) {
            if (p instanceof MimeMessage && ((MimeMessage) p).getRawHeaderCharset() != null) {
                return ((MimeMessage) p).getRawHeaderCharset();
            }
        }
        return null;
    }

    /** The header transfer encoding set on the nearest message above this one, or null. */
    static String getInheritedHeaderTransferEncoding(MimeMessage message) throws MessagingException {
        for (Part p = parentPart(message); p != null; p = parentPart(p)) {
            if (p instanceof MimeMessage && ((MimeMessage) p).getRawHeaderTransferEncoding() != null) {
                return ((MimeMessage) p).getRawHeaderTransferEncoding();
            }
        }
        return null;
    }

    private static MimeMessage enclosingMessage(Part part) {
        for (Part p = parentPart(part); p != null; p = parentPart(p)) {
            if (p instanceof MimeMessage) {
                return (MimeMessage) p;
            }
        }
        return null;
    }

    /** The charset that the header of a body part is written in: its message's, or null. */
    static String getHeaderCharset(MimeBodyPart part) throws MessagingException {
        MimeMessage message = enclosingMessage(part);
        if (message == null) {
            return null;
        }
        String charset = getInheritedHeaderCharset(message);
        return charset != null ? charset : message.getHeaderCharset();
    }

    /** The transfer encoding that the header of a body part is written in: its message's, or null. */
    static String getHeaderEncoding(MimeBodyPart part) throws MessagingException {
        MimeMessage message = enclosingMessage(part);
        if (message == null) {
            return null;
        }
        String encoding = getInheritedHeaderTransferEncoding(message);
        return encoding != null ? encoding : message.getHeaderTransferEncoding();
    }

    // ---------------------------------------------------------------- contents

    /** Refuses a content that would make a loop: the part itself or one of its ancestors. */
    static void checkContent(Part part, Content content) {
        if (content == null) {
            return;
        }
        for (Part p = part; p != null; p = parentPart(p)) {
            if (p == content) {
                throw new IllegalArgumentException("content: " + content + " is an ancestor of the part");
            }
            if (p instanceof BodyPart && ((BodyPart) p).getParent() == content) {
                throw new IllegalArgumentException("content: " + content + " is an ancestor of the part");
            }
        }
    }

    /**
     * A multipart or an embedded message is sent as it is: a base64 or quoted-printable
     * Content-Transfer-Encoding of the part is removed.
     */
    static void adjustTransferEncoding(Part part, Content content) throws MessagingException {
        if (content instanceof Multipart || content instanceof Message) {
            String encoding = part.getTransferEncoding();
            if (encoding != null && ("base64".equalsIgnoreCase(encoding.trim())
                    || "quoted-printable".equalsIgnoreCase(encoding.trim()))) {
                part.removeHeader("Content-Transfer-Encoding");
            }
        }
    }

    /**
     * Links a new content to its part and unlinks the old one. The part's Content-Type follows
     * the content: a multipart's type and boundary, message/rfc822 for a message, or the MIME
     * type that a text or binary content was made with.
     */
    static void replaceContent(Part part, Content newContent, Content oldContent) throws MessagingException {
        if (oldContent != null && oldContent != newContent && oldContent.getParent() == part) {
            oldContent.setParent(null);
        }
        if (newContent == null) {
            return;
        }
        String type = null;
        boolean multipart = newContent instanceof Multipart;
        if (multipart) {
            type = ((Multipart) newContent).getContentType();
        } else if (newContent instanceof Message) {
            type = "message/rfc822";
        } else if (newContent.getParent() == null) {
            type = newContent.getMimeType();
        }
        newContent.setParent(part);
        if (type == null) {
            return;
        }
        String current = part.getContentType();
        if (multipart) {
            String boundary = MailHeaderCodec.parseBoundary(type);
            if (current == null || boundary == null || !boundary.equals(MailHeaderCodec.parseBoundary(current))) {
                part.setHeader("Content-Type", type);
            }
        } else if (current == null || !type.equalsIgnoreCase(MailHeaderCodec.parseMimeType(current, null))) {
            setMimeType(part, type);
        }
    }

    /** See {@link #adjustTransferEncoding} and {@link #replaceContent}. */
    static void applyContentChange(Part part, Content newContent, Content oldContent) throws MessagingException {
        adjustTransferEncoding(part, newContent);
        replaceContent(part, newContent, oldContent);
    }

    // ---------------------------------------------------------------- header fields

    /** The Content-ID without its angle brackets, or null. */
    static String getContentId(Part part) throws MessagingException {
        String id = part.getFirstHeader("Content-ID");
        if (id == null) {
            return null;
        }
        id = id.trim();
        if (id.startsWith("<") && id.endsWith(">")) {
            id = id.substring(1, id.length() - 1);
        }
        return id;
    }

    /** Sets the Content-ID, in angle brackets; null removes it. */
    static void setContentId(Part part, String contentId) throws MessagingException {
        if (contentId == null) {
            part.removeHeader("Content-ID");
        } else {
            String id = contentId.trim();
            part.setHeader("Content-ID", id.startsWith("<") ? id : "<" + id + ">");
        }
    }

    /** Sets the MIME type of the Content-Type, keeping its parameters; null removes the field. */
    static void setMimeType(Part part, String mimeType) throws MessagingException {
        if (mimeType == null) {
            part.removeHeader("Content-Type");
            return;
        }
        String current = part.getContentType();
        part.setHeader("Content-Type", current == null ? mimeType
                : MailHeaderCodec.buildHeaderValue(current, mimeType, new LinkedHashMap<String, String>(), false));
    }

    /** Sets the charset parameter of the Content-Type (text/plain when there is none); null removes it. */
    static void setCharset(Part part, String charset, boolean solidMimeType) throws MessagingException {
        String current = part.getContentType();
        if (current == null) {
            if (charset == null) {
                return;
            }
            current = "text/plain";
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("charset", charset);
        part.setHeader("Content-Type", MailHeaderCodec.buildHeaderValue(current, null, params, false));
    }

    /** Sets the Content-Transfer-Encoding; null removes it. */
    static void setTransferEncoding(Part part, String encoding) throws MessagingException {
        if (encoding == null) {
            part.removeHeader("Content-Transfer-Encoding");
        } else {
            part.setHeader("Content-Transfer-Encoding", encoding);
        }
    }

    /**
     * Sets the filename: the filename parameter of the Content-Disposition (attachment when there
     * is none) and the name parameter of the Content-Type where there is one.
     */
    static void setFilename(Part part, String filename) throws MessagingException {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("filename", filename);
        String disposition = part.getDisposition();
        part.setHeader("Content-Disposition",
                MailHeaderCodec.buildHeaderValue(disposition == null ? "attachment" : disposition, null, params, false));
        String type = part.getContentType();
        if (type != null) {
            LinkedHashMap<String, String> name = new LinkedHashMap<String, String>();
            name.put("name", filename);
            part.setHeader("Content-Type", MailHeaderCodec.buildHeaderValue(type, null, name, false));
        }
    }
}
