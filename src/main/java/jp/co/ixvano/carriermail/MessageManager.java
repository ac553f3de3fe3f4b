package jp.co.ixvano.carriermail;

public class MessageManager {
    public static String getString(String a0, int a1) { return null; }
}
