package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

/**
 * What {@link ResponseParser} reads from a mail file: a message of header lines (each with its parameters), parts
 * with their bodies, and footers. A line's key names its {@link LineType}, a block's name its {@link Keyword}.
 */
public final class MailModel {

    private MailModel() {
    }

    /** The kind of a line, by its key. */
    public enum LineType {
        BEGIN, END, INVALID, IGNORED, GUARDED_HEADER, GUARDED_FIELD, SUBJECT, BODY, FOLDER_TYPE, FOLDER_KEY,
        FOLDER_NAME;

        /** Whether a line of this type is a header line (not a block's begin or end, nor invalid). */
        public boolean isHeader() {
            return this != BEGIN && this != END && this != INVALID;
        }

        /** The type that a key names; a key that names none is a header that is not stored. */
        public static LineType fromName(final String name) {
            try {
                return valueOf(name.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return IGNORED;
            }
        }
    }

    /** The name of a block (BEGIN/END). */
    public enum Keyword {
        MAIL, PART, FOOTER, BODY, UNKNOWN;

        public static Keyword fromName(final String name) {
            try {
                return valueOf(name.trim().toUpperCase(Locale.US));
            } catch (RuntimeException e) {
                return UNKNOWN;
            }
        }
    }

    /** One parameter of a line. */
    public static final class MailParameter {
        public enum Name {
            CHARSET, UNKNOWN;

            public static Name fromName(final String name) {
                try {
                    return valueOf(name.trim().toUpperCase(Locale.US));
                } catch (RuntimeException e) {
                    return UNKNOWN;
                }
            }
        }

        private final Name name;
        private final String value;

        public MailParameter(final Name name, final String value) {
            this.name = name;
            this.value = value;
        }

        public Name getName() {
            return name;
        }

        public String getParameterValue() {
            return value;
        }
    }

    /** One line: its type, its value (raw bytes) and its parameters. */
    public static final class MailLine {
        private final LineType type;
        private final byte[] value;
        private final List<MailParameter> parameters = new ArrayList<MailParameter>();

        public MailLine(final LineType type, final byte[] value) {
            this.type = type;
            this.value = value;
        }

        public LineType getType() {
            return type;
        }

        public byte[] getBytes() {
            return value;
        }

        /** The value as text in the platform's charset, or null for a line with none. */
        public String getValue() {
            return value == null ? null : new String(value);
        }

        public void addParameter(final MailParameter parameter) {
            parameters.add(parameter);
        }

        /** The line's first parameter of the name, or null. */
        public MailParameter getParameter(final MailParameter.Name name) {
            for (MailParameter parameter : parameters) {
                if (parameter.getName() == name) {
                    return parameter;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return type + ":" + getValue();
        }
    }

    /** A body, kept as it was read. */
    public static final class MailBody {
        /** The import that the body was read for. */
        private final ImportEvents context;
        private final ByteArrayOutputStream content = new ByteArrayOutputStream();

        public MailBody(final ImportEvents context) {
            this.context = context;
        }

        public OutputStream getOutputStream() {
            return content;
        }

        public InputStream openStream() {
            return new ByteArrayInputStream(content.toByteArray());
        }
    }

    /** The lines of a footer block. */
    public static final class MailFooter {
        private final List<MailLine> lines = new ArrayList<MailLine>();

        public void addLine(final MailLine line) {
            lines.add(line);
        }
    }

    /** A part: its body, or the part nested in it, and its footer. */
    public static final class MailPart {
        private MailBody body;
        private MailPart subPart;
        private MailFooter footer;

        /** What the part holds: its body, else its nested part. */
        public Object getContent() {
            return body != null ? body : subPart;
        }

        public void setBody(final MailBody body) {
            this.body = body;
        }

        public void setSubPart(final MailPart part) {
            this.subPart = part;
        }

        public void setFooter(final MailFooter footer) {
            this.footer = footer;
        }

        /** The body of this part or of the part nested in it. */
        public MailBody getBody() {
            return body != null ? body : subPart != null ? subPart.getBody() : null;
        }
    }

    /** A message: its header lines (the first of each type), its parts and its footer. */
    public static final class MailMessage {
        private final EnumMap<LineType, MailLine> headers = new EnumMap<LineType, MailLine>(LineType.class);
        private final List<MailPart> parts = new ArrayList<MailPart>();
        private MailFooter footer;

        public MailLine getHeader(final LineType type) {
            return headers.get(type);
        }

        public void setHeader(final MailLine line) {
            headers.put(line.getType(), line);
        }

        public void addPart(final MailPart part) {
            parts.add(part);
        }

        public void setFooter(final MailFooter footer) {
            this.footer = footer;
        }

        /** Drops the parts and their bodies once the mail is imported. */
        public void release() {
            parts.clear();
        }

        /** The body of the first part that has one, or null. */
        public MailBody getBody() {
            for (MailPart part : parts) {
                final MailBody body = part.getBody();
                if (body != null) {
                    return body;
                }
            }
            return null;
        }
    }
}
