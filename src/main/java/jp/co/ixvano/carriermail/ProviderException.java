package jp.co.ixvano.carriermail;

public class ProviderException extends RuntimeException {

}
