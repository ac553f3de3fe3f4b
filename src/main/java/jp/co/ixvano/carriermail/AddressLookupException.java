package jp.co.ixvano.carriermail;

public class AddressLookupException extends RuntimeException {
}
