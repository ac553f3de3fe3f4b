package jp.co.ixvano.carriermail;

public class EnvironmentChecker {
    public static boolean isEnvironmentClean(android.content.Context a0) { return false; }
}
