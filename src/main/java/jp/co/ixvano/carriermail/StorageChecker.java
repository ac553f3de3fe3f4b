package jp.co.ixvano.carriermail;

import android.os.Environment;

import java.io.File;

/**
 * Whether the storage that an account keeps its mails on can be written now (CarrierMailUploader checks it before
 * each imported mail): the app's own storage always can; the shared storage and the removable SD card only while
 * mounted, and not while they are shared with a computer over USB.
 */
public final class StorageChecker {

    /** Where an account keeps its mails. */
    public enum Location {
        PRIMARY, SECONDARY, TERTIARY
    }

    /** The storage is not there (removed, unmounted, read-only). */
    public static class VolumeUnavailableException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /** The storage is in use by a computer over USB. */
    public static class VolumeBusyException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private StorageChecker() {
    }

    public static void check(final Location location) throws VolumeUnavailableException, VolumeBusyException {
        final String state;
        switch (location) {
            case SECONDARY:
                state = Environment.getExternalStorageState();
                break;
            case TERTIARY:
                final String dir = AppStorage.getInstance().getSecondarySdDir();
                state = dir == null ? Environment.MEDIA_REMOVED : Environment.getExternalStorageState(new File(dir));
                break;
            default:
                return;
        }
        if (Environment.MEDIA_SHARED.equals(state)) {
            throw new VolumeBusyException();
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new VolumeUnavailableException();
        }
    }
}
