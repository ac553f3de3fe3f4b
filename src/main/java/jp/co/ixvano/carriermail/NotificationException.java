package jp.co.ixvano.carriermail;

public class NotificationException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
