package jp.co.ixvano.carriermail.conn.task;

import jp.co.ixvano.carriermail.LoggingAsyncTask;

/**
 * Stand-in for the carrier cloud's Wi-Fi password check, which CloudWifiPasswordCheckAction runs from the settings
 * screen over the carrier's network. The cloud service and its address are not in the tree and no setting names one,
 * so there is no server to ask: the check always ends with {@link Code#NETWORKERROR}.
 */
public class CloudWifiPasswordCheckTask extends LoggingAsyncTask {

    /** How the check ended. */
    public enum Code {
        SUCCESS, FAILURE, TIME_OUT, ILLGALARG, NETWORKERROR, ANDROIDERROR, CERTIFICATIONERROR, PASSWORDERROR,
        INTERNALERROR, SERVERERROR, SYSTEMERROR
    }

    public static class Result {
        private final Code code;

        public Result(Code code) {
            this.code = code;
        }

        public Code getCode() {
            return code;
        }
    }

    @Override
    public Object runTask(Object[] params) {
        return new Result(Code.NETWORKERROR);
    }
}
