package jp.co.ixvano.carriermail;

public class NetworkException8 extends RuntimeException {
}
