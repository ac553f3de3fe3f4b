package jp.co.ixvano.carriermail;

public class MessageItem {
    public void setValue(Object a0, int a1) {}
    public static enum Field {
        COUNTER;
    }
}
