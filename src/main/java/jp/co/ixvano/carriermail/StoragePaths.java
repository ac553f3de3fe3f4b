package jp.co.ixvano.carriermail;

public class StoragePaths {
    private static StoragePaths instance;
    public static jp.co.ixvano.carriermail.StoragePaths getInstance() { if (instance == null) instance = new StoragePaths(); return instance; }
    public String getCacheDirPath() { return null; }
}
