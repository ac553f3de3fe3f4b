/*
 * Cleans up and inspects mail text for a carrier mail client. It collapses whitespace and "&#32;"
 * in HTML and passes text containing '&' to a character-reference decoder. It also converts
 * full-width characters to ASCII, scans text for URL, address and phone-number links, and converts
 * surrogate-pair pictograms to single private-use characters and back through static range tables.
 * Subject, body, sender, recipient and footer strings are stored in instance fields and read back
 * through getters that fall back to a fixed string when the field is empty. Static initialization
 * builds the tables and, from the device model and API level, sets the flag that isSupported
 * returns; the constructor fills limits, an entity map and a codec in the ClipboardFilter
 * superclass, and decodeCharRefs reads that map.
 */
package jp.co.ixvano.carriermail;

import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarrierTextFormatter extends ClipboardFilter {
    /**
     * ASCII punctuation in code-point order, with '[', '\' and ']' preceded by backslashes so the
     * string can be placed inside a regular-expression character class.
     */
    private static final String punctuationChars = "!\"#$%&'()*+,-./:;<=>?@\\[\\\\\\]^_`{|}~";
    /**
     * Fallback returned by normalizeSpaces, unescapeEntities and normalizeSymbols for null input,
     * and passed as the second argument to many StringDecoder.lastIndexOf calls.
     */
    private static final String emptyPrefix = "";
    private static final String emptySuffix = "";

    /**
     * Colours are 24-bit RGB with no alpha byte; for example, 0xff8000 is full red plus half
     * green.
     */
    private static final int colorRed = 0xff0000;
    private static final int colorBlue = 0x0000ff;
    private static final int colorOrange = 0xff8000;
    private static final int colorGreen = 0x00ff00;
    private static final int colorMagenta = 0xff00ff;
    private static final int colorBlack = 0x000000;
    private static final int colorNavy = 0x000080;
    private static final int colorMaroon = 0x800000;
    private static final int colorPurple = 0x800080;

    private String subject;
    private String body;
    private String sender;
    private String recipient;
    private String footer;
    /**
     * Set in the static initializer to the inverse of the class's desired assertion status, so
     * findLinks runs its AssertionError checks only when assertions are enabled for this class.
     */
    private static boolean assertionsOff;
    /**
     * Compiled once in the static initializer. escapeHtml uses it only to find the first position
     * that needs escaping, then switches on each character from there.
     */
    private static Pattern htmlSpecialPattern;
    /**
     * Compiled lazily by getLinkPattern. findLinks reads its capture groups 1, 2, 3, 4 and 6 to 9,
     * so any replacement pattern must keep that group numbering.
     */
    private Pattern linkPattern;
    /**
     * Shared by checkText and checkAddress, which only log through it.
     */
    private Logger logger = LogFactory.getLogger(StringDecoder.lastIndexOf(88, ""));
    private boolean ready = false;

    /**
     * Codec installed as super.codec by the constructor. Both methods delegate to
     * AddressNormalizer; the string transform turns an AuthException6 into a null result instead
     * of propagating it.
     */
    public class MailCipher implements Codec {
        @Override
        public String transform(String key, String text) {
            String result;
            try {
                // The fixed flags true and false are passed with every call, so callers cannot
                // choose them.
                result = AddressNormalizer.transform(key, text, true, false);
            } catch (AuthException6 ce) {
                result = null;
            }
            return result;
        }

        @Override
        public byte[] transformBytes(byte[] data) {
            return AddressNormalizer.transformBytes(data);
        }
    }

    @Override
    public String normalizeCarrier(String carrierName) {
        String result;
        if (carrierName != null) {
            result = carrierName;
            if (carrierName.equalsIgnoreCase(StringResolver.valueOf("", 725))
                    || carrierName.equalsIgnoreCase(StringResolver.valueOf("", 90))) {
                result = StringResolver.valueOf("", 140);
            }
            if (carrierName.equalsIgnoreCase(StringDecoder.lastIndexOf(957, ""))) {
                result = StringDecoder.lastIndexOf(4, "");
            }
        } else {
            result = StringResolver.valueOf("", 105);
        }
        return result;
    }

    /**
     * One row of model names for each of API levels 15, 16 and 17, indexed by level minus 15 in
     * the static initializer.
     */
    private static String[][] excludedModels;
    private static boolean supported;

    /**
     * Pairs of {first, last} code points. findRangeIndex walks them in order, so they must be
     * ascending and must not overlap.
     */
    private static int[][] codePointRanges;
    /**
     * Parallel to codePointRanges: rangeValues[i][c - codePointRanges[i][0]] is the value for code
     * point c in range i, read by lookupCode and toPictogramString.
     */
    private static int[][] rangeValues;
    /**
     * Lower and upper bounds over all ranges, so findRangeIndex can reject a character without
     * scanning the array.
     */
    private static int rangeMin;
    private static int rangeMax;
    /**
     * Added to a base by applyOffset; an index outside 0 to 4 is out of bounds.
     */
    private static int[] planeOffsets;

    /**
     * Returns the end index from scanPhoneNumber: -1 for too few digits, -2 for too many, and 0 if
     * an AuthException6 is raised. ParseResult.parse treats any result above 0 as a match.
     */
    public static int findPhoneNumberEnd(String text, int start, int minDigits, int maxDigits) {
        int result;
        try {
            result = scanPhoneNumber(text, start, minDigits, maxDigits);
        } catch (AuthException6 ce) {
            result = 0;
        }
        return result;
    }

    /**
     * Keeps the length and character positions of the text unchanged, so offsets found in the
     * result also apply to the original text.
     */
    public static String normalizeWidth(String text) {
        return toHalfWidthChars(text);
    }

    /**
     * Outcome of scanning one phone-number candidate. length is how far findLinks moves forward,
     * whether or not the candidate matched, and toString returns the kept text, which is null when
     * there was no match.
     */
    private static class ParseResult {
        public boolean matched;
        public int length;
        private String text;

        @Override
        public String toString() {
            return this.text;
        }

        /**
         * Worked example with min 10 and max 26: "03-1234-5678x" stops at the 'x' with 10 digits,
         * so endPos is 12. The first 12 characters are kept, the replaceAll pattern is applied to
         * them, and length is 12.
         */
        public static ParseResult parse(String text, int minDigits, int maxDigits) {
            String halfWidthText = CarrierTextFormatter.normalizeWidth(text);
            int endPos = CarrierTextFormatter.findPhoneNumberEnd(halfWidthText, 0, minDigits, maxDigits);
            ParseResult result = new ParseResult();
            if (endPos > 0) {
                // The substring is taken only when the scan stopped before the end, which avoids
                // copying when the whole text is the number.
                String subText = endPos < halfWidthText.length() ? halfWidthText.substring(0, endPos) : halfWidthText;
                result.matched = true;
                // replaceAll treats its first argument as a regular expression, so the kept text
                // is rewritten by a pattern match rather than by a literal replacement.
                subText = subText.replaceAll(StringDecoder.lastIndexOf(437, ""), "");
                result.text = subText;
                result.length = endPos;
            } else {
                result.matched = false;
                // -1 (too few digits) skips the whole candidate. -2 (too many digits) or 0 skips
                // maxDigits characters, so the next search still moves forward.
                if (endPos == -1) {
                    endPos = halfWidthText.length();
                } else {
                    endPos = maxDigits;
                }
                result.length = endPos;
            }
            return result;
        }
    }

    static {
        try {
            boolean modelSupported = true;
            // desiredAssertionStatus reflects the -ea/-da settings for this class, which are fixed
            // when the class is initialized.
            assertionsOff = !CarrierTextFormatter.class.desiredAssertionStatus();
            htmlSpecialPattern = Pattern.compile(StringResolver.valueOf("", 155));
            // Five entries, used by applyOffset with plane numbers 0 to 4.
            planeOffsets = new int[]{0, 104, 107, 110, 114};
            codePointRanges = new int[][]{};
            // The pictogram tables do not ship: with none, no character is in range (min > max)
            rangeMin = codePointRanges.length > 0 ? codePointRanges[0][0] : 1;
            // With at least one range, this is the last range's upper bound, which is the maximum
            // only because the ranges are ascending.
            rangeMax = codePointRanges.length > 0 ? codePointRanges[codePointRanges.length - 1][1] : 0;
            rangeValues = new int[][]{};
            charTable = new char[][]{};
            // Each row is compared as a whole against the current model, so a name only has effect
            // in the row for its own API level.
            excludedModels = new String[][]{new String[]{StringResolver.valueOf("", -13), StringResolver.valueOf("", 3), StringDecoder.lastIndexOf(-6, ""), StringResolver.valueOf("", 114), StringDecoder.lastIndexOf(4, ""), StringResolver.valueOf("", -3), StringResolver.valueOf("", 6), StringResolver.valueOf("", 4), StringResolver.valueOf("", 112), StringResolver.valueOf("", 459), StringDecoder.lastIndexOf(5, ""), StringDecoder.lastIndexOf(1551, ""), StringDecoder.lastIndexOf(6, ""), StringDecoder.lastIndexOf(6, ""), StringDecoder.lastIndexOf(4, ""), StringDecoder.lastIndexOf(20, ""), StringResolver.valueOf("", 216).toUpperCase(), StringDecoder.lastIndexOf(83, "")}, new String[]{StringDecoder.lastIndexOf(6, ""), StringDecoder.lastIndexOf(-8, ""), StringResolver.valueOf("", 6), StringDecoder.lastIndexOf(2173, ""), StringResolver.valueOf("", 67), StringResolver.valueOf("", 5), StringDecoder.lastIndexOf(589, ""), StringResolver.valueOf("", 6).toUpperCase(), StringDecoder.lastIndexOf(4, ""), StringDecoder.lastIndexOf(4, "")}, new String[]{StringDecoder.lastIndexOf(13, ""), StringDecoder.lastIndexOf(125, ""), StringDecoder.lastIndexOf(69, ""), StringDecoder.lastIndexOf(22, "")}};
            // Build.MODEL is uppercased before the exact equals test, so a table entry can only
            // match if it is in upper case itself.
            String model = Build.MODEL.toUpperCase();
            int sdk = Build.VERSION.SDK_INT;
            // Models listed for API levels 15 to 17 are treated as unsupported
            if (15 <= sdk && sdk <= 17) {
                // Maps API 15, 16 and 17 to rows 0, 1 and 2; the range check above keeps this
                // index within the three rows.
                sdk -= 15;
                String[] modelNames = excludedModels[sdk];
                for (String modelName : modelNames) {
                    if (modelName.equals(model)) {
                        modelSupported = false;
                        break;
                    }
                }
            }
            // This is reached only when no exception occurred; if an AuthException6 is caught,
            // supported keeps its default of false.
            supported = modelSupported;
        } catch (AuthException6 ce) {
        }
    }

    /**
     * For each range, two chars per code point: splitSurrogates reads charTable[i] at offset (c -
     * first) * 2. Unlike the other tables it is public and non-final.
     */
    public static char[][] charTable;

    public CarrierTextFormatter() {
        // The first three limits are assigned twice, so the later values 73, 100 and 166 are the
        // ones that remain. The getMax overrides below return -1 and do not read these fields.
        super.subjectMax = 75;
        super.bodyMax = 100;
        super.recipientMax = 140;
        super.subjectMax = 73;
        super.bodyMax = 100;
        super.recipientMax = 166;
        super.attachmentMax = 980;
        super.imageMax = 0;
        super.emptyText = emptyPrefix;
        // Anonymous HashMap subclass filled by an instance initializer. decodeCharRefs looks up
        // the text of a named reference in it and replaces the reference only when the lookup is
        // not null.
        super.entityMap = new HashMap<String, String>() {
            private static final long serialVersionUID = -397084836644517258L;

            {
                put(StringDecoder.lastIndexOf(3, ""), "");
                put(StringDecoder.lastIndexOf(5, ""), "");
                put(StringResolver.valueOf("", 137), "");
                // The four non-empty values are the same characters that decodeCharRefs keeps as
                // numeric references and that normalizeSymbols replaces.
                put(StringDecoder.lastIndexOf(63, ""), Character.toString('©'));
                put(StringDecoder.lastIndexOf(37, ""), Character.toString('«'));
                put(StringDecoder.lastIndexOf(63, ""), Character.toString('®'));
                put(StringDecoder.lastIndexOf(2065, ""), Character.toString('»'));
                put(StringResolver.valueOf("", 3), "");
            }
        };
        super.codec = new MailCipher();
    }

    @Override
    public String normalizeSpaces(String html, boolean trim) {
        String normalized;
        if (html == null) {
            normalized = emptyPrefix;
            return normalized;
        } else if (html.length() == 0) {
            normalized = html;
            return normalized;
        } else {
            // Removes one leading prefix per pass, checking A to E in order, until the text starts
            // with none of them. Only the start is trimmed; trailing whitespace is later collapsed
            // to a single space, not removed.
            if (trim) {
                while (true) {
                    if (!html.startsWith(spacePrefixA)) {
                        if (!html.startsWith(spacePrefixB)) {
                            if (!html.startsWith(spacePrefixC)) {
                                if (!html.startsWith(spacePrefixD)) {
                                    if (!html.startsWith(spacePrefixE)) {
                                        break;
                                    }
                                    html = html.substring(spacePrefixE.length());
                                } else {
                                    html = html.substring(spacePrefixD.length());
                                }
                            } else {
                                html = html.substring(spacePrefixC.length());
                            }
                        } else {
                            html = html.substring(spacePrefixB.length());
                        }
                    } else {
                        html = html.substring(spacePrefixA.length());
                    }
                }
            }
            // Fast path: if none of the prefixes occurs anywhere, the string is returned without
            // being copied.
            if (html.indexOf(spacePrefixA) == -1
                    && html.indexOf(spacePrefixB) == -1
                    && html.indexOf(spacePrefixC) == -1
                    && html.indexOf(spacePrefixD) == -1
                    && html.indexOf(spacePrefixE) == -1) {
                normalized = html;
                return normalized;
            }
            // Collapse runs of whitespace and "&#32;" into a single space
            StringBuilder buf = new StringBuilder();
            char[] chars = html.toCharArray();
            // True while the last emitted character was not a space. It starts true so that
            // leading whitespace left after trimming still yields one space.
            boolean mustAppend = true;
            int i = 0;
            while (i < chars.length) {
                if (chars[i] == ' ' || chars[i] == '\r' || chars[i] == '\n' || chars[i] == '\t') {
                    if (mustAppend) {
                        buf.append(' ');
                        mustAppend = false;
                    }
                } else if (chars[i] != '&' || i + 4 >= chars.length || chars[i + 1] != '#' || chars[i + 2] != '3' || chars[i + 3] != '2' || chars[i + 4] != ';') {
                    buf.append(chars[i]);
                    mustAppend = true;
                } else if (mustAppend) {
                    mustAppend = false;
                    i += 4;
                    buf.append(' ');
                } else {
                    i += 4;
                }
                i++;
            }
            return buf.toString();
        }
    }

    @Override
    public String unescapeEntities(String html) {
        String unescaped;
        if (html != null) {
            if (html.length() != 0) {
                if (html.indexOf(38) >= 0) {
                    unescaped = decodeCharRefs(html);
                } else {
                    unescaped = html;
                }
                return unescaped;
            }
        }
        unescaped = emptyPrefix;
        return unescaped;
    }

    @Override
    public String normalizeSymbols(String str) {
        String normalized;
        if (str != null) {
            try {
                if (str.length() != 0) {
                    normalized = str.replaceAll(emptyPrefix, StringResolver.valueOf("", -22)).replaceAll(emptyPrefix, StringDecoder.lastIndexOf(6, ""));
                    normalized = normalized.replaceAll(emptyPrefix, StringDecoder.lastIndexOf(6, "")).replaceAll(emptyPrefix, StringDecoder.lastIndexOf(1029, ""));
                    normalized = normalized.replaceAll(StringDecoder.lastIndexOf(-74, emptyPrefix), StringDecoder.lastIndexOf(207, ""));
                    return normalized.replaceAll(Character.toString('©'), StringDecoder.lastIndexOf(4, "")).replaceAll(Character.toString('«'), StringResolver.valueOf("", 3)).replaceAll(Character.toString('®'), StringDecoder.lastIndexOf(135, "")).replaceAll(Character.toString('»'), StringDecoder.lastIndexOf(-106, ""));
                }
            } catch (AuthException6 ce) {
                return null;
            }
        }
        normalized = emptyPrefix;
        return normalized;
    }

    @Override
    public String generateUniqueName(String extensionName, HashSet<String> nameSet, int minIndex, String[] prefixes, String[] suffixes) {
        String lowerName = extensionName.toLowerCase();
        String extension = StringResolver.valueOf("", 559);
        // Chooses the extension by comparing the lowercased name against fixed strings; any name
        // not listed keeps the first default.
        if (StringResolver.valueOf("", 245).equals(lowerName) || StringResolver.valueOf("", 23).equals(lowerName)) {
            extension = StringResolver.valueOf("", 3843);
        } else if (StringResolver.valueOf("", 194).equals(lowerName)) {
            extension = StringDecoder.lastIndexOf(5, emptyPrefix);
        } else if (StringDecoder.lastIndexOf(30, emptyPrefix).equals(lowerName) || StringDecoder.lastIndexOf(88, emptyPrefix).equals(lowerName)) {
            extension = StringResolver.valueOf("", 6);
        }
        // The date is formatted once per call, so every candidate in the loop shares the same date
        // text and differs only in the counter passed to String.format.
        String format = new StringBuilder(StringResolver.valueOf("", 56)).append(DateFormat.format(StringResolver.valueOf("", -32), new Date(System.currentTimeMillis())).toString()).append(extension).toString();
        int i = nameSet.size();
        // Counting starts at the current set size. With minIndex 5 and 2 names, i runs 2, 3 and 4,
        // trying the numbers 3, 4 and 5. A negative minIndex allows exactly one try, at size + 1.
        // null means every candidate was already in nameSet.
        while (i < minIndex || (minIndex < 0 && i < nameSet.size() + 1)) {
            String newName = String.format(format, new Object[]{Integer.valueOf(i + 1)});
            if (nameSet.contains(newName)) {
                i++;
            } else {
                return newName;
            }
        }
        return null;
    }

    @Override
    public String decodeCharRefs(String html) {
        // Edits a copy in place, so later indexes refer to the buffer after earlier replacements.
        StringBuilder buf = new StringBuilder(html);
        int ampIndex = 0;
        while (true) {
            int startIndex = buf.indexOf("", ampIndex);
            if (startIndex < 0) {
                return buf.toString();
            }
            int colonIndex = buf.indexOf("", startIndex + 1);
            // The loop ends when no candidate start is found, or when the end marker is not at
            // least two characters past the start.
            if (colonIndex <= startIndex + 1) {
                return buf.toString();
            }
            int endIndex = colonIndex + 1;
            // A candidate longer than maxEntityLength is left untouched, and scanning resumes at
            // endIndex minus maxEntityLength.
            if (endIndex - startIndex > maxEntityLength) {
                ampIndex = (endIndex - startIndex) - maxEntityLength + startIndex;
            } else {
                String entity = buf.substring(startIndex, endIndex);
                if (entity == null) {
                    ampIndex = startIndex + 1;
                } else {
                    // A second character other than '#' means a named reference, looked up in
                    // entityMap. Unknown names are kept as written.
                    if (entity.charAt(1) != '#') {
                        String s = this.entityMap.get(entity);
                        if (s != null) {
                            buf.replace(startIndex, endIndex, s);
                        }
                        ampIndex = startIndex + 1;
                    } else {
                        int radix;
                        int code;
                        char radixCode = entity.charAt(2);
                        int headerLen = 1;
                        // Hex form example: "&#x41;" has radix 16 and headerLen 1, so the digits
                        // parsed are "41", giving 65, which is 'A'. The decimal form "&#65;"
                        // parses "65". Non-digit text throws NumberFormatException, which is not
                        // caught here.
                        if (radixCode == 'x' || radixCode == 'X') {
                            radix = 16;
                        } else {
                            radix = 10;
                            headerLen = 0;
                        }
                        code = Integer.parseInt(entity.substring(headerLen + 2, endIndex - startIndex - 1), radix);
                        // Only printable ASCII and the four code points 169, 171, 174 and 187 are
                        // decoded. Other numeric references stay in the text, and scanning moves
                        // one character past the start.
                        if (32 <= code && code <= 126) {
                            buf.replace(startIndex, endIndex, Character.toString((char) code));
                        } else if (code == 169 || code == 171 || code == 174 || code == 187) {
                            buf.replace(startIndex, endIndex, Character.toString((char) code));
                        }
                        ampIndex = startIndex + 1;
                    }
                }
            }
        }
    }

    /**
     * These five limit getters each return -1, whatever values the constructor stores in the
     * superclass fields.
     */
    @Override
    public int getMaxSubjectLength() {
        return -1;
    }

    @Override
    public int getMaxBodyLength() {
        return -1;
    }

    @Override
    public int getMaxRecipients() {
        return -1;
    }

    @Override
    public int getMaxAttachments() {
        return -1;
    }

    @Override
    public int getMaxImages() {
        return -1;
    }

    @Override
    public int getIconResource(IconType type) {
        int i;
        try {
            switch (type) {
                case NEWLINE:
                    i = R.drawable.ic_compose_newline;
                    break;
                case EOC:
                    i = R.drawable.ic_compose_eoc;
                    break;
                case SCROLL:
                    i = R.drawable.ic_compose_scroll;
                    break;
                case SWING:
                    i = R.drawable.ic_compose_swing;
                    break;
                default:
                    i = 0;
                    break;
            }
            return i;
        } catch (AuthException6 ce) {
            return 0;
        }
    }

    @Override
    public String checkText(String text, int maxLength) {
        try {
            this.logger.error(StringResolver.valueOf("", 4));
        } catch (AuthException6 ce) {
            text = null;
        }
        return text;
    }

    @Override
    public String checkAddress(String addr) {
        try {
            this.logger.error(StringResolver.valueOf("", 89));
        } catch (AuthException6 e) {
            addr = null;
        }
        return addr;
    }

    /**
     * The setters assign the field directly; the matching getter replaces null or "" with a fixed
     * fallback string.
     */
    public void setSubject(String subject) {
        try {
            this.subject = subject;
        } catch (AuthException6 ce) {
        }
    }

    @Override
    public String getSubject() {
        // The fallback is computed on every call, even when the stored subject is returned.
        String empty = StringDecoder.lastIndexOf(259, emptyPrefix);
        if (TextUtils.isEmpty(this.subject)) {
            return empty;
        }
        return this.subject;
    }

    public void setBody(String body) {
        try {
            this.body = body;
        } catch (AuthException6 ce) {
        }
    }

    @Override
    public String getBody() {
        String empty = StringDecoder.lastIndexOf(87, emptyPrefix);
        if (TextUtils.isEmpty(this.body)) {
            return empty;
        }
        return this.body;
    }

    public void setRecipient(String recipient) {
        try {
            this.recipient = recipient;
        } catch (AuthException6 ce) {
        }
    }

    @Override
    public String getRecipient() {
        String empty = StringDecoder.lastIndexOf(115, emptyPrefix);
        if (TextUtils.isEmpty(this.recipient)) {
            return empty;
        }
        return this.recipient;
    }

    public void setSender(String sender) {
        try {
            this.sender = sender;
        } catch (AuthException6 ce) {
        }
    }

    @Override
    public String getSender() {
        String empty = StringDecoder.lastIndexOf(-35, emptyPrefix);
        if (TextUtils.isEmpty(this.sender)) {
            return empty;
        }
        return this.sender;
    }

    public void setFooter(String footer) {
        try {
            this.footer = footer;
        } catch (AuthException6 ce) {
        }
    }

    @Override
    public String getFooter() {
        String empty = StringDecoder.lastIndexOf(4, emptyPrefix);
        if (TextUtils.isEmpty(this.footer)) {
            return empty;
        }
        return this.footer;
    }

    @Override
    public String getDefaultSender() {
        return StringDecoder.lastIndexOf(174, emptyPrefix);
    }

    /**
     * synchronized on the instance, so concurrent first calls compile the pattern only once per
     * formatter.
     */
    private final synchronized Pattern getLinkPattern() {
        if (this.linkPattern == null) {
            this.linkPattern = Pattern.compile(StringDecoder.lastIndexOf(17, emptyPrefix));
        }
        return this.linkPattern;
    }

    /**
     * Worked example: '５' is U+FF15 (65301), and 65301 - 65281 + 33 = 53, which is '5'. The range
     * U+FF01 to U+FF5E maps onto ASCII 0x21 to 0x7E, so U+FF0D becomes '-' in the first branch.
     */
    private static String toHalfWidthChars(String s) {
        StringBuilder hankaku = new StringBuilder(s);
        int slen = s.length();
        int i = 0;
        while (i < slen) {
            char ch = s.charAt(i);
            if (ch >= '！' && ch <= '～') {
                hankaku.setCharAt(i, (char) ((ch - 65281) + 33));
            } else if (ch == '‐' || ch == 8213 || ch == 12540 || ch == '－' || ch == 65392) {
                hankaku.setCharAt(i, '-');
            }
            i++;
        }
        return hankaku.toString();
    }

    // Returns the end of the phone number, -1 if it has too few digits, -2 if too many
    private static int scanPhoneNumber(String text, int start, int minDigits, int maxDigits) {
        int result = 0;
        try {
            int length = text.length();
            boolean lastIsHyphen = false;
            int digits = 0;
            int pos = start;
            while (true) {
                if (pos >= length) {
                    result = pos;
                    break;
                }
                char ch = text.charAt(pos);
                // '+' is allowed only as the first character and counts toward the digit total; a
                // later '+' ends the number at that position.
                if (ch == '+') {
                    if (pos != start) {
                        result = pos;
                        break;
                    }
                    digits++;
                    lastIsHyphen = false;
                } else if ((ch >= '0' && ch <= '9') || ch == '*' || ch == '#') {
                    digits++;
                    lastIsHyphen = false;
                } else if (ch == '(' || ch == ')' || ch == '.' || ch == '-') {
                    // Two separators in a row end the number before the first of them. For
                    // example, "0312--5" ends at index 4, so neither '-' is included. A single
                    // trailing separator stays inside the returned end.
                    if (lastIsHyphen) {
                        result = pos - 1;
                        break;
                    }
                    lastIsHyphen = true;
                } else {
                    result = pos;
                    break;
                }
                // The maximum is checked after every character, so an overlong run returns -2 as
                // soon as the count passes maxDigits rather than at the end.
                if (digits > maxDigits) {
                    return -2;
                }
                pos++;
            }
            // The minimum is checked only after the scan stops, and -1 replaces any end position.
            if (digits < minDigits) {
                result = -1;
            }
            return result;
        } catch (AuthException6 ce) {
        }
        return result;
    }

    private static final String escapeHtml(String text) {
        try {
            // The text before the first match is copied in one step; from the match onward, each
            // character is handled individually.
            Matcher m = htmlSpecialPattern.matcher(text);
            if (m.find()) {
                int textLen = text.length();
                StringBuilder buf = new StringBuilder(textLen + 16);
                int start = m.start();
                buf.append(text, 0, start);
                while (start < textLen) {
                    int start2 = start + 1;
                    char ch = text.charAt(start);
                    // Only '"', '<' and '>' are replaced with fixed strings; every other
                    // character, including later pattern matches, is copied unchanged.
                    switch (ch) {
                        case '\"':
                            buf.append(StringDecoder.lastIndexOf(319, emptyPrefix));
                            break;
                        case '<':
                            buf.append(StringResolver.valueOf("", 144));
                            break;
                        case '>':
                            buf.append(StringDecoder.lastIndexOf(97, emptyPrefix));
                            break;
                        default:
                            buf.append(ch);
                            break;
                    }
                    start = start2;
                }
                text = buf.toString();
            }
        } catch (AuthException6 ce) {
            text = null;
        }
        return text;
    }

    @Override
    public void findLinks(CharSequence text, int start, int end, TextInputHandler handler, int flags) {
        // Matching runs on the [start, end) slice, so every index below is relative, and start is
        // added back when a link is reported.
        Matcher m = getLinkPattern().matcher(text.subSequence(start, end));
        int offset = 0;
        int regionEnd = end - start;
        // Each pass searches from offset, which every branch moves forward. Scanning stops when
        // the handler reports cancellation.
        while (m.region(offset, regionEnd).find() && !handler.isCanceled()) {
            String link = null;
            MatchResult mr = m.toMatchResult();
            int startIndex = -1;
            int endIndex = -1;
            int group;
            int minDigits;
            int maxDigits;
            if (mr.start(1) >= 0) {
                startIndex = m.start();
                endIndex = m.end();
                String url = mr.group(1).toLowerCase() + mr.group(2);
                // URLs of 513 characters or more produce no link, and the search skips 512
                // characters past the match start.
                if (url.length() < 513) {
                    link = escapeHtml(url);
                    offset = endIndex;
                } else {
                    offset = startIndex + 512;
                    endIndex = -1;
                    startIndex = -1;
                }
                maxDigits = 0;
                minDigits = 0;
                group = 0;
            } else if (mr.start(3) >= 0) {
                int groupStart = m.start(3);
                offset = m.end(3);
                String address = mr.group(3);
                if (address.length() < 256) {
                    // 64 is the code of '@'. The last '@' must be at index 64 or lower, so at most
                    // 64 characters come before it; an address with no '@' gives -1 and also
                    // passes.
                    if (address.lastIndexOf(64) <= 64) {
                        link = StringResolver.valueOf("", 63) + address;
                        endIndex = offset;
                        startIndex = groupStart;
                    }
                } else {
                    // Addresses of 256 characters or more are skipped 255 characters past their
                    // start, with no link.
                    offset = groupStart + 255;
                }
                maxDigits = 0;
                minDigits = 0;
                group = 0;
            } else if (mr.start(4) >= 0) {
                int groupStart = m.start(4);
                offset = m.end(4);
                String address = mr.group(4);
                if (address.length() < 256) {
                    if (address.lastIndexOf(64) <= 64) {
                        link = StringResolver.valueOf("", 777) + address;
                        endIndex = offset;
                        startIndex = groupStart;
                    }
                } else {
                    offset = groupStart + 255;
                }
                maxDigits = 0;
                minDigits = 0;
                group = 0;
            } else if (mr.start(6) >= 0) {
                // Each phone group has its own minimum digit count, and all share the maximum of
                // 26. The branch order means a lower group number wins when several groups
                // matched.
                group = 6;
                minDigits = 3;
                maxDigits = 26;
            } else if (mr.start(7) >= 0) {
                group = 7;
                minDigits = 10;
                maxDigits = 26;
            } else if (mr.start(8) >= 0) {
                group = 8;
                minDigits = 5;
                maxDigits = 26;
            } else {
                // A match in which none of the handled groups took part ends the whole scan, not
                // just this pass.
                if (mr.start(9) < 0) {
                    return;
                }
                group = 9;
                minDigits = 10;
                maxDigits = 26;
            }
            // Groups 6 to 9 are phone number candidates
            if (group >= 6 && group <= 9) {
                int groupStart = m.start(group);
                ParseResult pr = ParseResult.parse(mr.group(group), minDigits, maxDigits);
                // The offset moves by the parsed length even when parsing fails, so a rejected
                // candidate is not matched again.
                offset = pr.length + groupStart;
                if (pr.matched) {
                    endIndex = pr.length + groupStart;
                    link = StringDecoder.lastIndexOf(3, emptyPrefix) + pr.toString();
                    startIndex = groupStart;
                }
            }
            if (link == null) {
                continue;
            }
            // Checked only when assertions are enabled for this class; start and end indexes must
            // be positive relative offsets.
            if (!assertionsOff && startIndex <= 0) {
                throw new AssertionError();
            }
            if (!assertionsOff && endIndex <= 0) {
                throw new AssertionError();
            }
            // A false return from the handler stops scanning; links already added are kept.
            if (!handler.addLink(startIndex + start, endIndex + start, link)) {
                break;
            }
        }
    }

    @Override
    public void fillSignature(String[] args) {
        try {
            String body = getBody();
            args[0] = new StringBuilder(StringDecoder.lastIndexOf(5, emptyPrefix)).append(body).append(StringDecoder.lastIndexOf(15, emptyPrefix)).toString();
        } catch (AuthException6 ce) {
        }
    }

    private final boolean isSafeText(String text) {
        try {
            // The pattern is compiled on every call. The result is true only when the pattern
            // occurs nowhere in the text, and false if an AuthException6 is raised.
            if (!Pattern.compile(StringDecoder.lastIndexOf(2021, emptyPrefix)).matcher(text).find()) {
                return true;
            }
            return false;
        } catch (AuthException6 ce) {
            return false;
        }
    }

    @Override
    public String describe(Object arg) {
        return StringResolver.valueOf("", 3);
    }

    @Override
    public String toPictogramString(int code, int[] operation) {
        String str;
        try {
            int idx = findRangeIndex(code);
            if (idx >= 0) {
                if (operation == null || operation[1] == -1) {
                    int pos = code - codePointRanges[idx][0];
                    int value = rangeValues[idx][pos];
                    str = String.format(StringDecoder.lastIndexOf(-9, emptyPrefix), new Object[]{Integer.valueOf(value), Character.valueOf((char) code)});
                } else {
                    str = new StringBuilder(StringResolver.valueOf("", 1)).append((char) code).append(StringDecoder.lastIndexOf(25, emptyPrefix)).toString();
                }
            } else {
                str = null;
            }
            return str;
        } catch (AuthException6 ce) {
            return null;
        }
    }

    @Override
    public int lookupCode(int ch) {
        int code = 0;
        try {
            int idx = findRangeIndex(ch);
            if (idx >= 0) {
                int offset = ch - codePointRanges[idx][0];
                code = rangeValues[idx][offset];
            } else {
                code = -1;
            }
            return code;
        } catch (AuthException6 ce) {
            return 0;
        }
    }

    // Replaces tabs with spaces and merges surrogate pairs into single pictogram characters
    @Override
    public CharSequence mergeSurrogates(CharSequence cs) {
        try {
            if (cs != null && cs.length() > 0) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(cs);
                int len = sb.length();
                String nb = new String(" ");
                // Holds the previous character so each character can be tested as the low half of
                // a pair; '\0' means there is no previous character.
                char pictStart = '\0';
                for (int i = 0; i < len; i++) {
                    char ch = sb.charAt(i);
                    if (ch != '\t') {
                        if (i > 0) {
                            pictStart = toDocomoPictogram(pictStart, ch);
                            if (pictStart != '\0') {
                                sb.replace(i - 1, i + 1, new String(new char[]{pictStart}));
                                len = sb.length();
                                i--;
                                continue;
                            }
                        }
                        pictStart = ch;
                    } else {
                        // A tab becomes one space and counts as the previous character, so it
                        // cannot start a pair.
                        pictStart = ' ';
                        sb.replace(i, i + 1, nb);
                    }
                }
                cs = sb;
            }
        } catch (AuthException6 ce) {
            cs = null;
        }
        return cs;
    }

    // Replaces each pictogram character with its two-char sequence from charTable
    @Override
    public CharSequence splitSurrogates(CharSequence cs) {
        if (cs != null && cs.length() > 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(cs);
            int len = sb.length();
            for (int i = 0; i < len; i++) {
                char ch = sb.charAt(i);
                int idx = findRangeIndex(ch);
                if (idx >= 0) {
                    // Subtraction binds tighter than the shift, so pos is (ch - first) * 2. For
                    // example, ch = first + 3 reads charTable[idx][6] and [7].
                    int pos = ch - codePointRanges[idx][0] << 1;
                    sb.replace(i, i + 1, new String(charTable[idx], pos, 2));
                    len = sb.length();
                    // Skips the second inserted char so it is not looked up again as a new
                    // character.
                    i++;
                }
            }
            cs = sb;
        }
        return cs;
    }

    /**
     * Worked example: plane 2 with base 5 gives 110 + 5 = 115.
     */
    private static int applyOffset(int plane, int base) {
        try {
            return planeOffsets[plane] + base;
        } catch (AuthException6 ce) {
            return 0;
        }
    }

    /**
     * Linear scan over ascending ranges: ranges that end below ch are skipped, and if ch is below
     * the start of the first range that ends at or after it, ch is in a gap. For example, with
     * ranges [10,20] and [30,40], 25 returns -1. Returns 0, not -1, if an AuthException6 is
     * raised.
     */
    private int findRangeIndex(int ch) {
        int idx;
        try {
            if (rangeMin <= ch && ch <= rangeMax) {
                int rangeLen = codePointRanges.length;
                idx = 0;
                while (idx < rangeLen) {
                    if (codePointRanges[idx][1] < ch) {
                        idx++;
                        continue;
                    }
                    if (ch < codePointRanges[idx][0]) {
                        break;
                    }
                    return idx;
                }
            }
            idx = -1;
        } catch (AuthException6 ce) {
            idx = 0;
        }
        return idx;
    }

    // Maps a surrogate pair to a single private-use pictogram character, or '\0' if there is none
    public static char toDocomoPictogram(char high, char low) {
        int code = 0;
        // Dispatches on the high surrogate first. Any other high surrogate, or an unlisted low
        // surrogate, leaves code at 0, which mergeSurrogates reads as "no merge". Every listed
        // value is below 65536, so the cast to char keeps it intact.
        switch (high) {
            case '\udbb8':
                switch (low) {
                    case '\udc00': code = 58942; break;
                    case '\udc01': code = 58943; break;
                    case '\udc02': code = 58944; break;
                    case '\udc03': code = 58945; break;
                    case '\udc04': code = 58946; break;
                    case '\udc05': code = 58947; break;
                    case '\udc06': code = 58948; break;
                    case '\udc07': code = 58949; break;
                    case '\udc08': code = 59059; break;
                    case '\udc11': code = 59036; break;
                    case '\udc12': code = 59037; break;
                    case '\udc13': code = 59038; break;
                    case '\udc14': code = 59039; break;
                    case '\udc15': code = 59040; break;
                    case '\udc18': code = 59063; break;
                    case '\udc19': code = 59064; break;
                    case '\udc1a': code = 59065; break;
                    case '\udc1b': code = 59164; break;
                    case '\udc1d': code = 59167; break;
                    case '\udc2a': code = 59066; break;
                    case '\udc2b': code = 58950; break;
                    case '\udc2c': code = 58951; break;
                    case '\udc2d': code = 58952; break;
                    case '\udc2e': code = 58953; break;
                    case '\udc2f': code = 58954; break;
                    case '\udc30': code = 58955; break;
                    case '\udc31': code = 58956; break;
                    case '\udc32': code = 58957; break;
                    case '\udc33': code = 58958; break;
                    case '\udc34': code = 58959; break;
                    case '\udc35': code = 58960; break;
                    case '\udc36': code = 58961; break;
                    case '\udc38': code = 59199; break;
                    case '\udc3c': code = 59201; break;
                    case '\udc3d': code = 59203; break;
                    case '\udc3e': code = 59206; break;
                    case '\udc3f': code = 59207; break;
                    case '\udc40': code = 59208; break;
                    case '\udc4f': code = 59202; break;
                    case '\udc50': code = 59204; break;
                    case '\udc51': code = 59205; break;
                    case '\udd90': code = 59025; break;
                    case '\udd91': code = 59026; break;
                    case '\udd95': code = 59152; break;
                    case '\udd9a': code = 59057; break;
                    case '\uddb7': code = 59041; break;
                    case '\uddb8': code = 59042; break;
                    case '\uddb9': code = 59214; break;
                    case '\uddba': code = 59215; break;
                    case '\uddbc': code = 59216; break;
                    case '\uddbd': code = 59217; break;
                    case '\uddbe': code = 59220; break;
                    case '\uddbf': code = 59221; break;
                    case '\udf20': code = 59121; break;
                    case '\udf23': code = 59122; break;
                    case '\udf24': code = 59124; break;
                    case '\udf26': code = 59173; break;
                    case '\udf27': code = 59174; break;
                    case '\udf29': code = 59176; break;
                    case '\udf2b': code = 59218; break;
                    case '\udf30': code = 59120; break;
                    case '\udf31': code = 59170; break;
                    case '\udf32': code = 59178; break;
                    case '\udf33': code = 59219; break;
                    case '\udf39': code = 59182; break;
                    case '\udf3a': code = 59181; break;
                    case '\udf3c': code = 59179; break;
                    case '\udf3d': code = 59172; break;
                    case '\udf3e': code = 59169; break;
                    case '\udf3f': code = 59123; break;
                    case '\udf40': code = 59168; break;
                    case '\udf41': code = 59223; break;
                    case '\udf43': code = 59180; break;
                    case '\udf44': code = 59171; break;
                    case '\udf47': code = 59177; break;
                    default: break;
                }
                break;
            case '\udbb9':
                switch (low) {
                    case '\udcb0': code = 58979; break;
                    case '\udcb2': code = 58980; break;
                    case '\udcb3': code = 58981; break;
                    case '\udcb4': code = 58982; break;
                    case '\udcb5': code = 58983; break;
                    case '\udcb6': code = 58984; break;
                    case '\udcb7': code = 58985; break;
                    case '\udcb9': code = 58986; break;
                    case '\udcba': code = 59198; break;
                    case '\udcc3': code = 59200; break;
                    case '\udcc9': code = 59160; break;
                    case '\udccd': code = 59033; break;
                    case '\udcce': code = 59034; break;
                    case '\udccf': code = 59150; break;
                    case '\udcd0': code = 59153; break;
                    case '\udcd1': code = 59162; break;
                    case '\udcd6': code = 58996; break;
                    case '\udcdc': code = 59151; break;
                    case '\udcdd': code = 59157; break;
                    case '\udce2': code = 59094; break;
                    case '\udcef': code = 59009; break;
                    case '\udcf0': code = 59010; break;
                    case '\udcf1': code = 59053; break;
                    case '\udcf2': code = 59155; break;
                    case '\udcf3': code = 59156; break;
                    case '\udd06': code = 58990; break;
                    case '\udd0f': code = 59012; break;
                    case '\udd10': code = 59013; break;
                    case '\udd11': code = 59014; break;
                    case '\udd12': code = 59044; break;
                    case '\udd22': code = 58970; break;
                    case '\udd23': code = 59015; break;
                    case '\udd25': code = 59016; break;
                    case '\udd26': code = 59086; break;
                    case '\udd27': code = 59017; break;
                    case '\udd28': code = 59088; break;
                    case '\udd29': code = 59091; break;
                    case '\udd2b': code = 59087; break;
                    case '\udd36': code = 59054; break;
                    case '\udd37': code = 59058; break;
                    case '\udd38': code = 59158; break;
                    case '\udd39': code = 59161; break;
                    case '\udd3a': code = 59184; break;
                    case '\udd3e': code = 58997; break;
                    case '\udd46': code = 59011; break;
                    case '\udd53': code = 59032; break;
                    case '\udfd0': code = 58962; break;
                    case '\udfd1': code = 58963; break;
                    case '\udfd2': code = 58964; break;
                    case '\udfd3': code = 58965; break;
                    case '\udfd4': code = 58966; break;
                    case '\udfd5': code = 58967; break;
                    case '\udfd6': code = 58968; break;
                    case '\udfd7': code = 58969; break;
                    case '\udfd8': code = 59154; break;
                    case '\udfd9': code = 59187; break;
                    case '\udfdf': code = 58971; break;
                    case '\udfe1': code = 58972; break;
                    case '\udfe2': code = 58973; break;
                    case '\udfe4': code = 58974; break;
                    case '\udfe5': code = 58975; break;
                    case '\udfe6': code = 58976; break;
                    case '\udfe8': code = 58977; break;
                    case '\udfe9': code = 58978; break;
                    case '\udfea': code = 59043; break;
                    case '\udfeb': code = 59165; break;
                    case '\udff5': code = 58987; break;
                    case '\udff6': code = 58988; break;
                    case '\udff7': code = 58989; break;
                    case '\udffa': code = 59127; break;
                    case '\udffc': code = 59001; break;
                    default: break;
                }
                break;
            case '\udbba':
                switch (low) {
                    case '\udc00': code = 58998; break;
                    case '\udc01': code = 58999; break;
                    case '\udc03': code = 59002; break;
                    case '\udc04': code = 59003; break;
                    case '\udc05': code = 59004; break;
                    case '\udc06': code = 59005; break;
                    case '\udc07': code = 59006; break;
                    case '\udc08': code = 59052; break;
                    case '\udc0a': code = 59019; break;
                    case '\udc13': code = 59126; break;
                    case '\udc14': code = 59135; break;
                    case '\udc1c': code = 59018; break;
                    case '\udc1d': code = 59020; break;
                    case '\udc23': code = 59129; break;
                    case '\udc24': code = 59159; break;
                    case '\udc25': code = 59163; break;
                    case '\udc2b': code = 59103; break;
                    case '\udc2c': code = 59104; break;
                    case '\udc2d': code = 59105; break;
                    case '\udc2e': code = 59106; break;
                    case '\udc2f': code = 59107; break;
                    case '\udc30': code = 59108; break;
                    case '\udc31': code = 59109; break;
                    case '\udc32': code = 59110; break;
                    case '\udc33': code = 59111; break;
                    case '\udc34': code = 59112; break;
                    case '\udc35': code = 59113; break;
                    case '\udc36': code = 59114; break;
                    case '\udc37': code = 59115; break;
                    case '\udd60': code = 58995; break;
                    case '\udd61': code = 59209; break;
                    case '\udd62': code = 59210; break;
                    case '\udd63': code = 59212; break;
                    case '\udd64': code = 59213; break;
                    case '\udd80': code = 58991; break;
                    case '\udd81': code = 58992; break;
                    case '\udd82': code = 58993; break;
                    case '\udd83': code = 58994; break;
                    case '\udd84': code = 59166; break;
                    case '\udd85': code = 59211; break;
                    case '\udd86': code = 59222; break;
                    case '\udef0': code = 59000; break;
                    case '\udef1': code = 59030; break;
                    case '\udef2': code = 59031; break;
                    case '\udef3': code = 59045; break;
                    case '\udef4': code = 59125; break;
                    case '\udef5': code = 59136; break;
                    case '\udef6': code = 59196; break;
                    case '\udef7': code = 59197; break;
                    case '\udf04': code = 59138; break;
                    case '\udf05': code = 59139; break;
                    case '\udf06': code = 59140; break;
                    case '\udf07': code = 59145; break;
                    case '\udf08': code = 59146; break;
                    case '\udf0c': code = 59116; break;
                    case '\udf0d': code = 59117; break;
                    case '\udf0e': code = 59118; break;
                    case '\udf0f': code = 59119; break;
                    case '\udf1a': code = 59021; break;
                    case '\udf1b': code = 59022; break;
                    case '\udf1c': code = 59023; break;
                    case '\udf1d': code = 59024; break;
                    case '\udf1e': code = 59007; break;
                    case '\udf1f': code = 59008; break;
                    case '\udf20': code = 59035; break;
                    case '\udf21': code = 59095; break;
                    case '\udf22': code = 59102; break;
                    case '\udf23': code = 59191; break;
                    case '\udf27': code = 59147; break;
                    case '\udf28': code = 59183; break;
                    case '\udf29': code = 59185; break;
                    case '\udf2a': code = 59186; break;
                    case '\udf2b': code = 59188; break;
                    case '\udf2c': code = 59189; break;
                    case '\udf2d': code = 59190; break;
                    case '\udf2e': code = 59192; break;
                    case '\udf2f': code = 59193; break;
                    case '\udf30': code = 59194; break;
                    case '\udf31': code = 59195; break;
                    case '\udf36': code = 59101; break;
                    case '\udf55': code = 59128; break;
                    case '\udf56': code = 59131; break;
                    case '\udf57': code = 59132; break;
                    case '\udf58': code = 59134; break;
                    case '\udf59': code = 59137; break;
                    case '\udf5a': code = 59141; break;
                    case '\udf5b': code = 59142; break;
                    case '\udf5c': code = 59143; break;
                    case '\udf5d': code = 59144; break;
                    case '\udf60': code = 59130; break;
                    case '\udf81': code = 59096; break;
                    case '\udf82': code = 59097; break;
                    case '\udf83': code = 59098; break;
                    case '\udf84': code = 59099; break;
                    case '\udf85': code = 59100; break;
                    case '\udf93': code = 59027; break;
                    case '\udf94': code = 59028; break;
                    case '\udf95': code = 59029; break;
                    case '\udf96': code = 59133; break;
                    case '\udf97': code = 59175; break;
                    default: break;
                }
                break;
            case '\udbbb':
                switch (low) {
                    case '\ude10': code = 59089; break;
                    case '\ude11': code = 59090; break;
                    case '\ude12': code = 59092; break;
                    case '\ude13': code = 59093; break;
                    case '\ude14': code = 59148; break;
                    case '\ude15': code = 59149; break;
                    default: break;
                }
                break;
            default:
                break;
        }
        return (char) code;
    }

    @Override
    public String decodeMailBody(byte[] bytes, String bodyString) {
        String str;
        if (bytes != null) {
            try {
                AddressNormalizer.CryptoResult cr = AddressNormalizer.isValidUserName(AddressNormalizer.decode(bytes, true), bodyString, false);
                switch (cr) {
                    case ENCRYPTED:
                        str = StringDecoder.lastIndexOf(1127, emptyPrefix);
                        break;
                    case SIGNED:
                        str = StringDecoder.lastIndexOf(2835, emptyPrefix);
                        break;
                    case PLAIN:
                        str = StringDecoder.lastIndexOf(71, emptyPrefix);
                        break;
                    default:
                        str = bodyString;
                        break;
                }
            } catch (AuthException6 ce) {
                str = null;
            }
            return str;
        }
        str = bodyString;
        return str;
    }

    @Override
    public boolean isSupported() {
        return supported;
    }
}
