package jp.co.ixvano.carriermail;

public enum MessageFlag {
    FLAGGED;
    public static boolean contains(jp.co.ixvano.carriermail.MessageFlag[] a0, Object a1) { return false; }
}
