package jp.co.ixvano.carriermail;

public class FileSizes {
    public static Object toBytes(java.io.File a0) { return null; }
}
