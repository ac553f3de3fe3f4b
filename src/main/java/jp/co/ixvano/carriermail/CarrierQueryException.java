package jp.co.ixvano.carriermail;

/**
 * A fault while a mail file is imported (CarrierMailUploader): unchecked, like the part's other faults.
 */
public class CarrierQueryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CarrierQueryException() {
        super();
    }
}
