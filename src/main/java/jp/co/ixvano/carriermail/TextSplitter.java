package jp.co.ixvano.carriermail;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility to split the given text into segments, each of which byte length is equal to or less than {@code maxLength} when encoded in {@code charset}.
 * <p>
 * The input text is split into lines, and each line is further split into segments.
 */
public class TextSplitter {

    private byte[] encodedBytes;

    private static final String CRLF = "\r\n";
    private static final char replacementChar = (char) 0xfffd;
    private static final String emptyPrefix = "";

    private static final String emptySuffix = "";
    private static final boolean debugEnabled = AppLog.getLevel() <= 3;
    private static final String emptyString = "";

    private final String charsetName;

    private static final int separatorLength = StringDecoder.decode(1365, "").length();
    
    /** End index (exclusive) of the range held in {@code encodedBytes}. */
    private int encodedEnd;
    public static final int MODE_PLAIN = 0;
    private final boolean useSmsMode;
    public static final int MODE_ENCODED = 1;
    private final boolean isEscapeCharset;
    private final int maxLength;
    private ArrayList<Pattern> patterns;
    private Matcher matcher;
    private final int escapeOverlap;
    private ArrayList<int[]> groupIndexes;

    /**
     * If {@code maxLength} is zero, the {@code maxLength} is infinite.
     * <p>
     * If the {@code maxLength} is less than 64 or greater than 998, it is
     * fixed to 990.
     * 
     * @param mode {@code MODE_ENCODED} or {@code MODE_PLAIN}
     * @param charsetName a charset name used to encode the text
     * @param maxLength the maximum byte length of a segment
     */
    public TextSplitter(int mode, String charsetName, int maxLength) {
        if (mode == MODE_ENCODED) {
            this.useSmsMode = true;
        }
        else if (mode == MODE_PLAIN) {
            this.useSmsMode = false;
        }
        else {
            throw new IllegalArgumentException();
        }

        if ((64 <= maxLength && maxLength <= 998) || maxLength == 0) {
            this.maxLength = maxLength;
        }
        else {
            this.maxLength = 990;
        }
        this.charsetName = charsetName;
        isEscapeCharset = charsetName.toUpperCase().startsWith(StringDecoder.decode(4, ""));
        this.escapeOverlap = isEscapeCharset ? 3 : 0;
    }

    /**
     * check that the text matches none of the excluded names, ignoring case.
     * 
     * @param text string to check
     * @return true if the text matches none of them
     */
    public static boolean isSafeText(String text) {

        if (StringDecoder.decode(1305, "").equalsIgnoreCase(text)) {
            return false;
        }

        if (StringResolver.lookup("", 99).equalsIgnoreCase(text)) {
            return false;
        }

        return true;
    }

    private final void resetMatcher(String line) {
        try {
            if (patterns == null) {
                patterns = new ArrayList<Pattern>();
                groupIndexes = new ArrayList<int[]>();
                if (useSmsMode) {
                    patterns.add(Pattern.compile(StringDecoder.decode(141, ""), Pattern.CASE_INSENSITIVE));
                    groupIndexes.add(new int[1]);
                    patterns.add(Pattern.compile(StringResolver.lookup(
                            "", 4), Pattern.CASE_INSENSITIVE));
                    groupIndexes.add(new int[]{
                            2, 1
                    });
                    patterns.add(Pattern.compile(StringDecoder.decode(4, "")));
                    groupIndexes.add(new int[]{
                            1, 2, 3, 4
                    });
                    patterns.add(Pattern.compile(StringResolver.lookup("",
                            16), Pattern.CASE_INSENSITIVE));
                    groupIndexes.add(new int[]{
                            1, 2, 3, 5
                    });
                } else {
                    patterns.add(Pattern.compile(new StringBuilder(StringResolver.lookup("", 68))
                            .append(maxLength)
                            .append(StringDecoder.decode(1845, "")).toString()));
                    groupIndexes.add(new int[]{
                            1, 2, 3
                    });
                    patterns.add(Pattern.compile(StringResolver.lookup(
                            "", 26)));
                    groupIndexes.add(new int[]{
                            1, 2, 3
                    });
                    patterns.add(Pattern
                            .compile(StringResolver.lookup("", 697)));
                    groupIndexes.add(new int[]{
                            1
                    });
                }
                patterns.add(Pattern.compile(StringResolver.lookup("",
                        5)));
                groupIndexes.add(
                        new int[]{
                                1, 2
                        });
            }
            if (matcher == null) {
                matcher = patterns.get(0).matcher(line);
                matcher.useTransparentBounds(true);
            } else {
                matcher.reset(line);
            }
        } catch (SilentException e) {
        }
    }

