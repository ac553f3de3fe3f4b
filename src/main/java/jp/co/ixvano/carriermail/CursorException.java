package jp.co.ixvano.carriermail;

public class CursorException extends RuntimeException {
}
