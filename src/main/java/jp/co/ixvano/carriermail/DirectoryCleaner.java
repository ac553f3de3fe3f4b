package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.IOException;

/** Deletes a folder with everything in it. */
public final class DirectoryCleaner {

    private DirectoryCleaner() {
    }

    /** Deletes the file, or the folder and all it holds; IOException when something stays. */
    public static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file.getPath());
        }
    }
}
