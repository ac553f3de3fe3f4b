package jp.co.ixvano.carriermail;

public class NetworkException6 extends RuntimeException {
}
