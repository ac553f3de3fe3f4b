package jp.co.ixvano.carriermail;

public class RemoteRequestException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
