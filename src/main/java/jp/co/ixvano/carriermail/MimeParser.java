package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Splits a stored mail into its MIME parts (MessagePreviewCache reads a preview file's text through it).
 * A multipart body (Content-Type multipart/*, its boundary parameter) is cut at the boundary lines, each piece read
 * as a part of its own (headers and body), nested multiparts included; a single-part mail is its own text part.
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
    public static MimePart[][] parse(ContentWriter mail, boolean textOnly) throws MailException10, IOException {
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
        try {
            return new MimePart[] { parse(mail, true)[0][0], mail };
        } catch (IOException e) {
            throw new MailException10(e.getMessage(), e);
        }
    }

    private static void collect(ContentWriter part, List<MimePart> texts, List<MimePart> others)
            throws MailException10, IOException {
        String type = part.getHeader(CONTENT_TYPE);
        String mime = type == null ? "text/plain" : type.toLowerCase(Locale.US).trim();
        String boundary = mime.startsWith("multipart/") ? MailUtils3.extractParameter(type, "boundary") : null;
        if (boundary != null && part.getBody() != null) {
            for (byte[] piece : split(part.getBody().openStream(), "--" + boundary)) {
                collect(new ContentWriter(new ByteArrayInputStream(piece)), texts, others);
            }
        } else if (mime.startsWith("text/")) {
            texts.add(part);
        } else if (others != null) {
            others.add(part);
        }
    }

    /** The pieces between the boundary lines (the preamble before the first and the epilogue after the last dropped). */
    private static List<byte[]> split(InputStream in, String delimiter) throws IOException {
        List<byte[]> pieces = new ArrayList<byte[]>();
        ByteArrayOutputStream piece = null;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int c;
            do {
                c = in.read();
                if (c != -1 && c != '\n') {
                    line.write(c);
                    continue;
                }
                String text = new String(line.toByteArray(), "ISO-8859-1").trim();
                if (text.startsWith(delimiter)) {
                    if (piece != null) {
                        pieces.add(withoutLastLineBreak(piece.toByteArray()));
                    }
                    piece = text.startsWith(delimiter + "--") ? null : new ByteArrayOutputStream();
                    if (piece == null) {
                        break;
                    }
                } else if (piece != null) {
                    line.write('\n');
                    line.writeTo(piece);
                }
                line.reset();
            } while (c != -1);
            if (piece != null) {
                pieces.add(piece.toByteArray());
            }
        } finally {
            in.close();
        }
        return pieces;
    }

    /** The line break before a boundary line belongs to the boundary (RFC 2046). */
    private static byte[] withoutLastLineBreak(byte[] piece) {
        int n = piece.length;
        if (n > 0 && piece[n - 1] == '\n') {
            n--;
        }
        if (n > 0 && piece[n - 1] == '\r') {
            n--;
        }
        return Arrays.copyOf(piece, n);
    }
}
