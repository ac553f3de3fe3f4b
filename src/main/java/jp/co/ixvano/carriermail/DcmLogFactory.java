package jp.co.ixvano.carriermail;

public class DcmLogFactory {
    public static Object getLogger(String a0) { return null; }
}
