package jp.co.ixvano.carriermail;

public class Utils {
    public static String lastIndexOf(int a0, String a1) { return null; }
}
