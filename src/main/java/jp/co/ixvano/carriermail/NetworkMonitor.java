package jp.co.ixvano.carriermail;

public class NetworkMonitor {
    public static NetworkMonitor getInstance() { return null; }
}
