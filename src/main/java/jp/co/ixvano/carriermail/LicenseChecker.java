package jp.co.ixvano.carriermail;

/** Asks the licence server whether the app may start on this device. */
public class LicenseChecker {

    public enum Result {
        VALID, INVALID
    }

    /** VALID only when the licence server grants the licence. */
    public Result check(boolean exceedLimit) {
        LicenseServer.Answer answer =
                LicenseServer.requestLicense(AppContext.getContext().getPackageName(), exceedLimit);
        return answer == LicenseServer.Answer.GRANTED ? Result.VALID : Result.INVALID;
    }
}
