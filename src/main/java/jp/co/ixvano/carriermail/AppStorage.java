package jp.co.ixvano.carriermail;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on each storage: the shared storage ("SD"), the app's own folders there ("external") and on the
 * device ("internal"), each for the primary storage and a second, removable one.
 */
public final class AppStorage {

    private static final AppStorage INSTANCE = new AppStorage();

    private AppStorage() {
    }

    public static AppStorage getInstance() {
        return INSTANCE;
    }

    private static String path(final File dir) {
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /** The entry of a storage list past the primary one, or null. */
    private static File second(final File[] dirs) {
        return dirs != null && dirs.length > 1 ? dirs[1] : null;
    }

    /** Where saved mails and attachments go on the primary storage. */
    public String getSaveDir() {
        return FileTypes.getStorageDir();
    }

    public String getPrimarySdDir() {
        return path(Environment.getExternalStorageDirectory());
    }

    /** The removable storage's folder of this app, or null when there is none. */
    public String getSecondarySdDir() {
        return path(second(AppContext.getContext().getExternalFilesDirs(null)));
    }

    /** The app's cache folder on the primary storage (previews and shared copies go there). */
    public String getPrimaryExternalDir() {
        return path(AppContext.getContext().getExternalCacheDir());
    }

    public String getSecondaryExternalDir() {
        return path(second(AppContext.getContext().getExternalCacheDirs()));
    }

    public String getPrimaryInternalDir() {
        return path(AppContext.getContext().getFilesDir());
    }

    public String getSecondaryInternalDir() {
        return path(AppContext.getContext().getCacheDir());
    }
}
