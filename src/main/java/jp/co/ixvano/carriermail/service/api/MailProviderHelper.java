package jp.co.ixvano.carriermail.service.api;

public class MailProviderHelper {
    public android.net.Uri createMail(String callerPackage) { return null; }
    public void cancelMail(String a0) {}
    public boolean commitMail(String a0) { return false; }
    public int deleteExportFile(String where, String callerPackage) { return 0; }
    public android.os.ParcelFileDescriptor openFileHelper(String fileId, int uriMatch) { return null; }
}
