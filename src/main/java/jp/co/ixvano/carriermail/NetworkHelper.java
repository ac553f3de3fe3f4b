/*
 * Waits for an HTTP transfer to finish and maps device result codes to ErrorCode values.
 * waitForTransfer starts the client and stops it if Android reports the active network as BLOCKED,
 * then blocks on the returned future. Interruption or failure of the future becomes
 * TRANSFER_FAILED, while runtime exceptions are logged and swallowed. toErrorCode is a plain
 * lookup, with one branch that consults the HTTP status.
 */
package jp.co.ixvano.carriermail;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class NetworkHelper {
    private static final boolean DEBUG = false;
    
    private static final DcmPrettyLog logger;
    static {
        DcmPrettyLog tmp = null;
        try {
            tmp = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 3599));
        } catch (NetworkInitException e) {
            // do nothing.
        }
        logger = tmp;
    }
    
    private NetworkHelper() {}
    
    public static void waitForTransfer(HttpClient2 httpClient) throws CarrierMailException2 {
        try {
            // A null client is logged and treated as nothing to wait for.
            if (httpClient == null) {
                logger.warn(StringDecoder.lastIndexOf(30, "") + httpClient);
                return;
            }
            
            Future<?> future = httpClient.execute();
            try {
                ConnectivityManager connMgr = (ConnectivityManager) AppContext.getContext().getSystemService(StringDecoder.lastIndexOf(-1, ""));
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                // Stopping does not skip the wait, because future.get() still runs and any failure
                // of the task surfaces as ExecutionException.
                if (activeNetwork != null && activeNetwork.getDetailedState() == NetworkInfo.DetailedState.BLOCKED) {
                    httpClient.stop(HttpClient2.StopReason.NETWORK_BLOCKED);
                }
                future.get();
            } catch (InterruptedException e) {
                logger.error(StringResolver.valueOf("", 69), e);
                throw new CarrierMailException2(ErrorCode.TRANSFER_FAILED);
            } catch (ExecutionException e) {
                logger.error(StringDecoder.lastIndexOf(477, ""), e);
                throw new CarrierMailException2(ErrorCode.TRANSFER_FAILED);
            }
        } catch (RuntimeException e) {
            logger.error(StringResolver.valueOf("", 144), e);
        }
    }

    /**
     * Example: devCode 11 with an HTTP status that fromHttpStatus maps to SUCCESS gives
     * REQUEST_ERROR, so code 11 never yields SUCCESS. Codes 2 and 3 both give TRANSFER_FAILED, and
     * any unlisted code, such as 5, gives UNEXPECTED_ERROR.
     */
    public static ErrorCode toErrorCode(int devCode, int errorHttpCode) {
        ErrorCode errorCode = null;
        try {
            switch (devCode) {
                case 0: {
                    errorCode = ErrorCode.SUCCESS;
                    break;
                }
                case 1: {
                    errorCode = ErrorCode.INVALID_INTENT;
                    break;
                }
                case 2:
                case 3: {
                    errorCode = ErrorCode.TRANSFER_FAILED;
                    break;
                }
                case 11: {
                    errorCode = ErrorCode.fromHttpStatus(errorHttpCode);
                    if (errorCode == ErrorCode.SUCCESS) {
                        logger.warn(StringResolver.valueOf("", 945) + errorCode);
                        errorCode = ErrorCode.REQUEST_ERROR;
                    }
                    break;
                }
                case 12: {
                    errorCode = ErrorCode.REQUEST_ERROR;
                    break;
                }
                case 16: {
                    errorCode = ErrorCode.AUTHENTICATION_ERROR;
                    break;
                }
                case 17: {
                    errorCode = ErrorCode.PROCESS_FULL;
                    break;
                }
                default:
                    errorCode = ErrorCode.UNEXPECTED_ERROR;
            }
        } catch (NetworkInitException e) {
            // The result is null when NetworkInitException is thrown during the mapping.
            errorCode = null;
        }
        return errorCode;
    }
    
}
