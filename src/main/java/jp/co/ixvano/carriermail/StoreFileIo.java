package jp.co.ixvano.carriermail;

public class StoreFileIo {
    /** The older database's file entries (MailDbHelper reads them). */
    public static java.util.List<jp.co.ixvano.carriermail.FileEntry> readFileEntries(java.io.File file) { return MailDbHelper.queryFileEntries(file); }
    /** The older database's address groups (MailDbHelper reads them). */
    public static jp.co.ixvano.carriermail.MessageGroup[] readItems(android.content.Context context, java.io.File file) { return MailDbHelper.queryMessageGroups(context, file); }
}
