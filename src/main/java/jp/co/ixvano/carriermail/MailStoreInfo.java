package jp.co.ixvano.carriermail;

public class MailStoreInfo {
    public long getCapacity() { return 0; }
}
