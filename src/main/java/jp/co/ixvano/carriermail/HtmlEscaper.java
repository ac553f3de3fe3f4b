/*
 * Builds escaped text from a range of a character sequence. Text matching a regex is replaced
 * wholesale by a fixed replacement string, and each stretch between matches is copied with special
 * characters swapped for strings, U+FFFC dropped, and other characters optionally mapped through
 * ClipboardFilter. When span flags are nonzero, each stretch is first handed to
 * ClipboardFilter.findLinks, which can call addLink back to wrap a link with its value, with
 * copiedUpTo tracking how much of the stretch has been emitted. Everything goes into one
 * StringBuilder that escape never resets, so successive calls append to the same output.
 */
package jp.co.ixvano.carriermail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlEscaper implements TextInputHandler {

    /**
     * Compiled lazily once and shared by all instances; the getter is synchronized so only one
     * thread compiles it.
     */
    private static Pattern pattern;

    private static synchronized Pattern getPattern() {
        if (pattern == null) {
            pattern = Pattern.compile(StringResolver.resolve("", 63));
        }
        return pattern;
    }

    /**
     * True exactly when spanFlags is nonzero; it gates the findLinks call.
     */
    private final boolean trackSpans;

    private final ClipboardFilter spanHandler;
    private final int spanFlags;

    /**
     * Returned directly by escape, so callers hold the live builder that later calls keep
     * extending.
     */
    private StringBuilder output;
    private CharSequence source;
    /**
     * Position in source up to which the current stretch has been appended; addLink moves it to
     * each link's end and appendRange copies whatever remains after findLinks returns.
     */
    private int copiedUpTo;
    private int segmentEnd;
    private String replacement;
    private final Canceller canceller;

    private static final String TAG;

    static {
        TAG = HtmlEscaper.class.getSimpleName();
    }

    /**
     * Polled before each regex match in escape, and by isCanceled.
     */
    public interface Canceller {
        public boolean isCancelled();
    }

    /**
     * canceller must not be null, since escape calls it unconditionally.
     */
    public HtmlEscaper(String replacement, ClipboardFilter spanHandler, int spanFlags, Canceller canceller) {
        trackSpans = (spanFlags != 0);
        this.spanHandler = spanHandler;
        this.spanFlags = spanFlags;
        this.replacement = replacement;
        this.output = new StringBuilder();
        this.canceller = canceller;
    }

    /**
     * For start 0, end 10 and matches at [3,5) and [7,8), the output gets 0–3 copied, the
     * replacement, 5–7 copied, the replacement, then 8–10 copied.
     */
    public synchronized CharSequence escape(CharSequence text, int start, int end) {

        source = text;

        Matcher matcher = getPattern().matcher(text);

        matcher.region(start, end);

        while (matcher.find()) {
            // Cancellation returns the output built so far, without the rest of the range.
            if (canceller.isCancelled()) {
                return output;
            }
            int chunkStart = matcher.start();
            if (start < chunkStart) {
                appendRange(start, chunkStart);
            }
            output.append(replacement);
            start = matcher.end();
        }

        if (start < end) {
            appendRange(start, end);
        }

        return output;
    }

    /**
     * Sets the stretch bounds before findLinks so addLink callbacks can append the text that comes
     * before each link.
     */
    private final CharSequence appendRange(int start, int end) {
        copiedUpTo = start;
        segmentEnd = end;
        if (trackSpans) {
            spanHandler.findLinks(source, copiedUpTo, segmentEnd, this, spanFlags);
        }
        if (copiedUpTo < segmentEnd) {
            appendSource(copiedUpTo, segmentEnd);
        }
        return output;
    }

    /**
     * Appends the raw characters, then escapes only the newly appended part in place, leaving
     * earlier output untouched.
     */
    private final void appendSource(int start, int end) {

        try {
            int startPos = output.length();

            output.append(source, start, end);

            escapeChars(output, startPos, startPos + (end - start));
        } catch (ProcessException2 e) {
        }
    }

    // Replaces special characters in the given range; returns how much the range grew.
    private final int escapeChars(StringBuilder sb, int startPos, int endPos) {

        // y is the replacement length minus one, so endPos moves with the growing range and the
        // cursor skips over the inserted text. For '<' at index 10 in range [10,11), y=3 makes
        // endPos 14 and the cursor 13, then 14 after the loop increment. That lands just past the
        // replacement only if the string really has four characters.
        final int initialEnd = endPos;
        for (; startPos < endPos; startPos++) {
            char c = sb.charAt(startPos);
            int y = 0;
            switch(c) {
                case ' ':
                    y = 5;
                    sb.replace(startPos, startPos + 1, StringResolver.resolve("", 54));
                    break;
                case '\'':
                    y = 5;
                    sb.replace(startPos, startPos + 1, StringResolver.resolve("", 42));
                    break;
                case '>':
                    y = 3;
                    sb.replace(startPos, startPos + 1, StringDecoder.decode(1353, ""));
                    break;
                case '<':
                    y = 3;
                    sb.replace(startPos, startPos + 1, StringDecoder.decode(181, ""));
                    break;
                case '"':
                    y = 5;
                    sb.replace(startPos, startPos + 1, StringDecoder.decode(3, ""));
                    break;
                case '&':
                    y = 4;
                    sb.replace(startPos, startPos + 1, StringDecoder.decode(2331, ""));
                    break;
                case '\u00a0':
                    y = 5;
                    sb.replace(startPos, startPos + 1, StringResolver.resolve("", -112));
                    break;
                case '©':
                    y = 5;
                    sb.replace(startPos, startPos + 1, StringResolver.resolve("", 92));
                    break;
                case '®':
                    y = 4;
                    sb.replace(startPos, startPos + 1, StringResolver.resolve("", 2385));
                    break;
                case '«':
                    y = 6;
                    sb.replace(startPos, startPos + 1, StringDecoder.decode(195, ""));
                    break;
                case '»':
                    y = 6;
                    sb.replace(startPos, startPos + 1, StringResolver.resolve("", 191));
                    break;
                // Deleting shifts later characters left; y=-1 pulls both bounds back by one so the
                // character now at this index is checked next.
                case '\ufffc':
                    sb.delete(startPos, startPos + 1);
                    y = -1;
                    break;
                // Here y comes from the actual length of the string returned; a null result leaves
                // the character as it is with no shift.
                default:
                    String entity = spanHandler.toPictogramString(c, null);
                    if (entity != null) {
                        AppLog.debug(TAG, String.format(StringDecoder.decode(185, ""), Integer.valueOf(c), entity));
                        sb.replace(startPos, startPos + 1, entity);
                        int len = entity.length();
                        y = len - 1;
                    } else {
                        continue;
                    }
            }
            endPos += y;
            startPos += y;
            // endPos past the builder's end means a fixed y was larger than its replacement; it is
            // only logged, and the loop goes on.
            if (sb.length() < endPos) {
                AppLog.warn(TAG, StringResolver.resolve("", 3843) + endPos + StringResolver.resolve("", 105) + sb.length());
                AppLog.warn(TAG, sb.toString());
            }
        }
        return endPos - initialEnd;
    }

    /**
     * Copies the unlinked text before the link, then the opening string, the value and a closing
     * string, then the escaped link text and a final string. Always returns true.
     */
    @Override
    public boolean addLink(int start, int end, CharSequence value) {
        if (copiedUpTo < start) {
            appendSource(copiedUpTo, start);
        }

        output.append(StringResolver.resolve("", 177)).append(value).append(StringResolver.resolve("", 216));
        appendSource(start, end);
        output.append(StringResolver.resolve("", 6));

        copiedUpTo = end;

        return true;
    }

    /**
     * Delegates to the Canceller given at construction; ProcessException2 from it reads as not
     * cancelled.
     */
    @Override
    public boolean isCanceled() {
        boolean f = false;
        try {
            f = canceller.isCancelled();
        } catch (ProcessException2 e) {
        }
        return f;
    }
}
