package jp.co.ixvano.carriermail;

public class ListenerException extends RuntimeException {
}
