package jp.co.ixvano.carriermail;

public class StoreSession {
    public jp.co.ixvano.carriermail.ContentStore getStore(String a0) { return null; }
}
