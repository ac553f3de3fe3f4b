package jp.co.ixvano.carriermail;

public class ThreadException extends RuntimeException {
}
