package jp.co.ixvano.carriermail.conn.task;

import jp.co.ixvano.carriermail.ChannelManager;
import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.SettingsException3;

/** Opens the connection to the licence server ({@link ChannelManager#connect}) and tells how it went. */
public class CloudLicenseServerStateResolveTask extends LoggingAsyncTask {

    public enum ServerState {
        CONNECTING, CONNECTED, FAILED, RETRYING, CLOSED
    }

    public static class Result {
        private final ServerState state;

        public Result(ServerState state) {
            this.state = state;
        }

        public ServerState getState() {
            return state;
        }
    }

    @Override
    public Object runTask(Object[] options) {
        publishProgress(new Result(ServerState.CONNECTING));
        try {
            ChannelManager.getInstance().connect();
        } catch (SettingsException3 e) {
            return new Result(ServerState.FAILED);
        }
        return new Result(ServerState.CONNECTED);
    }
}
