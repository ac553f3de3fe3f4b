/*
 * Checked exception holding an ErrorCode, which is the given status, the code of a wrapped
 * AuthException, or UNEXPECTED_ERROR for any other cause.
 */
package jp.co.ixvano.carriermail;

public final class CarrierMailException2 extends Exception {

    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public CarrierMailException2(ErrorCode status) {
        super(status.name());
        this.errorCode = status;
    }
    
    public CarrierMailException2(AuthException e) {
        super(e);
        this.errorCode = e.getErrorCode();
    }

    /**
     * The overload is chosen by static type, so an AuthException passed as a plain Throwable lands
     * here and gets UNEXPECTED_ERROR.
     */
    public CarrierMailException2(Throwable e) {
        super(e);
        this.errorCode = ErrorCode.UNEXPECTED_ERROR;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }
    
    /**
     * Returns null when the cause is not an AuthException or when getDetail throws
     * DetailLookupException.
     */
    public String getCauseDetail() {
        String detail = null;
        try {
            Throwable cause = getCause();
            detail = (cause instanceof AuthException) ? ((AuthException) cause).getDetail() : null;
        } catch (DetailLookupException e) {
            // do nothing.
        }
        return detail;
    }
    
}
