package jp.co.ixvano.carriermail;

/**
 * The log of the given name: the app's logger (LogFactory), which is a commons-logging Log too, as CarrierFileIndex
 * takes it, and a DcmPrettyLog, as the fragments (MailEditFragment, FolderTabFragment) cast it.
 */
public class LogProvider {
    public static org.apache.commons.logging.Log getLogger(String a0) { return LogFactory.getLogger(a0); }
}
