package jp.co.ixvano.carriermail;

public class MessageInfo {
    public boolean isComplete() { return false; }
    public String getEncoding() { return null; }
    public Object getDigest() { return null; }
    public Object getSize() { return null; }
    public Object getPath() { return null; }
    public Object isAvailable() { return null; }
    public Object getPartId() { return null; }
    public void getMimeType() {}
}
