package jp.co.ixvano.carriermail;

public class AppSignatures {
    public static jp.co.ixvano.carriermail.AppSignatures getInstance() { return null; }
    public android.content.pm.Signature[] getSignatures() { return null; }
}
