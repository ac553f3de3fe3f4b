package jp.co.ixvano.carriermail;

/**
 * Unchecked exception that SyncService.onCreate catches, ending creation early.
 */
public class ServiceStartException extends java.lang.RuntimeException {

    public ServiceStartException() {
    }
}
