/*
 * Decides whether an incoming intent points at an acceptable local file, builds the intents the
 * helper hands out, and tracks a state per file path. Paths are accepted only after a chain of
 * checks: intent type, URI scheme, an existing regular file, its extension, and a canonical
 * location under one of two base directories. Per-path states are held in a shared map and
 * mirrored into CooperationDatabase. The map is locked on itself wherever it is read or written.
 * Deleting a tracked file removes its map entry and, on success, its database row.
 */
package jp.co.ixvano.carriermail;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class AttachmentHelper {

    private static final boolean DEBUG_TRACE = false;
    private static final boolean DEBUG_DUMP = false;
    private static final boolean STRICT_CHECKS = true;

    public static final boolean ALLOW_TEMP_FILES = false;

    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_SUFFIX = "";
    private static final String EMPTY_KEY = "";
    private static final String EMPTY_VALUE = "";
    private static final String EMPTY_NAME = "";

    /**
     * Other methods compare raw numbers rather than these names: 1 and 2 count as terminal,
     * storing 3 clears state-2 entries, and cancelState skips 4.
     */
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_SAVED = 2;
    public static final int STATE_SENT = 3;
    public static final int STATE_CANCELED = 4;
    public static final int STATE_ERROR = 5;

    private static final DcmPrettyLog logger;
    /**
     * Key is a file path and value is its state; the map also serves as the lock, so database
     * calls made under it are serialized too.
     */
    private static final HashMap<String, Integer> stateByPath;

    static {
        DcmPrettyLog log = null;
        HashMap<String, Integer> map = null;
        // If getLogger throws MailFlowException, the map is never created and both fields stay
        // null.
        try {
            log = LogFactory.getLogger(StringDecoder.lastIndexOf(6, EMPTY_SUFFIX));
            map = new HashMap<>();
        } catch (MailFlowException e) {
        }
        logger = log;
        stateByPath = map;
    }

    /**
     * Returns false when val is null or when decoding throws MailFlowException.
     */
    public static boolean isExpectedValue(String val) {
        boolean result = false;
        try {
            result = StringDecoder.lastIndexOf(206, EMPTY_SUFFIX).equals(val);
        } catch (MailFlowException e) {
        }
        return result;
    }

    /**
     * Returns the path only when the intent type matches and getPathFromUri yields a non-null
     * path; every other case returns null after logging.
     */
    public static String getPathFromIntent(Intent intent) {
        int i = 0;
        String ret = null;
        if (intent == null) {
            logger.error(StringResolver.valueOf(EMPTY_SUFFIX, 5));
        } else {
            boolean uriCheck = false;
            String type = intent.getType();
            boolean intentCheck = StringResolver.valueOf(EMPTY_SUFFIX, 589).equals(type);
            if (intentCheck) {
                String path = getPathFromUri(intent.getData());
                if (path != null) {
                    uriCheck = true;
                }
                if (intentCheck && uriCheck) {
                    i = 1;
                }
                if (i != 0) {
                    ret = path;
                }
            }
            // Only one warning is logged, and a type mismatch takes precedence over a rejected
            // path.
            if (!intentCheck) {
                logger.warn(StringDecoder.lastIndexOf(179, EMPTY_SUFFIX));
            } else if (!uriCheck) {
                logger.warn(StringDecoder.lastIndexOf(3, EMPTY_SUFFIX));
            }
        }
        return ret;
    }

    /**
     * Returns a canonical path only if every check in the nested chain passes; each failing branch
     * logs and leaves ret null.
     */
    private static String getPathFromUri(Uri uri) {
        String ret = null;
        try {
            if (uri == null) {
                logger.warn(StringDecoder.lastIndexOf(9, EMPTY_SUFFIX));
            } else {
                String fileName;
                String sch = uri.getScheme();
                if (StringResolver.valueOf(EMPTY_SUFFIX, 33).equals(sch)) {
                    fileName = uri.getSchemeSpecificPart();
                    File file = new File(fileName);
                    // A missing file or a directory triggers releaseEntry, which drops any
                    // database row and state tracked under the raw path.
                    if (file.exists() && file.isFile()) {
                        String extension = FileTypes.getExtension(fileName);
                        if (StringResolver.valueOf(EMPTY_SUFFIX, 777).equalsIgnoreCase(extension)) {
                            // Canonicalising resolves ".." segments and symbolic links, so the
                            // directory check applies to the real location rather than the text
                            // given.
                            String canonical = file.getCanonicalPath();
                            if (isInAllowedDirectory(canonical)) {
                                ret = canonical;
                            } else {
                                logger.warn(StringDecoder.lastIndexOf(3, EMPTY_SUFFIX));
                            }
                        } else {
                            logger.warn(StringDecoder.lastIndexOf(6, EMPTY_SUFFIX));
                        }
                    } else {
                        logger.warn(StringResolver.valueOf(EMPTY_SUFFIX, 230));
                        releaseEntry(fileName);
                    }
                } else {
                    logger.warn(StringResolver.valueOf(EMPTY_SUFFIX, -19));
                }
            }
        } catch (Exception e) {
            // Also catches the IOException from getCanonicalPath, so any failure here yields null.
            logger.warn(StringDecoder.lastIndexOf(124, EMPTY_SUFFIX) + e, e);
        }
        return ret;
    }

    /**
     * ref is set as the target package, so the intent resolves only within that package; returns
     * null if decoding throws.
     */
    public static Intent buildViewIntent(Uri uri, String ref) {
        Intent intent = null;
        try {
            intent = new Intent(StringDecoder.lastIndexOf(141, EMPTY_SUFFIX)).addCategory(StringResolver.valueOf(EMPTY_SUFFIX, -40)).setDataAndType(uri, StringDecoder.lastIndexOf(3, EMPTY_SUFFIX)).setPackage(ref);
        } catch (MailFlowException e) {
        }
        return intent;
    }

    public static Intent buildPickIntent() {
        Intent intent = null;
        try {
            intent = new Intent(StringResolver.valueOf(EMPTY_SUFFIX, 189)).addCategory(StringResolver.valueOf(EMPTY_SUFFIX, 5)).setType(StringDecoder.lastIndexOf(5, EMPTY_SUFFIX));
        } catch (MailFlowException e) {
        }
        return intent;
    }

    public static Intent buildUriIntent() {
        Intent intent = null;
        try {
            intent = new Intent(StringDecoder.lastIndexOf(3, EMPTY_SUFFIX), Uri.parse(StringDecoder.lastIndexOf(799, EMPTY_SUFFIX)));
        } catch (MailFlowException e) {
        }
        return intent;
    }

    // Accepts only paths with the expected suffix that lie under one of the two base directories.
    private static boolean isInAllowedDirectory(String path) {
        boolean result = false;
        // Lower-casing with Locale.ENGLISH makes the suffix test case-insensitive without
        // depending on the device locale.
        if (!TextUtils.isEmpty(path) && path.toLowerCase(Locale.ENGLISH).endsWith(StringResolver.valueOf(EMPTY_SUFFIX, 81))) {
            try {
                String baseDir = ConnectionState.getPrimaryBaseDir();
                // Appending the separator stops sibling directories from matching: with base
                // "/data/a", the path "/data/ab/x" is rejected because it does not start with
                // "/data/a/".
                if (!TextUtils.isEmpty(baseDir) && path.startsWith(baseDir + File.separator)) {
                    result = true;
                } else {
                    String otherDir = ConnectionState.getSecondaryBaseDir();
                    if (!TextUtils.isEmpty(otherDir) && path.startsWith(otherDir + File.separator)) {
                        result = true;
                    } else {
                        logger.warn(StringDecoder.lastIndexOf(2, EMPTY_SUFFIX));
                    }
                }
            } catch (Exception e) {
                logger.warn(StringResolver.valueOf(EMPTY_SUFFIX, 114) + e, e);
            }
        }
        return result;
    }

    /**
     * Drops only the in-memory entry; any database row for the path is left in place.
     */
    private static void removeState(String path) {
        synchronized (stateByPath) {
            Integer state = (Integer) stateByPath.remove(path);
        }
    }

    /**
     * True for STATE_ACTIVE and STATE_SAVED; deleteFileAt uses this to decide whether to remove
     * the parent directory as well.
     */
    public static boolean isTerminalState(int s) {
        return s == 1 || s == 2;
    }

    /**
     * The database row is written before the map entry, both under the lock. Java monitors are
     * reentrant, so the nested resetStatesOf call cannot deadlock. The entry just stored holds 3,
     * so that reset leaves it alone.
     */
    public static void putState(String path, int state) {
        synchronized (stateByPath) {
            CooperationDatabase.getInstance().saveMode(path, state);
            Integer old = (Integer) stateByPath.put(path, state);
            if (old != null) {
                logger.info(StringDecoder.lastIndexOf(6, EMPTY_SUFFIX) + old);
            }
            if (state == 3) {
                resetStatesOf(2);
            }
        }
    }

    /**
     * Removes the database row, closes the database, then drops the map entry, all under the same
     * lock.
     */
    private static void releaseEntry(String path) {
        synchronized (stateByPath) {
            CooperationDatabase db = CooperationDatabase.getInstance();
            db.deleteByPath(path);
            db.close();
            Integer old = (Integer) stateByPath.remove(path);
        }
    }

    /**
     * An untracked path is treated as state 0. If deletion fails, only the map entry is dropped
     * and the database row stays.
     */
    public static void applyState(String path) {
        synchronized (stateByPath) {
            Integer state = (Integer) stateByPath.get(path);
            if (deleteFileAt(path, state != null ? state.intValue() : 0)) {
                releaseEntry(path);
            } else {
                logger.warn(StringDecoder.lastIndexOf(89, EMPTY_SUFFIX));
                removeState(path);
            }
        }
    }

    /**
     * Paths in state 4 are left untouched; otherwise this behaves like applyState.
     */
    public static void cancelState(String path) {
        synchronized (stateByPath) {
            Integer state = (Integer) stateByPath.get(path);
            int stateValue = state != null ? state.intValue() : 0;
            if (stateValue != 4) {
                if (deleteFileAt(path, stateValue)) {
                    releaseEntry(path);
                } else {
                    logger.warn(StringResolver.valueOf(EMPTY_SUFFIX, 5));
                    removeState(path);
                }
            }
        }
    }

    /**
     * Any MailFlowException from the reset is swallowed.
     */
    public static void resetStatesOf(int state) {
        try {
            resetStatesOfExcept(null, state);
        } catch (MailFlowException e) {
        }
    }

    public static void resetStatesOfExcept(String pathToExclude, int state) {
        boolean excludePath = pathToExclude != null;
        synchronized (stateByPath) {
            // The containsValue test skips the scan when no entry holds the requested state.
            if (stateByPath.size() > 0 && stateByPath.containsValue(Integer.valueOf(state))) {
                CooperationDatabase db = null;
                Iterator<Map.Entry<String, Integer>> iterator = stateByPath.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> e = iterator.next();
                    Integer value = (Integer) e.getValue();
                    if (value != null) {
                        if (value.intValue() == state) {
                            String key = (String) e.getKey();
                            if (key != null) {
                                if (!excludePath || !key.equals(pathToExclude)) {
                                    if (deleteFileAt(key, state)) {
                                        if (db == null) {
                                            // The database is opened lazily, at most once per
                                            // call, and closed after the loop.
                                            db = CooperationDatabase.getInstance();
                                        }
                                        db.deleteByPath(key);
                                        // Removing through the iterator avoids
                                        // ConcurrentModificationException. Entries whose file
                                        // could not be deleted stay in both the map and the
                                        // database.
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    // Deletes the file; for states 1 and 2 its parent directory is removed as well.
    public static boolean deleteFileAt(String fullPath, int state) {
        boolean isRemoved;
        try {
            File file = new File(fullPath);
            // A file that is already missing counts as removed, so repeated calls still return
            // true.
            isRemoved = !file.exists();
            if (!isRemoved) {
                isRemoved = file.delete();
            }
            if (isRemoved && isTerminalState(state)) {
                File parent = file.getParentFile();
                if (parent != null) {
                    // File.delete does not remove a non-empty directory, and its result is
                    // ignored, so a populated parent survives.
                    parent.delete();
                }
            }
        } catch (MailFlowException e) {
            isRemoved = false;
        }
        return isRemoved;
    }

    public static void logSizeCounts(int textHtmlSize, int textPlainSize, int inlineSize, int attachSize) {
    }

    public static void setSubjectText(CharSequence s) {
    }

    /**
     * Delegates cleanup to the database; the in-memory map is not changed here.
     */
    public static void clearAllStates() {
        try {
            CooperationDatabase.getInstance().cleanupStaleEntries();
        } catch (MailFlowException e) {
        }
    }

    private static int indexOfSubject(CharSequence s) {
        return -1;
    }

    /**
     * Formats the raw size together with its split from formatByteSizeParts; returns null if
     * decoding throws.
     */
    private static String formatByteSize(int size) {
        String str = null;
        try {
            str = String.format(StringDecoder.lastIndexOf(855, EMPTY_SUFFIX), new Object[]{Integer.valueOf(size), formatByteSizeParts(size)});
        } catch (MailFlowException e) {
        }
        return str;
    }

    /**
     * Splits a byte count by 1024 using integer division. For example, 1,050,113 gives fraction
     * 513, then 1025; major becomes 1 and the remainder 1, so the parts are (1, 1, 513).
     */
    private static String formatByteSizeParts(int size) {
        String str = null;
        try {
            int fraction = size % 1024;
            size /= 1024;
            int major = size / 1024;
            size %= 1024;
            str = String.format(StringDecoder.lastIndexOf(2745, EMPTY_SUFFIX), new Object[]{Integer.valueOf(major), Integer.valueOf(size), Integer.valueOf(fraction)});
        } catch (MailFlowException e) {
        }
        return str;
    }
}
