package jp.co.ixvano.carriermail;

public class LogProvider {
    public static org.apache.commons.logging.Log getLogger(String a0) { return null; }
}
