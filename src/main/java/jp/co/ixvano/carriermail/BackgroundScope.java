package jp.co.ixvano.carriermail;

public class BackgroundScope {
    public static void enter() {}
    public static void exit() {}
}
