package jp.co.ixvano.carriermail;

public class AppContextHolder {
    public static android.content.Context getContext() { return null; }
}
