package jp.co.ixvano.carriermail;

public class StoreFileIo {
    public static java.util.List<jp.co.ixvano.carriermail.FileEntry> readFileEntries(java.io.File a0) { return null; }
    public static jp.co.ixvano.carriermail.MessageGroup[] readItems(android.content.Context a0, java.io.File a1) { return null; }
}
