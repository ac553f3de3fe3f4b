package jp.co.ixvano.carriermail;

public class AwaitTaskException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