    /**
     * Splits the given text into segments.
     * 
     * @param text a target text
     * @return the concatenated segments, each followed by the segment separator
     * @throws UnsupportedEncodingException this is a checked exception
     */
    public synchronized String split(String text) throws UnsupportedEncodingException {
        try {
            if (maxLength == 0) {
                /* infinite maximum text length. */

                return text;
            }
            StringBuilder out = new StringBuilder();
            this.copiedUpTo = 0;

            int i = 0;
            for (int start = 0; i >= 0; start = i + separatorLength) {
                i = text.indexOf(StringDecoder.decode(10, ""), start);
                if (i < 0) {
                    /* Use all of the left elements of the text */
                    i = text.length();
                    this.appendSegments(out, text, start, i);
                    break;
                }
                this.appendSegments(out, text, start, i);
            }

            if (this.copiedUpTo > 0) {
                /*
                 * The elements in the text were copied in the for statement. Append
                 * the left elements in the text.
                 */
                if (this.copiedUpTo < i) {
                    out.append(text, this.copiedUpTo, i);
                }
                text = out.toString();
            }
        } catch (SilentException e) {
            text = null;
        }
        return text;
    }

    private int copiedUpTo;

    /**
     * Splits the text into segments and append them to out. A segment
     * separator is appended to each segment.
     * 
     * @param out an outputbuffer
     * @param text a text
     * @param start an index in the text, inclusive
     * @param end an index in the text, exclusive
     * @throws UnsupportedEncodingException this is a checked exception
     */
    private final void appendSegments(StringBuilder out, String text, int start, int end)
            throws UnsupportedEncodingException {
        this.resetState();
        while (start < end && this.remainingBytes(text, start, end) > this.maxLength) {
            String segment = this.nextChunk();
            int len = start + segment.length();
            if (len > start + 1) {
                try {
                    char c = text.charAt(len - 1);
                    if (Character.isHighSurrogate(c)) {
                        len--;
                    }
                }
                catch (IndexOutOfBoundsException ex) {
                    len = end;
                }
                catch (Throwable ex) {
                    AppLog.debug(StringResolver.lookup("", 5), new StringBuilder(StringResolver.lookup("", 3)).append(ex).toString());
                }
            }

            if (TextSplitter.debugEnabled && text.indexOf(segment, start) != start) {
                AppLog.debug(StringResolver.lookup("", 25), new StringBuilder(StringDecoder.decode(-13, ""))
                        .append(text.substring(start, Math.min(end, len)))
                        .append("")
                        .append(StringResolver.lookup("", 1225))
                        .append(segment)
                        .append("")
                        .toString());
            }

            int j = this.findBreak(text, start, len);
            if (j == start) {
                j = len;
            }

            out.append(text, this.copiedUpTo, j).append(StringDecoder.decode(73, ""));
            start = this.copiedUpTo = j;
        }
    }

    /**
     * search a position to break a line.
     * 
     * @param text a text
     * @param start the beginning index, inclusive
     * @param cur the ending index, exclusive
     * @return break line index
     */
    private final int findBreak(String text, int start, int cur) {
        int mid = (cur - start) / 2;
        int index = 0;
        int lim = (cur + maxLength);
        if (lim > text.length()) {
            lim = text.length();
        }
        /*
         * the matcher may look ahead past the chunk, but matches must end
         * within it.
         */
        int chunkSize = cur - start;
        String chunk = text.substring(start, lim);
        this.resetMatcher(chunk);
        Matcher matcher2 = this.matcher;
        matcher2.region(0, chunkSize);
        int size = patterns.size();
        for (int i = 0; i < size; i++) {
            Pattern pattern = this.patterns.get(i);
            int[] indexes = this.groupIndexes.get(i);
            matcher2.usePattern(pattern);
            while (matcher2.find(index)) {
                boolean found2 = false;
                for (int index2 : indexes) {
                    int newEnd = matcher2.end(index2);
                    if (index < newEnd && newEnd <= chunkSize) {
                        index = newEnd;
                        found2 = true;
                    }
                }
                if (!found2) {
                    break;
                }
            }
            if (mid <= index) {
                break;
            }
        }

        return start + index;
    }

