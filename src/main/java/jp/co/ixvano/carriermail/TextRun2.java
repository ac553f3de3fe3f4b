package jp.co.ixvano.carriermail;

import android.text.Editable;

import java.io.UnsupportedEncodingException;

/**
 * A text entry with a prefix and a suffix label whose sizes are checked
 * against the limits of its settings.
 */
public class TextRun2 extends StateTracker {
    static {
        try {
            assertionsOff = !TextRun2.class.desiredAssertionStatus();
            TAG2 = TextRun2.class.getSimpleName();
        } catch (CarrierMailRuntimeException e) {
        }
    }

    private static String TAG2;

    public static final int MODE_FIRST = 1;

    public static final int MODE_SECOND = 2;

    public static final int MODE_THIRD = 3;

    private static boolean assertionsOff;
    private static final boolean assertionFlag = false;

    public int indentWidth;
    public boolean hasPrefix;
    public boolean hasSuffix;
    public RichEditText metrics;
    private volatile boolean pending;

    private int initialFlags;

    /** Passes of measuring and cutting that SmsBodyTrimmer may make on one text before it stops. */
    private static final int MAX_PASSES = 10;
    private int passes;

    public TextRun2(MailSettings4 settings, RichEditText metrics, String left, String right) {
        super(settings);

        if (!assertionsOff && metrics == null)
            throw new AssertionError();

        this.metrics = metrics;
        this.secondaryLabel = left;
        this.primaryLabel = right;
        this.hasPrefix = ByteCounter.isPresent(left);
        this.hasSuffix = ByteCounter.isPresent(right);
        this.initialFlags = settings.getCounter(0);
    }

    @Override
    public void setLimits(MailSettings4 newLimits) {
        try {
            super.setLimits(newLimits);
            initialFlags = newLimits.getCounter(0);
        } catch (CarrierMailRuntimeException e) {
        }
    }

    public void setAffixes(String prefix, String suffix) {
        try {
            this.secondaryLabel = prefix;
            this.primaryLabel = suffix;
            hasPrefix = ByteCounter.isPresent(prefix);
            hasSuffix = ByteCounter.isPresent(suffix);
        } catch (CarrierMailRuntimeException e) {
        }
    }

    /**
     * Sets the indent width; negative values are ignored.
     * 
     * @param indent the indent width
     */
    public void setIndent(int indent) {
        if (indent >= 0) {
            this.indentWidth = indent;
        }
    }

    /**
     * Checks whether adding the given size stays within the limits. On a
     * violation this method sets the violation flags and, in strict mode,
     * returns {@code false}.
     * 
     * @return {@code false} if a limit is violated in strict mode,
     *         {@code true} otherwise.
     */
    public boolean checkFit(ImageBackgroundDrawable shield, int newLineCount, int delta) {
        try {
            delta = ImageBackgroundDrawable.computeModeFlags(newLineCount, delta)
                    - (shield == null ? 0 : shield.getModeFlags());
            if (delta > 0) {
                final MailSettings4 s = this.limits;
                final int tc = this.getTotalCount();

                final int textCount = this.getLineCount();
                final int textByteCount = this.getWordCount();
                final int totalText = tc + textCount;
                final int totalByte = tc + textByteCount;
                final int mask = ((s.isThresholdsCustom()) ? totalByte : textByteCount);
                final int cc;

                /* If any limits are violated */
                cc = (this.maxLimits[0] >= 0 && this.maxLimits[0] < mask
                        + delta ? 1 : 0)
                        | (this.maxLimits[4] >= 0
                        && this.maxLimits[4] < this.getCharCount() + delta ? 0x10
                                : 0)
                        | (this.maxLimits[5] > -1 && this.maxLimits[5] < totalText
                                + delta ? 0x2000 : 0);
                if (cc != 0) {
                    this.markViolation(cc);
                    if (super.strictMode)
                        return false;
                }
            }
            return true;
        } catch (CarrierMailRuntimeException e) {
            return false;
        }
    }

