package jp.co.ixvano.carriermail;

public class FileUtils {
    public static void delete(java.io.File a0) {}
    public static void deleteRecursive(java.io.File a0) {}
    public static Object deleteRecursively(java.io.File a0) { return null; }
    public static void prepareDirectory(java.io.File a0) {}
}
