/*
 * Unchecked exception carrying an optional message; the no-argument constructor leaves the message
 * null.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailException extends RuntimeException {
    public CarrierMailException() {
        // do nothing
    }

    public CarrierMailException(String message) {
        super(message);
    }
}
