package jp.co.ixvano.carriermail;

/**
 * Unchecked exception that CarrierBindService catches and drops around its binding work.
 */
public class ServiceBindException extends java.lang.RuntimeException {

    public ServiceBindException() {
    }
}
