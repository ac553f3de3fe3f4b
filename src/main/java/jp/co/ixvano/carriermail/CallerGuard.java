package jp.co.ixvano.carriermail;

public class CallerGuard {
    public CallerGuard() {  }
    public CallerGuard(android.content.Context a0) {  }
    public Object checkCaller(int a0) { return null; }
    public static boolean toBoolean(Integer a0) { return false; }
    public String getCallerName(int a0) { return null; }
    public Object process(String a0, boolean a1) { return null; }
}
