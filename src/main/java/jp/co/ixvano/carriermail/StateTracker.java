package jp.co.ixvano.carriermail;

/**
 * Coordinates message-wide state for mail processing: tracks counts/limits,
 * state flags, and commits state to the message via the handler.
 */
public abstract class StateTracker {
    private static final int MODE_MASK = 0x30000;
    public static final int LABEL_OFFSET = StringDecoder.lastIndexOf(23, "").length() + 40;

    public static final int FLAG_STATE_MASK = 0x08001F00;

    /* Status field masks */
    public static final int STATUS_MASK = 0x0080E05F;

    private static final int MAX_RETRIES = 5;

    /* State written by the last commit */
    private int[] snapshot;

    /* Only checked for null */
    private int[] stateArray;

    private int totalSize;

    private int primaryCount;
    private int secondaryCount;
    public int labelLength = 0x0;

    public boolean strictMode = true;

    public int reservedTotal = 0;
    public int reservedCount = 0;

    private static final String TAG = StateTracker.class.getSimpleName();
    private Throwable lastError;
    // consecutive error counter
    private int errorCount = 0;

    // saved counters
    private int savedPrimary;
    private int savedSecondary;
    private int savedTotal;

    /**
     * Settings instance reference.
     */
    public MailSettings4 limits;

    /**
     * State bits.
     */
    public int flags = 0x0;

    private static final boolean DEBUG_ENABLED = false;
    /**
     * Limits read from the settings; -1 indicates no limit.
     */
    public int[] maxLimits;
    public int[] maxDeltas;

    private static final String EMPTY_TEXT = "";

    public static final char REPLACEMENT_CHAR = '\uFFFC';

    public String primaryLabel =
        StringDecoder.lastIndexOf(6, "");

    public String secondaryLabel =
        StringResolver.valueOf(EMPTY_TEXT, 435);

    public StateTracker(MailSettings4 settings) {
        reset();
        setLimits(settings);
    }

    /**
     * Resets all state.
     */
    public synchronized void reset() {
        /* resetCounters resets labelLength too */
        resetCounters();

        flags = 0;
        snapshot = new int[] { -1, -1, -1, -1, -1, -1 };
        reservedCount = 0;
        reservedTotal = 0;
    }

    /**
     * Resets byte/char and document counters.
     */
    public synchronized void resetCounters() {
        totalSize = 0;
        primaryCount = 0;
        secondaryCount = 0;
        labelLength = 0;
    }

    public void setLimits(MailSettings4 settings) {
        try {
            limits = settings;
            maxLimits = settings.getThresholds();
            maxDeltas = settings.getColors();
        } catch (StateTrackerException ex) {
            /* exceptions do not propagate past this boundary */
        }
    }

