package jp.co.ixvano.carriermail;

public class CloudClient {
    public static CloudClient getInstance() { return null; }
}
