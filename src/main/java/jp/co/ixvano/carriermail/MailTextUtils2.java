package jp.co.ixvano.carriermail;

import android.os.Build;
import android.text.Editable;
import android.text.GetChars;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailTextUtils2 {

    /**
     * Bounds of the half-width katakana block, U+FF61 to U+FF9F; toFullWidthKatakana and
     * containsHalfWidthKatakana test the same range with literal values.
     */
    public static final char HALFWIDTH_KATAKANA_END = '\uff9f';
    public static final char HALFWIDTH_KATAKANA_START = '\uff61';

    /**
     * Upper-cased canonical names and aliases of every charset the runtime reported at class load;
     * isSupportedCharset returns false while it is null.
     */
    private static Set<String> SUPPORTED_CHARSETS = null;
    public static final String EMPTY_SEPARATOR = "";

    public static final String EMPTY_TEXT = "";

    public static final String EMPTY_LABEL = "";

    public static final String EMPTY_VALUE = "";

    public static final String EMPTY_PREFIX = "";

    public static final String EMPTY_SUFFIX = "";

    public static final String EMPTY_MARKER = "";

    public static final String EMPTY_TOKEN = "";

    public static final boolean DEBUG_ENABLED = false;

    /**
     * Prepends paddingChar until the string reaches minimumSize, so "7" with 3 and '0' becomes
     * "007"; a string already that long comes back as the same object, and a null value fails on
     * the length call.
     */
    public static String padLeft(String value, int minimumSize, char paddingChar) {
        String result = value;
        try {
            if (value.length() < minimumSize) {
                StringBuilder builder = new StringBuilder(minimumSize);
                for (int amount = minimumSize - value.length(); amount > 0; --amount) {
                    builder.append(paddingChar);
                }
                builder.append(value);
                result = builder.toString();
            }
        } catch (StorageFailureException2 error) {
            result = null;
        }
        return result;
    }

    /**
     * Edits the builder in place; a null argument makes it return with the builder unchanged.
     */
    public static void replaceAllInBuilder(StringBuilder builder, String pattern, String replacement) {
        // An empty pattern (a character the callers' literals lost) would be found at every index without end.
        if (builder == null || pattern == null || pattern.isEmpty() || replacement == null) {
            return;
        }
        int patternLength = pattern.length();
        int replacementLength = replacement.length();
        int index = 0;
        // When the lengths differ the pattern is matched as literal text with
        // StringBuilder.indexOf, so regex characters in it have no special meaning on this path;
        // for example "aXbX" with "X" and "--" becomes "a--b--".
        if (patternLength != replacementLength) {
            while (true) {
                int foundIndex = builder.indexOf(pattern, index);
                if (foundIndex < 0) {
                    break;
                }
                builder.replace(foundIndex, foundIndex + patternLength, replacement);
                // Resuming just past the inserted replacement means text produced by a replacement
                // is never searched again, so a replacement that contains the pattern cannot make
                // the loop run forever.
                index = foundIndex + replacementLength;
            }
        } else {
            // Equal lengths: the pattern is treated as a regular expression.
            Matcher matcher = Pattern.compile(pattern).matcher(builder);
            while (matcher.find()) {
                builder.replace(matcher.start(), matcher.end(), replacement);
            }
        }
    }

    /**
     * Copies source from start up to end into destination beginning at destStart, choosing the
     * copy routine by the exact runtime class: only an object whose class is exactly
     * SpannableStringBuilder or Editable takes the GetChars cast, exactly String uses
     * String.getChars, and everything else, subclasses included, goes through TextUtils.getChars.
     * A StorageFailureException2 is swallowed without any sign to the caller.
     */
    public static void getCharsSafe(CharSequence source, int start, int end, char[] destination, int destStart) {
        int length = end - start;
        try {
            Class<? extends CharSequence> type = source.getClass();
            if (type == Editable.class || type == SpannableStringBuilder.class) {
                ((GetChars) source).getChars(start, start + length, destination, destStart);
            } else if (type == String.class) {
                ((String) source).getChars(start, start + length, destination, destStart);
            } else {
                TextUtils.getChars(source, start, start + length, destination, destStart);
            }
        } catch (StorageFailureException2 error) {
        }
    }

    /**
     * Escapes the whole sequence by passing 0 and input.length() as the start and end of the
     * range; a null input fails on the length call, and a StorageFailureException2 gives null.
     */
    public static String escapeHtml(CharSequence input, String replacement, boolean treatAsHtml) {
        String result = null;
        try {
            result = escapeHtmlRange(input, 0, input.length(), replacement, treatAsHtml);
        } catch (StorageFailureException2 error) {
        }
        return result;
    }

    /**
     * The parameter named length is the start index and the one named from is the exclusive end
     * index, as the getChars call shows. An empty string comes back when input is null or empty,
     * the start is negative, the end passes the input's length, or the end is not greater than the
     * start. Otherwise each code point of the range is copied, a fixed set of characters is
     * swapped for strings from StringLookup and StringResource, and everything else is appended
     * unchanged.
     */
    public static String escapeHtmlRange(CharSequence input,
                                         int length,
                                         int from,
                                         String replacement, boolean treatAsHtml) {
        String result = null;
        try {
            if (input == null
                    || input.length() <= 0
                    || length < 0
                    || input.length() < from
                    || from <= length) {
                result = "";
            } else {
                StringBuilder builder = new StringBuilder();
                StringBuilder buffer = builder;
                // end is the number of characters in the range, so start 2 and end 7 give a
                // five-element array.
                int end = from - length;
                char[] chars = new char[end];
                TextUtils.getChars(input, length, from, chars, 0);
                int current = 0;
                while (current < end) {
                    // Reading code points from the array joins a surrogate pair into one value,
                    // and the step at the bottom of the loop advances by Character.charCount, one
                    // or two.
                    int consumed = Character.codePointAt(chars, current);
                    switch (consumed) {
                        // Outside HTML mode tab and space both collapse to one plain space, so a
                        // tab loses its width.
                        case 9:
                        case 32:
                            if (!treatAsHtml) {
                                buffer.appendCodePoint(32);
                                break;
                            }
                            // In HTML mode tabs and spaces fall through to the non-breaking space form.
                        case 160:
                            buffer.append(StringLookup.lastIndexOf(173, ""));
                            break;
                        // Quote, apostrophe, less-than, greater-than and ampersand (34, 39, 62,
                        // 60, 38) plus 169, 171, 174 and 187 each map to a looked-up string; every
                        // one of these cases ends in break, so their order has no effect.
                        case 34:
                            buffer.append(StringLookup.lastIndexOf(3, ""));
                            break;
                        case 169:
                            buffer.append(StringLookup.lastIndexOf(5, ""));
                            break;
                        case 171:
                            buffer.append(StringResource.valueOf("", 89));
                            break;
                        case 39:
                            buffer.append(StringLookup.lastIndexOf(45, ""));
                            break;
                        case 62:
                            buffer.append(StringResource.valueOf("", 145));
                            break;
                        case 187:
                            buffer.append(StringLookup.lastIndexOf(29, ""));
                            break;
                        case 60:
                            buffer.append(StringLookup.lastIndexOf(76, ""));
                            break;
                        case 38:
                            buffer.append(StringLookup.lastIndexOf(-39, ""));
                            break;
                        case 174:
                            buffer.append(StringResource.valueOf("", 15));
                            break;
                        default:
                            buffer.appendCodePoint(consumed);
                            break;
                    }
                    current += Character.charCount(consumed);
                }
                result = buffer.toString();
                // String.replaceAll treats the looked-up text as a regular expression and
                // replacement as regex replacement syntax, in which dollar signs and backslashes
                // are special.
                if (replacement != null) {
                    result = result.replaceAll(StringLookup.lastIndexOf(1645, ""), replacement);
                }
            }
        } catch (StorageFailureException2 error) {
            // Unlike the early-exit cases above, this path yields null instead of an empty string.
            result = null;
        }
        return result;
    }

    /**
     * Counts only space, carriage return, line feed and tab; form feed, no-break space and other
     * Unicode spaces give false.
     */
    public static boolean isWhitespace(char candidate) {
        return candidate == 32
                || candidate == 13
                || candidate == 10
                || candidate == 9;
    }

    /**
     * Appends a space, the name, a looked-up separator, the value run through TextUtils.htmlEncode
     * and a closing double quote; the name itself is not encoded, and any null argument leaves the
     * builder untouched.
     */
    public static void appendAttribute(StringBuilder builder, String name, String value) {
        if (builder == null || name == null || value == null) {
            return;
        }
        builder.append(' ')
                .append(name)
                .append(StringLookup.lastIndexOf(26, ""))
                .append(TextUtils.htmlEncode(value))
                .append('"');
    }

    /**
     * Joins name, content and a closing '>' into a new string; a null name or content, or a
     * StorageFailureException2, gives null.
     */
    public static String wrapTag(String name, StringBuilder content) {
        String result = null;
        if (name != null && content != null) {
            try {
                StringBuilder builder = new StringBuilder("");
                result = builder.append(name)
                        .append(content)
                        .append('>')
                        .toString();
            } catch (StorageFailureException2 error) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the first attribute value it can cut from a tag in raw bytes, or null when none
     * qualifies. Each '<' starts a tag running to the next '>' or to the end of the array; the
     * lowercased tag text must be longer than four characters, begin with a looked-up prefix, and
     * contain a looked-up marker followed by more than seven characters. The value is what follows
     * the first '=' from seven characters past that marker, cut at the first double quote in that
     * remainder when there is one.
     */
    public static String extractTagValue(byte[] content) {
        if (content != null) {
            int length = content.length;
            int scan;
            // For a plain byte scan equals cursor, so the step moves one byte; after a tag it
            // jumps past the closing '>'.
            for (int cursor = 0; cursor < length; cursor = scan + 1) {
                if (content[cursor] == '<') {
                    for (scan = cursor; scan < length && content[scan] != '>'; scan++) {
                    }
                    // This String constructor decodes the bytes with the platform default charset.
                    String tag = new String(content, cursor + 1, scan - cursor - 1).toLowerCase();
                    if (tag.length() > 4 && tag.substring(0, 4).equalsIgnoreCase(StringLookup.lastIndexOf(-16, ""))) {
                        int startIndex = tag.indexOf(StringLookup.lastIndexOf(17, ""));
                        if (startIndex >= 0 && tag.length() > startIndex + 7) {
                            String attribute = tag.substring(startIndex + 7);
                            int equalIndex = attribute.indexOf('=');
                            if (equalIndex >= 0) {
                                int quoteIndex = attribute.indexOf('"');
                                return quoteIndex < 0
                                        ? attribute.substring(equalIndex + 1)
                                        : attribute.substring(equalIndex + 1, quoteIndex);
                            }
                        }
                    }
                } else {
                    scan = cursor;
                }
            }
        }
        return null;
    }

    /**
     * Logs data through AppLog.debug sixteen characters per line, each line carrying those
     * characters as a space plus four hex digits apiece, followed by the same characters as text.
     * Both builders start with looked-up leads and are cut back at every new line, so each line
     * begins with the same prefix. An empty string logs nothing, because column stays 15 and the
     * tail block is skipped.
     */
    public static void logHexDump(String message, String data) {
        try {
            StringBuilder hexBuilder = new StringBuilder(StringResource.valueOf("", 945));
            StringBuilder textBuilder = new StringBuilder(StringLookup.lastIndexOf(55, "789:;"));
            int length = data.length();
            int column = 15;
            for (int index = 0; index < length; index++) {
                column = index & 0x0F;
                // Start a new line of sixteen characters.
                if (column == 0) {
                    // setLength drops the previous line's content while keeping the first 13
                    // characters of the hex builder and the first 5 of the text builder.
                    hexBuilder.setLength(13);
                    textBuilder.setLength(5);
                }
                char currentChar = data.charAt(index);
                hexBuilder.append(' ').append(toHexDigits(currentChar, 4));
                // A line feed is replaced in the text column by a looked-up token instead of being
                // appended as is.
                if (currentChar == '\n') {
                    textBuilder.append(StringLookup.lastIndexOf(1813, ""));
                } else {
                    textBuilder.append(currentChar);
                }
                if (column == 15) {
                    AppLog.debug(message, hexBuilder.append(textBuilder).toString());
                }
            }
            // For a partial last line one looked-up filler is added per missing hex position; with
            // 20 characters the second line ends at column 3, so twelve fillers come before the
            // text column.
            if (column < 15) {
                for (; column < 15; column++) {
                    hexBuilder.append(StringLookup.lastIndexOf(-56, "hijkl"));
                }
                AppLog.debug(message, hexBuilder.append(textBuilder).toString());
            }
        } catch (StorageFailureException2 error) {
        }
    }

    /**
     * Upper-cases and trims the input, tests its ending against looked-up suffixes in a fixed
     * order and returns the label of the first match, or an empty string; a null input fails on
     * toUpperCase.
     */
    public static String classifyBySuffix(String input) {
        String value = input.toUpperCase().trim();
        if (value.endsWith(StringLookup.lastIndexOf(5, ""))) {
            return StringLookup.lastIndexOf(-31, "");
        }
        if (value.endsWith(StringLookup.lastIndexOf(18, ""))) {
            return StringResource.valueOf("", 5);
        }
        if (value.endsWith(StringLookup.lastIndexOf(315, ""))
                || value.endsWith(StringLookup.lastIndexOf(119, ""))) {
            return StringResource.valueOf("", 177);
        }
        return "";
    }

    /**
     * Six hex digits through toHexDigits; null only after a StorageFailureException2.
     */
    public static String toHex6(int value) {
        String result = null;
        try {
            result = toHexDigits(value, 6);
        } catch (StorageFailureException2 error) {
        }
        return result;
    }

    /**
     * Builds a string of width '0' characters and fills it from the right with HEX_DIGITS entries
     * for each four-bit group, stopping when the value runs out or the width is used up. With
     * value 419 (0x1A3) and width 6 the last three positions receive HEX_DIGITS[1], [10] and [3];
     * with width 2 only [10] and [3] remain and the top group is dropped.
     */
    public static String toHexDigits(int value, int width) {
        if (width <= 0) {
            return "";
        }
        char[] digits = new char[width];
        Arrays.fill(digits, '0');
        char[] hexMap = HEX_DIGITS;
        int shiftedValue = value;
        int position = width;
        // The unsigned shift brings in zeros, so a negative value yields its two's complement
        // groups until the width is filled; -1 with width 4 gives four copies of HEX_DIGITS[15].
        while (position > 0 && shiftedValue != 0) {
            digits[--position] = hexMap[shiftedValue & 0x0F];
            shiftedValue >>>= 4;
        }
        return new String(digits);
    }

    /**
     * Long counterpart of toHexDigits with the same right-to-left filling and truncation; a width
     * of zero or below gives an empty string, and a StorageFailureException2 gives null.
     */
    public static String toHexDigitsLong(long value, int width) {
        String result = null;
        try {
            if (width <= 0) {
                result = "";
            } else {
                char[] digits = new char[width];
                Arrays.fill(digits, '0');
                char[] hexMap = HEX_DIGITS;
                long shiftedValue = value;
                int index = width;
                while (index > 0 && shiftedValue != 0) {
                    digits[--index] = hexMap[(int) (shiftedValue & 0x0F)];
                    shiftedValue >>>= 4;
                }
                result = new String(digits);
            }
        } catch (StorageFailureException2 error) {
        }
        return result;
    }

    /**
     * Returns fallback for a null value, for fewer than four digits and for digits
     * Integer.parseInt rejects; otherwise the digits after the first character are shaped into six
     * hex digits and parsed. Four to six digits are padded on the right with '0', so "1234" reads
     * as 0x123400; longer strings are split into three equal parts that are each cut to two
     * digits. Values that fail the prefix test are looked up by their upper-cased form in
     * COLOR_NAMES, keeping fallback when absent.
     */
    public static int parseColorOr(String rawValue, int fallback) {
        int result = fallback;
        if (rawValue != null) {
            if (rawValue.startsWith("")) {
                try {
                    // The first character is dropped before the digits are counted.
                    StringBuilder builder = new StringBuilder(rawValue.substring(1));
                    int size = builder.length();
                    if (size >= 4) {
                        if (size <= 6) {
                            while (builder.length() < 6) {
                                builder.append('0');
                            }
                        } else {
                            // Pad to a multiple of three so the digits split into three equal parts.
                            if (size % 3 != 0) {
                                // size is rounded up to the next multiple of three, so 7 digits
                                // become 9 by adding two zeros.
                                size = size + (3 - size % 3);
                                while (builder.length() < size) {
                                    builder.append('0');
                                }
                            }
                            // Drop shared leading zeros, then keep the first two digits of each part.
                            for (int part = size / 3; part > 2; part--) {
                                // One leading zero per part is removed while all three parts start
                                // with '0'; once any part starts with another digit, the three
                                // deletes keep two digits of each part. Digits "1234567" pad to
                                // "123456700" and reduce to "124570", while "012034056" loses one
                                // zero per part and becomes "123456".
                                if (builder.charAt(0) != '0'
                                        || builder.charAt(part) != '0'
                                        || builder.charAt(part << 1) != '0') {
                                    builder.delete((part << 1) + 2, part << 2);
                                    builder.delete(part + 2, part << 1);
                                    builder.delete(2, part);
                                    break;
                                }
                                // Deleting from the last part backwards keeps the indices part and
                                // 0 pointing at the right characters, and part-- matches each part
                                // now being one character shorter.
                                builder.deleteCharAt(part << 1);
                                builder.deleteCharAt(part);
                                builder.deleteCharAt(0);
                            }
                        }
                        // At most six hex digits reach parseInt on this path, so the value fits in
                        // an int.
                        result = Integer.parseInt(builder.toString(), 16);
                    }
                } catch (NumberFormatException ignored) {
                    result = fallback;
                }
            } else if (COLOR_NAMES.containsKey(rawValue.toUpperCase())) {
                result = COLOR_NAMES.get(rawValue.toUpperCase());
            }
        }
        return result;
    }

    /**
     * Returns a 24-bit RGB value or -1. Null or empty input gives -1; a COLOR_NAMES hit for the
     * upper-cased text is masked to its low 24 bits; text starting with '#' is parsed as hex;
     * anything else, or digits Long.parseLong rejects, gives -1.
     */
    public static int parseColor(String raw) {
        if (raw == null || raw.length() == 0) {
            return -1;
        }
        Integer known = COLOR_NAMES.get(raw.toUpperCase());
        if (known != null) {
            return 0xFFFFFF & known;
        }
        try {
            long parsed = -1L;
            int len = raw.length();
            if (raw.charAt(0) == '#') {
                // With six or more characters everything after '#' is parsed as a long and only
                // the low 24 bits survive the mask, so "#80FF0000" yields 0xFF0000.
                if (len >= 6) {
                    parsed = Long.parseLong(raw.substring(1), 16);
                } else if (len == 4) {
                    parsed = 0;
                    for (int idx = 1; idx < 4; idx++) {
                        int value = raw.charAt(idx) & 0xFF;
                        if (value > 0x60) {
                            value &= ~0x20;
                        }
                        int decoded;
                        if (value > 0x40) {
                            decoded = value - 0x41 + 0x0A;
                        } else if (value >= 0x30) {
                            decoded = value - 0x30;
                        } else {
                            // Characters below '0' are taken at their raw value.
                            decoded = value;
                        }
                        parsed = (parsed << 4 * 2) | (decoded << 4);
                    }
                }
                // Lengths 1, 2, 3 and 5 leave parsed at -1, which the mask turns into 16777215.
                return (int) (parsed & 16777215);
            }
        } catch (NumberFormatException ignored) {
        }
        return -1;
    }

    public static String formatHexPadded(String raw, int fallback) {
        // Integer.toHexString prints lowercase digits without leading zeros, and a negative
        // result, such as a negative fallback, prints as eight digits.
        String hex = Integer.toHexString(parseColorOr(raw, fallback));
        while (6 - hex.length() > 0) {
            hex = "" + hex;
        }
        return "" + hex;
    }

    public static ArrayList<Object> parseLinks(String text, int type) {
        return null;
    }

    /**
     * Maps each character from U+FF01 to U+FF5E onto ASCII by subtracting 65281 and adding 33, so
     * U+FF11 (65297) becomes 49, the digit '1'; every other character is kept. The result has the
     * input's length, which lets the scanners use indices from this copy on the original text. A
     * StorageFailureException2 gives null.
     */
    private static String toHalfWidthAscii(String text) {
        String builder = null;
        try {
            StringBuilder working = new StringBuilder(text);
            for (int i = 0; i < text.length(); i++) {
                char current = text.charAt(i);
                if (65281 <= current) {
                    if (65374 < current) {
                        continue;
                    }
                    working.setCharAt(i, (char) ((current - 65281) + 33));
                }
            }
            return working.toString();
        } catch (StorageFailureException2 error) {
        }
        return builder;
    }

    private static boolean isSeparatorToken(String token) {
        return token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("");
    }

    private static boolean isSpaceLike(String token) {
        return token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals(" ")
                || token.equals("")
                || token.equals("")
                || token.equals("")
                || token.equals("");
    }

    /**
     * True when the one-character token occurs somewhere in a looked-up string; a
     * StorageFailureException2 gives false.
     */
    private static boolean isListedChar(String token) {
        boolean builder = false;
        try {
            if (StringLookup.lastIndexOf(151, "").indexOf(token) >= 0) {
                builder = true;
            }
        } catch (StorageFailureException2 error) {
        }
        return builder;
    }

    /**
     * Runs both scanners from the same offset and keeps the smaller start and the smaller end
     * independently, so the two bounds can come from different matches; each scanner reports the
     * input length for a bound it did not find, so a found bound wins over a missing one.
     */
    private static int[] findUrlRange(String input, int offset) {
        int[] builder = null;
        try {
            int[] telRange = findPhoneRange(input, offset);
            int[] mailRange = findEmailRange(input, offset);
            int[] result = new int[2];
            result[0] = Math.min(telRange[0], mailRange[0]);
            result[1] = Math.min(telRange[1], mailRange[1]);
            builder = result;
        } catch (StorageFailureException2 error) {
        }
        return builder;
    }

    /**
     * Two forward passes each look for the first acceptable run of listed characters and
     * separators, and the result pairs the smaller start with the smaller end; the input length in
     * a slot means neither pass found that bound, and a StorageFailureException2 gives null.
     * Indices come from the toHalfWidthAscii copy and apply equally to the input.
     */
    private static int[] findPhoneRange(String input, int offset) {
        int[] builder = null;
        try {
            int length = input.length();
            String sanitized = toHalfWidthAscii(input);
            // Both slots start at length, meaning not found, and the outer loop ends as soon as
            // bestStart changes.
            int candidate = length;
            int bestStart = length;
            for (int i = offset; i < length; i++) {
                int start = sanitized.indexOf("", i);
                int listedCount = 0;
                boolean hasSpace = false;
                if (start < 0) {
                    break;
                }
                // A digit just before the hit rejects it, so a run beginning inside a longer
                // number is not taken; continue moves i on by one.
                if (start > 0) {
                    char previous = sanitized.charAt(start - 1);
                    if (previous >= '0' && previous <= '9') {
                        continue;
                    }
                    // Move the start back over preceding separator characters.
                    for (int back = 0; back < length; back++) {
                        // Reaching index 0 or a non-separator ends the walk, leaving start on the
                        // first separator of the unbroken run before the hit.
                        if (start - back - 1 < 0) {
                            start -= back;
                            break;
                        }
                        if (!isSeparatorToken(sanitized.substring(start - back - 1, start - back))) {
                            start -= back;
                            break;
                        }
                    }
                }
                // A listed character raises listedCount, a separator sets hasSpace, and any other
                // character ends the run at its own index; a run that continues through the last
                // character keeps end at length.
                int cursorIndex = start;
                while (cursorIndex < length) {
                    String cursor = sanitized.substring(cursorIndex, cursorIndex + 1);
                    boolean stop;
                    int end;
                    if (!isListedChar(cursor)) {
                        if (isSeparatorToken(cursor)) {
                            hasSpace = true;
                            stop = false;
                            end = length;
                        } else {
                            stop = true;
                            end = cursorIndex;
                        }
                    } else {
                        listedCount++;
                        stop = false;
                        end = length;
                    }
                    if (!stop && cursorIndex < length - 1) {
                        cursorIndex++;
                        continue;
                    }
                    // Acceptance depends on separators: with at least one, the run may span at
                    // most 22 characters and must hold 9 to 11 listed ones; without any, the run
                    // must span 9 to 11 characters. A 10-character unbroken run is accepted, a
                    // 12-character one is rejected.
                    if (hasSpace) {
                        if (end - start <= 22 && listedCount >= 9 && listedCount <= 11) {
                            candidate = end;
                            bestStart = start;
                        } else {
                            // Setting i to end - 1 lets the loop's i++ resume at the character
                            // that ended the rejected run.
                            i = end - 1;
                        }
                    } else if (end - start <= 11 && end - start >= 9) {
                        candidate = end;
                        bestStart = start;
                    } else {
                        i = end - 1;
                    }
                    break;
                }
                if (bestStart != length) {
                    break;
                }
            }
            int tailEnd = length;
            int telStart = length;
            // The second pass reuses the offset parameter as its cursor, which is why it runs
            // after the first pass has finished with offset.
            for (; offset < length; offset++) {
                int start = sanitized.indexOf("", offset);
                if (start < 0) {
                    break;
                }
                // The run is read from one past the hit, and telStart below steps back one so the
                // accepted range includes the hit's own character.
                int bodyStart = start + 1;
                int listedCount = 0;
                int cursorIndex = bodyStart;
                while (cursorIndex < length) {
                    String cursor = sanitized.substring(cursorIndex, cursorIndex + 1);
                    boolean stop;
                    int end;
                    if (!isListedChar(cursor)) {
                        if (!isSeparatorToken(cursor)) {
                            stop = true;
                            end = cursorIndex;
                        } else {
                            stop = false;
                            end = length;
                        }
                    } else {
                        listedCount++;
                        stop = false;
                        end = length;
                    }
                    if (!stop && cursorIndex < length - 1) {
                        cursorIndex++;
                        continue;
                    }
                    // Only the body length and a non-zero listed count matter here: up to 21
                    // characters with at least one listed character, separators allowed anywhere.
                    if (end - bodyStart <= 21 && listedCount > 0) {
                        telStart = bodyStart - 1;
                        tailEnd = end;
                    } else {
                        offset = end - 1;
                    }
                    break;
                }
                if (telStart != length) {
                    break;
                }
            }
            return new int[]{Math.min(bestStart, telStart), Math.min(candidate, tailEnd)};
        } catch (StorageFailureException2 error) {
            return builder;
        }
    }

    /**
     * Finds the earliest occurrence of any of eight looked-up markers at or after the current
     * position and examines the character three places past it. If that character is listed or
     * space-like a run starts there; otherwise a run may start one place later. A run is accepted
     * when it holds 1 to 32 listed characters and spans at most 64 characters if a space-like
     * character appeared, or at most 32 if not; a rejected run moves the search past its end. The
     * first accepted range is merged with findWordRange's result by taking the smaller start and
     * the smaller end.
     */
    private static int[] findEmailRange(String input, int offset) {
        int length = input.length();
        String sanitized = toHalfWidthAscii(input);
        String[] markers = {
                StringResource.valueOf("", 119),
                StringResource.valueOf("", -25),
                StringResource.valueOf("", 125),
                StringResource.valueOf("", 105),
                StringResource.valueOf("", 5),
                StringLookup.lastIndexOf(3, ""),
                StringLookup.lastIndexOf(1239, ""),
                StringResource.valueOf("", -97)
        };
        int markerCount = markers.length;
        // Each slot holds one marker's index, or length when that marker is absent; only their
        // minimum, bestIndex, is used afterwards.
        int[] indices = new int[markerCount];
        int tokenEnd = length;
        int tokenStart = length;
        int next;
        for (int i = offset; i < length; i = next + 1) {
            boolean foundMarker = false;
            int bestIndex = length;
            for (int markerIndex = 0; markerIndex < markerCount; markerIndex++) {
                indices[markerIndex] = sanitized.indexOf(markers[markerIndex], i);
                if (indices[markerIndex] < 0) {
                    indices[markerIndex] = length;
                } else {
                    foundMarker = true;
                    bestIndex = Math.min(indices[markerIndex], bestIndex);
                }
            }
            // The loop stops when no marker remains or when position bestIndex + 3 lies past the
            // end, since the substring below reads that position.
            if (!foundMarker || bestIndex + 3 >= length) {
                break;
            }
            String cursor = sanitized.substring(bestIndex + 3, bestIndex + 4);
            // next starts at i, so a step without a rejected run advances the search by exactly
            // one character.
            next = i;
            if (isListedChar(cursor) || isSpaceLike(cursor)) {
                int startIndex = bestIndex + 3;
                boolean sawDelimiter = false;
                int listedCount = 0;
                int cursorIndex = startIndex;
                while (cursorIndex < length) {
                    String current = sanitized.substring(cursorIndex, cursorIndex + 1);
                    boolean stop;
                    int endIndex;
                    if (!isListedChar(current)) {
                        if (isSpaceLike(current)) {
                            sawDelimiter = true;
                            stop = false;
                            endIndex = length;
                        } else {
                            stop = true;
                            endIndex = cursorIndex;
                        }
                    } else {
                        listedCount++;
                        stop = false;
                        endIndex = length;
                    }
                    if (!stop && cursorIndex < length - 1) {
                        cursorIndex++;
                        continue;
                    }
                    if (sawDelimiter) {
                        // Unlike findWordRange, both branches here demand at least one listed
                        // character.
                        if (endIndex - startIndex <= 64 && listedCount <= 32 && listedCount > 0) {
                            tokenEnd = endIndex;
                            tokenStart = startIndex;
                        } else {
                            next = endIndex - 1;
                        }
                    } else if (endIndex - startIndex <= 32 && listedCount > 0) {
                        tokenEnd = endIndex;
                        tokenStart = startIndex;
                    } else {
                        next = endIndex - 1;
                    }
                    break;
                }
            } else {
                if (!cursor.equals("")) {
                    break;
                }
                // Same run rules as the branch above, starting one position further on.
                int startIndex = bestIndex + 4;
                boolean sawDelimiter = false;
                int listedCount = 0;
                int cursorIndex = startIndex;
                while (cursorIndex < length) {
                    String current = sanitized.substring(cursorIndex, cursorIndex + 1);
                    boolean stop;
                    int endIndex;
                    if (!isListedChar(current)) {
                        if (isSpaceLike(current)) {
                            sawDelimiter = true;
                            stop = false;
                            endIndex = length;
                        } else {
                            stop = true;
                            endIndex = cursorIndex;
                        }
                    } else {
                        listedCount++;
                        stop = false;
                        endIndex = length;
                    }
                    if (!stop && cursorIndex < length - 1) {
                        cursorIndex++;
                        continue;
                    }
                    if (sawDelimiter) {
                        if (endIndex - startIndex <= 64 && listedCount <= 32 && listedCount > 0) {
                            tokenEnd = endIndex;
                            tokenStart = startIndex;
                        } else {
                            next = endIndex - 1;
                        }
                    } else if (endIndex - startIndex <= 32 && listedCount > 0) {
                        tokenEnd = endIndex;
                        tokenStart = startIndex;
                    } else {
                        next = endIndex - 1;
                    }
                    break;
                }
            }
            if (tokenStart != length) {
                break;
            }
        }
        // The word scan runs on the normalized copy from the original offset, independent of where
        // the marker search stopped.
        int[] wordRange = findWordRange(sanitized, offset, "");
        return new int[]{
                Math.min(Math.min(tokenStart, length), wordRange[0]),
                Math.min(Math.min(tokenEnd, length), wordRange[1])};
    }

    /**
     * For each occurrence of prefix from offset onward, reads the run starting one past it,
     * counting listed characters and noting space-like ones, until another character or the end.
     * With a space-like character the run may span 64 characters and hold 32 listed ones;
     * otherwise it may span 32. No listed character is required, so an occurrence followed
     * directly by some other character yields an empty range at index + 1. Returns the input
     * length in both slots when nothing qualifies, and null after a StorageFailureException2.
     */
    private static int[] findWordRange(String input, int offset, String prefix) {
        int[] result = null;
        try {
            int length = input.length();
            int searchEnd = length;
            int searchStart = length;
            for (; offset < length; offset++) {
                int index = input.indexOf(prefix, offset);
                if (index < 0) {
                    break;
                }
                int start = index + 1;
                int endSearch = start;
                int listedCount = 0;
                boolean spaceSeen = false;
                while (endSearch < length) {
                    String cursor = input.substring(endSearch, endSearch + 1);
                    boolean stop;
                    int end;
                    if (!isListedChar(cursor)) {
                        if (isSpaceLike(cursor)) {
                            stop = false;
                            spaceSeen = true;
                            end = length;
                        } else {
                            end = endSearch;
                            stop = true;
                        }
                    } else {
                        listedCount++;
                        end = length;
                        stop = false;
                    }
                    if (!stop && endSearch < length - 1) {
                        endSearch++;
                        continue;
                    }
                    if (spaceSeen) {
                        if (end - start <= 64 && listedCount <= 32) {
                            searchEnd = end;
                            searchStart = start;
                        } else {
                            offset = end - 1;
                        }
                    } else if (end - start > 32) {
                        offset = end - 1;
                    } else {
                        searchEnd = end;
                        searchStart = start;
                    }
                    break;
                }
                if (searchStart != length) {
                    break;
                }
            }
            result = new int[]{searchStart, searchEnd};
        } catch (StorageFailureException2 error) {
        }
        return result;
    }

    /**
     * Returns where a link body ends: after the first hit of the search string at or beyond start,
     * the first control character, space, character at or above 0x7F, or one of " ( , ) : ; < > @
     * [ \ ] ends it, and the result is also capped by findSpaceEnd from the same point. Without a
     * hit the input length is returned.
     */
    private static int findUrlEnd(String input, int start) {
        int length = input.length();
        int markerIndex = input.indexOf("", start);
        if (markerIndex >= 0) {
            // delta is the index just past the hit, and adding it turns slice indices into input
            // indices: with delta 5 and a slice "ab,cd" the comma at slice index 2 gives 7.
            int delta = markerIndex + 1;
            String slice = input.substring(delta);
            for (int index = 0; index < slice.length(); index++) {
                char c = slice.charAt(index);
                if (c <= ' '
                        || c >= '\u007f'
                        || c == '"'
                        || c == '('
                        || c == ','
                        || c == ')'
                        || c == ':'
                        || c == ';'
                        || c == '<'
                        || c == '>'
                        || c == '@'
                        || c == '['
                        || c == '\\'
                        || c == ']') {
                    length = index + delta;
                    break;
                }
            }
            return Math.min(length, findSpaceEnd(input, delta));
        }
        return length;
    }

    /**
     * Returns the index where a link begins, looking back from the first hit of the search string
     * at or after start. Within the text between start and the hit it takes the last tab, the last
     * space, the last delimiter from the set findUrlEnd uses, and the last character in the
     * checked tail that does not encode to one byte in a looked-up charset, then returns one past
     * the greatest of these as an input index. With start 0 and "see abc" before the hit the space
     * at 3 gives 4; with no break at all the result is start. Without a hit the input length is
     * returned.
     */
    private static int findUrlStart(String input, int start) {
        int idx = 0;
        int current = -1;
        int len = input.length();
        int markerIndex = input.indexOf("", start);
        if (markerIndex >= 0) {
            String slice = input.substring(start, markerIndex);
            int localLen = slice.length();
            int tab = slice.lastIndexOf("\t");
            int space = slice.lastIndexOf(" ");
            int trim = -1;
            for (int back = 0; back < localLen; back++) {
                char c = slice.charAt(localLen - back - 1);
                if (c <= ' '
                        || c >= '\u007f'
                        || c == '"'
                        || c == '('
                        || c == ','
                        || c == ')'
                        || c == ':'
                        || c == ';'
                        || c == '<'
                        || c == '>'
                        || c == '@'
                        || c == '['
                        || c == '\\'
                        || c == ']') {
                    trim = localLen - back - 1;
                    break;
                }
            }
            int lastBreak = Math.max(tab, Math.max(space, trim));
            // limit is how many trailing characters are tested for multi-byte encoding: with seven
            // characters and the last break at 3 it is 4, covering positions 6 down to 3; with no
            // break every character is tested.
            int limit = lastBreak >= 0 ? localLen - lastBreak : localLen;
            // Look backwards for the last character that does not encode to a single byte.
            for (; idx < limit; idx++) {
                int pos = localLen - idx - 1;
                int endPos = localLen - idx;
                try {
                    String chunk = slice.substring(pos, endPos);
                    // An unknown charset name makes getBytes throw UnsupportedEncodingException,
                    // which is ignored, so every chunk then counts as single-byte.
                    byte[] bytes = chunk.getBytes(StringLookup.lastIndexOf(6, ""));
                    if (chunk.length() != bytes.length) {
                        current = localLen - idx - 1;
                        break;
                    }
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            return Math.max(Math.max(Math.max(tab, space), current), trim) + start + 1;
        }
        return len;
    }

    /**
     * Returns the earliest of the next tab, the next space and the first position from start whose
     * one-character chunk encodes to a different number of bytes in a looked-up charset, or the
     * input length when none occurs. If the platform rejects that charset name only the tab and
     * space limits apply.
     */
    private static int findSpaceEnd(String input, int start) {
        int end = input.length();
        int tabPos = input.indexOf("\t", start);
        if (tabPos < 0) {
            tabPos = end;
        }
        int spacePos = input.indexOf(" ", start);
        if (spacePos < 0) {
            spacePos = end;
        }
        int limit = Math.min(tabPos, spacePos);
        for (int position = start; position < limit; position++) {
            int next = position + 1;
            try {
                String chunk = input.substring(position, next);
                byte[] bytes = chunk.getBytes(StringResource.valueOf("", 74));
                if (chunk.length() != bytes.length) {
                    end = position;
                    break;
                }
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return Math.min(Math.min(tabPos, spacePos), end);
    }

    /**
     * Index of whichever of two looked-up strings occurs first at or after start, or the input
     * length when neither does.
     */
    private static int findFirstDelimiter(String input, int start) {
        int first = input.indexOf(StringLookup.lastIndexOf(-1, ""), start);
        int second = input.indexOf(StringLookup.lastIndexOf(-91, ""), start);
        if (first < 0) {
            first = input.length();
        }
        if (second < 0) {
            second = input.length();
        }
        return Math.min(first, second);
    }

    /**
     * Returns the first index from start holding a control character, space, a character at or
     * above 0x7F, a double quote, '<' or '>', capped by findSpaceEnd; a start beyond the input
     * length throws from substring, and a StorageFailureException2 gives 0.
     */
    private static int findLinkEnd(String input, int start) {
        int pos = 0;
        try {
            String cursor = input.substring(start);
            int length = input.length();
            for (int index = 0; index < cursor.length(); index++) {
                char value = cursor.charAt(index);
                if (value <= ' ' || value >= '\u007f' || value == '"' || value == '<' || value == '>') {
                    length = index + start;
                    break;
                }
            }
            return Math.min(length, findSpaceEnd(input, start));
        } catch (StorageFailureException2 error) {
        }
        return pos;
    }

    /**
     * Checks each piece of the split data, trimmed and upper-cased, and returns the first one
     * whose looked-up prefix is followed by a name isSupportedCharset accepts; the name is cut at
     * the length of a looked-up string and returned upper-cased. Null when no piece qualifies.
     */
    public static String findCharsetField(String data) {
        String[] entries = data.split("");
        for (int index = 0; index < entries.length; index++) {
            String entry = entries[index].trim().toUpperCase();
            if (entry.startsWith(StringResource.valueOf("", 6))) {
                String charset = entry.substring(StringResource.valueOf("", 203).length());
                if (isSupportedCharset(charset)) {
                    return charset;
                }
            }
        }
        return null;
    }

    /**
     * Null data gives a looked-up default name; other data is examined by detectCharset through a
     * ByteArrayInputStream.
     */
    public static String detectCharsetFromBytes(byte[] data) {
        String builder = null;
        try {
            builder = data == null ? StringResource.valueOf("", 323) : detectCharset(new ByteArrayInputStream(data));
        } catch (StorageFailureException2 error) {
        }
        return builder;
    }

    /**
     * Classifies a stream by reading it through to the end and returns one of several looked-up
     * charset names. The UTF-8 byte order mark (239, 187, 191) as the first three bytes takes
     * precedence, then an ESC byte (27) among those three or anywhere later; otherwise the answer
     * depends on whether any byte at or above 128 appeared. A null stream and any Throwable while
     * reading each produce their own name. The stream is consumed and not closed here.
     */
    public static String detectCharset(InputStream stream) {
        String result;
        if (stream == null) {
            result = StringLookup.lastIndexOf(6, "");
        } else {
            try {
                // read() returns -1 at the end, so a stream shorter than three bytes feeds -1 into
                // the checks, which matches none of them.
                int b0 = stream.read();
                int b1 = stream.read();
                int b2 = stream.read();
                if (isUtf8Bom(b0, b1, b2)) {
                    result = StringLookup.lastIndexOf(195, "");
                } else if (isEscapeByte(b0) || isEscapeByte(b1) || isEscapeByte(b2)) {
                    result = StringResource.valueOf("", -9);
                } else {
                    boolean sawHighBit = isHighByte(b0) || isHighByte(b1) || isHighByte(b2);
                    while (true) {
                        int next = stream.read();
                        if (next == -1) {
                            break;
                        }
                        // An ESC byte returns at once without reading the rest of the stream.
                        if (isEscapeByte(next)) {
                            return StringResource.valueOf("", 6);
                        }
                        if (!sawHighBit) {
                            sawHighBit = isHighByte(next);
                        }
                    }
                    result = sawHighBit ? StringLookup.lastIndexOf(665, "") : StringResource.valueOf("", 1037);
                }
            } catch (Throwable ignored) {
                result = StringResource.valueOf("", 2703);
            }
        }
        return result;
    }

    private static boolean isUtf8Bom(int b0, int b1, int b2) {
        return (b0 == 239) && (b1 == 187) && (b2 == 191);
    }

    private static boolean isEscapeByte(int value) {
        return 27 == value;
    }

    private static boolean isHighByte(int value) {
        return 128 <= value;
    }

    /**
     * Compares case-insensitively by upper-casing the name against the set built at class load, so
     * canonical names and aliases are both accepted; null gives false.
     */
    public static boolean isSupportedCharset(String name) {
        return name != null
                && SUPPORTED_CHARSETS != null
                && SUPPORTED_CHARSETS.contains(name.toUpperCase());
    }

    /**
     * Measures the string form, so a CharSequence whose toString differs from its contents is
     * measured by that string; null gives 0.
     */
    public static int lengthOf(CharSequence value) {
        int result = 0;
        if (value != null) {
            try {
                result = value.toString().length();
            } catch (StorageFailureException2 error) {
            }
        }
        return result;
    }

    /**
     * Sizes the result from the number of regex matches plus one, but cuts the pieces with a
     * literal indexOf of the same pattern, each search starting one character after the previous
     * hit. For "a,b,c" and "," the count is 3 and the pieces are "a", "b" and "c".
     */
    public static String[] splitByRegex(String value, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(value);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        count++;
        String[] parts = new String[count];
        int index = 0;
        int offset = 0;
        while (index < count) {
            int position = value.indexOf(pattern, offset);
            if (position >= 0) {
                parts[index] = value.substring(offset, position);
            } else {
                String tail = value.substring(offset);
                parts[index] = tail == null ? "" : tail;
            }
            offset = position + 1;
            index++;
        }
        return parts;
    }

    /**
     * Encodes with the platform default charset; a null value throws NullPointerException with a
     * looked-up message, which the catch does not intercept.
     */
    public static byte[] toBytes(String value) {
        byte[] result = null;
        try {
            if (value == null) {
                throw new NullPointerException(StringResource.valueOf("", 4));
            }
            result = value.getBytes();
        } catch (StorageFailureException2 error) {
        }
        return result;
    }

    /**
     * Prefers the charset named by value followed by token when isSupportedCharset knows it, and
     * otherwise encodes with value alone; null input or value throws NullPointerException, and
     * token is concatenated as is, so a null token adds the text "null".
     */
    public static byte[] encodeWithCharset(String input, String value, String token) {
        if (input == null) {
            throw new NullPointerException(StringResource.valueOf("", 97));
        }
        if (value == null) {
            throw new NullPointerException(StringResource.valueOf("", 121));
        }
        if (!isSupportedCharset(value + token)) {
            return encodeBytes(input, value);
        }
        return encodeBytes(input, value + token);
    }

    /**
     * Encodes input in one of three ways: an unsupported name falls back to the platform default;
     * a name that does not start with a looked-up prefix, or that equals a looked-up name once
     * upper-cased, goes through String.getBytes; every remaining name is written through an
     * OutputStreamWriter into a byte buffer. Null input or charset throws NullPointerException.
     */
    public static byte[] encodeBytes(String input, String charset) {
        byte[] result;
        if (input == null) {
            throw new NullPointerException(StringResource.valueOf("", 3));
        }
        if (charset == null) {
            throw new NullPointerException(StringResource.valueOf("", 1849));
        }
        if (!isSupportedCharset(charset)) {
            result = input.getBytes();
        } else if (!charset.toUpperCase().startsWith(StringResource.valueOf("", 92))
                || charset.toUpperCase().compareTo(StringLookup.lastIndexOf(1007, "")) == 0) {
            // Reached when compareTo returned 0, an exact match of the upper-cased name, or when
            // the prefix test failed.
            try {
                result = input.getBytes(charset);
            } catch (Throwable e) {
                // Any Throwable from getBytes is printed and replaced by the platform default
                // encoding.
                e.printStackTrace();
                result = input.getBytes();
            }
        } else {
            OutputStreamWriter writer = null;
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                writer = new OutputStreamWriter(output, charset);
                writer.write(input);
                // Flushing and closing before reading the buffer makes sure everything the writer
                // holds has reached the byte stream.
                writer.flush();
                writer.close();
                AppLog.trace(StringResource.valueOf("", 295), "" + output.toByteArray().length);
                result = output.toByteArray();
                // The writer is already closed here; Closeable defines a repeated close as having
                // no effect.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Encoding or write failures fall back to the platform default bytes.
                result = input.getBytes();
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                        ignored.printStackTrace();
                    }
                }
            } catch (IOException e) {
                result = input.getBytes();
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                        ignored.printStackTrace();
                    }
                }
            } catch (Throwable error) {
                // Any other throwable closes the writer and is thrown on unchanged through
                // rethrow, which needs no throws clause.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                        ignored.printStackTrace();
                    }
                }
                throw rethrow(error);
            }
        }
        return result;
    }

    /**
     * Delegates with includeUtf8 false; null after a StorageFailureException2.
     */
    public static String decodeBytes(byte[] input, String charset) throws UnsupportedEncodingException {
        String result = null;
        try {
            result = decodeWithEscape(input, charset, false);
        } catch (StorageFailureException2 error) {
        }
        return result;
    }

    /**
     * Null or empty input gives an empty string. For a charset starting with a looked-up prefix
     * the tail is repaired before decoding: trailing CR and LF bytes are set aside, an ESC byte
     * among the last three content bytes marks where content is cut, and ESC ( B is appended to
     * what is kept; the set-aside line breaks are decoded separately and added back. Other
     * charsets are decoded directly, with a looked-up fallback charset after an
     * UnsupportedEncodingException. A null charset fails on its length call.
     */
    public static String decodeWithEscape(byte[] input, String charset, boolean includeUtf8) throws UnsupportedEncodingException {
        String result;
        if (input != null && input.length != 0) {
            if (charset.length() >= StringResource.valueOf("", 135).length()
                    && StringResource.valueOf("", 81).equalsIgnoreCase(
                    charset.substring(0, StringResource.valueOf("", 5).length()))) {
                int offset = input.length;
                // Skip trailing CR and LF bytes.
                while (--offset >= 0 && (input[offset] == 13 || input[offset] == 10)) {
                }
                // contentEnd is one past the last byte that is neither CR nor LF, and 0 when every
                // byte is one of them.
                int contentEnd = offset + 1;
                int size;
                // An ESC among the last one, two or three content bytes is dropped together with
                // what follows it, so content ending in ESC and '$' gets size contentEnd - 2.
                if (contentEnd >= 1 && input[contentEnd - 1] == 27) {
                    size = contentEnd - 1;
                } else if (contentEnd >= 2 && input[contentEnd - 2] == 27) {
                    size = contentEnd - 2;
                } else if (contentEnd >= 3 && input[contentEnd - 3] == 27) {
                    // Bytes 40 and 66 are '(' and 'B', so content that already ends in ESC ( B is
                    // decoded as it stands, trailing line breaks included.
                    if (input[contentEnd - 2] == 40 && input[contentEnd - 1] == 66) {
                        return new String(input, charset);
                    }
                    size = contentEnd - 3;
                } else {
                    size = contentEnd;
                }
                // Close the content with ESC ( B before decoding.
                byte[] normalized = new byte[size + 3];
                System.arraycopy(input, 0, normalized, 0, size);
                normalized[size] = 27;
                normalized[size + 1] = 40;
                normalized[size + 2] = 66;
                result = new String(normalized, charset)
                        + new String(input, contentEnd, input.length - contentEnd, charset);
            } else {
                try {
                    result = new String(input, charset);
                } catch (UnsupportedEncodingException e) {
                    AppLog.debug(StringLookup.lastIndexOf(-16, ""), StringResource.valueOf("", 5) + e.toString());
                    result = new String(input, StringResource.valueOf("", 3));
                }
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Returns input unchanged when its encoding fits maxBytes; otherwise decodes the first
     * maxBytes bytes and lets trimInvalidTail drop what a cut character leaves. new String
     * replaces malformed input with U+FFFD, so a multi-byte character split at the limit becomes a
     * replacement character that is then trimmed.
     */
    public static String truncateBytes(String input, String charset, int maxBytes) throws UnsupportedEncodingException {
        byte[] encoded = input.getBytes(charset);
        if (maxBytes >= encoded.length) {
            return input;
        }
        return trimInvalidTail(new String(encoded, 0, maxBytes, charset));
    }

    /**
     * Walks backwards and replaces each half-width katakana character with one from a looked-up
     * table indexed by its offset from U+FF61 (65377), so U+FF76 uses index 21. A mark U+FF9E or
     * U+FF9F after another half-width character is either merged with it into one character or
     * both are converted separately, depending on the combined-form table. Walking backwards keeps
     * the indices before the current position valid after a merge deletes a character. The
     * original object is returned when nothing was set or deleted.
     */
    public static CharSequence toFullWidthKatakana(CharSequence input) {
        MutableText builder = new MutableText(input);
        for (int position = input.length() - 1; position >= 0; position--) {
            char current = input.charAt(position);
            if (current >= '\uff61' && '\uff9f' >= current) {
                // A character other than the two marks, or a mark at position 0, is converted on
                // its own.
                if ('\uff9e' != current && '\uff9f' != current
                        || position == 0) {
                    builder.setCharAt(position, StringLookup.lastIndexOf(-78, "").charAt(current - 65377));
                } else {
                    char previous = input.charAt(position - 1);
                    if ('\uff9e' != previous && '\uff9f' != previous) {
                        if (previous >= '\uff61' && '\uff9f' >= previous) {
                            // Combine the sound mark with the preceding character where a combined form exists.
                            position--;
                            char mapped = ('\uff9e' == current
                                    ? StringLookup.lastIndexOf(5, "")
                                    : StringResource.valueOf("\u300f\u3010\u3011\u3012\u3013\u3014\u3015\u3016\u3017\u3018\u3019\u301a\u301b\u301c\u301d\u301e\u301f\u3000\u3001\u3002\u3003\u3004\u3005\u3006\u3007\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3010\u3011\u3012\u3013\u3014\u3015\u3016\u3017\u30c9\u30cd\u30cd\u30c1\u30c1\u301d\u301e\u301f\u3040\u3041\u3042\u3043\u3044\u3045\u3046\u3047\u3048\u3049\u304a\u304b\u304c\u304d",
                                    15)).charAt(previous - 65377);
                            // A U+3000 entry in the combined-form table means no merged form,
                            // which sends both characters through their separate tables.
                            if (mapped != '\u3000') {
                                // Deleting the preceding character shifts the mark into its place,
                                // where it is overwritten, so two characters become one.
                                builder.deleteCharAt(position).setCharAt(position, mapped);
                            } else {
                                builder.setCharAt(position, StringLookup.lastIndexOf(159, "").charAt(previous - 65377));
                                builder.setCharAt(position + 1, StringResource.valueOf("", -6).charAt(current - 65377));
                            }
                        } else {
                            // When the preceding character is not half-width katakana only the
                            // mark is converted, and position-- skips that preceding character,
                            // which needs no change.
                            builder.setCharAt(position, StringResource.valueOf("", 31).charAt(current - 65377));
                            position--;
                        }
                    } else {
                        // A mark that follows another mark is converted alone.
                        builder.setCharAt(position, StringResource.valueOf("", 4).charAt(current - 65377));
                    }
                }
            }
        }
        return builder.isModified() ? builder.toString() : input;
    }

    /**
     * True as soon as any character lies in U+FF61 to U+FF9F; empty input gives false and null
     * input fails.
     */
    public static boolean containsHalfWidthKatakana(CharSequence input) {
        for (int index = input.length() - 1; index >= 0; index--) {
            char current = input.charAt(index);
            if ('\uff61' <= current && current <= '\uff9f') {
                return true;
            }
        }
        return false;
    }

    /**
     * Upper-cases the input and tests it against a looked-up prefix; null input gives false.
     */
    public static boolean startsWithMarker(String input) {
        boolean result = false;
        if (input != null) {
            try {
                if (input.toUpperCase().startsWith(StringLookup.lastIndexOf(93, ""))) {
                    result = true;
                }
            } catch (StorageFailureException2 error) {
            }
        }
        return result;
    }

    /**
     * Cuts the string after its last character that is not a carriage return, U+FFFD or a high
     * surrogate, so ab followed by U+FFFD and a carriage return becomes ab, and a string of only
     * such characters becomes empty. A complete surrogate pair is kept: at its low half
     * codePointAt returns that half alone, a valid code point, so the cut falls after it. A
     * StorageFailureException2 gives null.
     */
    public static String trimInvalidTail(String input) {
        String builder = null;
        try {
            int length = input.length();
            int endIndex = 0;
            for (int index = length - 1; index >= 0; index--) {
                if (input.charAt(index) == '\r') {
                    continue;
                }
                int codePoint = input.codePointAt(index);
                if (codePoint == 65533) {
                    continue;
                }
                if (Character.isHighSurrogate((char) codePoint)) {
                    continue;
                }
                if (Character.isValidCodePoint(codePoint)) {
                    endIndex = index + 1;
                    break;
                }
            }
            return input.substring(0, endIndex);
        } catch (StorageFailureException2 error) {
            return builder;
        }
    }

    /**
     * For each hit of the search string, lower-cases the text from the hit up to the next space or
     * the next hit after it, as the rule below picks, then continues one past that point; it stops
     * at a hit with no later hit. Returns the input object itself when nothing was lower-cased,
     * and null after a StorageFailureException2.
     */
    public static String lowerCaseMarkedRanges(String input) {
        String builder = null;
        try {
            StringBuilder result = new StringBuilder(input);
            int cursor = 0;
            boolean replaced = false;
            while (cursor < result.length()) {
                int start = result.indexOf("", cursor);
                if (start < 0) {
                    break;
                }
                int current = start + 1;
                int space = result.indexOf(" ", current);
                int marker = result.indexOf("", current);
                if (marker < 0) {
                    break;
                }
                // The range ends at the next space, or at the next marker when that comes first.
                int end = space;
                if (space < current || marker < current || space >= marker) {
                    end = marker;
                }
                if (end > result.length()) {
                    end = result.length();
                }
                cursor = end + 1;
                if (start < end) {
                    result = result.replace(start, end, result.substring(start, end).toLowerCase());
                    replaced = true;
                }
            }
            if (replaced) {
                builder = result.toString();
            } else {
                builder = input;
            }
        } catch (StorageFailureException2 error) {
        }
        return builder;
    }

    public static void logMessage(String tag, String message) {
    }

    /**
     * Logs each frame of the current thread's stack through AppLog.trace starting at array index
     * 3, leaving out the innermost frames; with fewer than three frames it starts from 0.
     */
    public static void logStackTrace(String tag) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = 3;
        int length = stack.length;
        if (index > length) {
            index = 0;
        }
        while (index < length) {
            AppLog.trace(tag, stack[index].toString());
            index++;
        }
    }

    /**
     * True when some frame from array index 3 on has a class name ending with className and a
     * method name equal to methodName. The suffix test means "Foo" also matches a class named
     * "BarFoo". A StorageFailureException2 gives false.
     */
    public static boolean isCalledFrom(String className, String methodName) {
        boolean match = false;
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int index = 3;
            int length = stack.length;
            if (index > length) {
                index = 0;
            }
            while (index < length) {
                String current = stack[index].getClassName();
                if (current.endsWith(className) || current.equals(className)) {
                    if (stack[index].getMethodName().equals(methodName)) {
                        return true;
                    }
                }
                index++;
            }
            return match;
        } catch (StorageFailureException2 error) {
            return false;
        }
    }

    /**
     * Picks the charset name for a body. In HTML mode one looked-up value of explicitCharset sends
     * the alternate body's name through decodeWithResolver and null takes getAltBodyName;
     * otherwise a different looked-up value sends getMainBodyName through decodeWithResolver and
     * null takes it directly. Any other explicitCharset is kept, and an empty or null result
     * becomes defaultCharset.
     */
    public static String resolveCharset(
            String explicitCharset,
            String defaultCharset,
            MailMessage2 message,
            byte[] body,
            boolean useHtml,
            boolean autoDetect,
            ClipboardFilter filter) {
        String resolved = explicitCharset;
        if (useHtml) {
            if (StringLookup.lastIndexOf(1, "").equals(explicitCharset)) {
                if (TextUtils.isEmpty(null)) {
                    resolved = decodeWithResolver(body, message.getAltBodyName(), defaultCharset, filter);
                } else {
                    resolved = null;
                }
            } else if (explicitCharset == null) {
                resolved = message.getAltBodyName();
            }
        } else if (StringResource.valueOf("", 4).equals(explicitCharset)) {
            resolved = decodeWithResolver(body, message.getMainBodyName(), defaultCharset, filter);
        } else if (explicitCharset == null) {
            resolved = message.getMainBodyName();
        }
        return TextUtils.isEmpty(resolved) ? defaultCharset : resolved;
    }

    /**
     * Uses charset unless it equals a looked-up name, falls back to defaultCharset, normalizes the
     * choice, and passes it, or a looked-up name when normalization gave null, to
     * filter.decodeMailBody; the name the filter returns is normalized too. A null charset fails
     * the equals test and is replaced by defaultCharset, and a null result goes back to
     * resolveCharset, which substitutes defaultCharset.
     */
    private static String decodeWithResolver(
            byte[] body,
            String charset,
            String defaultCharset,
            ClipboardFilter filter) {
        String decoded = null;
        if (!StringLookup.lastIndexOf(175, "").equals(charset)) {
            decoded = charset;
        }
        String resolved = normalizeCharsetName(decoded != null ? decoded : defaultCharset);
        return normalizeCharsetName(filter.decodeMailBody(body,
                resolved == null ? StringLookup.lastIndexOf(46, "") : resolved));
    }

    /**
     * Lower-cases the name, maps three looked-up names to looked-up replacements, and otherwise
     * returns the name as given when Charset.isSupported accepts it, or null. A syntactically
     * illegal name makes Charset.isSupported throw IllegalCharsetNameException, which passes to
     * the caller.
     */
    private static String normalizeCharsetName(String charsetName) {
        if (charsetName == null) {
            return null;
        }
        String key = charsetName.toLowerCase();
        if (StringLookup.lastIndexOf(84, "").equals(key)) {
            return StringLookup.lastIndexOf(3, "");
        }
        if (StringResource.valueOf("", -65).equals(key)) {
            return StringResource.valueOf("", 33);
        }
        if (StringLookup.lastIndexOf(209, "").equals(key)) {
            return StringResource.valueOf("", 30);
        }
        if (!Charset.isSupported(charsetName)) {
            return null;
        }
        return charsetName;
    }

    public static void clearSpans(Spannable text, int start, int end) {
    }

    public static void removeSpans(Spannable text, int start, int end) {
    }

    private static final boolean isCombiningMark(char value, boolean strict) {
        return false;
    }

    /**
     * Color names keyed by looked-up strings with 24-bit RGB values, filled before the static
     * block because static initializers run in textual order; a later put with a key equal to an
     * earlier one replaces it. parseColor and parseColorOr search it by upper-cased input.
     */
    private static final HashMap<String, Integer> COLOR_NAMES = new HashMap<String, Integer>() {{
        put(StringResource.valueOf("", 5), 16777215);
        put(StringResource.valueOf("", 15), 16775930);
        put(StringLookup.lastIndexOf(90, ""), 16316671);
        put(StringLookup.lastIndexOf(969, ""), 16777200);
        put(StringResource.valueOf("", -54), 16121850);
        put(StringResource.valueOf("", 6), 15794175);
        put(StringLookup.lastIndexOf(175, ""), 16775920);
        put(StringResource.valueOf("", 7), 15792383);
        put(StringResource.valueOf("", 175), 16773365);
        put(StringLookup.lastIndexOf(1131, ""), 16774638);
        put(StringLookup.lastIndexOf(1175, ""), 16119285);
        put(StringResource.valueOf("", 3), 15794160);
        put(StringLookup.lastIndexOf(5, ""), 16777184);
        put(StringLookup.lastIndexOf(3, ""), 14745599);
        put(StringLookup.lastIndexOf(27, ""), 16643558);
        put(StringLookup.lastIndexOf(3, ""), 16775388);
        put(StringLookup.lastIndexOf(5, ""), 16445670);
        put(StringLookup.lastIndexOf(42, ""), 16775885);
        put(StringResource.valueOf("", 1539), 16448210);
        put(StringResource.valueOf("", -114), 16119260);
        put(StringResource.valueOf("", 1575), 15132410);
        put(StringResource.valueOf("", 465), 16770273);
        put(StringResource.valueOf("", 5), 16773077);
        put(StringLookup.lastIndexOf(56, ""), 16444375);
        put(StringResource.valueOf("", -16), 16772045);
        put(StringResource.valueOf("", 93), 16770244);
        put(StringLookup.lastIndexOf(6, ""), 16770229);
        put(StringResource.valueOf("", 38), 14474460);
        put(StringLookup.lastIndexOf(-54, ""), 16767673);
        put(StringLookup.lastIndexOf(109, ""), 11529966);
        put(StringLookup.lastIndexOf(1431, ""), 16768685);
        put(StringResource.valueOf("", 23), 16761035);
        put(StringLookup.lastIndexOf(4, ""), 16113331);
        put(StringLookup.lastIndexOf(-36, ""), 15657130);
        put(StringLookup.lastIndexOf(1159, ""), 13882323);
        put(StringLookup.lastIndexOf(-21, ""), 16758465);
        put(StringLookup.lastIndexOf(114, ""), 11591910);
        put(StringLookup.lastIndexOf(2331, ""), 14204888);
        put(StringResource.valueOf("", 837), 11393254);
        put(StringResource.valueOf("", 5), 15787660);
        put(StringResource.valueOf("", 16), 15631086);
        put(StringLookup.lastIndexOf(799, ""), 14524637);
        put(StringLookup.lastIndexOf(107, ""), 11584734);
        put(StringResource.valueOf("", 4), 8388564);
        put(StringResource.valueOf("", 6), 8900346);
        put(StringLookup.lastIndexOf(4, ""), 12632256);
        put(StringLookup.lastIndexOf(1749, ""), 8900331);
        put(StringResource.valueOf("", 3465), 10025880);
        put(StringLookup.lastIndexOf(47, ""), 14315734);
        put(StringResource.valueOf("", 5), 14596231);
        put(StringLookup.lastIndexOf(189, ""), 16738740);
        put(StringResource.valueOf("", -105), 16752762);
        put(StringResource.valueOf("", 19), 13808780);
        put(StringLookup.lastIndexOf(88, ""), 9498256);
        put(StringLookup.lastIndexOf(123, ""), 16776960);
        put(StringResource.valueOf("", 191), 16711935);
        put(StringLookup.lastIndexOf(341, ""), 16711935);
        put(StringResource.valueOf("", 549), 65535);
        put(StringResource.valueOf("", 4), 65535);
        put(StringResource.valueOf("", 4), 11119017);
        put(StringResource.valueOf("", 47), 15308410);
        put(StringLookup.lastIndexOf(3, ""), 16032864);
        put(StringResource.valueOf("", -65), 15761536);
        put(StringLookup.lastIndexOf(1311, ""), 4251856);
        put(StringLookup.lastIndexOf(1701, ""), 16416882);
        put(StringResource.valueOf("", 135), 6591981);
        put(StringLookup.lastIndexOf(126, ""), 4772300);
        put(StringLookup.lastIndexOf(27, ""), 12211667);
        put(StringResource.valueOf("", 4), 12433259);
        put(StringLookup.lastIndexOf(-67, ""), 14381203);
        put(StringLookup.lastIndexOf(4, ""), 9662683);
        put(StringLookup.lastIndexOf(4, ""), 6737322);
        put(StringResource.valueOf("", -10), 11403055);
        put(StringResource.valueOf("", 175), 12357519);
        put(StringLookup.lastIndexOf(363, ""), 9419919);
        put(StringResource.valueOf("", 765), 16766720);
        put(StringLookup.lastIndexOf(116, ""), 8087790);
        put(StringLookup.lastIndexOf(182, ""), 16744272);
        put(StringResource.valueOf("", 130), 49151);
        put(StringLookup.lastIndexOf(6, ""), 2003199);
        put(StringLookup.lastIndexOf(189, ""), 16737095);
        put(StringLookup.lastIndexOf(20, ""), 16716947);
        put(StringResource.valueOf("", 2065), 16753920);
        put(StringResource.valueOf("", 4), 14329120);
        put(StringLookup.lastIndexOf(-8, ""), 52945);
        put(StringResource.valueOf("", 901), 6266528);
        put(StringLookup.lastIndexOf(4, ""), 10145074);
        put(StringResource.valueOf("", 98), 7833753);
        put(StringResource.valueOf("", 1295), 10040012);
        put(StringResource.valueOf("", 48), 9055202);
        put(StringResource.valueOf("", 5), 64154);
        put(StringLookup.lastIndexOf(220, ""), 13468991);
        put(StringLookup.lastIndexOf(20, ""), 6970061);
        put(StringResource.valueOf("", 5), 16747520);
        put(StringLookup.lastIndexOf(3, ""), 4286945);
        put(StringResource.valueOf("", 3), 13458524);
        put(StringLookup.lastIndexOf(16, ""), 8421504);
        put(StringLookup.lastIndexOf(45, ""), 7372944);
        put(StringLookup.lastIndexOf(1353, ""), 8388352);
        put(StringResource.valueOf("", 1239), 65407);
        put(StringLookup.lastIndexOf(4, ""), 4620980);
        put(StringLookup.lastIndexOf(-30, ""), 2142890);
        put(StringResource.valueOf("", 693), 8190976);
        put(StringLookup.lastIndexOf(6, ""), 9699539);
        put(StringResource.valueOf("", 3), 13047173);
        put(StringLookup.lastIndexOf(75, ""), 3978097);
        put(StringLookup.lastIndexOf(6, ""), 13789470);
        put(StringResource.valueOf("", 77), 12092939);
        put(StringResource.valueOf("", 163), 16729344);
        put(StringResource.valueOf("", 147), 6908265);
        put(StringLookup.lastIndexOf(4, ""), 3329330);
        put(StringResource.valueOf("", 1539), 14423100);
        put(StringLookup.lastIndexOf(125, ""), 10506797);
        put(StringLookup.lastIndexOf(5, ""), 7048739);
        put(StringResource.valueOf("", 6), 9109643);
        put(StringLookup.lastIndexOf(14, ""), 35723);
        put(StringLookup.lastIndexOf(165, ""), 4734347);
        put(StringLookup.lastIndexOf(-96, ""), 3050327);
        put(StringResource.valueOf("", 49), 8421376);
        put(StringLookup.lastIndexOf(483, ""), 8388736);
        put(StringLookup.lastIndexOf(945, ""), 32896);
        put(StringResource.valueOf("", -48), 16711680);
        put(StringResource.valueOf("", 72), 65280);
        put(StringResource.valueOf("", 5), 255);
        put(StringLookup.lastIndexOf(7, ""), 10824234);
        put(StringResource.valueOf("", -20), 11674146);
        put(StringResource.valueOf("", -94), 5597999);
        put(StringResource.valueOf("", 3), 9127187);
        put(StringResource.valueOf("", 2173), 2263842);
        put(StringResource.valueOf("", 1219), 4915330);
        put(StringResource.valueOf("", -49), 3100495);
        put(StringResource.valueOf("", 51), 205);
        put(StringLookup.lastIndexOf(1333, ""), 1644912);
        put(StringLookup.lastIndexOf(73, ""), 9109504);
        put(StringLookup.lastIndexOf(4, ""), 139);
        put(StringLookup.lastIndexOf(4, ""), 8388608);
        put(StringLookup.lastIndexOf(5, ""), 32768);
        put(StringResource.valueOf("", 6), 128);
        put(StringResource.valueOf("", 153), 25600);
        put(StringLookup.lastIndexOf(-73, ""), 0);
    }};

    /**
     * Set in the static block from a looked-up string; toHexDigits and toHexDigitsLong index it
     * from 0 to 15, so it needs at least sixteen characters.
     */
    public static final char[] HEX_DIGITS;

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast to T is erased, so nothing is checked at run time and the original
        // throwable leaves as it is; the RuntimeException return type lets a caller write throw
        // rethrow(error) so the compiler sees that branch end.
        throw (T) throwable;
    }

    /**
     * Set in the static block: false when SdkVersion.isBelow(14) holds, or when the upper-cased
     * Build.MODEL starts with a looked-up prefix and SdkVersion.isBelow(16) holds; true otherwise.
     */
    public static final boolean LEGACY_DEVICE;

    /**
     * StringBuilder wrapper that records whether any edit succeeded, letting toFullWidthKatakana
     * return its input untouched when nothing changed; setting a character to the value it already
     * has still counts as a change.
     */
    private static class MutableText {
        public StringBuilder buffer;
        public boolean modified = false;

        public MutableText(CharSequence input) {
            this.buffer = new StringBuilder(input);
        }

        public void setCharAt(int index, char value) {
            try {
                this.buffer.setCharAt(index, value);
                this.modified = true;
            } catch (StorageFailureException2 ex) {
            }
        }

        /**
         * Returns itself so a setCharAt can be chained, as in the merge step, or null after a
         * StorageFailureException2.
         */
        public MutableText deleteCharAt(int index) {
            MutableText result = this;
            try {
                this.buffer.deleteCharAt(index);
                this.modified = true;
            } catch (StorageFailureException2 ex) {
                result = null;
            }

            return result;
        }

        @Override
        public String toString() {
            String result = null;
            try {
                result = this.buffer.toString();
            } catch (StorageFailureException2 ex) {
            }

            return result;
        }

        public boolean isModified() {
            return this.modified;
        }
    }

    private static final char CJK_RANGE_START = 0x2E80;

    /**
     * Same values as the two marks that toFullWidthKatakana tests as literals.
     */
    public static final char KATAKANA_VOICED_MARK = 0xff9e;

    public static final char KATAKANA_SEMI_VOICED_MARK = 0xff9f;

    static {
        // Collect upper-cased names and aliases of every available charset.
        SUPPORTED_CHARSETS = null;
        SUPPORTED_CHARSETS = new HashSet<String>();
        // Charset.availableCharsets supplies canonical names and each Charset adds its aliases,
        // all upper-cased to match the upper-casing in isSupportedCharset.
        SortedMap<String, Charset> charsets = Charset.availableCharsets();
        for (Map.Entry<String, Charset> entry : charsets.entrySet()) {
            String charsetName = entry.getKey();
            if (charsetName != null) {
                SUPPORTED_CHARSETS.add(charsetName.toUpperCase());
            }

            Charset charset = entry.getValue();
            if (charset != null) {
                for (String alias : charset.aliases()) {
                    if (alias != null) {
                        SUPPORTED_CHARSETS.add(alias.toUpperCase());
                    }
                }
            }
        }
        HEX_DIGITS = StringResource.valueOf("", 1575).toCharArray();

        LEGACY_DEVICE = !(SdkVersion.isBelow(14)
                || (Build.MODEL
                .toUpperCase()
                .startsWith(StringResource.valueOf("", 1377)) && SdkVersion.isBelow(16)));
    }
}
