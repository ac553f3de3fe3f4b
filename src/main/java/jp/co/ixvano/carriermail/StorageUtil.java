package jp.co.ixvano.carriermail;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The Class StorageUtil.
 */
public class StorageUtil {

    /** The Constant storageDir. */
    private static final File storageDir;

    /** The Constant storeageUsable. */
    private static final boolean storageUsable;

    /*
     * Static initialization block to initialize storage directory paths.
     */
    static {
        File dir;
        dir = isSpecialDevice() ? new File(StringDecoder.lastIndexOf(1645, "")) : Environment
                .getExternalStorageDirectory();

        storageDir = dir;
        storageUsable = isSpecialDevice();
    }

    /**
     * Gets the storage dir.
     * 
     * @return storage root
     */
    public static File getStorageDir() {
        return storageDir;
    }

    /**
     * Gets the storage state.
     * 
     * @return storage state
     */
    public static String getStorageState() {
        String state = StringDecoder.lastIndexOf(6, "");
        if (storageUsable) {
            long size = 0L;
            File dir = getStorageDir();
            if (null != dir && dir.exists()) {
                try {
                    StatFs stat = new StatFs(dir.getPath());
                    size += ((long) stat.getBlockSize()) * stat.getAvailableBlocks();
                    if (size != 0L) {
                        state = StringResolver.valueOf("", 9);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } else {
            state = Environment.getExternalStorageState();
        }
        return state;
    }

    /**
     * Checks if is special device.
     * 
     * @return true, if is a special device
     */
    private static boolean isSpecialDevice() {
        return StringDecoder.lastIndexOf(3, "").equals(Build.MODEL) || StringDecoder.lastIndexOf(5, "").equals(Build.MODEL)
                || (StringResolver.valueOf("", 33).equals(Build.MODEL) && Build.VERSION.SDK_INT >= 14);
    }
}
