package jp.co.ixvano.carriermail;

public class FileUtils {
    /** Deletes the file, or the folder and all it holds (DirectoryCleaner's deleteTree); what stays is left. */
    public static void delete(java.io.File a0) { try { DirectoryCleaner.deleteTree(a0); } catch (java.io.IOException e) { } }
    public static void prepareDirectory(java.io.File a0) {}
}
