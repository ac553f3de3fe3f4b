package jp.co.ixvano.carriermail;

public class FolderLoader {
    public interface StateListener {
        enum State { FETCHING, RECEIVING, SYNCING, COMPLETED, STOP_REQUESTED }
        void onStateChanged(State state);
        void onProgress(State state, int done, int max);
    }
    public interface UpdateListener {
        enum UpdateState { NORMAL, STARTED, PROGRESS, RESTARTED, STOPPED }
        void onStateChanged(UpdateState state);
        void onProgress(UpdateState state, int current, int total);
    }
    public interface LoadListener {
        enum LoadState { IDLE }
        void onLoadStateChanged(LoadState state);
        void onLoadProgress(LoadState state, int done, int max);
    }
    public static class FolderRecord {
    }
}