    /**
     * Measures the runs of the chain into {@code loc} and returns the
     * violated limit flags.
     * 
     * @throws UnsupportedEncodingException this is a checked exception
     */
    public int measure(Editable fp, RichTextChain chain, ImageBackgroundDrawable shield, LayoutCursor loc, boolean skipByte, boolean nonCrlf) throws UnsupportedEncodingException {
        final MailSettings4 k = this.limits;
        final ClipboardFilter a = k.getConfig();
        final MailTextBuilder localBuffer = new MailTextBuilder(fp, k, a);

        loc.reset();

        final LayoutCursor.LayoutSegment[] q = loc.segments;
        /* {head, middle, tail} */
        final boolean[] f = {
                true, false, true
        };
        TextRun run = chain.getPrevious();
        for (int id1 = 0; id1 < q.length; id1++) {
            for (; run != null && run.dirty == f[id1]; run = run.getPrevious()) {
                if (q[id1].node == null)
                    q[id1].node = run;
                q[id1].length += run.length;
                q[id1].endCount += run.writeHeader(localBuffer, fp, secondaryLabel, hasPrefix, a);
                if (skipByte)
                    q[id1].byteWidth += run.writeSegment(localBuffer, fp, this.limits, a, primaryLabel, hasSuffix, nonCrlf);
                q[id1].lineCount += run.estimateTrailing();
            }
            q[id1].width += q[id1].endCount + q[id1].byteWidth;
            loc.spanLength += q[id1].endCount;
            loc.lastIndex += q[id1].lineCount;
            loc.midLength += q[id1].byteWidth;
        }
        if (skipByte) {
            loc.midLength += this.indentWidth;
            if (shield != null)
                loc.midLength += shield.getModeFlags();
        }
        loc.firstLength = loc.midLength > 0 && loc.midLength > loc.spanLength ? loc.midLength : loc.spanLength;
        if (this.limits.isThresholdsCustom()) {
            loc.firstLength += this.getTotalCount();
        }
        loc.lastLength = loc.spanLength + loc.midLength + this.getTotalCount();
        int flags = 0;
        flags |= this.maxLimits[0] == -1
                ? 0 : (loc.firstLength > this.maxLimits[0] ? 1
                        : 0);
        flags |= this.maxLimits[4] == -1
                ? 0 : (loc.midLength > this.maxLimits[4] ? 0x10 : 0);
        flags |= this.maxLimits[5] > -1
                ? (loc.lastLength > this.maxLimits[5] ? 0x2000 : 0) : 0;
        flags |= this.maxLimits[7] > -1
                ? ((loc.lastIndex > this.maxLimits[7] - 1) ? 0x4000 : 0) : 0;
        if (flags != 0) {
            this.markViolation(flags);
        } else {
            passes = 0;
        }
        return flags;
    }

    /**
     * Checks if adding the given width is fine without violating the limits.
     * 
     * @return {@code true} if fine, {@code false} otherwise.
     */
    public boolean canAddLeft(int byteWidth) {
        boolean rc = true;
        final int textCount = this.getLineCount();
        final int textByteCount = this.getWordCount();
        final int totalText = this.getTotalCount() + textCount;
        final int totalByte = this.getTotalCount() + textByteCount;
        final int a;
        a = this.maxLimits[0];
        if (a != -1 && a < (this.limits.isThresholdsCustom() ? totalByte : textByteCount) + byteWidth) {
            this.markViolation(1);
            rc = false;
        }
        int flag = 0;
        flag |= this.maxLimits[5] > -1 && this.maxLimits[5] < totalText + byteWidth ? 0x2000
                : 0;
        if (flag != 0) {
            this.markViolation(flag);
            rc = false;
        }
        return rc;
    }

    /**
     * Checks if adding the given width is fine without violating the limits.
     * In strict mode a violation also defers this entry.
     * 
     * @param byteWidth the width to be added
     * @return {@code true} if fine, {@code false} otherwise.
     */
    public boolean canAddRight(int byteWidth) {
        boolean rc = true;
        final int textCount = this.getLineCount();
        final int textByteCount = this.getWordCount();
        final int totalText = this.getTotalCount() + textCount;
        final int totalByte = this.getTotalCount() + textByteCount;
        final int flag;

        /* If any limits are violated */
        flag = (this.maxLimits[0] >= 0 && this.maxLimits[0] < (this.limits.isThresholdsCustom() ? totalByte
                : textByteCount) + byteWidth ? 1 : 0)
                | (this.maxLimits[4] >= 0 && this.maxLimits[4] < this.getCharCount() + byteWidth ? 0x10
                        : 0)
                | (this.maxLimits[5] > -1 && this.maxLimits[5] < totalText + byteWidth ? 0x2000
                        : 0);
        if (flag != 0) {
            this.markViolation(flag);
            if (super.strictMode) {
                this.markDeferred();

                rc = false;
            }
        }
        return rc;
    }

