/*
 * Finds theme archives in an application cache file and in external and internal storage folders,
 * and wraps each one that validates as a RecordEntry around a ThemeSource. An entry can decode its
 * main image on a worker thread and hand the result to a LoadCallback, or copy its archive into
 * the shared directory. The nested ThemeColors class reads the selected archive's bitmaps and
 * colors into the static maps held by ThemeCache. For any key the archive lacks it falls back to
 * bundled resource ids, and it turns the archive's bitmap and color theme pair into a style
 * constant. startWatching links the two halves: a FileObserver on the shared directory reapplies
 * the theme whenever one particular file there is closed after writing. Until
 * ThemeColors.applyTheme(RecordEntry) has run, the maps are empty, getColorValue returns
 * COLOR_NONE, getDrawable returns null and the style getters return their base styles.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.FileObserver;
import android.os.Handler;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

import org.xml.sax.SAXException;

/**
 * Each instance pairs one ThemeSource with the path it reports. The constructor is private and is
 * called only from the two openFile helpers, so every instance wraps a source whose isValid()
 * returned true when it was built. release() and deleteCurrent() are the only methods that drop
 * the source. After either of them, readString, getPath and decodeAsync all report its absence
 * instead of touching the archive.
 */
public class RecordEntry {
    private static final boolean DEBUG_FLAG = false;
    private static final String EMPTY_A = "";
    private static final String EMPTY_B = "";
    private static final String EMPTY_C = "";
    private static final String EMPTY_D = "";

    /**
     * Set lazily by ensureCacheDir and reused on every later call. It is reset to null when setup
     * throws IOException, so the next call tries again. It names a regular file written by
     * copyAsset, not a folder.
     */
    private static File cacheDir;
    /**
     * Accepts only regular files whose name ends with a fixed suffix. Directories take the empty
     * first branch and are rejected. listArchives passes this to File.listFiles for both storage
     * folders.
     */
    private static FileFilter archiveFilter;
    /**
     * Non-null only when the entry was constructed while CarrierMailHelper.isMainThread() was
     * true. postResult uses it to move callback delivery back to that thread; without it the
     * callback runs on the decoding thread.
     */
    private Handler handler = null;
    /**
     * Volatile because decodeAsync runs on a separate thread and rereads this field between its
     * two decode passes to see whether release() or deleteCurrent() cleared it in the meantime.
     */
    private volatile ThemeSource source = null;
    /**
     * For archive entries this is the archive's absolute path. For the cache-file entry built by
     * openFile(File) it is a fixed string. isDefault compares it with a fixed string, and
     * isAvailable and deleteCurrent treat it as a file location.
     */
    private String path = null;
    private static DcmPrettyLog log;
    /**
     * Stays null until startWatching builds it. stopWatching sets it back to null, so a later
     * startWatching creates a fresh observer instead of restarting a stopped one.
     */
    private static FileObserver themeObserver;

