package jp.co.ixvano.carriermail;

/** The commons-logging log of the given name (CarrierFileIndex and the fragments log through it). */
public class LogProvider {
    public static org.apache.commons.logging.Log getLogger(String a0) { return org.apache.commons.logging.LogFactory.getLog(a0); }
}
