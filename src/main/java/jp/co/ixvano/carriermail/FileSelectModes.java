package jp.co.ixvano.carriermail;

/**
 * The explorer's open modes (the intent's mode extra): 0 opens a file, 1 picks a folder, 2 picks a file to attach,
 * 3 picks a folder under the app's base folder.
 */
public final class FileSelectModes {

    private FileSelectModes() {
    }

    /** Whether the mode lists only files that match the given extensions (an attachment must be of a sendable type). */
    public static boolean requiresFilter(int openMode) {
        return openMode == 2;
    }
}
