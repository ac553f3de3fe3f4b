/*
 * Represents one styled run of editor text. It turns its MailTextStyle attributes into span
 * objects on an Editable, caches that list, and rebuilds it only when dirty6 is set by
 * setAttribute or pickTextReversed. For mail output it caches two sizes: writeHeader stores a byte
 * count in cachedSpacing, and writeContent stores an encoded length in measuredSize. resetSpacing
 * sets both back to -1 so they are computed again.
 */
package jp.co.ixvano.carriermail;

import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class HtmlTextMarker extends TextRun {
    private static final String CLASS_NAME = HtmlTextMarker.class.getCanonicalName();
    private static final boolean TRACE = false;
    private static final boolean VERBOSE = false;

    private static final String HTML_OUT_PREFIX = "[HTMLOUT]: ";
    private static final boolean DUMP_ENABLED = false;

    private static final String HTML_TAG_SIZE_PREFIX = "[HTMLTAGSIZE]: ";

    private static final String SIZE_COUNTER_TAG = "StyledTextMarker:SizeCounter";

    private static final char NEWLINE_CHAR = '\n';

    /**
     * Size reported by writeContent for a run that is a lone newline at the start of a line.
     */
    private final int markerLength;

    /**
     * Spans built from the attributes; null before the first applySpans and after clearEdit or
     * reset.
     */
    private List<Object> spans;
    /**
     * Set when the attributes changed after the spans were built.
     */
    private boolean dirty6;

    /**
     * Last NoColorAppearanceSpan attached by applySpans; applyTo and removeFrom switch its colour
     * through it.
     */
    private NoColorAppearanceSpan counterSpan;
    /** The text typed into this run (EditBuffer keeps it for undo). */
    private String content;

    public HtmlTextMarker(int lineNum, HtmlTextMarker source) {
        super(lineNum, 1);
        markerLength = StringResolver.valueOf("", -27).length();
        dirty6 = false;
        if ((source != null) && (source.attributes != null)) {
            // Copies the source's style so a new run keeps the formatting of the one it came from.
            super.attributes = MailTextStyle.copyOf(source.attributes);
        }
        invalidateMeasure();
    }

    /**
     * spans stays null and dirty6 false, so applySpans builds the spans on first use.
     */
    public HtmlTextMarker(Parcel in) {
        super(in);
        markerLength = StringResolver.valueOf("", 6).length();
    }

    @Override
    public boolean setAttribute(int key, Object value) {
        // Marks dirty only when the superclass reports that the attribute changed.
        boolean ret = super.setAttribute(key, value);
        if(ret) {
            this.dirty6 = true;
        }
        return ret;
    }

    @Override
    public String toString() {
        String ret = null;
        try {
            ret = describe("(" + length + StringDecoder.lastIndexOf(399, ""));
        } catch (SpanRuntimeException sre) {
        }
        return ret;
    }

    @Override
    public boolean applyEdit(RichEditText edit, Editable editable) {
        boolean ret = false;
        try {
            ret = applySpans(edit, editable, true);
        } catch (SpanRuntimeException sre) {
        }
        return ret;
    }

    /**
     * Drops the old spans when dirty, rebuilds them from the attributes, and when visualEdit is
     * set attaches each one over [start, end). Returns true only for a non-empty run that has at
     * least one span or attribute 7. With visualEdit false, the Editable is neither read nor
     * changed.
     */
    public boolean applySpans(RichEditText edit, Editable editable, boolean visualEdit) {
        try {
            if (super.attributes != null) {
                if (dirty6 && (spans != null)) {
                    if(visualEdit) {
                        for(int i = 0; i < spans.size(); i++) {
                            editable.removeSpan(spans.get(i));
                        }
                    }
                    spans.clear();
                }
                if (dirty6 || (spans == null)) {
                    dirty6 = false;
                    spans = super.attributes.toSpans(spans);
                }
                if (spans != null) {
                    if(visualEdit) {
                        int end = getEnd();
                        counterSpan = null;
                        for (int i = 0; i < spans.size(); i++) {
                            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from taking on
                            // the run's style.
                            editable.setSpan(spans.get(i), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (spans.get(i) instanceof NoColorAppearanceSpan) {
                                counterSpan = (NoColorAppearanceSpan) spans.get(i);
                            }
                        }
                    }
                    if ((length > 0) && ((spans.size() > 0) || (getAttribute(7) != null))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // Logs and returns false; spans attached before the failure stay on the Editable.
            AppLog.error(CLASS_NAME, StringDecoder.lastIndexOf(1363, "") + e.getMessage());
            return false;
        }
    }

    /**
     * Makes the next applySpans rebuild its spans.
     */
    public void pickTextReversed() {
        try {
            dirty6 = true;
        } catch (SpanRuntimeException sre) {
        }
    }

    /**
     * Detaches every span from the Editable, after which isActive returns false.
     */
    @Override
    public void clearEdit(Editable editable) {
        if (spans != null) {
            for (int i = 0; i < spans.size(); i++) {
                editable.removeSpan(spans.get(i));
            }
            spans.clear();
            spans = null;
        }
        counterSpan = null;
    }

    @Override
    public void applyTo(RichEditText edit) {
        if (counterSpan != null) {
            // The text-change dispatch comes before the colour switch, which follows whether the
            // cursor is visible.
            edit.dispatchTextChange(500L);
            counterSpan.setNoColor(edit.isCursorVisible());
        }
    }

    @Override
    public void removeFrom(RichEditText edit) {
        if (counterSpan != null) {
            counterSpan.setNoColor(false);
        }
    }

    public void setContent(String text) {
        content = text;
    }

    /** True while the run's spans are on the editor's text (a disposed run has none). */
    public boolean isActive() {
        return spans != null;
    }

    @Override
    public void adjustSize(int delta) {
    }

    @Override
    public void setAttributes(MailTextStyle attrs) {
        try {
            super.setAttributes(attrs);
        } catch (SpanRuntimeException sre) {
        }
    }

    /**
     * Clears the span list without touching any Editable, so clearEdit must run first if the spans
     * are still attached.
     */
    @Override
    public void reset() {
        super.reset();
        if (spans != null) {
            spans.clear();
            spans = null;
        }
        dirty6 = false;
        counterSpan = null;
        content = null;
        invalidateMeasure();
    }

    @Override
    public synchronized void writeBody(MailTextBuilder buf, CharSequence original, MailSettings4 settings, ClipboardFilter filter) {
        // Empty text writes nothing; a lone newline at the start of a line writes one fixed string
        // instead of the run's spans.
        if (original.length() > 0) {
            buf.length();
            if((length == 1) && startsLine(original) && (original.charAt(start) == NEWLINE_CHAR)) {
                buf.append(StringResolver.valueOf("", -95));
            } else {
                buf.appendWithSpans(this);
            }
        }
    }

    /**
     * Counts the bytes of the run's slice in the charset and runs only while cachedSpacing is
     * negative. The end is clamped to the text length, and a start past the end resets the sizes.
     * A trailing newline adds one byte and sets flags to 1: "ab\n" in UTF-8 gives 3+1=4.
     */
    private final void computeBounds(CharSequence text, String charset, boolean imagePadding, ClipboardFilter filter) throws UnsupportedEncodingException {
        if(cachedSpacing < 0) {
            int start = this.start;
            int end = this.start + this.length;
            int max = text.length();
            if(max < start) {
                resetSpacing();
                return;
            }
            if(max < end) {
                end = max;
            }
            if(start < end) {
                String value = text.subSequence(start, end).toString();
                byte[] encoded = value.getBytes(charset);
                int nbytes = encoded.length;
                if(imagePadding) {
                    if(filter != null) {
                        nbytes = ByteCounter.countBytes(encoded, nbytes, filter);
                    }
                    // ByteCounter adjusts the count first, then boundary bytes shared with
                    // adjacent text runs are subtracted.
                    nbytes -= getBoundaryPadding(value, text, charset);
                }
                int flags = 0;
                if(text.charAt(end - 1) == NEWLINE_CHAR) {
                    nbytes++;
                    flags = 1;
                }
                this.cachedSpacing = nbytes;
                this.flags = flags;
            } else if(start == end) {
                this.cachedSpacing = 0;
                this.flags = 0;
            }
        }
    }

    // bytes to deduct where a double-byte character at either end adjoins a double-byte character of a neighbouring text run
    private final int getBoundaryPadding(String v, CharSequence text, String charset) {
        // Each qualifying end deducts UTF8_OFFSET (3); a run where both ends qualify loses 6. A
        // side that starts or ends a line is skipped, and only neighbours of type 1 with text
        // count.
        final int UTF8_OFFSET = 3;
        int nbytes = 0;
        if(v.length() > 0) {
            if(!startsLine(text) && ByteCounter.isDoubleByte(v.charAt(0))) {
                TextRun next = findNextNonEmpty();
                if((next != null) && (next.type == 1) && (next.length > 0)) {
                    int offset = next.getEnd();
                    char last = text.charAt(offset - 1);
                    if(ByteCounter.isDoubleByte(last)) {
                        nbytes += UTF8_OFFSET;
                    }
                }
            }
            if(!endsLine(text) && ByteCounter.isDoubleByte(v.charAt(v.length() - 1))) {
                TextRun prev = findPreviousNonEmpty();
                if((prev != null) && (prev.type == 1) && (prev.length > 0)) {
                    int offset = prev.start;
                    char first = text.charAt(offset);
                    if(ByteCounter.isDoubleByte(first)) {
                        nbytes += UTF8_OFFSET;
                    }
                }
            }
        }
        return nbytes;
    }

    @Override
    public int writeHeader(MailTextBuilder buf, CharSequence original, String charset, boolean noPadding, ClipboardFilter filter) throws UnsupportedEncodingException {
        int ret = 0;
        try {
            if(this.length > 0) {
                if(this.cachedSpacing < 0) {
                    computeBounds(original, charset, noPadding, filter);
                }
                ret = this.cachedSpacing;
            }
        } catch (SpanRuntimeException sre) {
        }
        return ret;
    }

    @Override
    public int estimateTrailing() throws UnsupportedEncodingException {
        return this.flags;
    }

    @Override
    public int writeContent(MailTextBuilder buf, CharSequence original, final MailSettings4 settings, ClipboardFilter filter, String charset, boolean noPadding) throws UnsupportedEncodingException {
        int ret = 0;
        if(!this.isEmpty() && (original.length() > 0)) {
            if(measuredSize < 0) {
                if((length == 1) && startsLine(original) && (original.charAt(start) == NEWLINE_CHAR)) {
                    measuredSize = markerLength;
                } else {
                    measuredSize = buf.encodedLength(this, charset, noPadding);
                }
            }
            ret = measuredSize;
        }
        return ret;
    }

    @Override
    public void resetSpacing() {
        try {
            measuredSize = -1;
            cachedSpacing = -1;
        } catch (SpanRuntimeException sre) {
        }
    }
}
