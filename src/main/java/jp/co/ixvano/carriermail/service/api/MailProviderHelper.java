package jp.co.ixvano.carriermail.service.api;

public class MailProviderHelper {
    public android.net.Uri createMail(String a0) { return null; }
    public void cancelMail(String a0) {}
    public boolean commitMail(String a0) { return false; }
    public int deleteExportFile(String a0, String a1) { return 0; }
    public android.os.ParcelFileDescriptor openFileHelper(String a0, int a1) { return null; }
}