    /**
     * Returns whether strict mode is enabled.
     * @return strict mode flag
     */
    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strict) {
        this.strictMode = strict;
    }

    /**
     * Synchronized state modifications.
     */
    public synchronized void setPhaseFlag(boolean isPrimary) {
        flags &= ~MODE_MASK;
        if (isPrimary) {
            flags |= 0x10000;
        } else {
            flags |= 0x20000;
        }
    }

    public synchronized int getFlags() {
        return flags;
    }

    public synchronized void addFlags(int mask) {
        flags |= mask;
    }

    public synchronized void clearFlags() {
        flags = 0;
    }

    public synchronized void removeFlags(int mask) {
        flags &= ~mask;
    }

    public synchronized boolean hasFlags(int test) {
        return (flags & test) > 0;
    }

    /**
     * Marks a violation with the DEFERRED status (0x40) bit.
     */
    public void markDeferred() {
        markViolation(0x40);
    }

    /**
     * Returns whether DEFERRED status is set.
     * @return whether the DEFERRED bit is set
     */
    public synchronized boolean isDeferred() {
        return (flags & 0x40) == 0x40;
    }

    /**
     * Returns whether a violation is recorded.
     * @return whether the EXCEEDED bit is set
     */
    public synchronized boolean isViolated() {
        return (flags & 0x01000000) == 0x01000000;
    }

    /**
     * Marks a specific message-wide violation.
     * @param type violation type bits (bit 24 EXCEEDED plus type)
     */
    public synchronized void markViolation(int type) {
        flags |= 0x01000000 | type;
    }

    /**
     * Returns status bits.
     * @return status bit set
     */
    public synchronized int getStatusBits() {
        return flags & 0x80e01f;
    }

    /**
     * Clears status bits, DEFERRED and EXCEEDED.
     */
    public synchronized void clearStatusBits() {
        flags &= ~(STATUS_MASK | 0x01000000);
    }

    /**
     * Clears the bits set in the mask.
     * @param mask bit mask
     */
    public synchronized void clearSelectedFlags(int mask) {
        flags &= ~mask;
    }

    /**
     * Combines bit 24 with optional per-message violation type.
     * @param typeBit violation type
     * @return full EXCEEDED flag with type bit
     */
    public int violationCode(int typeBit) {
        return 0x01000000 | typeBit;
    }

    /**
     * Sets CATEGORY bit (bit 25) and per-category bits.
     */
    public synchronized void setCategory(String categoryName) {
        if (categoryName != null) {
            flags |= 0x02000000;
            if (categoryName.equalsIgnoreCase(
                    StringResolver.valueOf(EMPTY_TEXT,
                            9))) {
                flags |= 0x00000100;
            } else if (categoryName.equalsIgnoreCase(
                    StringDecoder.lastIndexOf(3, ""))) {
                flags |= 0x00000800;
            } else if (categoryName.equalsIgnoreCase(
                    StringDecoder.lastIndexOf(645, ""))) {
                flags |= 0x00000200;
            } else if (categoryName.equalsIgnoreCase(
                    StringDecoder.lastIndexOf(212, ""))) {
                flags |= 0x00000400;
            } else {
                flags |= 0x00001000;
            }
        }
    }

    /**
     * Clears category bits.
     */
    public synchronized void clearCategoryFlags() {
        flags &= ~(0x08000000 | 0x02000000 | 0x00000100 | 0x00000800 | 0x00000200
            | 0x00000400 | 0x00001000);
    }

    /**
     * Writes state into the message.
     * @param handler mail handler
     */
    public boolean commit(MailHandler handler) {
        boolean committed = false;
        try {
            committed = commitWithOptions(handler, 0x0);
        } catch (StateTrackerException ex) {
            /* exceptions do not propagate past this boundary */
        }
        return committed;
    }

    /**
     * Writes state into the message (with optional flags).
     * @param handler mail handler
     * @param extraFlags additional flags to merge
     */
    public boolean commitWithOptions(MailHandler handler, int extraFlags) {
        int totalChars = 0, totalBytes = 0;
        boolean success = true;

        if (handler == null) {
            return success;
        }

        try {
            totalChars = getCharCount();
            totalBytes = getByteCount();
            /* success -> reset consecutive error count */
            lastError = null;
            errorCount = 0;
        } catch (RuntimeException ex) {
            lastError = ex;
        } catch (OutOfMemoryError oom) {
            lastError = oom;
        }

        if (lastError != null) {
            errorCount++;

            /* too many consecutive errors -> rethrow */
            if (errorCount >= MAX_RETRIES) {
                errorCount = 0;
                if (lastError instanceof RuntimeException) {
                    throw (RuntimeException) lastError;
                } else { /* must be OutOfMemoryError because of the catch */
                    throw (OutOfMemoryError) lastError;
                }
            } else {
                AppLog.warn(TAG, lastError.getMessage());
                lastError.printStackTrace();
                return false;
            }
        }

        synchronized (this) {
            /* skip redundant update */
            if (extraFlags == 0x0
                    && snapshot[0] == flags
                    && snapshot[1] == totalChars
                    && snapshot[2] == totalBytes
                    && snapshot[3] == getAllCount()
                    && snapshot[4] == getTotalCount()
                    && snapshot[5] == getSecondaryCount()) {
                return true;
            }

            /* flag a change of phase since the last commit */
            int phase = (snapshot[0] & MODE_MASK);
            int commitFlags = flags & MODE_MASK;
            flags &= ~0x04000000;
            if (phase != commitFlags) {
                flags |= 0x04000000;
            }

            int[] packed = new int[6];
            packed[0] = flags;
            if (extraFlags != 0x0) {
                packed[0] |= extraFlags;
            }
            packed[1] = totalChars;
            packed[2] = totalBytes;
            packed[3] = getAllCount();
            packed[4] = getTotalCount();
            packed[5] = getSecondaryCount();
            try {
                handler.handleMessage(0x04000001, packed, packed.length,
                        new Object[0], 0x0);
            } catch (Exception ex) {
                AppLog.warn(TAG, ex.getMessage());
                ex.printStackTrace();
                success = false;
            }
            clearCategoryFlags();
            if (isDeferred()) {
                clearStatusBits();
            }
            removeFlags(0x40);
            packed[0] = flags;
            snapshot = packed;
        }

        return success;
    }

    /**
     * Registers an attachment for accounting.
     * @param contentId content identifier
     * @param message mail message
     * @param decoder decoder for payload extraction
     * @return size (>= 0; 0 if already registered), or -1 on error / rejection
     */
    public int registerItem(String contentId, MailMessage2 message,
            FileCache2 decoder) {
        if (contentId == null || message == null || decoder == null) {
            throw new IllegalArgumentException();
        }

        /* skip already-added contents */
        MailItem3 test = message.findAttachment(contentId);
        if (test != null) {
            return 0;
        }

        MailItem3 newItem = new MailItem3();
        newItem.title = contentId;

        int size = lookupIndex(decoder, contentId);
        if (size < 0) {
            return -1;
        }

        /* rejected by the admission policy */
        if (!checkAdmission(message, newItem, decoder, size,
                false)) {
            return -1;
        }

        /* return the size */
        return size;
    }

    /**
     * Adds an attachment to the totals.
     * @param item attachment descriptor
     * @param message mail message
     * @param decoder decoder for payload extraction
     * @param action attachment size
     * @param appendMode true = also apply the total-size limits
     */
    public boolean checkAndAdd(MailItem3 item, MailMessage2 message,
            FileCache2 decoder, int action, boolean appendMode) {
        try {
            if (item == null || message == null || decoder == null) {
                return false;
            }

            if (message.findAttachment(item.title) != null) {
                return true;
            }

            boolean admitted = checkAdmission(message, item, decoder,
                    action, appendMode);
            if (!admitted) {
                markDeferred();
            }
            return admitted;
        } catch (StateTrackerException ex) {
            /* defensive; exceptions do not propagate past this boundary */
            return false;
        }
    }

    /**
     * Attachment admission policy (per-item and total limits).
     * @param message mail message
     * @param item attachment descriptor
     * @param decoder decoder for payload extraction
     * @param action attachment size
     * @param appendMode true = also apply the total-size limits
     * @return true if admitted
     */
    private final boolean checkAdmission(MailMessage2 message,
            MailItem3 item, FileCache2 decoder,
            int action, boolean appendMode) {
        boolean admitted = true;
        try {
            /* content ids already known to the message are not admitted */
            if (message.hasContentId(item.title)) {
                return false;
            }

            /* flagged items are admitted right away */
            if (item.flagged) {
                return true;
            }

            /* calculate the attachment sizes and type */
            int payloadSize = item.index;
            int encodedSize = item.position;
            int type = message.resolveTypeCode(item.title, item.address);

            /* type 2 skips the per-item limits */
            if (type != 2) {
                if (maxDeltas[0] != -1
                    && payloadSize > maxDeltas[0]) {
                    markViolation(0x00200000);
                    admitted = false;
                }
                if (maxDeltas[1] != -1
                    && encodedSize > maxDeltas[1]) {
                    markViolation(0x00400000);
                    admitted = false;
                }
                if (maxDeltas[2] != -1
                    && action > maxDeltas[2]) {
                    markViolation(0x00100000);
                    admitted = false;
                }
            }

            int totalChars = getLineCount();
            int grandTotal = getTotalCount() + totalChars;
            int extraSize = getWordCount() + getTotalCount();

            /* this limit applies only with custom thresholds */
            if (appendMode
                    && limits.isThresholdsCustom()
                    && maxLimits[0] != -1
                    && extraSize + action > maxLimits[0]) {
                markViolation(0x00000001);
                admitted = false;
            }
            /* threshold checks */
            if (maxLimits[1] != -1
                    && getTotalCount() + action > maxLimits[1]) {
                markViolation(0x00000004);
                admitted = false;
            }
            if (maxLimits[2] != -1
                    && getAllCount() + 1 > maxLimits[2]) {
                markViolation(0x00000002);
                admitted = false;
            }
            boolean isSecondary = (type == 3);
            if (isSecondary && maxLimits[3] != -1
                    && getSecondaryCount() + 1 > maxLimits[3]) {
                markViolation(0x00000008);
                admitted = false;
            }
            if (appendMode
                    && maxLimits[5] > -1
                    && grandTotal + action > maxLimits[5]) {
                markViolation(0x00002000);
                admitted = false;
            }

            /* apply strict / relaxed mode */
            if (!strictMode) {
                admitted = true;
            }

            /* accumulate counts */
            if (admitted) {
                accumulate(action, isSecondary);
            }

            return admitted;
        } catch (StateTrackerException ex) {
            /* defensive; exceptions do not propagate past this boundary */
            return false;
        }
    }

    /**
     * Detects pending violations.
     * @return deltas array or null
     */
    public int[] collectViolations() {
        boolean detected = false;
        int totalChars = getLineCount() + getTotalCount();
        int chars = getCharCount();
        int words = getWordCount();
        int wordCount = getTotalCount() + words;
        /* pending count */
        int lineCount = getPendingCount();

        int[] change = new int[7];
        /* clear pending status bits */
        int statusBits = getStatusBits();
        if (statusBits != 0x0) {
            AppLog.debug(TAG,
                    new StringBuilder(
                            StringResolver.valueOf(EMPTY_TEXT,
                                    1225))
                            .append(Integer.toHexString(statusBits))
                            .toString());
            removeFlags(statusBits);
        }

        /* word count limit (plus total size with custom thresholds) */
        if (maxLimits[0] != -1) {
            int adjusted = limits.isThresholdsCustom() ? wordCount
                    : words;
            if (adjusted > maxLimits[0]) {
                markViolation(0x00000001);
                change[0] = adjusted - maxLimits[0];
                detected = true;
            }
        }

        /* total size limit */
        if (maxLimits[1] != -1) {
            int total = getTotalCount();
            if (total > 0 && total > maxLimits[1]) {
                markViolation(0x00000004);
                change[1] = total - maxLimits[1];
                detected = true;
            }
        }

        /* item count limit */
        if (maxLimits[2] != -1) {
            int all = getAllCount();
            if (all > 0 && all > maxLimits[2]) {
                markViolation(0x00000002);
                change[2] = all - maxLimits[2];
                detected = true;
            }
        }

        /* secondary item count limit */
        if (maxLimits[3] != -1) {
            int secondary = getSecondaryCount();
            if (secondary > 0 && secondary > maxLimits[3]) {
                markViolation(0x00000008);
                change[3] = secondary - maxLimits[3];
                detected = true;
            }
        }

        /* character count check */
        if (maxLimits[4] != -1 && chars > maxLimits[4]) {
            markViolation(0x00000010);
            change[4] = chars - maxLimits[4];
            detected = true;
        }

        /* line count plus total size check */
        if (maxLimits[5] > -1 && totalChars > maxLimits[5]) {
            markViolation(0x00002000);
            change[5] = totalChars - maxLimits[5];
            detected = true;
        }

        /* pending count check */
        if (maxLimits[7] > -1 && lineCount > maxLimits[7] - 1) {
            markViolation(0x00004000);
            change[6] = lineCount - maxLimits[7] + 1;
            detected = true;
        }

        return detected ? change : null;
    }

    /**
     * Checks whether adding the given size stays within the limits.
     * @param action size to be added
     */
    public boolean checkCapacity(int action) {
        /* counts keep values from before addition */
        int totalChars = getLineCount() + getTotalCount();
        int grandTotal = getWordCount() + getTotalCount();
        boolean admitted = true;

        if (limits.isThresholdsCustom() && maxLimits[0] != -1
                && grandTotal + action > maxLimits[0]) {
            markViolation(0x00000001);
            admitted = false;
        }

        /* total size limit */
        if (maxLimits[1] != -1) {
            int total = getTotalCount();
            if (total > 0 && total + action > maxLimits[1]) {
                markViolation(0x00000004);
                admitted = false;
            }
        }

        if (maxLimits[5] > -1
                && totalChars + action > maxLimits[5]) {
            markViolation(0x00002000);
            admitted = false;
        }

        /* if not STRICT mode, return true */
        if (!strictMode) {
            return true;
        }

        return admitted;
    }

    public boolean hasStateArray() {
        return (stateArray != null);
    }

    /**
     * Returns the size of the file at the given path.
     * @param decoder decoder to determine size from
     * @param path file path
     * @return size, or -1 on failure
     */
    public static int lookupIndex(FileCache2 decoder, String path) {
        int resultIndex = -1;
        try {
            resultIndex = decoder.getFileSize(path);
        } catch (Exception ex) {
            AppLog.debug(TAG, new StringBuilder(
                    StringDecoder.lastIndexOf(32, "")).append(path).toString());
        }
        return resultIndex;
    }

    /**
     * Returns the phase.
     * @return true if in primary phase
     */
    public synchronized boolean isPrimaryPhase() {
        return (flags & 0x10000) != 0;
    }

    public String getPrimaryLabel() {
        return primaryLabel;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    /**
     * Adds a change count.
     * @param action increment
     * @param isSecondary secondary-type flag
     */
    public synchronized void accumulate(int action, boolean isSecondary) {
        if (action > 0) {
            totalSize += action;
            if (isSecondary) {
                secondaryCount += 1;
            } else {
                primaryCount += 1;
            }
        }
    }

    /**
     * Subtracts a change count.
     * @param amount decrement
     * @param isSecondary secondary-type flag (primary if false)
     */
    public synchronized void release(int amount, boolean isSecondary) {
        if (amount > 0) {
            totalSize -= amount;
            if (totalSize < 0) {
                AppLog.warn(TAG, StringDecoder.lastIndexOf(
                        539, ""));
                totalSize = 0;
            }
            if (isSecondary) {
                secondaryCount -= 1;
                if (secondaryCount < 0) {
                    AppLog.warn(TAG, StringDecoder.lastIndexOf(
                            20, ""));
                    secondaryCount = 0;
                }
            } else {
                primaryCount -= 1;
                if (primaryCount < 0) {
                    AppLog.warn(TAG, StringDecoder.lastIndexOf(
                            4, ""));
                    primaryCount = 0;
                }
            }
        }
    }

    public synchronized int getTotalCount() {
        return totalSize + reservedTotal;
    }

    public synchronized int getAllCount() {
        return primaryCount + secondaryCount + reservedCount;
    }

    public synchronized int getTotalSize() {
        return totalSize;
    }

    public synchronized int getBaseCount() {
        return primaryCount + secondaryCount;
    }

    public synchronized int getSecondaryCount() {
        return secondaryCount;
    }

    /**
     * Sets the label length prefix (0 if null).
     */
    public void setLabelLength(String label) {
        labelLength = label == null ? 0 : LABEL_OFFSET;
    }

    public void saveCounts() {
        savedPrimary = primaryCount;
        savedSecondary = secondaryCount;
        savedTotal = totalSize;
    }

    public void restoreCounts() {
        primaryCount = savedPrimary;
        secondaryCount = savedSecondary;
        totalSize = savedTotal;
        savedPrimary = 0;
        savedSecondary = 0;
        savedTotal = 0;
    }

    /**
     * Returns the character count.
     * @return char count
     */
    public abstract int getCharCount();

    /**
     * Returns the byte count.
     * @return byte count
     */
    public abstract int getByteCount();

    /**
     * Returns line count.
     * @return line count
     */
    public abstract int getLineCount();

    /**
     * Returns word count.
     * @return word count
     */
    public abstract int getWordCount();

    /**
     * Returns the pending count.
     * @return pending count
     */
    public abstract int getPendingCount();

}
