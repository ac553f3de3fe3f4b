package jp.co.ixvano.carriermail;

public class CacheIndex {
    public static jp.co.ixvano.carriermail.CacheIndex getInstance() { return null; }
    public boolean put(String a0, String a1) { return false; }
    public boolean remove(String a0, String a1) { return false; }
}
