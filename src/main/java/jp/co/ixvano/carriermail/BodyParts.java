package jp.co.ixvano.carriermail;

import java.util.Locale;

/** The text bodies of a mail document, whose charset CarrierMailUtils.saveMailToFile converts. */
public class BodyParts {

    private static final String[] TEXT_TYPES = { "text/plain", "text/html" };

    /**
     * The document's plain text body and its HTML body (the mail itself, or its parts when it is split into parts),
     * null where it has none.
     */
    public static MailBodyPart[] split(MailDocument document) throws MailException10 {
        MailBodyPart[] parts = new MailBodyPart[TEXT_TYPES.length];
        if (document.hasParts()) {
            MultiPart multipart = (MultiPart) document.getBody();
            for (int i = 0; i < multipart.getCount(); i++) {
                if (multipart.getPart(i) instanceof ContentWriter) {
                    pick(parts, (ContentWriter) multipart.getPart(i));
                }
            }
        } else {
            pick(parts, document);
        }
        return parts;
    }

    private static void pick(MailBodyPart[] parts, ContentWriter part) throws MailException10 {
        String type = part.getHeader("Content-Type");
        for (int i = 0; i < TEXT_TYPES.length; i++) {
            if (parts[i] == null && type != null && type.trim().toLowerCase(Locale.US).startsWith(TEXT_TYPES[i])) {
                parts[i] = new MailBodyPart(part);
            }
        }
    }
}