    @Override
    public int getCharCount() {
        try {
            return this.measureWidth(2);
        } catch (CarrierMailRuntimeException e) {
        }
        /*
         * A fallback solution
         */
        return 0;
    }

    @Override
    public int getByteCount() {
        try {
            return this.measureWidth(1);
        } catch (CarrierMailRuntimeException e) {
        }
        /*
         * A fallback solution
         */
        return 0;
    }

    @Override
    public int getLineCount() {
        try {
            return this.measureWidth(3);
        } catch (CarrierMailRuntimeException e) {
        }
        /*
         * A fallback solution
         */
        return 0;
    }

    @Override
    public int getWordCount() {
        return this.isPrimaryPhase() ? measureWidth(2) : measureWidth(1);
    }

    @Override
    public int getPendingCount() {
        try {
            return this.metrics.replaceAll(secondaryLabel, primaryLabel, this.pending);
        } catch (CarrierMailRuntimeException e) {
        }
        /*
         * A fallback solution
         */
        return 0;
    }

    /**
     * Measures the width of this entry.
     * 
     * @param rectFormat the kind of width, from 1 to 3
     * @return the width, or 0 for an unknown kind
     */
    public int measureWidth(int rectFormat) {
        StringResolver.lookup("", 4);
        if (rectFormat > 3 || 1 > rectFormat)
            return 0;
        final boolean start = !this.isPrimaryPhase();
        int ea = 0;
        /* Outside the primary phase kind 2 is empty and kind 3 counts as kind 1. */
        if (start) {
            if (rectFormat == 2) {
                return 0;
            }
            if (rectFormat == 3) {
                rectFormat = 1;
            }
        }
        ea = metrics.measureText(rectFormat, this.secondaryLabel, this.primaryLabel, pending);
        if (rectFormat != 1) {
            if (super.labelLength > 0) {
                ea += super.labelLength;
            }
            if (this.isPrimaryPhase())
                ea += this.indentWidth;
        }
        return ea;
    }

    /**
     * Stores the given reserved sizes if they fit within the limits.
     * 
     * @return 0 if stored, -1 otherwise
     */
    public int tryFit(int freeTotal, int freeLines) {
        int rc = -1;
        final int textCount = this.getLineCount();
        final int textByteCount = this.getWordCount();
        final int totalText = textCount + this.getTotalSize();
        final int totalByte = textByteCount + this.getTotalSize();

        /* If any limits are violated */
        cc : {
            if (this.maxLimits[0] != -1 && this.limits.isThresholdsCustom() && totalByte + freeTotal > this.maxLimits[0]) {
                break cc;
            }
            if (this.maxLimits[1] != -1 && getTotalSize() + freeTotal > this.maxLimits[1]) {
                break cc;
            }
            if (this.maxLimits[2] != -1 && getBaseCount() + freeLines > this.maxLimits[2]) {
                break cc;
            }
            if (this.maxLimits[5] != -1 && totalText + freeTotal > this.maxLimits[5]) {
                break cc;
            }
            rc = 0;
            this.reservedTotal = freeTotal;
            this.reservedCount = freeLines;
        }
        return rc;
    }

    public int getFlags2() {
        try {
            return this.getStatusBits() & 0x4001;

        } catch (CarrierMailRuntimeException e) {
        }
        /*
         * A fallback solution
         */
        return 0;
    }

    public int getMaskedFlags(int withMask) {
        try {
            return this.getStatusBits() & withMask;

        } catch (CarrierMailRuntimeException e) {
        }
        /*
         * A fallback solution
         */
        return 0;
    }

    public int getLastX() {
        return this.reservedTotal;
    }

    public int getLastY() {
        return this.reservedCount;
    }

