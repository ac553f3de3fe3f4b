package jp.co.ixvano.carriermail;

public class FolderProtocolException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
