package jp.co.ixvano.carriermail;

public class ReloadException extends RuntimeException {
}