    public void updateOverflow(int byteWidth) {
        this.pending = byteWidth > this.initialFlags;
    }

    public boolean isOverflow() {
        return this.pending;
    }

    public void setPendingFlag(boolean pending) {
        try {
            this.pending = pending;
        } catch (CarrierMailRuntimeException e) {
        }
    }

    /**
     * Counts the paragraphs of the chain, and answer whether their number
     * exceeds the limit.
     */
    public boolean exceedsMaxLines(RichTextChain chain) {
        if (this.maxLimits[6] == -1)
            return false;
        int count = 0;
        for (TextRun item = chain; item != null; item = item.getPrevious()) {
            boolean isAlone = item.hasAttributes();
            if (item.getPrevious() != null && item.getPrevious().isSpecialA()) {
                if (item.isEmpty() && item.isTail() && isAlone) {
                    isAlone = false;
                }
            }
            if (item.isTail() && isAlone || item.isSpecialA()) {
                if (this.maxLimits[6] < ++count)
                    return true;
            }
        }
        return false;
    }

    public boolean exceedsMaxItems(RichTextChain chain) {
        if (this.maxLimits[8] == -1)
            return false;
        int count = 0;
        for (TextRun item = chain; item != null; item = item.getPrevious()) {
            if (item.isMiddle()) {
                if (this.maxLimits[8] < ++count)
                    return true;
            }
        }
        return false;
    }

    public void measureSimple(Editable fp, RichTextChain chain, LayoutCursor loc, boolean skipByte, boolean nonCrlf) throws UnsupportedEncodingException {
        final MailSettings4 k = this.limits;
        final ClipboardFilter a = k.getConfig();
        final MailTextBuilder localBuffer = new MailTextBuilder(fp, k, a);

        loc.reset();

        final LayoutCursor.LayoutSegment[] q = loc.segments;
        /* {head, middle, tail} */
        final boolean[] f = {
                true, false, true
        };
        TextRun run = chain.getPrevious();
        for (int id1 = 0; id1 < q.length; id1++) {
            for (; run != null && run.dirty == f[id1]; run = run.getPrevious()) {
                q[id1].endCount += run.writeHeader(localBuffer, fp, secondaryLabel, hasPrefix, a);
                if (skipByte)
                    q[id1].byteWidth += run.writeSegment(localBuffer, fp, this.limits, a, primaryLabel, hasSuffix, nonCrlf);
            }
        }
    }

    /** Whether the trimmer may measure and cut once more; a measure within the limits starts the count again. */
    public boolean canRetry() {
        return passes < MAX_PASSES;
    }

    /** Counts a pass of the trimmer (it cuts after this). */
    public void resetPass() {
        passes++;
    }

    /** The background mode whose room canApply checks before a picture is set behind the text. */
    public static final int BACKGROUND_IMAGE = ImageBackgroundDrawable.MODE_PATH;

    private boolean busy;
    private boolean interactive = true;

    /** Bytes that the page around the body takes (its header and footer), counted in the total. */
    public void setReservedBytes(int bytes) {
        reservedTotal = bytes;
    }

    /** Whether the editor checks each edit against the limits as it is made (the editor's automatic update). */
    public void setFullRedraw(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /** Set while a mail is loaded into the editor; edits are checked only outside it. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isEditing() {
        return !busy;
    }

    /** The pixel sizes of the large and medium text that the markup writes (the carrier's rules hold them). */
    public void setSizes(int large, int medium) {
        ClipboardFilter filter = limits != null ? limits.getConfig() : null;
        if (filter != null) {
            filter.largeSize = large;
            filter.mediumSize = medium;
        }
    }

    /**
     * Whether a background of the given mode and colour fits the limits in place of the current one: only what it
     * adds to the markup is checked.
     */
    public boolean applyBackground(ImageBackgroundDrawable current, int mode, int color) {
        int before = current != null ? current.getModeFlags() : 0;
        int after = ImageBackgroundDrawable.computeModeFlags(mode, color);
        return after <= before || checkCapacity(after - before);
    }

    /** Whether a background of the given mode would fit the limits. */
    public boolean canApply(int mode) {
        return checkCapacity(ImageBackgroundDrawable.computeModeFlags(mode, 0));
    }
}
