/*
 * Stores input streams as files in a per-instance private directory and, when reuse is asked for,
 * avoids keeping identical content twice by mapping each requested name to whichever stored file
 * has matching bytes. The constructor deletes matching directories beside the app's files
 * directory once per process. initCacheDir must run next: it creates and empties the instance
 * directory, and every save, size and delete call resolves its name through cacheFile, which needs
 * cacheDir set and rejects names that resolve outside it. Two in-memory maps hold requested name
 * to stored name, and hash code to long encoded name for hashLongName and unhashName. clearAll,
 * release and the finalizer delete the files and empty both maps.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;

public class FileCache2 {

    public static final String EMPTY_PREFIX = "";
    /**
     * Limit in bytes, 255, above which hashLongName swaps an encoded name for a hash key.
     */
    public static final int MAX_KEY_BYTES = 0xff;

    private static final String emptyString = "";
    private static final boolean verbose = false;
    /**
     * Chunk size of 8192 bytes used by the stream copy loops.
     */
    private static final int BUFFER_SIZE = 0x2000;
    /**
     * Zero makes initCacheDir do nothing and return null; the value is part of the directory name.
     */
    private int cacheId;
    /**
     * Requested file name to the name of the file actually stored in cacheDir; filled by
     * storeStream and read back on the next reuse of the same name.
     */
    private HashMap<String, String> nameMap;
    /**
     * Hash code to the encoded long name it replaced; only the first name seen for a hash is kept.
     */
    private HashMap<Integer, String> hashedKeys;
    private final Context context;
    /**
     * Null until initCacheDir succeeds; cacheFile and the save methods dereference it.
     */
    private File cacheDir;
    /**
     * Static, so the clean-up in clearOldCaches runs at most once per loaded class, whatever the
     * number of instances.
     */
    private static boolean cleaned;

    /**
     * Sets no directory: callers must still call initCacheDir before storing anything.
     */
    public FileCache2(Context ctx, int id) {
        context = ctx;
        cacheId = id;
        clearOldCaches(context, cacheId);
        if (nameMap == null) {
            nameMap = new HashMap<String, String>();
        }
        if (hashedKeys == null) {
            hashedKeys = new HashMap<Integer, String>();
        }
    }

    /**
     * Only stores the id; the directory changes at the next initCacheDir call.
     */
    public void setCacheId(int id) {
        try {
            cacheId = id;
        } catch (CacheException3 e) {
        }
    }

    /**
     * Lists entries in the parent of the files directory whose names contain the resolved string
     * and deletes each one; the id argument does not take part in the selection.
     */
    public static synchronized void clearOldCaches(Context context, int id) {
        try {
            if (!cleaned) {
                File dir = context.getFilesDir().getParentFile();
                if (dir != null) {
                    File[] files = dir.listFiles(containsFilter(StringResolver.resolve("", 28)));
                    if (files != null) {
                        for (File f : files) {
                            if (f != null) {
                                File[] subfiles = f.listFiles();
                                if (subfiles != null) {
                                    for (File sf : subfiles) {
                                        // Only direct children are removed, so a child directory
                                        // that still has contents stays, and so does its parent.
                                        sf.delete();
                                    }
                                }
                                f.delete();
                            }
                        }
                    }
                }
            }
            // Set even when the data directory or listing is null, so a failed listing is not
            // retried.
            cleaned = true;
        } catch (CacheException3 e) {
        }
    }

    /**
     * Case-sensitive substring match anywhere in the file name.
     */
    public static FilenameFilter containsFilter(final String key) {
        FilenameFilter f = null;
        try {
            f = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean found = false;
                    try {
                        found = filename.contains(key);
                    } catch (CacheException3 e) {
                    }
                    return found;
                }
            };
        } catch (CacheException3 e) {
        }
        return f;
    }

    /**
     * getDir creates the directory if needed; clearAll then deletes whatever an earlier run left
     * in it and empties both maps, so every init starts with an empty cache. Returns the absolute
     * path, or null when context is null or cacheId is 0.
     */
    public String initCacheDir() {
        String s = null;
        if (context != null && cacheId != 0) {
            cacheDir = context.getDir(StringResolver.resolve("", 139) + cacheId, Context.MODE_PRIVATE);
            clearAll();
            if (nameMap == null) {
                nameMap = new HashMap<String, String>();
            }
            if (hashedKeys == null) {
                hashedKeys = new HashMap<Integer, String>();
            }
            s = getCachePath();
        }
        return s;
    }

    /**
     * Overwrites any earlier mapping for the same requested name.
     */
    private final void putName(String key, String name) {
        if (nameMap != null) {
            synchronized (nameMap) {
                for (String k : nameMap.keySet()) {
                    if (k.equals(key)) {
                    }
                }
                nameMap.put(key, name);
            }
        }
    }

    private final String getName(String key) {
        String s = null;
        if (nameMap != null) {
            synchronized (nameMap) {
                s = nameMap.get(key);
            }
        }
        return s;
    }

    /**
     * First pass drops the entry keyed by name.
     */
    private final void removeName(String name) {
        if (nameMap != null && name != null) {
            synchronized (nameMap) {
                for (Iterator<String> it = nameMap.keySet().iterator(); it.hasNext();) {
                    String k = it.next();
                    if (name.equals(k)) {
                        it.remove();
                    }
                }
                // Second pass drops every key that maps to name, so with {a→a, b→a},
                // removeName("a") leaves the map empty.
                for (Iterator<String> it = nameMap.keySet().iterator(); it.hasNext();) {
                    String k = it.next();
                    String n = nameMap.get(k);
                    if (name.equals(n)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Prepends "_" until it reaches a name with no non-empty file: if "x" and "_x" hold data and
     * "__x" is missing (size -1), the result is "__x". An existing empty file counts as free and
     * will be overwritten; any exception returns the name reached so far.
     */
    private final String shortenName(String name) {
        try {
            if (getFileSize(name) > 0) {
                name = shortenName("_" + name);
            }
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Canonical paths resolve ".." and links, so a name like "../f" lands outside base and throws
     * IOException. The trailing separator in the check stops a sibling such as base "/d/app_c1"
     * from accepting "/d/app_c10/f".
     */
    private final File cacheFile(String filename) throws IOException {
        File file = new File(cacheDir.getAbsolutePath() + File.separator + filename);
        String base = cacheDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException(filename);
        }
        return file;
    }

    /**
     * Overwrites any existing file of that name and returns its absolute path.
     */
    public String saveStream(InputStream is, String filename) throws Exception {
        BufferedOutputStream bos = null;
        File saveFile = cacheFile(filename);
        try {
            byte[] buff = new byte[BUFFER_SIZE];
            int size = 0;
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            while ((size = is.read(buff)) > 0) {
                bos.write(buff, 0, size);
            }
            bos.flush();
            bos.close();
            bos = null;
            // The caller's stream is closed here on success and in the finally block on failure,
            // unlike writeBytes, which leaves it open.
            is.close();
            is = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ex) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        filename = saveFile.getAbsolutePath();
        return filename;
    }

    /**
     * Copies the whole file behind the stream through channels and returns the saved file's
     * absolute path.
     */
    public String saveFileStream(FileInputStream fis, String filename)
            throws Exception {

        FileChannel inCh = null;
        FileChannel outCh = null;
        File saveFile = cacheFile(filename);
        try {
            inCh = fis.getChannel();
            outCh = new FileOutputStream(saveFile).getChannel();
            // Position 0 and the channel size are used, so the copy covers the whole file whatever
            // the stream's current read position is.
            inCh.transferTo(0, inCh.size(), outCh);
            outCh.close();
            outCh = null;
            inCh.close();
            inCh = null;
            filename = saveFile.getAbsolutePath();
        } finally {
            if (outCh != null) {
                try {
                    outCh.close();
                } catch (IOException ex) {
                }
            }
            if (inCh != null) {
                try {
                    inCh.close();
                } catch (IOException ex) {
                }
            }
        }
        return filename;
    }

    /**
     * Length 0 means no limit: the whole stream is saved. Returns null only when CacheException3
     * is thrown.
     */
    public String saveWithReuse(InputStream is, String filename, boolean reuse)
            throws Exception {
        String s = null;
        try {
            s = storeStream(is, filename, reuse, 0);
        } catch (CacheException3 e) {
        }
        return s;
    }

    /**
     * Always uses reuse, so a nonzero length only ever reaches storeStream's reuse path.
     */
    public String saveLimited(InputStream is, String filename, long len) throws Exception {
        String s = null;
        try {
            s = storeStream(is, filename, true, len);
        } catch (CacheException3 e) {
        }
        return s;
    }

    /**
     * Writes at most len bytes and stops early at end of stream; the input stream is left open for
     * the caller.
     */
    private final String writeBytes(InputStream is, String filename, long len) throws Exception {
        BufferedOutputStream bos = null;
        File saveFile = cacheFile(filename);
        try {
            byte[] buff = new byte[BUFFER_SIZE];
            int size = 0;
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            while (len > 0) {
                int len2 = BUFFER_SIZE;
                // With len 10000, the first read asks for 8192 bytes and the next for the
                // remaining 1808.
                if (len < len2) {
                    len2 = (int) len;
                }
                size = is.read(buff, 0, len2);
                if (size <= 0) {
                    break;
                }
                bos.write(buff, 0, size);
                len -= size;
            }
            bos.flush();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
            }
        }
        return saveFile.getAbsolutePath();
    }

    // Reads and discards up to len bytes from the stream.
    private final void drainStream(InputStream is, long len) throws Exception {
        BufferedOutputStream bos = null;
        try {
            byte[] buff = new byte[BUFFER_SIZE];
            int size = 0;
            bos = new BufferedOutputStream(NullStreams.OUTPUT);
            // Consumes the same byte count writeBytes would, so a limited stream ends at the same
            // position whether or not this entry was written.
            while (len > 0) {
                int len2 = BUFFER_SIZE;
                if (len < len2) {
                    len2 = (int) len;
                }
                size = is.read(buff, 0, len2);
                if (size <= 0) {
                    break;
                }
                bos.write(buff, 0, size);
                len -= size;
            }
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    // Stores the stream; with reuse, a file whose content already exists in the cache is shared.
    private final String storeStream(InputStream is, String filename, boolean reuse, long len) throws Exception {

        String fname = null;
        File saveFile = null;
        File[] files = null;
        try {
            if (reuse) {
                // A known name returns the earlier stored file without writing; with len 0 the
                // stream is neither read nor closed.
                String name = getName(filename);
                if (name != null) {
                    if (0 < len) {
                        drainStream(is, len);
                    }
                    fname = cacheDir.getAbsolutePath() + File.separator + name;
                    return fname;
                }
                // Listing is taken before writing, so the duplicate search below only sees files
                // that existed already.
                files = new File(cacheDir.getAbsolutePath()).listFiles();
                // Missing (-1) or empty (0) files let the data be written under the requested name
                // itself.
                if (getFileSize(filename) <= 0) {
                    if (len > 0) {
                        fname = writeBytes(is, filename, len);
                    } else {
                        fname = saveStream(is, filename);
                    }
                } else {
                    if (len > 0) {
                        // The name is taken by a non-empty file, so the data goes to a
                        // "_"-prefixed free name first.
                        fname = writeBytes(is, shortenName(filename), len);
                    } else {
                        fname = saveStream(is, shortenName(filename));
                    }
                    File sf = new File(fname);
                    File tf = cacheFile(filename);
                    // Same bytes as the file already under the requested name: the new copy is
                    // deleted and that file is used.
                    if (sameContent(sf, tf)) {
                        sf.delete();
                        putName(filename, tf.getName());
                        fname = tf.getAbsolutePath();
                        return fname;
                    }
                }
                saveFile = new File(fname);
                if (saveFile != null && files != null) {
                    for (File f : files) {
                        // Checks every earlier file except the new one itself and the one whose
                        // name equals the resolved string. For example, if the new "_a.jpg"
                        // differs from "a.jpg" but equals "b.jpg", "_a.jpg" is deleted and a.jpg
                        // maps to b.jpg.
                        if (f != null && !f.equals(saveFile) && !StringResolver.resolve("", -23).equals(f.getName())) {
                            if (sameContent(saveFile, f)) {
                                saveFile.delete();
                                putName(filename, f.getName());
                                fname = f.getAbsolutePath();
                                return fname;
                            }
                        }
                    }
                }
                // No duplicate found, so the requested name maps to the newly written file, for
                // example a.jpg→_a.jpg.
                putName(filename, saveFile.getName());
            } else {
                // Without reuse, len is ignored, the file is overwritten and no mapping is
                // recorded.
                fname = saveStream(is, filename);
            }
        } catch (CacheException3 e) {
            fname = null;
        }
        return fname;
    }

    /**
     * Only same-length regular files are read, so most comparisons in storeStream's loop stop
     * after a length check.
     */
    public static boolean sameContent(File f1, File f2) throws Exception {
        boolean res = false;
        BufferedInputStream bs1 = null;
        BufferedInputStream bs2 = null;
        try {
            // A missing file, a directory or a length difference returns false without opening
            // either file.
            if (f1.exists() && !f1.isDirectory() && f2.exists() && !f2.isDirectory() && f1.length() == f2.length()) {
                bs1 = new BufferedInputStream(new FileInputStream(f1));
                bs2 = new BufferedInputStream(new FileInputStream(f2));
                int b1;
                boolean same;
                // Compare byte by byte, including the end-of-stream marker.
                while (true) {
                    b1 = bs1.read();
                    if (b1 != bs2.read()) {
                        same = false;
                        break;
                    }
                    if (b1 == -1) {
                        same = true;
                        break;
                    }
                }
                bs1.close();
                bs2.close();
                res = same;
            }
        } finally {
            if (bs1 != null) {
                try {
                    bs1.close();
                } catch (IOException ex) {
                }
            }
            if (bs2 != null) {
                try {
                    bs2.close();
                } catch (IOException ex) {
                }
            }
        }
        return res;
    }

    /**
     * Null before initCacheDir has set the directory.
     */
    public String getCachePath() {
        String name = null;
        try {
            if (cacheDir != null) {
                name = cacheDir.getAbsolutePath();
            }
        } catch (CacheException3 e) {
        }
        return name;
    }

    /**
     * "/a/b.txt" gives "b.txt", "b.txt" is returned as is, a trailing separator gives "", and null
     * gives null.
     */
    public static String getFileName(String path) {
        String name = null;
        if (path != null) {
            int pos = path.lastIndexOf(File.separatorChar);
            if (pos >= 0) {
                pos++;
                name = path.substring(pos);
            } else {
                name = path;
            }
        }
        return name;
    }

    /**
     * Once this runs, the directory and every path returned by the save methods are gone.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            release(true);
            cacheDir = null;
            nameMap = null;
            hashedKeys = null;
        } catch (CacheException3 e) {
        }
    }

    /**
     * Deletes each direct entry; a subdirectory goes only if it is empty. When cacheDir is null,
     * the maps are not cleared either.
     */
    public void clearAll() {
        if (cacheDir != null) {
            String[] files = cacheDir.list();
            if (files != null) {
                File file;
                for (String fn : files) {
                    file = new File(cacheDir, fn);
                    file.delete();
                }
            }
            if (nameMap != null) {
                nameMap.clear();
            }
            if (hashedKeys != null) {
                hashedKeys.clear();
            }
        }
    }

    /**
     * With file true, the emptied directory is removed but cacheDir still points at it, so saves
     * fail until initCacheDir recreates it.
     */
    public void release(boolean file) {
        try {
            if (cacheDir != null) {
                clearAll();
                if (file) {
                    cacheDir.delete();
                }
            }
        } catch (CacheException3 e) {
        }
    }

    /**
     * Returns the size the file had before deletion, or -1 only when an existing file could not be
     * deleted.
     */
    public int deleteFile(String filename) throws Exception {

        File file = cacheFile(filename);
        boolean res = false;
        int size = (int) file.length();
        // A missing file counts as deleted and reports size 0; the name mappings are dropped
        // either way.
        if (!file.exists() || (res = file.delete())) {
            res = true;
        }
        removeName(filename);
        if (res) {
            return size;
        } else {
            return -1;
        }
    }

    /**
     * Returns -1 for a missing file and 0 for an empty one; a name outside cacheDir throws
     * IOException.
     */
    public int getFileSize(String filename) throws Exception {

        int size = 0;
        try {
            File file = cacheFile(filename);
            if (file.exists()) {
                size = (int) file.length();
            } else {
                size = -1;
            }
        } catch (CacheException3 e) {
        }
        return size;
    }

    public void flush() {
    }

    public static String encodeName(String fname) {
        if (fname != null) {
            fname = fname.replace("", StringResolver.resolve("", 6))
                         .replace(File.pathSeparator, StringDecoder.decode(527, ""))
                         .replace(File.separator, StringResolver.resolve("", 105));
        }
        return fname;
    }

    /**
     * Null passes through; otherwise three literal replacements run in order, each on the previous
     * result.
     */
    public static String decodeName(String fname) {
        if (fname != null) {
            fname = fname.replace(StringResolver.resolve("", 3), File.separator)
                         .replace(StringResolver.resolve("", 91), File.pathSeparator)
                         .replace(StringDecoder.decode(38, ""), "");
        }
        return fname;
    }

    /**
     * Ignores hash 0 and null or empty names. The first name stored for a hash wins, so two long
     * names with the same hashCode both unhash to the first.
     */
    private final void putHashed(Integer hash, String name) {
        if (hash != null && hash.intValue() != 0) {
            if (name != null && name.length() > 0) {
                if (hashedKeys != null) {
                    synchronized (hashedKeys) {
                        if (!hashedKeys.containsKey(hash)) {
                            hashedKeys.put(hash, name);
                        }
                    }
                }
            }
        }
    }

    private final String getHashed(Integer hash) {
        String s = null;
        if (hashedKeys != null) {
            synchronized (hashedKeys) {
                s = hashedKeys.get(hash);
            }
        }
        return s;
    }

    /**
     * Returns null for hash 0; otherwise the resolved prefix followed by the unsigned hex form,
     * for example hash -1 becomes "ffffffff" after the prefix.
     */
    private final String toHexKey(Integer hash) {
        String s = null;
        try {
            if (hash != null && hash.intValue() != 0) {
                s = StringResolver.resolve("", 155) + Integer.toHexString(hash.intValue());
            }
        } catch (CacheException3 e) {
        }
        return s;
    }

    /**
     * Returns 0 when the string is null, not longer than the prefix length, or lacks the marker.
     * The hex digits are taken from the position after the marker plus the prefix length.
     */
    private final int parseHexKey(String s) {
        int r = 0;
        try {
            int prefixLen = StringDecoder.decode(87, "").length();
            if (s != null && s.length() > prefixLen) {
                int pos = s.indexOf(StringResolver.resolve("", 957));
                if (pos >= 0) {
                    s = s.substring(prefixLen + pos);
                    if (s != null) {
                        // Parsing as long accepts "ffffffff", which Integer.parseInt would reject,
                        // and the cast turns 0xffffffff back into -1. A non-hex tail throws
                        // NumberFormatException to the caller.
                        r = (int) Long.parseLong(s, 16);
                    }
                }
            }
        } catch (CacheException3 e) {
        }
        return r;
    }

    /**
     * True when the name contains the resolved marker string.
     */
    public static boolean hasHashMarker(String name) {
        boolean res = false;
        if (name != null) {
            try {
                if (name.indexOf(StringResolver.resolve("", -66)) >= 0) {
                    res = true;
                }
            } catch (CacheException3 e) {
            }
        }
        return res;
    }

    // Names longer than MAX_KEY_BYTES are replaced by a key derived from their hash code.
    public String hashLongName(String fname) {
        fname = encodeName(fname);
        // Counts bytes in the default charset after encoding, so 100 characters of 3 bytes each
        // (300 bytes) are hashed, while 255 ASCII characters are not.
        if (fname != null && MAX_KEY_BYTES < fname.getBytes().length) {
            int hash = fname.hashCode();
            putHashed(hash, fname);
            // A name whose hashCode is 0 yields null here and is never stored.
            fname = toHexKey(hash);
        }
        return fname;
    }

    /**
     * A name that parses to a nonzero hash is looked up in hashedKeys, which gives null for a hash
     * unknown to this instance or cleared by clearAll. Other names are only decoded.
     */
    public String unhashName(String name) {
        int hash = parseHexKey(name);
        if (hash != 0) {
            name = getHashed(hash);
        }
        if (name != null) {
            name = decodeName(name);
        }
        return name;
    }
}
