package jp.co.ixvano.carriermail;

public class AppSignatures {
    private static AppSignatures instance;
    public static jp.co.ixvano.carriermail.AppSignatures getInstance() { if (instance == null) instance = new AppSignatures(); return instance; }
    public android.content.pm.Signature[] getSignatures() { return null; }
}