    static {
        try {
            // Assigned before anything else in the static block, so the later static helpers and
            // ThemeColors (through getLog) can log from their first call.
            log = (DcmPrettyLog) LogFactory.getLogger(StringTable.valueOf("", 1599));
            // A single shared filter instance. accept only reads its argument, so the two
            // listFiles calls can reuse it.
            archiveFilter = new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    boolean ret = false;
                    try {
                        // A directory leaves ret false. Only the isFile branch can accept a path,
                        // so subfolders of the storage folders are never scanned.
                        if (pathname.isDirectory()) {
                        }
                        else if (pathname.isFile()) {
                            if (pathname.getName().endsWith(StringTable.valueOf("", -66))) {
                                ret = true;
                            }
                        }
                    }
                    catch (SafeCatch e) {
                    }
                    return ret;
                }
            };
            themeObserver = null;
        }
        catch (SafeCatch e) {
        }
    }

    /**
     * Accessor used by the nested ThemeColors methods, so all theme loading writes to the one
     * logger set up in the static block.
     */
    public static DcmPrettyLog getLog() {
        return log;
    }

    /**
     * Holds a decoded bitmap together with its nine-patch chunk and padding. Both fillers,
     * loadBitmap and loadBitmapResource, keep the chunk and the padding only when the chunk passes
     * NinePatch.isNinePatchChunk. A non-null chunk therefore always comes with padding, and
     * getDrawable uses that to choose NinePatchDrawable over BitmapDrawable.
     */
    private static class BitmapHolder {
        private Bitmap bitmap = null;
        private Rect padding = null;
        private byte[] chunk = null;

        public BitmapHolder(Bitmap bitmap, Rect padding, byte[] chunk) {
            this.bitmap = bitmap;
            this.padding = padding;
            this.chunk = chunk;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Rect getPadding() {
            return padding;
        }

        public byte[] getChunk() {
            return chunk;
        }

        /**
         * Drops the three references without calling recycle(). Drawables built earlier by
         * getDrawable keep their own reference to the bitmap and can still draw after clearBitmaps
         * runs.
         */
        public void clear2() {
            if (bitmap != null) {
                bitmap = null;
            }
            padding = null;
            chunk = null;
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper. It is created only when isMainThread()
     * reports true, so entries opened on a background thread get no handler and postResult calls
     * the callback directly.
     */
    private RecordEntry(ThemeSource source, String path) {
        if (CarrierMailHelper.isMainThread()) {
            this.handler = new Handler();
        }
        this.source = source;
        this.path = path;
    }

    /**
     * Returns the same fixed string on every call. Nothing else in this class uses it.
     */
    public static String getDefaultName() {
        return StringTable.valueOf("", 35);
    }

    /**
     * The list is built in a fixed order: first the entry for the cache file from ensureCacheDir,
     * then external-storage archives, then internal-storage archives, each in the order listFiles
     * returns them. An archive that fails to open or validate is skipped rather than added as
     * null. The array is never null; with no valid sources it has length zero.
     */
    public static RecordEntry[] listAll() {
        File cacheDir = ensureCacheDir();
        ArrayList<RecordEntry> entries = new ArrayList<RecordEntry>();
        RecordEntry entry = openFile(cacheDir);
        if (entry != null) {
            entries.add(entry);
        }
        // listArchives always returns an array, possibly empty, so the loop needs no null check
        // here.
        File[] archives = listArchives();
        int count = archives.length;
        for (int index = 0; index < count; ++index) {
            File archive = archives[index];
            entry = openFile(archive, cacheDir);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return (RecordEntry[]) entries.toArray(new RecordEntry[0]);
    }

    /**
     * A null path returns null. A path equal to the fixed marker string selects the cache-file
     * entry. Any other string is treated as an archive file and validated against the cache file.
     * The result is null whenever openFile rejects the source.
     */
    public static RecordEntry open2(String path) {
        RecordEntry entry = null;
        if (path == null) {
        }
        else {
            // ensureCacheDir runs even for archive paths, because openFile(File, File) needs the
            // cache file's canonical path as its second argument.
            File cacheDir = ensureCacheDir();
            if (path.equals(StringTable.valueOf("", 15))) {
                entry = openFile(cacheDir);
            }
            else {
                entry = openFile(new File(path), cacheDir);
            }
        }
        return entry;
    }

    /**
     * Counts archive files that match archiveFilter without opening them. It can be larger than
     * the number of archive entries in listAll, which drops archives that fail validation, and it
     * leaves out the cache-file entry that listAll puts first. It returns 0 when a caught
     * exception interrupts the count.
     */
    public static int count() {
        int ret = 0;
        try {
            File[] archives = listArchives();
            if (archives == null) {
                ret = -1;
            }
            else {
                ret = archives.length;
            }
        }
        catch (SafeCatch e) {
        }
        return ret;
    }

    /**
     * Starts a new thread on every call and returns true once that thread has started, not once
     * the image is decoded. The outcome arrives only through callback.setDrawable via postResult.
     * Two calls on the same entry run one after the other, because decodeAsync is synchronized on
     * the entry.
     */
    public boolean loadAsync(final LoadCallback callback, final Context context, final int widthhint, final int heighthint) {
        boolean ret = false;
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        decodeAsync(callback, context, widthhint, heighthint);
                    }
                    catch (SafeCatch e) {
                    }
                }
            }
            );
            thread.start();
            ret = true;
        }
        catch (SafeCatch e) {
        }
        return ret;
    }

    /**
     * Static accessor that lets ThemeColors read the private source field. It gives null after
     * release() or deleteCurrent().
     */
    public static ThemeSource getSource(RecordEntry obj) {
        return obj.source;
    }

    /**
     * Returns null when the source has been released, and also when ThemeSource.readName throws
     * SAXException or IOException. Callers cannot tell these cases apart.
     */
    public String readString() {
        String ret = null;
        if (source != null) {
            try {
                ret = source.readName();
            }
            catch (SAXException e) {
            }
            catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * Returns the stored path only while a source is attached. Once release() has cleared the
     * source this gives null even though the path field keeps its value, and copyToCache relies on
     * that to log and stop.
     */
    public String getPath() {
        String ret = null;
        try {
            if (source != null) {
                ret = path;
            }
        }
        catch (SafeCatch e) {
        }
        return ret;
    }

    /**
     * Copies the entry's archive to a fixed file name inside the shared directory, or deletes that
     * file when entry is null. It stops after logging a warning if the directory cannot be created
     * (mkdir makes only one level) or if the entry has been released. There are two copy routes. A
     * path equal to a fixed marker string is read from the application assets through 8192-byte
     * buffers. Any other path is copied with FileChannel.transferTo. Both routes push the data to
     * disk before the streams are closed.
     */
    public static void copyToCache(RecordEntry entry) {
        File cacheDir = new File(CarrierMailApplication.getAppInstance().getPathShared());
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdir()) {
                log.warn(StringTable.valueOf("", 46) + cacheDir.getPath());
                return;
            }
        }
        // The target name is fixed, so every call replaces the previous copy. startWatching reacts
        // when a file in this directory with a fixed name is closed after writing.
        File outFile = new File(cacheDir, StringLookup.lastIndexOf(-24, ""));
        // A null entry means "no current theme": the copy is removed and nothing is written. The
        // boolean result of delete() is not checked.
        if (entry == null) {
            outFile.delete();
        }
        else {
            String path = entry.getPath();
            if (path == null) {
                log.warn(StringLookup.lastIndexOf(4, ""));
                return;
            }
            InputStream in = null;
            FileChannel inChannel = null;
            FileOutputStream out = null;
            FileChannel outChannel = null;
            BufferedInputStream ins = null;
            BufferedOutputStream outs = null;
            try {
                // The output file is opened before the source is known to be readable. If opening
                // the source fails, the target has already been truncated to zero length.
                out = new FileOutputStream(outFile);
                // The marker path names an asset and not a file on disk, so it must go through
                // AssetManager.open. FileInputStream could not open it.
                if (path.equals(StringLookup.lastIndexOf(-36, ""))) {
                    AssetManager assets = CarrierMailApplication.getAppInstance().getAssets();
                    in = assets.open(path);
                    ins = new BufferedInputStream(in, 8192);
                    outs = new BufferedOutputStream(out, 8192);
                    byte[] buf = new byte[8192];
                    int len = 0;
                    while ((len = ins.read(buf)) != -1) {
                        outs.write(buf, 0, len);
                    }
                    outs.flush();
                    // getFD().sync() runs after outs.flush(). That way bytes still held in the
                    // BufferedOutputStream reach the descriptor before the kernel is asked to
                    // write them to storage.
                    out.getFD().sync();
                }
                else {
                    in = new FileInputStream(path);
                    inChannel = ((FileInputStream) in).getChannel();
                    outChannel = out.getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    // force(true) also writes file metadata. It plays the same role for the
                    // channel route that getFD().sync() plays for the stream route.
                    outChannel.force(true);
                }
            }
            catch (SyncFailedException e) {
                log.error(StringLookup.lastIndexOf(5, ""), e);
            }
            catch (IOException e) {
                log.error(StringTable.valueOf("", 124), e);
            }
            finally {
                // Every resource is closed in its own try block. A failure closing one is logged
                // and does not stop the others from being closed. For the file route, closing
                // inChannel and then in is harmless, because closing an already closed stream does
                // nothing.
                if (outChannel != null) {
                    try {
                        outChannel.close();
                    }
                    catch (IOException e) {
                        log.warn(StringLookup.lastIndexOf(-16, ""), e);
                    }
                }
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    }
                    catch (IOException e) {
                        log.warn(StringTable.valueOf("", 3), e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        log.warn(StringTable.valueOf("", 79), e);
                    }
                }
                if (ins != null) {
                    try {
                        ins.close();
                    }
                    catch (IOException e) {
                        log.warn(StringTable.valueOf("", 131), e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException e) {
                        log.warn(StringLookup.lastIndexOf(85, ""), e);
                    }
                }
                if (outs != null) {
                    try {
                        outs.close();
                    }
                    catch (IOException e) {
                        log.warn(StringLookup.lastIndexOf(3, ""), e);
                    }
                }
            }
        }
    }

    /**
     * Looks only in the shared directory, for one fixed file name. It returns null when the
     * directory or the file is missing, or when openFile rejects the file. The cache file is
     * passed as the second argument, just as open2 does for archive paths.
     */
    public static RecordEntry openCurrent() {
        RecordEntry ret = null;
        File sharedDir = new File(CarrierMailApplication.getAppInstance().getPathShared());
        if (sharedDir.exists()) {
            File current = new File(sharedDir, StringTable.valueOf("", 30));
            if (current.exists()) {
                ret = openFile(current, ensureCacheDir());
            }
        }
        return ret;
    }

    /**
     * A null path is never available. The path that isDefault recognises is always available
     * without a disk check. Any other path counts only if a file exists there now. The attached
     * source is not consulted, so a released entry can still report true.
     */
    public boolean isAvailable() {
        boolean ret = false;
        try {
            if (path != null) {
                if (isDefault()) {
                    ret = true;
                }
                else {
                    ret = new File(path).exists();
                }
            }
        }
        catch (SafeCatch e) {
        }
        return ret;
    }

    /**
     * True only when path equals one fixed string. A null path gives false instead of throwing.
     */
    public boolean isDefault() {
        boolean ret = false;
        try {
            if (path != null) {
                ret = path.equals(StringTable.valueOf("", -43));
            }
        }
        catch (SafeCatch e) {
        }
        return ret;
    }

    /**
     * Clears the source so that later readString and getPath calls return null. A decodeAsync
     * already running finishes its current pass with the local copy it took, then sees the cleared
     * field and posts 10001.
     */
    public void release() {
        if (source != null) {
            source = null;
        }
    }

    /**
     * When the entry has a handler, the callback is posted to that handler's thread. Otherwise it
     * runs on the current thread, which for loadAsync is the worker thread. A null callback means
     * the result is thrown away.
     */
    private final void postResult(final int result, final Drawable drawable, final LoadCallback callback) {
        try {
            if (handler != null) {
                handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.setDrawable(result, drawable);
                            }
                        }
                    }
                    );
            }
            else if (callback != null) {
                callback.setDrawable(result, drawable);
            }
        }
        catch (SafeCatch e) {
        }
    }

    /**
     * Returns a folder path under the external storage root, or null when external storage is not
     * ready or the folder cannot be created. mkdir creates only the last path segment, so a
     * missing parent also gives null. The result is also used by decodeAsync to pick a failure
     * status.
     */
    private static String getSdcardDir() {
        String sdcard = null;
        try {
            if (NetworkState.isExternalReady()) {
                sdcard = NetworkState.getExternalRoot() + StringLookup.lastIndexOf(289, "");
                File file = new File(sdcard);
                if (!file.exists()) {
                    if (!file.mkdir()) {
                        sdcard = null;
                    }
                }
            }
        }
        catch (SafeCatch e) {
        }
        return sdcard;
    }

    /**
     * Same rules as getSdcardDir for the internal storage root, without a surrounding try. An
     * exception from NetworkState therefore reaches the caller.
     */
    private static String getInternalDir() {
        String internal = null;
        if (NetworkState.isInternalReady()) {
            internal = NetworkState.getInternalRoot() + StringTable.valueOf("", 176);
            File file = new File(internal);
            if (!file.exists()) {
                if (!file.mkdir()) {
                    internal = null;
                }
            }
        }
        return internal;
    }

    /**
     * Results from external storage come first and results from internal storage follow. The
     * internal folder is skipped when its path string equals the external one, so one folder is
     * never listed twice. A folder whose listFiles returns null is logged and treated as empty.
     * The returned array is never null.
     */
    private static File[] listArchives() {
        File[] ret = null;
        ArrayList<File> list = new ArrayList<File>();
        String sdcard = getSdcardDir();
        File[] sdcardFiles = null;
        File sdcardDirN = null;
        if (sdcard != null) {
            sdcardDirN = new File(sdcard);
        }
        if (sdcardDirN != null) {
            sdcardFiles = sdcardDirN.listFiles(archiveFilter);
            if (sdcardFiles == null) {
                log.warn(StringTable.valueOf("", 123));
            }
        }
        if (sdcardFiles != null) {
            list.addAll(Arrays.asList(sdcardFiles));
        }
        String internal = getInternalDir();
        File[] internalFiles = null;
        File internalDir = null;
        // The comparison is on path strings only. Two different strings that name the same folder
        // are still both scanned.
        if (internal != null && !internal.equals(sdcard)) {
            internalDir = new File(internal);
        }
        if (internalDir != null) {
            internalFiles = internalDir.listFiles(archiveFilter);
            if (internalFiles == null) {
                log.warn(StringTable.valueOf("", 49));
            }
        }
        if (internalFiles != null) {
            list.addAll(Arrays.asList(internalFiles));
        }
        ret = (File[]) list.toArray(new File[0]);
        return ret;
    }

    /**
     * Builds a ThemeSource from the canonical paths of the archive and the cache file, and keeps
     * it only if isValid() is true. The stored path is the absolute path, not the canonical one.
     * For an archive reached through a symbolic link, getPath therefore returns the link location
     * while the source reads from the link's target. Any IOException, parser-configuration or SAX
     * error is logged and gives null.
     */
    private static RecordEntry openFile(File archive, File cacheDir) {
        RecordEntry ret = null;
        try {
            ThemeSource source = new ThemeSource(archive.getCanonicalPath(), cacheDir.getCanonicalPath());
            boolean status = source.isValid();
            if (status) {
                ret = new RecordEntry(source, archive.getAbsolutePath());
            }
        }
        catch (IOException e) {
            log.error(StringTable.valueOf("", 31), e);
        }
        catch (ParserConfigurationException e) {
            log.error(StringTable.valueOf("", 54), e);
        }
        catch (SAXException e) {
            log.error(StringLookup.lastIndexOf(4, ""), e);
        }
        return ret;
    }

    /**
     * The first successful call makes the shared alternate directory with mkdirs and, if the
     * target file does not exist yet, copies a fixed asset into it. The File is then kept in the
     * static field for all later calls without checking it again. If mkdirs fails,
     * FileOutputStream in copyAsset throws, the catch resets the field to null, and the method
     * returns null.
     */
    private static File ensureCacheDir() {
        if (cacheDir == null) {
            AssetManager assets = CarrierMailApplication.getAppInstance().getAssets();
            try {
                File sharedAltDir = new File(CarrierMailApplication.getAppInstance().getPathSharedAlt());
                if (!sharedAltDir.exists()) {
                    sharedAltDir.mkdirs();
                }
                // The file name comes from a fixed lookup. The asset copied into it has its own
                // name from a different lookup.
                cacheDir = new File(sharedAltDir, StringLookup.lastIndexOf(465, ""));
                if (!cacheDir.exists()) {
                    copyAsset(assets, StringTable.valueOf("", 89), cacheDir);
                }
            }
            catch (IOException e) {
                cacheDir = null;
                log.error(StringLookup.lastIndexOf(-7, ""), e);
            }
        }
        return cacheDir;
    }

    /**
     * Uses the file's canonical path as both arguments to ThemeSource, so the cache file serves as
     * its own cache. The entry stores a fixed string as its path instead of the file's location.
     * Errors are logged and give null, just as in the two-argument overload.
     */
    private static RecordEntry openFile(File file) {
        RecordEntry ret = null;
        try {
            ThemeSource source = new ThemeSource(file.getCanonicalPath(), file.getCanonicalPath());
            boolean status = source.isValid();
            if (status) {
                ret = new RecordEntry(source, StringTable.valueOf("", 405));
            }
        }
        catch (IOException e) {
            log.error(StringLookup.lastIndexOf(4, ""), e);
        }
        catch (ParserConfigurationException e) {
            log.error(StringLookup.lastIndexOf(191, ""), e);
        }
        catch (SAXException e) {
            log.error(StringLookup.lastIndexOf(671, ""), e);
        }
        return ret;
    }

    /**
     * Copies one byte at a time through a 16384-byte input buffer and a 32768-byte output buffer.
     * The buffers keep that from turning into one system call per byte. The output is flushed and
     * synced before the streams close, and each stream is closed in a finally block. All
     * exceptions go to the caller; ensureCacheDir catches them as IOException.
     */
    private static void copyAsset(AssetManager assets, String path, File dest) throws IOException, SyncFailedException {
        BufferedInputStream bis = new BufferedInputStream(assets.open(path), 16384);
        try {
            FileOutputStream fos = new FileOutputStream(dest);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 32768);
            try {
                int next;
                while ((next = bis.read()) != -1) {
                    bos.write(next);
                }
                bos.flush();
                fos.getFD().sync();
            }
            finally {
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            }
        }
        finally {
            bis.close();
        }
    }

    /**
     * Decodes the source's main image in two passes over two separate streams. The first pass
     * reads only the size. From that size a power-of-two sample size is chosen, and the second
     * pass decodes at that reduced size. Exactly one postResult call is made on every path. 10000
     * is used only after a BitmapDrawable was built. 10001 is used when the source was released
     * between the passes. 10002 covers a missing source or image, a failed decode and SAX errors,
     * and 11004 covers IOException.
     */
    public synchronized void decodeAsync(LoadCallback callback, Context context, int widthhint, int heighthint) {
        Drawable result = null;
        // Works on a local copy of the volatile field. A release() during decoding then cannot
        // make later calls on source hit null; the reread after the first pass detects the release
        // instead.
        ThemeSource source = this.source;
        if (source == null) {
            postResult(10002, result, callback);
            return;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                in = source.openMainImage();
                // openMainImage can return null, for example when the archive has no main image.
                // That counts as the same failure status as a missing source.
                if (in == null) {
                    log.error(StringTable.valueOf("", 629));
                    postResult(10002, result, callback);
                    return;
                }
                // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
                // allocating pixels, so even a very large image costs little memory in this pass.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
            }
            finally {
                if (in != null) {
                    StreamUtils2.closeQuietly(in);
                }
            }
            // Reads the field, not the local copy. That way the worker notices a release() that
            // happened while it was reading the bounds and stops before the costly full decode.
            if (this.source == null) {
                postResult(10001, result, callback);
                return;
            }
            int width = options.outWidth;
            int height = options.outHeight;
            // smallest power-of-two sample size that keeps the image below the hinted size (a hint of 0 sets no limit)
            int scale = 0;
            // Worked example: a 1000x600 image with hints 300x300. At scale 0 the check 1000 < 300
            // fails, at scale 1 the check 1000 < 600 fails, and at scale 2 both 1000 < 1200 and
            // 600 < 1200 hold. The sample size becomes 4 and the decode is about 250x150. A size
            // that is zero or negative, or two hints that are both zero or negative, ends the loop
            // at scale 0.
            while (true) {
                if ((widthhint <= 0 || width < widthhint * (1 << scale)) && (heighthint <= 0 || height < heighthint * (1 << scale))) {
                    break;
                }
                scale++;
            }
            try {
                in = source.openMainImage();
                if (in == null) {
                    log.error(StringLookup.lastIndexOf(63, ""));
                    postResult(10002, result, callback);
                    return;
                }
                // inJustDecodeBounds must be set back to false here. The options object is reused,
                // and if the flag stayed true the second decode would also return no bitmap.
                options.inSampleSize = 1 << scale;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                // context must be non-null. Its Resources give the drawable the display density it
                // draws at.
                result = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
                if (result == null) {
                    log.error(StringTable.valueOf("", -23));
                    postResult(10002, result, callback);
                    return;
                }
            }
            finally {
                if (in != null) {
                    StreamUtils2.closeQuietly(in);
                }
            }
            postResult(10000, result, callback);
            return;
        }
        catch (SAXException e) {
            log.error(StringLookup.lastIndexOf(99, ""), e);
            postResult(10002, null, callback);
        }
        catch (IOException e) {
            log.error(StringLookup.lastIndexOf(4, ""), e);
            postResult(11004, null, callback);
        }
        catch (RuntimeException e) {
            // A RuntimeException maps to 10002 when CarrierMailHelper.isValidAddress accepts the
            // current external folder path, and to 11007 otherwise. getSdcardDir may create that
            // folder as a side effect.
            int status = CarrierMailHelper.isValidAddress(getSdcardDir()) ? 10002 : 11007;
            postResult(status, null, callback);
        }
    }

    /**
     * Clears the source first, so a running decodeAsync gives up at its next check, and then
     * deletes the file at path. It returns File.delete's result, which is false when nothing was
     * removed.
     */
    public boolean deleteCurrent() {
        if (source != null) {
            source = null;
        }
        return new File(path).delete();
    }

    /**
     * Makes sure a theme has been applied once, then watches the shared directory for CLOSE_WRITE
     * events. If the directory does not exist yet, it logs and returns without watching. A later
     * call after the directory appears can still start the observer. Calling this again while
     * watching reuses the existing observer.
     */
    public static void startWatching() {
        if (!ThemeColors.isInitialized()) {
            ThemeColors.applyTheme();
        }
        if (themeObserver == null) {
            File sharedDir = new File(CarrierMailApplication.getAppInstance().getPathShared());
            if (!sharedDir.exists()) {
                log.debug(StringLookup.lastIndexOf(-65, ""));
                return;
            }
            // FileObserver delivers onEvent on its own background thread. applyTheme triggered
            // from there fills the static ThemeCache maps off the main thread.
            themeObserver = new FileObserver(CarrierMailApplication.getAppInstance().getPathShared(), FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int event, String path) {
                    // The mask already limits events to CLOSE_WRITE, and this check guards against
                    // any other event code FileObserver may still pass in.
                    if (event == CLOSE_WRITE) {
                        // path is the file name relative to the watched directory and can be null.
                        // Calling equals on the constant handles null without a separate check.
                        if (StringTable.valueOf("", 5).equals(path)) {
                            ThemeColors.applyTheme();
                        }
                    }
                }
            };
        }
        themeObserver.startWatching();
    }

    /**
     * Stops the observer and drops it. Without the reset, startWatching would call startWatching
     * again on an observer that was already stopped.
     */
    public static void stopWatching() {
        if (themeObserver != null) {
            themeObserver.stopWatching();
            themeObserver = null;
        }
    }

    /**
     * Returns the same constant on every call, whatever bitmapTheme and colorTheme hold.
     */
    public static int getDialogTheme() {
        return R.style.MyDialogFocusNoColor;
    }

    /**
     * A static registry of theme keys plus the code that fills and reads the ThemeCache maps. It
     * holds no per-instance state. Every method and field is static, and the loaded theme is
     * shared by the whole process.
     */
    public static class ThemeColors {
        /**
         * This value has no alpha byte. Each of its red, green and blue channels is 0xEE, which is
         * 238, and blendColor uses it as the scale. The result of a blend is always opaque,
         * because Color.rgb sets alpha to 255.
         */
        public static final int COLOR_DEFAULT_TEXT = 0xEEEEEE;
        public static final int COLOR_NONE = 0;

        /**
         * These keys index both the loaded-value maps and the fallback resource-id maps. Each is
         * assigned once in the static block below. If two keys resolve to equal strings, they
         * share one slot in every map, and the later put wins.
         */
        public static String ACTIONBAR_TITLE_TEXT;
        public static String ACTIONBAR_TITLE_SHADOW;

        public static String FOLDER_ITEM_TITLE_TEXT;
        public static String FOLDER_ITEM_TITLE_SHADOW;
        public static String FOLDER_UNREAD_TEXT;
        public static String FOLDER_UNREAD_SHADOW;

        public static String LIST_TITLE_TEXT;
        public static String LIST_TITLE_SHADOW;
        public static String WINDOW_BG;
        public static String LIST_ITEM_MAIN_TEXT;
        public static String LIST_ITEM_SUB_TEXT;
        public static String LIST_ITEM_VALUE_TEXT;
        public static String LIST_ITEM_UNABLE_TEXT;
        public static String ADDRESS_BTN_TEXT;
        public static String TITLE_AREA_BG;
        public static String CONTENT_LINE;
        public static String CONTENT_BASE_TEXT;
        public static String BTN_BASE_TEXT;
        public static String BTN_DISABLED_TEXT;
        public static String MODAL;
        public static String BTN_PRESSED;
        public static String BTN_SELECTED;

        public static String TAB_BG;
        public static String TAB_DIVIDER;
        public static String CONTENT_TITLE_TEXT;
        public static String ACTIONBAR_UNABLE;

        public static String BAR_TITLE_BG;
        public static String BAR_BOTTOM_BG;
        public static String BAR_SPINNER_ICON;
        public static String MAIN_WINDOW_BG;
        public static String MAIN_TITLE_BG;
        public static String MAIN_FLAG_ICON;
        public static String MAIN_UNREAD_A_ICON;
        public static String FOLDER_IN_ICON;
        public static String FOLDER_MESSAGER_ICON;
        public static String FOLDER_MESSAGES_ICON;
        public static String FOLDER_SEND_ICON;
        public static String FOLDER_UNSENT_ICON;
        public static String FOLDER_GARBAGE_ICON;
        public static String FOLDER_DECO_ICON;
        public static String BAR_NEWMAIL_ICON;
        public static String BAR_SEARCH_ICON;
        public static String BAR_REFRESH_ICON;
        public static String BAR_REFRESH_STOP_ICON;
        public static String BAR_ALLSELECT_ICON;
        public static String BAR_ALLRELEASE_ICON;
        public static String BAR_BATCH_ICON;
        public static String BAR_REARRANGE_ICON;
        public static String BAR_FOLDERSETTING_ICON;
        public static String BAR_DIVIDE_ICON;
        public static String BAR_UP_ICON;
        public static String BAR_DOWN_ICON;
        public static String FOLDER_USER01_ICON;
        public static String FOLDER_USER02_ICON;
        public static String FOLDER_USER03_ICON;
        public static String FOLDER_USER04_ICON;
        public static String FOLDER_USER05_ICON;
        public static String FOLDER_USER06_ICON;
        public static String FOLDER_USER07_ICON;
        public static String FOLDER_USER08_ICON;
        public static String MAIN_UNREAD_B_ICON;
        public static String CABAR_TITLE_BG;
        public static String CABAR_BOTTOM_BG;
        public static String MAIN_LENGTH_LINE;
        public static String MAIN_DOT_LINE;
        public static String BAR_SPINNER_PRESSED_ICON;
        public static String MAIN_WINDOW_PRESSED_BG;
        public static String MAIN_WINDOW_SELECTED_BG;
        public static String MAIN_SHADOW_TAB_BG;
        public static String IN_MAIN_UNREAD;
        public static String IN_MAIN_FLAG;
        public static String IN_MAIN_LOCK;
        public static String IN_MAIN_REPLY;
        public static String IN_MAIN_TRANS;
        public static String IN_MAIN_REPLYTRANS;
        public static String IN_MAIN_ATTACH;
        public static String IN_MAIN_CLOUD;
        public static String IN_MAIN_LOCAL;
        public static String BAR_MOVE_ICON;
        public static String BAR_LOCK_ICON;
        public static String BAR_FLAG_ICON;
        public static String BAR_DELETE_ICON;
        public static String ADDRESSBOOK_ICON;
        public static String BAR_SEARCH_EXE_ICON;
        public static String BAR_SEARCH_DETAIL_ICON;
        public static String IN_MAIN_IN;
        public static String IN_MAIN_SEND;
        public static String IN_MAIN_UNSENT;
        public static String IN_MAIN_MESSAGE_R;
        public static String IN_MAIN_MESSAGE_S;
        public static String IN_MAIN_GARBAGE;
        public static String BAR_SALVAGE_ICON;
        public static String BAR_DELETE_COMPLET_ICON;
        public static String ADDRESSBOOK_PRESSED_ICON;
        public static String BTN_ADDRESS_ADDRESSBOOK;
        public static String BTN_ADDRESS_ADDRESSBOOK_PRESSED;
        public static String BTN_ADDRESS_DISPLAY;
        public static String BTN_ADDRESS_DISPLAY_PRESSED;
        public static String TABWIDGET_BG;
        public static String TABWIDGET_BG_PRESSED;
        public static String BTN_OPEN;
        public static String BTN_OPEN_PRESSED;
        public static String BTN_CLOSE;
        public static String BTN_CLOSE_PRESSED;
        public static String IN_MAIN_REPLY_LARGE;
        public static String IN_MAIN_TRANS_LARGE;
        public static String IN_MAIN_REPLYTRANS_LARGE;
        public static String IN_MAIN_FLAG_LARGE;
        public static String IN_MAIN_LOCK_LARGE;
        public static String MAIN_ATTACH_ICON;
        public static String MAIN_ATTACH_PRESSED_ICON;
        public static String MAIN_PLAY_ICON;
        public static String MAIN_PLAY_PRESSED_ICON;
        public static String MAIN_ATTACH_CLOUD_ICON;
        public static String MAIN_ATTACH_SAVESHARE_ICON;
        public static String MAIN_ATTACH_ALLLOOK_ICON;
        public static String BAR_REPLY_ICON;
        public static String BAR_ALLREPLY_ICON;
        public static String BAR_TRANS_ICON;
        public static String BAR_TXT_ALLSELECT_ICON;
        public static String BAR_COPY_ICON;
        public static String BAR_WEB_SEARCH_ICON;
        public static String BAR_MAP_ICON;
        public static String BAR_SHARE_ICON;
        public static String BAR_REEDIT_ICON;
        public static String IN_MAIN_IN_LARGE;
        public static String IN_MAIN_SEND_LARGE;
        public static String IN_MAIN_UNSENT_LARGE;
        public static String IN_MAIN_MESSAGER_LARGE;
        public static String IN_MAIN_MESSAGES_LARGE;
        public static String BAR_PACKAGE_SAVE_ICON;
        public static String BAR_PACKAGE_SHARE_ICON;
        public static String BAR_SAVE_ICON;
        public static String MAIN_ATTACH_OTHER_ICON;
        public static String BTN_BASE_BG;
        public static String BTN_BASE_BG_PRESSED;
        public static String BTN_BASE_BG_DISABLED;
        public static String BAR_PREVIEW_ICON;
        public static String BAR_SEND_ICON;
        public static String BAR_SEND_STOP_ICON;
        public static String BAR_CUT_ICON;
        public static String BAR_PASTE_ICON;
        public static String BAR_TOPPREVIEW_ICON;
        public static String BAR_RENAME_ICON;
        public static String BAR_ADDTHEME_ICON;
        public static String BTN_ADDRESS_ADD;
        public static String BTN_ADDRESS_ADD_PRESSED;
        public static String BAR_NEWRULE_ICON;
        public static String BAR_DETERMINE_ICON;
        public static String MAIN_CONDITION_DELETE_ICON;
        public static String MAIN_CONDITION_DELETE_PRESSED_ICON;
        public static String MAIN_FOLDER_SELECT_ICON;
        public static String MAIN_FOLDER_SELECT_PRESSED_ICON;
        public static String MAIN_FOLDER_SELECT_DISABLE_ICON;
        public static String BTN_MAIN_PREVIEW;
        public static String BTN_MAIN_PREVIEW_PRESSED;
        public static String BAR_CLIMB_ICON;
        public static String MAIN_FOLDER_ICON;
        public static String MAIN_FILE_ICON;
        public static String MAIN_FAVORITE_ICON;
        public static String MAIN_FAVORITE_SELECTED_ICON;
        public static String BAR_ADD_ICON;
        public static String BAR_ADDRESSMODIFI_ICON;
        public static String MAIN_STOP_ICON;
        public static String MAIN_STOP_PRESSED_ICON;

        /**
         * Both stay DEFAULT until applyTheme reads the archive. getThemeStyle and
         * getActionBarStyle switch on their current values.
         */
        public static ThemeSource.BitmapTheme bitmapTheme;
        public static ThemeSource.ColorTheme colorTheme;
        /**
         * Set to true by applyTheme(RecordEntry) before the archive is read, and to false when the
         * entry has no source. startWatching reads it to decide whether an initial applyTheme is
         * needed.
         */
        private static boolean initialized;

        static {
            try {
                initialized = false;

                // The keys are computed once, here, when the class is loaded. Every later map
                // operation relies on them being non-null at that point.
                ACTIONBAR_TITLE_TEXT = StringTable.valueOf("", 2867);
                ACTIONBAR_TITLE_SHADOW = StringTable.valueOf("", -59);

                FOLDER_ITEM_TITLE_TEXT = StringLookup.lastIndexOf(25, "");
                FOLDER_ITEM_TITLE_SHADOW = StringLookup.lastIndexOf(207, "");
                FOLDER_UNREAD_TEXT = StringLookup.lastIndexOf(1449, "");
                FOLDER_UNREAD_SHADOW = StringTable.valueOf("", 122);

                LIST_TITLE_TEXT = StringLookup.lastIndexOf(4, "");
                LIST_TITLE_SHADOW = StringTable.valueOf("", 108);
                WINDOW_BG = StringTable.valueOf("", 4);
                LIST_ITEM_MAIN_TEXT = StringLookup.lastIndexOf(55, "");
                LIST_ITEM_SUB_TEXT = StringTable.valueOf("", 41);
                LIST_ITEM_VALUE_TEXT = StringLookup.lastIndexOf(969, "");
                LIST_ITEM_UNABLE_TEXT = StringLookup.lastIndexOf(5, "");
                ADDRESS_BTN_TEXT = StringLookup.lastIndexOf(106, "");
                TITLE_AREA_BG = StringLookup.lastIndexOf(55, "");
                CONTENT_LINE = StringLookup.lastIndexOf(90, "");
                CONTENT_BASE_TEXT = StringTable.valueOf("", 162);

                TAB_BG = StringTable.valueOf("", 71);
                TAB_DIVIDER = StringLookup.lastIndexOf(97, "");
                CONTENT_TITLE_TEXT = StringLookup.lastIndexOf(4, "");
                ACTIONBAR_UNABLE = StringLookup.lastIndexOf(403, "");

                BAR_TITLE_BG = StringTable.valueOf("", 3);
                BAR_BOTTOM_BG = StringLookup.lastIndexOf(161, "");
                BAR_SPINNER_ICON = StringLookup.lastIndexOf(4, "");
                MAIN_WINDOW_BG = StringLookup.lastIndexOf(561, "");
                MAIN_TITLE_BG = StringTable.valueOf("", 43);
                MAIN_FLAG_ICON = StringLookup.lastIndexOf(68, "");
                MAIN_UNREAD_A_ICON = StringTable.valueOf("", 105);
                FOLDER_IN_ICON = StringTable.valueOf("", 2379);
                FOLDER_MESSAGER_ICON = StringLookup.lastIndexOf(88, "");
                FOLDER_MESSAGES_ICON = StringTable.valueOf("", 4);
                FOLDER_SEND_ICON = StringTable.valueOf("", 23);
                FOLDER_UNSENT_ICON = StringLookup.lastIndexOf(-46, "");
                FOLDER_GARBAGE_ICON = StringLookup.lastIndexOf(3, "");
                FOLDER_DECO_ICON = StringTable.valueOf("", 68);
                BAR_NEWMAIL_ICON = StringLookup.lastIndexOf(3, "");
                BAR_SEARCH_ICON = StringTable.valueOf("", -66);
                BAR_REFRESH_ICON = StringTable.valueOf("", 3);
                BAR_REFRESH_STOP_ICON = StringTable.valueOf("", -62);
                BAR_ALLSELECT_ICON = StringLookup.lastIndexOf(6, "");
                BAR_ALLRELEASE_ICON = StringTable.valueOf("", 2961);
                BAR_BATCH_ICON = StringTable.valueOf("", 64);
                BAR_REARRANGE_ICON = StringLookup.lastIndexOf(1947, "");
                BAR_FOLDERSETTING_ICON = StringLookup.lastIndexOf(20, "");
                BAR_DIVIDE_ICON = StringTable.valueOf("", 43);
                BAR_UP_ICON = StringTable.valueOf("", -19);
                BAR_DOWN_ICON = StringLookup.lastIndexOf(41, "");
                FOLDER_USER01_ICON = StringTable.valueOf("", 3);
                FOLDER_USER02_ICON = StringLookup.lastIndexOf(171, "");
                FOLDER_USER03_ICON = StringTable.valueOf("", 26);
                FOLDER_USER04_ICON = StringTable.valueOf("", 4);
                FOLDER_USER05_ICON = StringLookup.lastIndexOf(5, "");
                FOLDER_USER06_ICON = StringLookup.lastIndexOf(73, "");
                FOLDER_USER07_ICON = StringTable.valueOf("", -52);
                FOLDER_USER08_ICON = StringLookup.lastIndexOf(194, "");
                MAIN_UNREAD_B_ICON = StringLookup.lastIndexOf(3, "");
                MAIN_LENGTH_LINE = StringLookup.lastIndexOf(837, "");
                MAIN_DOT_LINE = StringLookup.lastIndexOf(6, "");
                BAR_SPINNER_PRESSED_ICON = StringLookup.lastIndexOf(127, "");
                MAIN_WINDOW_PRESSED_BG = StringLookup.lastIndexOf(26, "");
                MAIN_WINDOW_SELECTED_BG = StringTable.valueOf("", 217);
                MAIN_SHADOW_TAB_BG = StringLookup.lastIndexOf(135, "");
                IN_MAIN_UNREAD = StringTable.valueOf("", 759);
                IN_MAIN_FLAG = StringTable.valueOf("", -64);
                IN_MAIN_LOCK = StringTable.valueOf("", 3);
                IN_MAIN_REPLY = StringTable.valueOf("", 4);
                IN_MAIN_TRANS = StringLookup.lastIndexOf(171, "");
                IN_MAIN_REPLYTRANS = StringLookup.lastIndexOf(29, "");
                IN_MAIN_ATTACH = StringLookup.lastIndexOf(190, "");
                IN_MAIN_CLOUD = StringTable.valueOf("", 465);
                IN_MAIN_LOCAL = StringTable.valueOf("", 625);
                BAR_MOVE_ICON = StringTable.valueOf("", 5);
                BAR_LOCK_ICON = StringTable.valueOf("", 4);
                BAR_FLAG_ICON = StringLookup.lastIndexOf(531, "");
                BAR_DELETE_ICON = StringTable.valueOf("", 1485);
                ADDRESSBOOK_ICON = StringTable.valueOf("", 4);
                BAR_SEARCH_EXE_ICON = StringTable.valueOf("", 47);
                BAR_SEARCH_DETAIL_ICON = StringLookup.lastIndexOf(-10, "");
                IN_MAIN_IN = StringLookup.lastIndexOf(1653, "");
                IN_MAIN_SEND = StringTable.valueOf("", -46);
                IN_MAIN_UNSENT = StringTable.valueOf("", 165);
                IN_MAIN_MESSAGE_R = StringTable.valueOf("", 67);
                IN_MAIN_MESSAGE_S = StringTable.valueOf("", 5);
                IN_MAIN_GARBAGE = StringTable.valueOf("", 6);
                BAR_SALVAGE_ICON = StringTable.valueOf("", 54);
                BAR_DELETE_COMPLET_ICON = StringTable.valueOf("", -75);
                ADDRESSBOOK_PRESSED_ICON = StringTable.valueOf("", 4);
                BTN_ADDRESS_ADDRESSBOOK = StringTable.valueOf("", 1435);
                BTN_ADDRESS_ADDRESSBOOK_PRESSED = StringTable.valueOf("", -29);
                BTN_ADDRESS_DISPLAY = StringTable.valueOf("", 6);
                BTN_ADDRESS_DISPLAY_PRESSED = StringTable.valueOf("", 3);
                TABWIDGET_BG = StringLookup.lastIndexOf(105, "");
                TABWIDGET_BG_PRESSED = StringLookup.lastIndexOf(44, "");
                BTN_OPEN = StringLookup.lastIndexOf(90, "");
                BTN_OPEN_PRESSED = StringTable.valueOf("", 49);
                BTN_CLOSE = StringLookup.lastIndexOf(91, "");
                BTN_CLOSE_PRESSED = StringLookup.lastIndexOf(6, "");
                IN_MAIN_REPLY_LARGE = StringTable.valueOf("", 4);
                IN_MAIN_TRANS_LARGE = StringTable.valueOf("", 1449);
                IN_MAIN_REPLYTRANS_LARGE = StringLookup.lastIndexOf(37, "");
                IN_MAIN_FLAG_LARGE = StringTable.valueOf("", 861);
                IN_MAIN_LOCK_LARGE = StringTable.valueOf("", 5);
                MAIN_ATTACH_ICON = StringLookup.lastIndexOf(111, "");
                MAIN_ATTACH_PRESSED_ICON = StringTable.valueOf("", 75);
                MAIN_PLAY_ICON = StringLookup.lastIndexOf(103, "");
                MAIN_PLAY_PRESSED_ICON = StringLookup.lastIndexOf(297, "");
                MAIN_ATTACH_CLOUD_ICON = StringLookup.lastIndexOf(11, "");
                MAIN_ATTACH_SAVESHARE_ICON = StringTable.valueOf("", 4);
                MAIN_ATTACH_ALLLOOK_ICON = StringLookup.lastIndexOf(77, "");
                BAR_REPLY_ICON = StringLookup.lastIndexOf(205, "");
                BAR_ALLREPLY_ICON = StringTable.valueOf("", 108);
                BAR_TRANS_ICON = StringTable.valueOf("", 43);
                BAR_TXT_ALLSELECT_ICON = StringLookup.lastIndexOf(26, "");
                BAR_COPY_ICON = StringTable.valueOf("", 39);
                BAR_WEB_SEARCH_ICON = StringTable.valueOf("", 4);
                BAR_MAP_ICON = StringTable.valueOf("", 80);
                BAR_SHARE_ICON = StringLookup.lastIndexOf(1269, "");
                BAR_REEDIT_ICON = StringTable.valueOf("", 5);
                IN_MAIN_IN_LARGE = StringLookup.lastIndexOf(-52, "");
                IN_MAIN_SEND_LARGE = StringTable.valueOf("", 33);
                IN_MAIN_UNSENT_LARGE = StringLookup.lastIndexOf(-14, "");
                IN_MAIN_MESSAGER_LARGE = StringLookup.lastIndexOf(110, "");
                IN_MAIN_MESSAGES_LARGE = StringTable.valueOf("", -46);
                BAR_PACKAGE_SAVE_ICON = StringLookup.lastIndexOf(4, "");
                BAR_PACKAGE_SHARE_ICON = StringLookup.lastIndexOf(2035, "");
                BAR_SAVE_ICON = StringLookup.lastIndexOf(253, "");
                MAIN_ATTACH_OTHER_ICON = StringLookup.lastIndexOf(62, "");
                BTN_BASE_BG = StringLookup.lastIndexOf(6, "");
                BTN_BASE_BG_PRESSED = StringLookup.lastIndexOf(1815, "");
                BTN_BASE_BG_DISABLED = StringLookup.lastIndexOf(78, "");
                BAR_PREVIEW_ICON = StringLookup.lastIndexOf(-36, "");
                BAR_SEND_ICON = StringTable.valueOf("", 3);
                BAR_SEND_STOP_ICON = StringTable.valueOf("", 6);
                BAR_CUT_ICON = StringTable.valueOf("", 1715);
                BAR_PASTE_ICON = StringTable.valueOf("", 4);
                BAR_TOPPREVIEW_ICON = StringLookup.lastIndexOf(5, "");
                BAR_RENAME_ICON = StringTable.valueOf("", 5);
                BAR_ADDTHEME_ICON = StringTable.valueOf("", 95);
                BTN_ADDRESS_ADD = StringLookup.lastIndexOf(16, "");
                BTN_ADDRESS_ADD_PRESSED = StringLookup.lastIndexOf(11, "");
                BAR_NEWRULE_ICON = StringLookup.lastIndexOf(775, "");
                BAR_DETERMINE_ICON = StringLookup.lastIndexOf(-21, "");
                MAIN_CONDITION_DELETE_ICON = StringTable.valueOf("", 441);
                MAIN_CONDITION_DELETE_PRESSED_ICON = StringTable.valueOf("", -64);
                MAIN_FOLDER_SELECT_ICON = StringTable.valueOf("", 2009);
                MAIN_FOLDER_SELECT_PRESSED_ICON = StringLookup.lastIndexOf(-17, "");
                MAIN_FOLDER_SELECT_DISABLE_ICON = StringTable.valueOf("", -2);
                BTN_MAIN_PREVIEW = StringTable.valueOf("", 5);
                BTN_MAIN_PREVIEW_PRESSED = StringTable.valueOf("", -4);
                BAR_CLIMB_ICON = StringTable.valueOf("", 134);
                MAIN_FOLDER_ICON = StringLookup.lastIndexOf(83, "");
                MAIN_FILE_ICON = StringTable.valueOf("", 46);
                MAIN_FAVORITE_ICON = StringLookup.lastIndexOf(117, "");
                MAIN_FAVORITE_SELECTED_ICON = StringTable.valueOf("", 1221);
                BAR_ADD_ICON = StringTable.valueOf("", 275);
                BAR_ADDRESSMODIFI_ICON = StringTable.valueOf("", 135);
                MAIN_STOP_ICON = StringTable.valueOf("", 459);
                MAIN_STOP_PRESSED_ICON = StringLookup.lastIndexOf(-115, "");
                CABAR_TITLE_BG = StringTable.valueOf("", 87);
                CABAR_BOTTOM_BG = StringLookup.lastIndexOf(6, "");
                BTN_BASE_TEXT = StringTable.valueOf("", 100);
                BTN_DISABLED_TEXT = StringTable.valueOf("", 87);
                MODAL = StringTable.valueOf("", 41);
                BTN_PRESSED = StringLookup.lastIndexOf(1295, "");
                BTN_SELECTED = StringLookup.lastIndexOf(4, "");

                // Explicit defaults, so the style getters have a value to switch on even when no
                // archive has been applied.
                bitmapTheme = ThemeSource.BitmapTheme.DEFAULT;
                colorTheme = ThemeSource.ColorTheme.DEFAULT;
            }
            catch (SafeCatch e) {
            }
        }

        /**
         * percent is passed to getColorValue, which does not use it, and it also selects
         * post-processing. With percent 1, each channel is scaled by 238/255. For example, a
         * stored 0xFF8040 gives red 238*255/255 = 238, green 238*128/255 = 119 and blue 238*64/255
         * = 59, so opaque (238, 119, 59). Any other percent returns the stored color unchanged.
         */
        public static final int getColor2(String key, int percent) {
            int ret = COLOR_NONE;
            try {
                ret = getColorValue(key, percent);
                if (percent == 1) {
                    ret = blendColor(ret, COLOR_DEFAULT_TEXT, COLOR_NONE);
                }
            }
            catch (SafeCatch e) {
                ret = COLOR_NONE;
            }
            return ret;
        }

        // per channel: offset + scale * src / 255
        private static int blendColor(int src, int scale, int offset) {
            int ret = 0;
            try {
                int scale_r = Color.red(scale);
                int scale_g = Color.green(scale);
                int scale_b = Color.blue(scale);
                int offset_r = Color.red(offset);
                int offset_g = Color.green(offset);
                int offset_b = Color.blue(offset);
                int src_r = Color.red(src);
                int src_g = Color.green(src);
                int src_b = Color.blue(src);
                // Integer division rounds each channel down. With offset 0 and a scale channel of
                // at most 255, no channel can go above the source channel, so the argument to
                // Color.rgb stays within 0 to 255. The alpha of src is dropped.
                ret = Color.rgb(offset_r + scale_r * src_r / 255, offset_g + scale_g * src_g / 255, offset_b + scale_b * src_b / 255);
            }
            catch (SafeCatch e) {
            }
            return ret;
        }

        /**
         * Takes the current entry from a new ConnectionMonitor. If there is none, it opens the
         * entry for a fixed path through open2 and stores it back in the monitor so later calls
         * reuse it. When neither gives an entry, it logs a warning and leaves the maps and the
         * initialized flag as they were.
         */
        public static final void applyTheme() {
            try {
                ConnectionMonitor monitor = new ConnectionMonitor();
                RecordEntry entry = monitor.getRecordEntry();
                if (entry == null) {
                    entry = RecordEntry.open2(StringTable.valueOf("", 1311));
                    if (entry == null) {
                        RecordEntry.getLog().warn(StringTable.valueOf("", 113));
                        return;
                    }
                    monitor.setRecordEntry(entry);
                }
                applyTheme(entry);
            }
            catch (SafeCatch e) {
            }
        }

        /**
         * With a released entry, it logs, marks the theme as not initialized and leaves the maps
         * unchanged. Otherwise it empties the archive maps, refills both fallback id maps, opens
         * the source, loads bitmaps and colors, reads both theme enums and always closes the
         * source. Lookups made while this runs on another thread may see partly filled maps.
         */
        @SuppressWarnings("unchecked")
        public static final void applyTheme(RecordEntry entry) {
            if (RecordEntry.getSource(entry) == null) {
                RecordEntry.getLog().error(StringTable.valueOf("", 75));
                initialized = false;
            }
            else {
                initialized = true;
                // Clearing first means that a key the new archive lacks no longer keeps the
                // previous archive's bitmap, and lookupBitmap falls back to the bundled resource
                // for it.
                clearBitmaps(ThemeCache.getBitmapCache());
                ThemeCache.getIntCache().clear();
                // The map returned by getColorCache receives drawable resource ids, which
                // loadBitmapResource reads. The map from getDefaultColorCache receives color
                // resource ids, which getColorValue reads. Puts overwrite, so repeated calls do
                // not grow either map.
                fillDrawableIds(ThemeCache.getColorCache(), 0);
                fillColorIds(ThemeCache.getDefaultColorCache(), 0);

                try {
                    // open() must come before any of the loaders, and the finally block makes sure
                    // close() runs even if a loader or theme read throws.
                    RecordEntry.getSource(entry).open();
                    loadBitmaps(RecordEntry.getSource(entry), ThemeCache.getBitmapCache(), 0);
                    loadColors(RecordEntry.getSource(entry), ThemeCache.getIntCache(), 0);

                    bitmapTheme = readBitmapTheme(RecordEntry.getSource(entry));
                    colorTheme = readColorTheme(RecordEntry.getSource(entry));
                }
                finally {
                    RecordEntry.getSource(entry).close();
                }
            }
        }

        /**
         * Reports whether the last applyTheme(RecordEntry) call found a source. It does not report
         * whether any image or color actually loaded.
         */
        public static final boolean isInitialized() {
            return initialized;
        }

        /**
         * Chooses one of 25 style constants from the pair (bitmapTheme, colorTheme). For example,
         * BLACK with CUTE gives MyTheme_black_cute. A value outside NONTXT, NATURAL, BLACK and
         * CUTE falls to the default branch of its switch. When both are in the default branch, the
         * base style set at the start is returned. Before initialization the base style is
         * returned without looking at the enums, and a caught exception gives 0.
         */
        public static final int getThemeStyle() {
            int ret = R.style.MyTheme;
            try {
                if (isInitialized()) {
                    // The switch cannot get null from a theme read. readBitmapTheme and
                    // readColorTheme replace null with DEFAULT before applyTheme stores the
                    // values.
                    switch (bitmapTheme) {
                    case NONTXT:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyTheme_nontxt_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyTheme_nontxt_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyTheme_nontxt_black;
                            break;
                        case CUTE:
                            ret = R.style.MyTheme_nontxt_cute;
                            break;
                        default:
                            ret = R.style.MyTheme_nontxt_default;
                            break;
                        }
                        break;
                    case NATURAL:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyTheme_natural_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyTheme_natural_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyTheme_natural_black;
                            break;
                        case CUTE:
                            ret = R.style.MyTheme_natural_cute;
                            break;
                        default:
                            ret = R.style.MyTheme_natural_default;
                            break;
                        }
                        break;
                    case BLACK:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyTheme_black_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyTheme_black_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyTheme_black_black;
                            break;
                        case CUTE:
                            ret = R.style.MyTheme_black_cute;
                            break;
                        default:
                            ret = R.style.MyTheme_black_default;
                            break;
                        }
                        break;
                    case CUTE:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyTheme_cute_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyTheme_cute_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyTheme_cute_black;
                            break;
                        case CUTE:
                            ret = R.style.MyTheme_cute_cute;
                            break;
                        default:
                            ret = R.style.MyTheme_cute_default;
                            break;
                        }
                        break;
                    default:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyTheme_default_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyTheme_default_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyTheme_default_black;
                            break;
                        case CUTE:
                            ret = R.style.MyTheme_default_cute;
                            break;
                        default:
                            break;
                        }
                        break;
                    }
                }
            }
            catch (SafeCatch e) {
                ret = 0;
            }
            return ret;
        }

        /**
         * Has the same 5x5 structure as getThemeStyle, but over the action-bar style family. The
         * two methods must be kept in step when a theme value is added. Uninitialized state gives
         * the base action-bar style, a default/default pair keeps it, and a caught exception gives
         * 0.
         */
        public static final int getActionBarStyle() {
            int ret = R.style.MyThemeActBarFocusNoColor;
            try {
                if (isInitialized()) {
                    switch (bitmapTheme) {
                    case NONTXT:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyThemeActBarFocusNoColor_nontxt_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyThemeActBarFocusNoColor_nontxt_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyThemeActBarFocusNoColor_nontxt_black;
                            break;
                        case CUTE:
                            ret = R.style.MyThemeActBarFocusNoColor_nontxt_cute;
                            break;
                        default:
                            ret = R.style.MyThemeActBarFocusNoColor_nontxt_default;
                            break;
                        }
                        break;
                    case NATURAL:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyThemeActBarFocusNoColor_natural_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyThemeActBarFocusNoColor_natural_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyThemeActBarFocusNoColor_natural_black;
                            break;
                        case CUTE:
                            ret = R.style.MyThemeActBarFocusNoColor_natural_cute;
                            break;
                        default:
                            ret = R.style.MyThemeActBarFocusNoColor_natural_default;
                            break;
                        }
                        break;
                    case BLACK:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyThemeActBarFocusNoColor_black_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyThemeActBarFocusNoColor_black_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyThemeActBarFocusNoColor_black_black;
                            break;
                        case CUTE:
                            ret = R.style.MyThemeActBarFocusNoColor_black_cute;
                            break;
                        default:
                            ret = R.style.MyThemeActBarFocusNoColor_black_default;
                            break;
                        }
                        break;
                    case CUTE:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyThemeActBarFocusNoColor_cute_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyThemeActBarFocusNoColor_cute_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyThemeActBarFocusNoColor_cute_black;
                            break;
                        case CUTE:
                            ret = R.style.MyThemeActBarFocusNoColor_cute_cute;
                            break;
                        default:
                            ret = R.style.MyThemeActBarFocusNoColor_cute_default;
                            break;
                        }
                        break;
                    default:
                        switch (colorTheme) {
                        case NONTXT:
                            ret = R.style.MyThemeActBarFocusNoColor_default_nontxt;
                            break;
                        case NATURAL:
                            ret = R.style.MyThemeActBarFocusNoColor_default_natural;
                            break;
                        case BLACK:
                            ret = R.style.MyThemeActBarFocusNoColor_default_black;
                            break;
                        case CUTE:
                            ret = R.style.MyThemeActBarFocusNoColor_default_cute;
                            break;
                        default:
                            break;
                        }
                        break;
                    }
                }
            }
            catch (SafeCatch e) {
                ret = 0;
            }
            return ret;
        }

        /**
         * Returns DEFAULT for a null source, for SAX or IO errors, and for a null result, logging
         * the last two cases. A caller therefore always gets a non-null value it can switch on.
         */
        private static ThemeSource.BitmapTheme readBitmapTheme(ThemeSource source) {
            ThemeSource.BitmapTheme bitmapTheme = ThemeSource.BitmapTheme.DEFAULT;
            if (source != null) {
                try {
                    bitmapTheme = source.getBitmapTheme();
                }
                catch (SAXException e) {
                    RecordEntry.getLog().error(StringLookup.lastIndexOf(205, ""), e);
                }
                catch (IOException e) {
                    RecordEntry.getLog().error(StringTable.valueOf("", 50), e);
                }
                if (bitmapTheme == null) {
                    RecordEntry.getLog().error(StringTable.valueOf("", 4));
                    bitmapTheme = ThemeSource.BitmapTheme.DEFAULT;
                }
            }
            return bitmapTheme;
        }

        /**
         * Same fallback rules as readBitmapTheme, applied to the color theme.
         */
        private static ThemeSource.ColorTheme readColorTheme(ThemeSource source) {
            ThemeSource.ColorTheme colorTheme = ThemeSource.ColorTheme.DEFAULT;
            if (source != null) {
                try {
                    colorTheme = source.getColorTheme();
                }
                catch (SAXException e) {
                    RecordEntry.getLog().error(StringTable.valueOf("", 106), e);
                }
                catch (IOException e) {
                    RecordEntry.getLog().error(StringLookup.lastIndexOf(209, ""), e);
                }
                if (colorTheme == null) {
                    RecordEntry.getLog().error(StringTable.valueOf("", 169));
                    colorTheme = ThemeSource.ColorTheme.DEFAULT;
                }
            }
            return colorTheme;
        }

        /**
         * With percent 0, it maps every bitmap key to the drawable bundled for it. These ids are
         * the fallback when the archive gives no image for a key. percent 1 throws
         * IllegalArgumentException. Any other value leaves the map unchanged. Keys added to the
         * bitmap set need an entry here as well, or lookups for them return null.
         */
        private static void fillDrawableIds(HashMap<String, Integer> cache, int percent) {
            try {
                if (percent == 0) {
                    cache.put(BAR_TITLE_BG, R.drawable.bg_bar_title);
                    cache.put(BAR_BOTTOM_BG, R.drawable.bg_bar_bottom);
                    cache.put(BAR_SPINNER_ICON, R.drawable.ic_bar_spinner);
                    cache.put(MAIN_WINDOW_BG, R.drawable.bg_main_window);
                    cache.put(MAIN_TITLE_BG, R.drawable.bg_main_title);
                    cache.put(MAIN_FLAG_ICON, R.drawable.ic_main_flag);
                    cache.put(MAIN_UNREAD_A_ICON, R.drawable.ic_main_unread_a);
                    cache.put(FOLDER_IN_ICON, R.drawable.ic_folder_in);
                    cache.put(FOLDER_MESSAGER_ICON, R.drawable.ic_folder_messager);
                    cache.put(FOLDER_MESSAGES_ICON, R.drawable.ic_folder_messages);
                    cache.put(FOLDER_SEND_ICON, R.drawable.ic_folder_send);
                    cache.put(FOLDER_UNSENT_ICON, R.drawable.ic_folder_unsent);
                    cache.put(FOLDER_GARBAGE_ICON, R.drawable.ic_folder_garbage);
                    cache.put(FOLDER_DECO_ICON, R.drawable.ic_folder_deco);
                    cache.put(BAR_NEWMAIL_ICON, R.drawable.ic_bar_newmail);
                    cache.put(BAR_SEARCH_ICON, R.drawable.ic_bar_search);
                    cache.put(BAR_REFRESH_ICON, R.drawable.ic_bar_refresh);
                    cache.put(BAR_REFRESH_STOP_ICON, R.drawable.ic_bar_refresh_stop);
                    cache.put(BAR_ALLSELECT_ICON, R.drawable.ic_bar_allselect);
                    cache.put(BAR_ALLRELEASE_ICON, R.drawable.ic_bar_allrelease);
                    cache.put(BAR_BATCH_ICON, R.drawable.ic_bar_batch);
                    cache.put(BAR_REARRANGE_ICON, R.drawable.ic_bar_rearrange);
                    cache.put(BAR_FOLDERSETTING_ICON, R.drawable.ic_bar_foldersetting);
                    cache.put(BAR_DIVIDE_ICON, R.drawable.ic_bar_divide);
                    cache.put(BAR_UP_ICON, R.drawable.ic_bar_up);
                    cache.put(BAR_DOWN_ICON, R.drawable.ic_bar_down);
                    cache.put(FOLDER_USER01_ICON, R.drawable.ic_folder_user01);
                    cache.put(FOLDER_USER02_ICON, R.drawable.ic_folder_user02);
                    cache.put(FOLDER_USER03_ICON, R.drawable.ic_folder_user03);
                    cache.put(FOLDER_USER04_ICON, R.drawable.ic_folder_user04);
                    cache.put(FOLDER_USER05_ICON, R.drawable.ic_folder_user05);
                    cache.put(FOLDER_USER06_ICON, R.drawable.ic_folder_user06);
                    cache.put(FOLDER_USER07_ICON, R.drawable.ic_folder_user07);
                    cache.put(FOLDER_USER08_ICON, R.drawable.ic_folder_user08);
                    cache.put(MAIN_UNREAD_B_ICON, R.drawable.ic_main_unread_b);
                    cache.put(CABAR_TITLE_BG, R.drawable.bg_cabar_title);
                    cache.put(CABAR_BOTTOM_BG, R.drawable.bg_cabar_bottom);
                    cache.put(MAIN_LENGTH_LINE, R.drawable.lin_main_length);
                    cache.put(MAIN_DOT_LINE, R.drawable.lin_main_dot_horizon);
                    cache.put(BAR_SPINNER_PRESSED_ICON, R.drawable.ic_bar_spinner_pressed);
                    cache.put(MAIN_WINDOW_PRESSED_BG, R.drawable.bg_main_window_pressed);
                    cache.put(MAIN_WINDOW_SELECTED_BG, R.drawable.bg_main_window_selected);
                    cache.put(MAIN_SHADOW_TAB_BG, R.drawable.bg_main_shadow_tab);
                    cache.put(IN_MAIN_UNREAD, R.drawable.in_main_unread);
                    cache.put(IN_MAIN_FLAG, R.drawable.in_main_flag);
                    cache.put(IN_MAIN_LOCK, R.drawable.in_main_lock);
                    cache.put(IN_MAIN_REPLY, R.drawable.in_main_reply);
                    cache.put(IN_MAIN_TRANS, R.drawable.in_main_trans);
                    cache.put(IN_MAIN_REPLYTRANS, R.drawable.in_main_replytrans);
                    cache.put(IN_MAIN_ATTACH, R.drawable.in_main_attach);
                    cache.put(IN_MAIN_CLOUD, R.drawable.in_main_cloud);
                    cache.put(IN_MAIN_LOCAL, R.drawable.in_main_local);
                    cache.put(BAR_MOVE_ICON, R.drawable.ic_bar_move);
                    cache.put(BAR_LOCK_ICON, R.drawable.ic_bar_lock);
                    cache.put(BAR_FLAG_ICON, R.drawable.ic_bar_flag);
                    cache.put(BAR_DELETE_ICON, R.drawable.ic_bar_delete);
                    cache.put(ADDRESSBOOK_ICON, R.drawable.ic_addressbook);
                    cache.put(BAR_SEARCH_EXE_ICON, R.drawable.ic_bar_search_exe);
                    cache.put(BAR_SEARCH_DETAIL_ICON, R.drawable.ic_bar_search_detail);
                    cache.put(IN_MAIN_IN, R.drawable.in_main_in);
                    cache.put(IN_MAIN_SEND, R.drawable.in_main_send);
                    cache.put(IN_MAIN_UNSENT, R.drawable.in_main_unsent);
                    cache.put(IN_MAIN_MESSAGE_R, R.drawable.in_main_message_r);
                    cache.put(IN_MAIN_MESSAGE_S, R.drawable.in_main_message_s);
                    cache.put(IN_MAIN_GARBAGE, R.drawable.in_main_garbage);
                    cache.put(BAR_SALVAGE_ICON, R.drawable.ic_bar_salvage);
                    cache.put(BAR_DELETE_COMPLET_ICON, R.drawable.ic_bar_delete_complet);
                    cache.put(ADDRESSBOOK_PRESSED_ICON, R.drawable.ic_addressbook_pressed);
                    cache.put(BTN_ADDRESS_ADDRESSBOOK, R.drawable.btn_main_address_addressbook);
                    cache.put(BTN_ADDRESS_ADDRESSBOOK_PRESSED, R.drawable.btn_main_address_addressbook_pressed);
                    cache.put(BTN_ADDRESS_DISPLAY, R.drawable.btn_main_address_display);
                    cache.put(BTN_ADDRESS_DISPLAY_PRESSED, R.drawable.btn_main_address_display_pressed);
                    cache.put(TABWIDGET_BG, R.drawable.bg_tabwieget);
                    cache.put(TABWIDGET_BG_PRESSED, R.drawable.bg_tabwieget_pressed);
                    cache.put(BTN_OPEN, R.drawable.btn_main_open);
                    cache.put(BTN_OPEN_PRESSED, R.drawable.btn_main_open_pressed);
                    cache.put(BTN_CLOSE, R.drawable.btn_main_close);
                    cache.put(BTN_CLOSE_PRESSED, R.drawable.btn_main_close_pressed);
                    cache.put(IN_MAIN_REPLY_LARGE, R.drawable.in_main_reply_large);
                    cache.put(IN_MAIN_TRANS_LARGE, R.drawable.in_main_trans_large);
                    cache.put(IN_MAIN_REPLYTRANS_LARGE, R.drawable.in_main_replytrans_large);
                    cache.put(IN_MAIN_FLAG_LARGE, R.drawable.in_main_flag_large);
                    cache.put(IN_MAIN_LOCK_LARGE, R.drawable.in_main_lock_large);
                    cache.put(MAIN_ATTACH_ICON, R.drawable.ic_main_attach);
                    cache.put(MAIN_ATTACH_PRESSED_ICON, R.drawable.ic_main_attach_pressed);
                    cache.put(MAIN_PLAY_ICON, R.drawable.ic_main_play);
                    cache.put(MAIN_PLAY_PRESSED_ICON, R.drawable.ic_main_play_pressed);
                    cache.put(MAIN_ATTACH_CLOUD_ICON, R.drawable.ic_main_attach_cloud);
                    cache.put(MAIN_ATTACH_SAVESHARE_ICON, R.drawable.ic_main_attach_saveshare);
                    cache.put(MAIN_ATTACH_ALLLOOK_ICON, R.drawable.ic_main_attach_alllook);
                    cache.put(BAR_REPLY_ICON, R.drawable.ic_bar_reply);
                    cache.put(BAR_ALLREPLY_ICON, R.drawable.ic_bar_allreply);
                    cache.put(BAR_TRANS_ICON, R.drawable.ic_bar_trans);
                    cache.put(BAR_TXT_ALLSELECT_ICON, R.drawable.ic_bar_txt_allselect);
                    cache.put(BAR_COPY_ICON, R.drawable.ic_bar_copy);
                    cache.put(BAR_WEB_SEARCH_ICON, R.drawable.ic_bar_web_search);
                    cache.put(BAR_MAP_ICON, R.drawable.ic_bar_map);
                    cache.put(BAR_SHARE_ICON, R.drawable.ic_bar_share);
                    cache.put(BAR_REEDIT_ICON, R.drawable.ic_bar_reedit);
                    cache.put(IN_MAIN_IN_LARGE, R.drawable.in_main_in_large);
                    cache.put(IN_MAIN_SEND_LARGE, R.drawable.in_main_send_large);
                    cache.put(IN_MAIN_UNSENT_LARGE, R.drawable.in_main_unsent_large);
                    cache.put(IN_MAIN_MESSAGER_LARGE, R.drawable.in_main_messager_large);
                    cache.put(IN_MAIN_MESSAGES_LARGE, R.drawable.in_main_messages_large);
                    cache.put(BAR_PACKAGE_SAVE_ICON, R.drawable.ic_bar_package_save);
                    cache.put(BAR_PACKAGE_SHARE_ICON, R.drawable.ic_bar_package_share);
                    cache.put(BAR_SAVE_ICON, R.drawable.ic_bar_save);
                    cache.put(MAIN_ATTACH_OTHER_ICON, R.drawable.ic_main_attach_other);
                    cache.put(BTN_BASE_BG, R.drawable.btn_base_background);
                    cache.put(BTN_BASE_BG_PRESSED, R.drawable.btn_base_background_pressed);
                    cache.put(BTN_BASE_BG_DISABLED, R.drawable.btn_base_background_disabled);
                    cache.put(BAR_PREVIEW_ICON, R.drawable.ic_bar_preview);
                    cache.put(BAR_SEND_ICON, R.drawable.ic_bar_send);
                    cache.put(BAR_SEND_STOP_ICON, R.drawable.ic_bar_send_stop);
                    cache.put(BAR_CUT_ICON, R.drawable.ic_bar_cut);
                    cache.put(BAR_PASTE_ICON, R.drawable.ic_bar_paste);
                    cache.put(BAR_TOPPREVIEW_ICON, R.drawable.ic_bar_toppreview);
                    cache.put(BAR_RENAME_ICON, R.drawable.ic_bar_rename);
                    cache.put(BAR_ADDTHEME_ICON, R.drawable.ic_bar_addtheme);
                    cache.put(BTN_ADDRESS_ADD, R.drawable.btn_main_address_add);
                    cache.put(BTN_ADDRESS_ADD_PRESSED, R.drawable.btn_main_address_add_pressed);
                    cache.put(BAR_NEWRULE_ICON, R.drawable.ic_bar_newrule);
                    cache.put(BAR_DETERMINE_ICON, R.drawable.ic_bar_determine);
                    cache.put(MAIN_CONDITION_DELETE_ICON, R.drawable.ic_main_condition_delete);
                    cache.put(MAIN_CONDITION_DELETE_PRESSED_ICON, R.drawable.ic_main_condition_delete_pressed);
                    cache.put(MAIN_FOLDER_SELECT_ICON, R.drawable.ic_main_folder_select);
                    cache.put(MAIN_FOLDER_SELECT_PRESSED_ICON, R.drawable.ic_main_folder_select_pressed);
                    cache.put(MAIN_FOLDER_SELECT_DISABLE_ICON, R.drawable.ic_main_folder_select_disable);
                    cache.put(BTN_MAIN_PREVIEW, R.drawable.btn_main_preview);
                    cache.put(BTN_MAIN_PREVIEW_PRESSED, R.drawable.btn_main_preview_pressed);
                    cache.put(BAR_CLIMB_ICON, R.drawable.ic_bar_climb);
                    cache.put(MAIN_FOLDER_ICON, R.drawable.ic_main_folder);
                    cache.put(MAIN_FILE_ICON, R.drawable.ic_main_file);
                    cache.put(MAIN_FAVORITE_ICON, R.drawable.ic_main_favorite);
                    cache.put(MAIN_FAVORITE_SELECTED_ICON, R.drawable.ic_main_favorite_selected);
                    cache.put(BAR_ADD_ICON, R.drawable.ic_bar_add);
                    cache.put(BAR_ADDRESSMODIFI_ICON, R.drawable.ic_bar_addressmodifi);
                    cache.put(MAIN_STOP_ICON, R.drawable.ic_main_stop);
                    cache.put(MAIN_STOP_PRESSED_ICON, R.drawable.ic_main_stop_pressed);
                }
                else if (percent == 1) {
                    throw new IllegalArgumentException(StringTable.valueOf("", -13));
                }
            }
            catch (SafeCatch e) {
            }
        }

        /**
         * With percent 0, it maps every color key to a bundled color resource. getColorValue uses
         * this only when the archive map has no entry for the key at all. percent 1 throws
         * IllegalArgumentException, and other values leave the map unchanged.
         */
        private static void fillColorIds(HashMap<String, Integer> cache, int percent) {
            try {
                if (percent == 0) {
                    cache.put(ACTIONBAR_TITLE_TEXT, R.color.actionbar_title_textcolor);
                    cache.put(ACTIONBAR_TITLE_SHADOW, R.color.actionbar_title_shadowcolor);
                    cache.put(FOLDER_ITEM_TITLE_TEXT, R.color.folder_item_title_textcolor);
                    cache.put(FOLDER_ITEM_TITLE_SHADOW, R.color.folder_item_title_shadowcolor);
                    cache.put(FOLDER_UNREAD_TEXT, R.color.folder_unread_textcolor);
                    cache.put(FOLDER_UNREAD_SHADOW, R.color.folder_unread_shadowcolor);
                    cache.put(LIST_TITLE_TEXT, R.color.list_title_textcolor);
                    cache.put(LIST_TITLE_SHADOW, R.color.list_title_shadowcolor);
                    cache.put(WINDOW_BG, R.color.window_bg);
                    cache.put(LIST_ITEM_MAIN_TEXT, R.color.list_item_main_textcolor);
                    cache.put(LIST_ITEM_SUB_TEXT, R.color.list_item_sub_textcolor);
                    cache.put(LIST_ITEM_VALUE_TEXT, R.color.list_item_value_textcolor);
                    cache.put(LIST_ITEM_UNABLE_TEXT, R.color.list_item_unable_textcolor);
                    cache.put(ADDRESS_BTN_TEXT, R.color.address_btn_textcolor);
                    cache.put(TITLE_AREA_BG, R.color.title_area_bg);
                    cache.put(CONTENT_LINE, R.color.content_line_color);
                    cache.put(CONTENT_BASE_TEXT, R.color.content_base_textcolor);
                    cache.put(BTN_BASE_TEXT, R.color.btn_base_textcolor);
                    cache.put(BTN_DISABLED_TEXT, R.color.btn_disabled_textcolor);
                    cache.put(MODAL, R.color.modal_color);
                    cache.put(BTN_PRESSED, R.color.btn_pressed_color);
                    cache.put(BTN_SELECTED, R.color.btn_selected_color);
                    cache.put(TAB_BG, R.color.tab_background);
                    cache.put(TAB_DIVIDER, R.color.tab_divider);
                    cache.put(CONTENT_TITLE_TEXT, R.color.content_title_textColor);
                    cache.put(ACTIONBAR_UNABLE, R.color.actionbar_unable_color);
                }
                else if (percent == 1) {
                    throw new IllegalArgumentException(StringLookup.lastIndexOf(6, ""));
                }
            }
            catch (SafeCatch e) {
            }
        }

        /**
         * percent is ignored; the lookup always uses 0. Each call builds a new Drawable around the
         * shared cached bitmap. A holder with a nine-patch chunk becomes a NinePatchDrawable with
         * its padding, any other holder becomes a BitmapDrawable, and a key with neither an
         * archive image nor a bundled id gives null.
         */
        public static final Drawable getDrawable(String key, int percent) {
            Drawable ret = null;
            try {
                BitmapHolder holder = lookupBitmap(key, 0);
                ret = holder == null ? null : (holder.getChunk() != null ? new NinePatchDrawable(AppContext.getInstance().getResources(), holder.getBitmap(), holder.getChunk(), holder.getPadding(), null) : new BitmapDrawable(AppContext.getInstance().getResources(), holder.getBitmap()));
            }
            catch (SafeCatch e) {
            }
            return ret;
        }

        /**
         * Tries each image key in a fixed list, taking the keys directly from the string lookups
         * instead of from the named constants. An archive image can be found by getDrawable only
         * when the key passed in equals the string used here. One failing key is logged by
         * loadBitmap and does not stop the keys after it.
         */
        private static void loadBitmaps(ThemeSource source, HashMap<String, BitmapHolder> cache, int percent) {
            try {
                loadBitmap(source, StringLookup.lastIndexOf(119, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -78), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 5), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -4), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(4, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(75, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(97, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(5, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(159, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 68), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -101), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 27), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(-20, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 663), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 84), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(81, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(66, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 2835), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 107), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(4, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 819), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 6), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 6), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 198), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 14), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(-10, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 188), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(95, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(3, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 305), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(507, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 1221), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 6), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(6, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(-43, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(2, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(4, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 3), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(4, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(176, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(27, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(1785, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(5, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -78), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 225), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(130, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 1159), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 6), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 6), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 3481), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 16), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 150), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(11, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 165), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(90, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(25, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 3), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(19, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 61), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 9), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -1), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(4, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 6), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(3, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(5, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(97, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 57), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(56, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 6), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(12, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(59, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 58), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 5), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 138), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(4, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(6, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -20), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 70), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(-46, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(105, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(2337, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 2279), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(1075, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(1023, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(3, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(-44, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(129, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(148, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 129), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(1485, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(5, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 8), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 5), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 91), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -77), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(627, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(66, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 121), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 23), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 3477), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(19, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 3), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(6, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(5, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(4, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 3), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 130), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 74), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(29, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 45), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -38), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(1239, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(251, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 3), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(36, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(27, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 82), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 81), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(154, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(767, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 4), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(-70, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(81, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 203), cache, percent);
                loadBitmap(source, StringTable.valueOf("", -16), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(819, ""), cache, percent);
                loadBitmap(source, StringLookup.lastIndexOf(425, ""), cache, percent);
                loadBitmap(source, StringTable.valueOf("", 89), cache, percent);
            }
            catch (SafeCatch e) {
            }
        }

        /**
         * Decodes one archive image and stores it under key, returning whether a bitmap was
         * produced. Archive images are treated as 320 dpi and scaled to the device density. For
         * example, a 100-pixel-wide image becomes 150 pixels at 480 dpi and 50 pixels at 160 dpi.
         * On SAX or IO errors, or when decoding gives no bitmap, nothing is stored, and because
         * the map was cleared beforehand the key then falls back to the bundled resource.
         */
        private static boolean loadBitmap(ThemeSource source, String key, HashMap<String, BitmapHolder> cache, int percent) {
            boolean ret = false;
            InputStream stream = null;
            try {
                stream = source.openImage(key);
            }
            catch (SAXException e) {
                RecordEntry.getLog().error(StringTable.valueOf("", 391) + key, e);
                return ret;
            }
            catch (IOException e) {
                RecordEntry.getLog().error(StringLookup.lastIndexOf(5, "") + key, e);
                return ret;
            }
            // decodeStream fills outPadding from the image's nine-patch data, if it has any. The
            // value is kept only when the chunk check below succeeds.
            Rect outPadding = new Rect();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 320;
            options.inTargetDensity = AppContext.getInstance().getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(stream, outPadding, options);
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    RecordEntry.getLog().warn(StringTable.valueOf("", -15));
                }
            }
            if (bitmap != null) {
                Rect padding = null;
                byte[] chunk = null;
                if (bitmap != null) {
                    chunk = bitmap.getNinePatchChunk();
                    // getNinePatchChunk returns bytes for images that carry nine-patch data.
                    // isNinePatchChunk checks them before they reach NinePatchDrawable, and a
                    // plain image keeps neither chunk nor padding.
                    if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                        padding = outPadding;
                    }
                    else {
                        chunk = null;
                    }
                    cache.put(key, new BitmapHolder(bitmap, padding, chunk));
                }
                ret = true;
            }
            return ret;
        }

        /**
         * Clears the map and then reads every color key from the archive. Because loadColor stores
         * a value even when reading fails, every key in this list ends up present in the map after
         * this runs.
         */
        private static void loadColors(ThemeSource source, HashMap<String, Integer> cache, int percent) {
            try {
                cache.clear();
                loadColor(source, ACTIONBAR_TITLE_TEXT, cache, percent);
                loadColor(source, ACTIONBAR_TITLE_SHADOW, cache, percent);
                loadColor(source, FOLDER_ITEM_TITLE_TEXT, cache, percent);
                loadColor(source, FOLDER_ITEM_TITLE_SHADOW, cache, percent);
                loadColor(source, FOLDER_UNREAD_TEXT, cache, percent);
                loadColor(source, FOLDER_UNREAD_SHADOW, cache, percent);
                loadColor(source, LIST_TITLE_TEXT, cache, percent);
                loadColor(source, LIST_TITLE_SHADOW, cache, percent);
                loadColor(source, WINDOW_BG, cache, percent);
                loadColor(source, LIST_ITEM_MAIN_TEXT, cache, percent);
                loadColor(source, LIST_ITEM_SUB_TEXT, cache, percent);
                loadColor(source, LIST_ITEM_VALUE_TEXT, cache, percent);
                loadColor(source, LIST_ITEM_UNABLE_TEXT, cache, percent);
                loadColor(source, ADDRESS_BTN_TEXT, cache, percent);
                loadColor(source, TITLE_AREA_BG, cache, percent);
                loadColor(source, CONTENT_LINE, cache, percent);
                loadColor(source, CONTENT_BASE_TEXT, cache, percent);
                loadColor(source, TAB_BG, cache, percent);
                loadColor(source, TAB_DIVIDER, cache, percent);
                loadColor(source, CONTENT_TITLE_TEXT, cache, percent);
                loadColor(source, ACTIONBAR_UNABLE, cache, percent);
                loadColor(source, BTN_BASE_TEXT, cache, percent);
                loadColor(source, BTN_DISABLED_TEXT, cache, percent);
                loadColor(source, MODAL, cache, percent);
                loadColor(source, BTN_PRESSED, cache, percent);
                loadColor(source, BTN_SELECTED, cache, percent);
            }
            catch (SafeCatch e) {
            }
        }

        /**
         * On SAX or IO errors it logs and still stores 0 for the key. getColorValue then returns 0
         * for that key instead of the bundled color, because the fallback applies only to keys
         * that are absent from the map. The return value is always true.
         */
        private static boolean loadColor(ThemeSource source, String key, HashMap<String, Integer> cache, int percent) {
            int ret = 0;
            try {
                ret = (int) source.readColor(key);
            }
            catch (SAXException e) {
                RecordEntry.getLog().error(StringLookup.lastIndexOf(72, "") + key, e);
            }
            catch (IOException e) {
                RecordEntry.getLog().error(StringTable.valueOf("", 725) + key, e);
            }
            cache.put(key, Integer.valueOf(ret));
            return true;
        }

        /**
         * Resolution order: the color loaded from the archive, then the bundled color whose id is
         * stored for the key, then COLOR_NONE. percent is not used. Before any applyTheme both
         * maps are empty, so every key gives COLOR_NONE.
         */
        public static final int getColorValue(String key, int percent) {
            Integer ret = (Integer) ThemeCache.getIntCache().get(key);
            if (ret == null) {
                Integer resId = (Integer) ThemeCache.getDefaultColorCache().get(key);
                if (resId == null) {
                    return COLOR_NONE;
                }
                ret = Integer.valueOf(AppContext.getInstance().getResources().getColor(resId.intValue()));
            }
            return ret;
        }

        /**
         * Clears each holder before emptying the map, so a holder still referenced by a running
         * lookup no longer keeps its bitmap alive through this map.
         */
        private static void clearBitmaps(HashMap<String, BitmapHolder> cache) {
            Iterator<Map.Entry<String, BitmapHolder>> it = cache.entrySet().iterator();
            BitmapHolder holder = null;
            Map.Entry<String, BitmapHolder> entry = null;
            while (it.hasNext()) {
                entry = it.next();
                holder = entry.getValue();
                if (holder != null) {
                    holder.clear2();
                }
            }
            cache.clear();
        }

        /**
         * Only percent 0 is accepted; any other value throws IllegalArgumentException. The archive
         * map is checked first. A bundled-resource result is returned without being stored, so
         * every miss decodes the resource again.
         */
        private static BitmapHolder lookupBitmap(String key, int percent) {
            BitmapHolder ret = null;
            try {
                if (percent != 0) {
                    throw new IllegalArgumentException(StringLookup.lastIndexOf(26, ""));
                }
                ret = (BitmapHolder) ThemeCache.getBitmapCache().get(key);
                if (ret == null) {
                    ret = loadBitmapResource(key, percent);
                }
            }
            catch (SafeCatch e) {
                ret = null;
            }
            return ret;
        }

        /**
         * Reached only from lookupBitmap, with percent 0. It returns null when the key has no
         * bundled drawable id. decodeResourceStream uses the density recorded in outValue as the
         * source density and the device density as the target. If the resource cannot be found,
         * the warning is logged and a holder with a null bitmap is still returned. Padding and
         * chunk are kept only for a valid nine-patch.
         */
        private static BitmapHolder loadBitmapResource(String key, int percent) {
            BitmapHolder ret = null;
            Bitmap srcBitmap = null;
            Resources res = null;
            InputStream ris = null;
            Integer resId = 0;
            if (percent == 0) {
                resId = (Integer) ThemeCache.getColorCache().get(key);
            }
            if (resId != null) {
                res = AppContext.getInstance().getResources();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = res.getDisplayMetrics().densityDpi;
                Rect outPadding = new Rect();
                try {
                    TypedValue outValue = new TypedValue();
                    ris = res.openRawResource(resId.intValue(), outValue);
                    srcBitmap = BitmapFactory.decodeResourceStream(res, outValue, ris, outPadding, options);
                }
                catch (Resources.NotFoundException e) {
                    RecordEntry.getLog().warn(StringLookup.lastIndexOf(187, ""));
                }
                finally {
                    if (ris != null) {
                        try {
                            ris.close();
                        }
                        catch (IOException e) {
                            RecordEntry.getLog().warn(StringLookup.lastIndexOf(60, ""));
                        }
                    }
                }
                Rect padding = outPadding;
                byte[] chunk = null;
                if (srcBitmap != null) {
                    chunk = srcBitmap.getNinePatchChunk();
                    // Clears padding together with the chunk, so a plain bitmap never carries the
                    // padding that decodeResourceStream may have written into outPadding.
                    if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
                        chunk = null;
                        padding = null;
                    }
                }
                ret = new BitmapHolder(srcBitmap, padding, chunk);
            }
            return ret;
        }

        /**
         * Holds the four process-wide maps behind the theme lookups. bitmapCache holds images
         * decoded from the archive and intCache holds colors read from the archive. colorCache
         * holds bundled drawable ids and defaultColorCache holds bundled color ids. The maps are
         * plain HashMaps without locking, and applyTheme can fill them from the FileObserver
         * thread.
         */
        public static class ThemeCache {
            private static HashMap<String, BitmapHolder> bitmapCache = null;
            private static HashMap<String, Integer> intCache = null;
            private static HashMap<String, Integer> colorCache = null;
            private static HashMap<String, Integer> defaultColorCache = null;

            static {
                try {
                    bitmapCache = new HashMap<String, BitmapHolder>();
                    intCache = new HashMap<String, Integer>();
                    // An anonymous HashMap subclass that only adds serialVersionUID. It behaves
                    // exactly like a plain HashMap.
                    colorCache = new HashMap<String, Integer>() {

                        private static final long serialVersionUID = 1L;
                    };
                    defaultColorCache = new HashMap<String, Integer>() {

                        private static final long serialVersionUID = 1L;
                    };
                }
                catch (ResourceError e) {
                }
            }

            /**
             * All four getters return raw HashMap types. Callers assign them to typed maps or cast
             * the values they get out of them, which is why applyTheme(RecordEntry) suppresses
             * unchecked warnings.
             */
            public static HashMap getBitmapCache() {
                return bitmapCache;
            }

            public static HashMap getIntCache() {
                return intCache;
            }

            public static HashMap getColorCache() {
                return colorCache;
            }

            public static HashMap getDefaultColorCache() {
                return defaultColorCache;
            }

        }

    }

}
