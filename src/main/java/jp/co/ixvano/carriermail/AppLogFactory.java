package jp.co.ixvano.carriermail;

public class AppLogFactory {
    public static jp.co.ixvano.carriermail.AppLogger getLogger(String a0) { return null; }
    public static org.apache.commons.logging.Log getLog(String a0) { return null; }
}
