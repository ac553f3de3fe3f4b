package jp.co.ixvano.carriermail;

public class MessageInfo {
    public boolean isComplete() { return false; }
    public String getEncoding() { return null; }
    public Object getDigest() { return null; }
    public int getSize() { return 0; }
    public String getPath() { return null; }
    public boolean isAvailable() { return false; }
    public Object getPartId() { return null; }
    public void getMimeType() {}
}
