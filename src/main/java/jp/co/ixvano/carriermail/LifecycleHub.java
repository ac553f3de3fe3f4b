package jp.co.ixvano.carriermail;

public class LifecycleHub {
    public static void begin() {}
    public static void end() {}
    public static void beginSms() {}
    public static void enter() {}
    public static void exit() {}
    public static void acquire() {}
    public static void release() {}
    public static void initialize() {}
    public static void beginCall() {}
    public static void endCall() {}
    public static Object post(Object a0, Object a1) { return null; }
    public static enum Event {
        TERMINATE;
    }
}
