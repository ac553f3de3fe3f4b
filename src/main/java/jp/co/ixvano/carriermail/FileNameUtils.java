package jp.co.ixvano.carriermail;

public class FileNameUtils {
    public static String normalizeFileName(String a0) { return null; }
}
