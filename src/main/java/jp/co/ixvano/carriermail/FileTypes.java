package jp.co.ixvano.carriermail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * File names, their types and the folders that attachments and exports are stored in.
 */
public final class FileTypes {

    /** Where a file is stored. */
    public enum StorageType {
        CACHE, EXTERNAL
    }

    /** The state of the storage that a path lies on. */
    public enum Kind {
        AVAILABLE, FULL, UNAVAILABLE
    }

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String VMESSAGE_EXTENSION = ".vmg";

    private FileTypes() {
    }

    /** The extension of a file name or URL with its dot (".jpg"), or "" when it has none (null for null). */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        String file = getFileName(name);
        int dot = file.lastIndexOf('.');
        return dot < 0 ? "" : file.substring(dot);
    }

    /** The last segment of a path or URL. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getMimeType(String name) {
        return getMimeType(name, null);
    }

    /** The MIME type of a file name by its extension, or fallback when it is unknown. */
    public static String getMimeType(String name, String fallback) {
        String ext = bare(getExtension(name));
        if (ext == null) {
            return fallback;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : fallback;
    }

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("image/");
    }

    /** Whether an extension (with or without its dot) is an image that can be decoded. */
    public static boolean isImageType(String extension) {
        String ext = bare(extension);
        if (ext == null) {
            return false;
        }
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a thumbnail can be made from a file with this extension. */
    public static boolean isSupported(String extension) {
        return isImageType(extension);
    }

    /** The image at path scaled down to fit width x height, or null when it can't be read. */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (width > 0 && height > 0
                && (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** The shared storage folder, or null when it is not mounted. */
    public static String getStorageDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The folder the file explorer starts in. */
    public static String getBaseDirectory() {
        return getStorageDir();
    }

    /** The extension of exported vMessage files, or null when there is no storage to export to. */
    public static String getVMessageExtension() {
        return getStorageDir() == null ? null : VMESSAGE_EXTENSION;
    }

    /** A file name that no earlier call gave. */
    public static synchronized String createFileName() {
        long now = System.currentTimeMillis();
        if (now <= lastName) {
            now = lastName + 1;
        }
        lastName = now;
        return Long.toString(now);
    }

    private static long lastName;

    /** The folder for a storage type, made when missing; null when it can't be had. */
    public static String resolveDirectory(StorageType type) {
        String base = type == StorageType.EXTERNAL ? getStorageDir() : System.getProperty("java.io.tmpdir");
        if (base == null) {
            return null;
        }
        File dir = new File(base);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** Whether the storage of a path can be written to and has room left. */
    public static Kind classify(String path) {
        if (path == null) {
            return Kind.UNAVAILABLE;
        }
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null || !dir.canWrite()) {
            return Kind.UNAVAILABLE;
        }
        return dir.getUsableSpace() <= 0 ? Kind.FULL : Kind.AVAILABLE;
    }

    private static String bare(String extension) {
        if (extension == null) {
            return null;
        }
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        return ext.isEmpty() ? null : ext.toLowerCase(Locale.ROOT);
    }
}
