package jp.co.ixvano.carriermail;

/**
 * How the explorer's list shows files in each open mode (see {@link FileSelectModes}).
 */
public final class ImportModeUtil {

    private ImportModeUtil() {
    }

    /** Whether files are greyed out: in the folder-picking modes only folders can be chosen. */
    public static boolean isFileDisabled(int displayMode) {
        return displayMode == 1 || displayMode == 3;
    }
}
