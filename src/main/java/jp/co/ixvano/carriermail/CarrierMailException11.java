/*
 * Checked exception that carries only an error code string, set at construction and read back with
 * getCode.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailException11 extends Exception {
    public static final long serialVersionUID = 1L;

    private String code = null;

    public CarrierMailException11(String errorCode) {
        code = errorCode;
    }
    
    public String getCode() {
        return code;
    }
}
