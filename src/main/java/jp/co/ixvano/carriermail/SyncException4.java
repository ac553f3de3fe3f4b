package jp.co.ixvano.carriermail;

public class SyncException4 extends RuntimeException {
}