    /** Returns the number of remaining encoded bytes. */
    private final int remainingBytes(String text, int charIndex, int charEnd)
            throws UnsupportedEncodingException {
        if (this.byteOffset < 0 || this.encodedBytes == null || this.encodedEnd != charEnd
                || charIndex < this.charPos) {
            /* the internal byte array holds another range of the text */

            String sub = (charIndex != 0 || charEnd != text.length()) ? text.substring(charIndex, charEnd) : text;

            this.encodedBytes = null;
            this.charPos = charIndex;
            this.encodedEnd = charEnd;
            this.encodedBytes = sub.getBytes(this.charsetName);
            this.byteOffset = 0;
        }
        return this.encodedBytes.length - this.byteOffset;
    }

    /** Resets the internal state. */
    private final void resetState() {
        try {
            this.encodedBytes = null;
            this.byteOffset = -1;
            this.charPos = 0;
            this.encodedEnd = 0;
        } catch (SilentException e) {
        }
    }

    private int charPos;
    private int byteOffset;

    private final String nextChunk() throws UnsupportedEncodingException {
        byte[] encoded = this.encodedBytes; /* localize */
        int bLen = Math.min(this.maxLength - this.escapeOverlap, encoded.length - this.byteOffset);

        String chunk = new String(encoded, this.byteOffset, bLen, this.charsetName);
        boolean mangling = false;
        int len = chunk.length();

        // phase 1: obtain the optimal chunk length by char boundary analysis
        int dupes = 0;
        while (len > 0) {
            char a = chunk.charAt(len - 1);
            if (a == replacementChar && dupes < 2) {
                // Avoid an un-mapped char. Only one or two chars can
                // be avoidable.
                dupes++;
                mangling = true;
                len--;
            } else if (Character.isHighSurrogate(a)) {
                // Don't split the surrogate pair
                mangling = true;
                len--;
                break;
            } else {
                break;
            }
        }
        // Phase 2. Analyze the chunk under an escape-sequence charset.
        // Discover if the chunk ends within an unfinished multi-byte sequence.
        if (!mangling && this.isEscapeCharset && len > 0) {
            if ((char) 128 > chunk.charAt(len - 1)) {
                // The last char is an ascii. Check the excluded bytes for
                // escapes.
                int start = bLen + this.byteOffset - this.escapeOverlap;
                int end = bLen + this.byteOffset; // exclusive

                if (start < 0) {
                    start = 0;
                }
                int i = start;
                while (i < end) {
                    if (encoded[i] == '\u001b') {
                        mangling = true;
                        break;
                    }
                    i++;
                }
            } else {
                // The last char is not an ascii.
                int i = bLen + this.byteOffset - this.escapeOverlap;
                if (i >= 0 && encoded[i] == '\u001b' && encoded[i + 1] == '$') {
                    i += 2;
                    if (!(encoded[i] == 'B')) {
                        // Non-ASCII char is introduced without ESC$B.
                        mangling = true;
                    }
                } else {
                    // Not within a non-ASCII string
                    mangling = true;
                }
            }
        }
        if (mangling) {
            if (len > 0) {
                chunk = chunk.substring(0, len);
            } else {
                /* every char of the chunk was trimmed */
                AppLog.debug(StringDecoder.decode(-34, ""), StringDecoder.decode(5, ""));
            }
            /* The next call encodes the text again. */
            this.resetState();
        } else {
            this.byteOffset += bLen;
            this.charPos += chunk.length();
        }
        return chunk;
    }
}
