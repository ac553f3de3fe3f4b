package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class DownloadFailureException extends RuntimeException {
    // Intentionally left blank.
}
