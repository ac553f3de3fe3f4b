package jp.co.ixvano.carriermail.conn.task;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.ChannelManager;
import jp.co.ixvano.carriermail.LicenseServer;
import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.MailFolderType;

/** Asks the licence server for the state of the app's licence and records it; VALID only when the server grants. */
public class CloudLicenseServerStateGetTask extends LoggingAsyncTask {

    public static class Result {
        private final MailFolderType.State state;

        public Result(MailFolderType.State state) {
            this.state = state;
        }

        public MailFolderType.State getState() {
            return state;
        }
    }

    @Override
    public Object runTask(Object[] options) {
        LicenseServer.Answer answer = LicenseServer.queryState(AppContext.getContext().getPackageName());
        MailFolderType.State state =
                answer == LicenseServer.Answer.GRANTED ? MailFolderType.State.VALID : MailFolderType.State.EXPIRED;
        ChannelManager.getInstance().setLicenseState(state);
        return new Result(state);
    }
}
