package jp.co.ixvano.carriermail;

public class DialogInfoException extends RuntimeException {
}
