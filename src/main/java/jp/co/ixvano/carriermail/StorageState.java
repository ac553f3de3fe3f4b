package jp.co.ixvano.carriermail;

import android.os.Environment;

import java.io.File;

/**
 * Whether the storages that mails and attachments are saved to can be written now.
 */
public final class StorageState {

    private StorageState() {
    }

    /** The shared storage. */
    public static boolean isPrimaryMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A second, removable storage (an SD card), when the device has one. */
    public static boolean isSecondaryMounted() {
        final String dir = AppStorage.getInstance().getSecondarySdDir();
        return dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(dir)));
    }
}
