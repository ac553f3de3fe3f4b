package jp.co.ixvano.carriermail;

public class TransferException extends RuntimeException {
}
