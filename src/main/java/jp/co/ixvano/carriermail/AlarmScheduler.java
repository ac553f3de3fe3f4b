package jp.co.ixvano.carriermail;

/**
 * メール送信の状態（送信中・予約中など）を保持する。送信タスクが開始・終了時に状態を設定し、
 * 画面やプロバイダはここで送信中かどうかを確かめる。
 */
public final class AlarmScheduler {

    /** 送信の状態 */
    public enum State {
        /** 送信していない */
        IDLE,
        /** 送信を予約済み（開始待ち） */
        PENDING,
        /** 送信を開始する直前 */
        READY,
        /** 送信中 */
        SENDING,
        /** 送信できない（ロック中） */
        BLOCKED;

        public State getLevel() {
            return this;
        }
    }

    private static final AlarmScheduler INSTANCE = new AlarmScheduler();

    private volatile State state = State.IDLE;

    private AlarmScheduler() {
    }

    public static AlarmScheduler getInstance() {
        return INSTANCE;
    }

    public static State getState() {
        return INSTANCE.state;
    }

    public void setState(State state) {
        this.state = (state == null) ? State.IDLE : state;
    }

    /** 送信中か */
    public boolean isSending() {
        return state == State.SENDING;
    }

    /** 送信処理が動いている（開始直前を含む）か */
    public boolean isActive() {
        return state == State.SENDING || state == State.READY;
    }

    /** 送信が予約されているか */
    public boolean isScheduled() {
        return state == State.PENDING || state == State.READY;
    }

    /** 送信の開始待ちか */
    public boolean isPending() {
        return state == State.PENDING;
    }

    /** データベースを使えない（送信中またはロック中）か */
    public boolean isBusy() {
        return state == State.SENDING || state == State.BLOCKED;
    }
}
