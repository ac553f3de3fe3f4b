package jp.co.ixvano.carriermail;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps one copied file (an image copied from a mail) in the app's own storage, so that the
 * deco-mail editor can paste it later: save replaces what was kept, loadSaved gives its path and
 * MIME type, clear drops it.
 */
public final class FileSaver {
    private static final String DIR_NAME = "copied";

    private FileSaver() {
    }

    private static File dir(Context context) {
        return new File(context.getFilesDir(), DIR_NAME);
    }

    /** Copies {@code file} under {@code name}; false when it cannot be read or written. */
    public static synchronized boolean save(Context context, File file, String name) {
        if (file == null || name == null || name.length() == 0 || !file.isFile()) {
            return false;
        }
        clear(context);
        File d = dir(context);
        if (!d.isDirectory() && !d.mkdirs()) {
            return false;
        }
        File target = new File(d, new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /** The kept file as {path, MIME type}, or null when nothing is kept. */
    public static synchronized String[] loadSaved(Context context) {
        File[] files = dir(context).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        File file = files[0];
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = null;
        if (dot >= 0) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return new String[] { file.getPath(), mime != null ? mime : "application/octet-stream" };
    }

    /** Drops the kept file. */
    public static synchronized void clear(Context context) {
        File[] files = dir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
