package jp.co.ixvano.carriermail;

public class StoragePaths {
    public static jp.co.ixvano.carriermail.StoragePaths getInstance() { return null; }
    public Object getCacheDirPath() { return null; }
}
