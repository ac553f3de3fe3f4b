/*
 * Walks the marker-and-length segment structure of a JPEG stream and collects selected header data
 * into a Metadata object. parse checks the leading 0xFFD8 marker, then parseSegments reads segment
 * after segment until 0xFFD9 or 0xFFDA. On the way it hands the first 0xFFE0 segment to
 * readJfifSegment, and passes the first frame marker and every comment through the caller's
 * SegmentFilter. All other segments are skipped using their length fields. The result lives in the
 * parsedMetadata field, which each parse replaces, and read failures, end of stream included,
 * reach parse's caller as DataParseException.
 */
package jp.co.ixvano.carriermail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JpegParser
{
    /**
     * Each constant is a marker's two bytes read big-endian as one unsigned short, for example
     * 0xFF 0xC0 gives 65472. parseSegments compares against the literal values rather than these
     * names.
     */
    public static final int MARKER_FFC0 = 65472;
    public static final int MARKER_FFC1 = 65473;
    public static final int MARKER_FFC2 = 65474;
    public static final int MARKER_FFC8 = 65480;
    public static final int MARKER_FFC9 = 65481;
    public static final int MARKER_FFCA = 65482;
    public static final int MARKER_FFCC = 65484;
    public static final int MARKER_FFCC_ALIAS = 65484;
    public static final int MARKER_FFCF = 65487;
    public static final int MARKER_FFD8 = 65496;
    public static final int MARKER_FFD9 = 65497;
    public static final int MARKER_FFDA = 65498;
    public static final int MARKER_FFE0 = 65504;
    public static final int MARKER_FFFE = 65534;
    /**
     * Identifier checked right after the length field of the first 0xFFE0 segment. Its length also
     * enters the skip arithmetic in readJfifSegment.
     */
    private static final byte[] EMPTY_BYTES;
    /**
     * Result of the parse in progress, written by readJfifSegment and parseSegments. This shared
     * instance state is why parse is synchronized.
     */
    private Metadata parsedMetadata;

    /**
     * Consumes the first two bytes of istream and reports whether they are 0xFF 0xD8. Any read
     * failure, including a stream shorter than two bytes, yields false. The bytes are not pushed
     * back, while parse reads the start marker itself, so parse needs a stream positioned at the
     * start again.
     */
    public static boolean isJpeg(DataInputStream istream)
    {
        try
        {
            int m0 = istream.readUnsignedShort();
            return m0 == 65496;
        } catch (IOException ex) {
        }
        return false;
    }

    /**
     * Starts a fresh Metadata on every call, so a Metadata returned earlier is not touched by a
     * later parse. A first marker other than 65496 is rejected before any segment is read.
     */
    public synchronized Metadata parse(DataInputStream istream, SegmentFilter filter)
            throws DataParseException
    {
        this.parsedMetadata = new Metadata();
        try
        {
            int m0 = istream.readUnsignedShort();
            if (m0 != 65496) {
                throw new DataParseException(StringResolver.resolve("", 4) + m0 + "");
            }

            parseSegments(istream, filter);
        } catch (IOException ex) {
            throw new DataParseException(ex);
        }

        return this.parsedMetadata;
    }

    /**
     * Each pass reads one marker and then consumes exactly that segment's bytes, so the stream
     * stays aligned on marker boundaries. The jfif and frame flags limit detailed parsing to the
     * first segment of each kind.
     */
    private final void parseSegments(DataInputStream istream, SegmentFilter filter)
            throws DataParseException
    {
        boolean jfif = false;
        boolean frame = false;
        try
        {
            do
            {
                // Running out of input here raises EOFException, which is wrapped as
                // DataParseException.
                int m = istream.readUnsignedShort();

                // Reading stops at 0xFFD9 or 0xFFDA, and nothing after that marker is consumed.
                if ((m == 65497) || (m == 65498)) {
                    return;
                }

                // Only 0xFFC0 through 0xFFFE are accepted; for example, 0xFFFF (65535) or 0xFFBF
                // (65471) throws.
                if ((65472>m) || (m>65534)) {
                    throw new DataParseException(StringResolver.resolve("", 2379) + m + "");
                }

                // A second start marker inside the stream is treated as malformed.
                if (m == 65496)
                {
                    throw new DataParseException(StringDecoder.decode(218, ""));
                }if ((m == 65504) && (!(jfif)))
                {
                    jfif = true;
                    readJfifSegment(istream);
                }
                else if ((65472 <= m) && (m <= 65487) && 
                    (m != 65484) && (m != 65480) && (m != 65484) && 
                    (!(frame)))
                {
                    frame = true;

                    FrameSegment segment = new FrameSegment(m);
                    // With a null filter, or when shouldRead returns false, the body is skipped
                    // unread. shouldStore is asked only after the header fields are filled.
                    if ((filter != null) && (filter.shouldRead(segment)))
                    {
                        readFrameHeader(istream, segment);
                        if (filter.shouldStore(segment))
                            this.parsedMetadata.addSegment(segment);
                    }
                    else
                    {
                        skipSegment(istream);
                    }
                }
                else if (m == 65534)
                {
                    // Unlike frames, every 0xFFFE segment reaches this branch, not just the first.
                    CommentSegment comment = new CommentSegment();
                    if ((filter != null) && (filter.shouldRead(comment)))
                    {
                        readComment(istream, comment);
                        if (filter.shouldStore(comment))
                            this.parsedMetadata.addSegment(comment);
                    }
                    else {
                        skipSegment(istream);
                    }
                } else
                    skipSegment(istream);
            }
            while (true);
        }
        catch (IOException ex)
        {
            throw new DataParseException(ex);
        }
    }

    /**
     * The length field counts its own two bytes, so a length of 10 skips 8 bytes. The assertion
     * only runs with assertions enabled; otherwise a length below 2 gives skipFully a negative
     * count, which makes it throw IOException.
     */
    private final void skipSegment(DataInputStream istream)
            throws IOException
    {
        int length = istream.readUnsignedShort();
        assert (length >= 2);

        length -= 2;
        skipFully(istream, length);
    }

    /**
     * Reads, in order, three single-byte values (precision, height, width) and two big-endian
     * shorts (component count, extra info), seven bytes in all. With a length of 20 and
     * EMPTY_BYTES of length k, 20 - (k + 9) bytes are skipped afterwards. A length too small for
     * these fields makes skipFully throw.
     */
    private final void readJfifSegment(DataInputStream istream)
            throws IOException, DataParseException
    {
        int length = istream.readUnsignedShort();
        verifyBytes(istream, EMPTY_BYTES);
        Metadata.setPrecision(this.parsedMetadata, istream.readUnsignedByte());
        Metadata.setHeight(this.parsedMetadata, istream.readUnsignedByte());
        Metadata.setWidth(this.parsedMetadata, istream.readUnsignedByte());
        Metadata.setComponentCount(this.parsedMetadata, istream.readUnsignedShort());
        Metadata.setExtraInfo(this.parsedMetadata, istream.readUnsignedShort());
        // the remainder excludes the length field, the identifier and the fixed fields read above
        skipFully(istream, length - (EMPTY_BYTES.length + 9));
    }

    /**
     * The eight bytes accounted for are the length field (2), precision (1), height (2), width (2)
     * and component count (1). A length of 17 therefore leaves 9 bytes skipped.
     */
    private final void readFrameHeader(DataInputStream istream, FrameSegment segment)
            throws IOException
    {
        int length = istream.readUnsignedShort();
        segment.precision = istream.readUnsignedByte();
        segment.height = istream.readUnsignedShort();
        segment.width = istream.readUnsignedShort();
        segment.componentCount = istream.readUnsignedByte();

        skipFully(istream, length - 8);
    }

    /**
     * The whole payload, at most 65533 bytes, is read into one array. A length of 2 gives an empty
     * array, yet append still creates the buffer, so getData then returns an empty array rather
     * than null. With assertions disabled, a length below 2 makes the array size negative.
     */
    private final void readComment(DataInputStream istream, CommentSegment segment)
            throws IOException
    {
        int length = istream.readUnsignedShort();
        assert (length >= 2);

        length -= 2;

        byte[] content = new byte[length];
        istream.readFully(content);
        segment.append(content, 0, content.length);
    }

    /**
     * readFully throws EOFException if the stream ends early. The first mismatching byte throws,
     * with both values printed as signed Java bytes, so 0xFF appears as -1.
     */
    private final void verifyBytes(DataInputStream istream, byte[] expected)
            throws IOException, DataParseException
    {
        byte[] actual = new byte[expected.length];

        istream.readFully(actual, 0, expected.length);
        for (int idx = 0; idx < expected.length; ++idx)
            if (actual[idx] != expected[idx])
                throw new DataParseException(StringResolver.resolve("", 6) + actual[idx] + StringDecoder.decode(1197, "") + expected[idx] + StringResolver.resolve("", 48));
    }

    /**
     * A negative count comes from a length field smaller than the bytes already read. Fewer bytes
     * skipped than requested, as at end of stream, is reported as EOFException.
     */
    private final void skipFully(DataInputStream istream, int length)
            throws IOException
    {
        if (length < 0) throw new IOException(StringDecoder.decode(153, "") + length + "");

        if (istream.skipBytes(length) != length)
            throw new EOFException(StringDecoder.decode(1295, ""));
    }

    static
    {
        EMPTY_BYTES = new byte[0];
    }

    /**
     * Holds the values from the first 0xFFE0 segment and the stored segments in the order they
     * were met. The values stay 0 when no such segment is read.
     */
    public static class Metadata
    {
        private int precision;
        private int height;
        private int width;
        private int componentCount;
        private int extraInfo;
        private final List<JpegParser.Segment> segments = new ArrayList<JpegParser.Segment>();

        /**
         * Each static setter assigns the field of the given instance and returns the value it
         * assigned.
         */
        public static int setPrecision(Metadata data, int precision) {
            data.precision = precision; return precision;
        }
        public static int setHeight(Metadata data, int height) {
            data.height = height; return height;
        }
        public static int setWidth(Metadata data, int width) {
            data.width = width; return width;
        }
        public static int setComponentCount(Metadata data, int componentCount) {
            data.componentCount = componentCount; return componentCount;
        }
        public static int setExtraInfo(Metadata data, int extraInfo) {
            data.extraInfo = extraInfo; return extraInfo;
        }
        /**
         * contains relies on equals, which Segment does not override, so only the very same
         * instance is kept out.
         */
        public final void addSegment(JpegParser.Segment segment) {
            if (!(this.segments.contains(segment)))
                this.segments.add(segment);
        }

        public int getPrecision() {
            return this.precision;
        }
        public int getHeight() {
            return this.height;
        }
        public int getWidth() {
            return this.width;
        }
        public int getComponentCount() {
            return this.componentCount;
        }
        public int getExtraInfo() {
            return this.extraInfo;
        }

        /**
         * Iterates the internal list directly, so the iterator's remove changes this Metadata.
         */
        public Iterator<JpegParser.Segment> segmentIterator()
        {
            return this.segments.iterator();
        }
    }

    /**
     * The public fields are filled by readFrameHeader and are 0 before that, including while
     * shouldRead inspects the segment.
     */
    public static final class FrameSegment extends JpegParser.Segment
    {
        public int precision;
        public int height;
        public int width;
        public int componentCount;

        public FrameSegment(int marker)
        {
            super(marker);
        }
    }

    public static final class CommentSegment extends JpegParser.Segment
    {
        /**
         * Created lazily on the first append, so it stays null for a comment that was never read.
         */
        private ByteArrayOutputStream buffer;

        public CommentSegment()
        {
            super(65534);
        }

        public final void append(byte[] bytes, int offset, int length) {
            if (this.buffer == null)
                this.buffer = new ByteArrayOutputStream();
            this.buffer.write(bytes, offset, length);
        }

        /**
         * Returns null when nothing was appended; otherwise each call returns a new copy of all
         * appended bytes.
         */
        public byte[] getData() {
            byte[] bytes = null;
            if (this.buffer != null) {
                bytes = this.buffer.toByteArray();
            }
            return bytes;
        }
    }

    /**
     * A segment carries only its marker value; subclasses add the parsed fields.
     */
    public static class Segment
    {
        private final int marker;

        public Segment(int marker)
        {
            this.marker = marker;
        }

        public int getMarker() {
            return this.marker;
        }
    }

    /**
     * shouldRead decides before the body is consumed whether to parse it or skip it; shouldStore
     * decides after parsing whether it goes into Metadata.
     */
    public static abstract interface SegmentFilter
    {
        public abstract boolean shouldRead(JpegParser.Segment segment);

        public abstract boolean shouldStore(JpegParser.Segment segment);
    }
}
