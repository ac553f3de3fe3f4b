/*
 * Background task that checks the license. runTask reads a Boolean limit flag from the first
 * parameter, passes it to LicenseChecker, and returns true only when the result is VALID. Any
 * other outcome sends a LICENSE_ERROR notification through Analytics. Bad parameters or other
 * runtime errors yield false.
 */
package jp.co.ixvano.carriermail.conn.task;

import java.util.Arrays;

import jp.co.ixvano.carriermail.Analytics;
import jp.co.ixvano.carriermail.LicenseChecker;
import jp.co.ixvano.carriermail.LoggerFactory;
import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.MailboxLockedException;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MsMrLicenseSetTask extends LoggingAsyncTask {

    private static DcmPrettyLog LOG;

    static {
        try {
            LOG = (DcmPrettyLog) LoggerFactory.getLogger(StringResolver.valueOf("", 3));
        } catch (MailboxLockedException e) {

        }
    }

    @Override
    public Object runTask(Object[] objs) {
        Boolean result = null;
        try {
            result = runLicenseSet(objs);
        } catch (MailboxLockedException e) {

        }
        return result;
    }

    public Boolean runLicenseSet(Object[] objs) {
        // Starts as FALSE so that a failure anywhere in checkLicense still returns false.
        Boolean result = Boolean.FALSE;
        try {
            result = checkLicense(objs);
            LOG.info(StringResolver.valueOf("", 5) + result);
        } catch (RuntimeException e) {
            result = Boolean.FALSE;
            LOG.error(StringResolver.valueOf("", 405), e);
        }
        return result;
    }

    private final boolean checkLicense(final Object[] objs) {
        boolean enableAppStart = Boolean.FALSE;
        // Rejects a null or empty array and a first element that is null or not a Boolean. For
        // example, {"true"} fails because a String is not a Boolean.
        if (objs == null || objs.length < 1 || objs[0] == null
                || !(objs[0] instanceof  Boolean)) {
            LOG.error(StringResolver.valueOf("", -12)
                    + Arrays.toString(objs));
            // Thrown out to runLicenseSet, whose RuntimeException handler turns it into FALSE and
            // logs it.
            throw new IllegalArgumentException(
                    StringDecoder.lastIndexOf(69, "") + objs);
        }
        boolean exceedLimit = (Boolean) objs[0];
        final LicenseChecker checker = new LicenseChecker();
        final LicenseChecker.Result license = checker.check(exceedLimit);
        enableAppStart = license == LicenseChecker.Result.VALID;
        if (!enableAppStart) {
            final Analytics analytics = Analytics.getInstance();
            // Sent for every non-VALID result, so each failed check reports once.
            analytics.sendNotification(Analytics.NotifyReason.LICENSE_ERROR);
        }
        return enableAppStart;
    }
}
