/*
 * Background task that asks the VersionChecker singleton to check the version if a check is due,
 * and returns true once that call returns. The parameters are ignored.
 */
package jp.co.ixvano.carriermail.conn.task;

import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.NetworkException;
import jp.co.ixvano.carriermail.VersionChecker;

public class VersionCheckTask extends LoggingAsyncTask {

    @Override
    public Object runTask(Object[] objs) {
        Boolean result = null;
        try {
            result = checkVersion(objs);
        } catch (NetworkException e) {

        }
        return result;
    }

    public Boolean checkVersion(Object[] objs) {
        Boolean result = null;
        try {
            VersionChecker.getInstance().checkVersionIfDue();
            // Set only after checkVersionIfDue returns normally, so the result stays null if that
            // call throws NetworkException.
            result = Boolean.TRUE;
        } catch (NetworkException e) {
        }
        return result;
    }
}
