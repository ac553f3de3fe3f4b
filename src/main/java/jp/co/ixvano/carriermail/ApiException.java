/*
 * Checked exception that carries a numeric error code and message, taken directly or copied from a
 * wrapped ApiException or AuthManagerException, with -10000 as the fallback code. The detail
 * message joins the code, a resolved separator and the message.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.authmodule.AuthManagerException;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class ApiException extends Exception {
    private static final boolean DEBUG = false;
    
    private static final DcmPrettyLog logger;
    static {
        DcmPrettyLog tmp = null;
        try {
            tmp = LogFactory.getLogger(StringDecoder.lastIndexOf(4, ""));
        } catch (ApiInitException e) {
            // do nothing.
        }
        logger = tmp;
    }

    private static final long serialVersionUID = 1L;
    /**
     * Used by the no-arg constructor and for causes of any other type, and exposed through
     * getDefaultErrorCode.
     */
    private static final int DEFAULT_ERROR_CODE = -10000;
    private final int errorCode;
    private final String errorMessage;
    
    public int getErrorCode() {
        return errorCode;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }

    public ApiException() {
        this(DEFAULT_ERROR_CODE, null);
    }
    
    public ApiException(int errorCode, String errorMessage) {
        // A null errorMessage is concatenated as the text null.
        super(errorCode + StringResolver.valueOf("", -25) + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
    
    /**
     * Example: wrapping an ApiException with code 5 and message m gives code 5 and message m,
     * while wrapping an IOException or null gives -10000 and null.
     */
    public ApiException(Throwable throwable) {
        super(throwable);
        if (throwable != null && throwable instanceof ApiException) {
            ApiException exception = (ApiException) throwable;
            errorCode = exception.errorCode;
            errorMessage = exception.errorMessage;
        } else if (throwable != null && throwable instanceof AuthManagerException) {
            AuthManagerException e = (AuthManagerException) throwable;
            errorCode = e.getErrorCode();
            errorMessage = e.getErrorMessage();
        } else {
            errorCode = DEFAULT_ERROR_CODE;
            errorMessage = null;
        }
    }

    public static int getDefaultErrorCode() {
        return DEFAULT_ERROR_CODE;
    }
}
