package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sorts a stored mail's MIME parts (MessagePreviewCache reads a preview file's text through it): the parts of a
 * multipart body (ContentWriter splits it when it reads the mail), nested multiparts included, by their media type;
 * a single-part mail is its own part.
 */
public final class MimeParser {

    /** The RFC 2045 header that names a part's media type (read by name, as ContentWriter does). */
    private static final String CONTENT_TYPE = "Content-Type";

    private MimeParser() {
    }

    /**
     * The parts of a mail: [0] the text parts (text/*, in order; one null element when there is none), [1] the other
     * parts (attachments), left empty when textOnly.
     */
    public static MimePart[][] parse(ContentWriter mail, boolean textOnly) throws MailException10 {
        List<MimePart> texts = new ArrayList<MimePart>();
        List<MimePart> others = new ArrayList<MimePart>();
        collect(mail, texts, textOnly ? null : others);
        if (texts.isEmpty()) {
            texts.add(null);
        }
        return new MimePart[][] { texts.toArray(new MimePart[0]), others.toArray(new MimePart[0]) };
    }

    /** The part whose header tells how the text is written ([0], null when none) and the mail itself ([1]). */
    public static MimePart[] parseHeader(ContentWriter mail) throws MailException10 {
        return new MimePart[] { parse(mail, true)[0][0], mail };
    }

    private static void collect(MimePart part, List<MimePart> texts, List<MimePart> others) throws MailException10 {
        String type = part.getHeader(CONTENT_TYPE);
        String mime = type == null ? "text/plain" : type.toLowerCase(Locale.US).trim();
        if (part.getBody() instanceof MultiPart) {
            MultiPart parts = (MultiPart) part.getBody();
            for (int i = 0; i < parts.getCount(); i++) {
                collect((MimePart) parts.getPart(i), texts, others);
            }
        } else if (mime.startsWith("text/")) {
            texts.add(part);
        } else if (others != null) {
            others.add(part);
        }
    }
}
