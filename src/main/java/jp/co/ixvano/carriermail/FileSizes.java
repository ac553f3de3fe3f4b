package jp.co.ixvano.carriermail;

public class FileSizes {
    /** The number of mails in the older database file (MailDbHelper counts them). */
    public static long toBytes(java.io.File file) { return MailDbHelper.queryMailCount(file); }
}
