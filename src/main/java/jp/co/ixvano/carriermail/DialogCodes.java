package jp.co.ixvano.carriermail;

/**
 * The dialog that a settings screen shows when it asks {@link CommBusyState} whether an operation may start.
 */
public final class DialogCodes {

    /** The dialog that offers to wait for the running operation (its OK shows the waiting progress, 2000). */
    public static final int TASK_RUNNING = 1364;

    private DialogCodes() {
    }

    /**
     * @param busyState {@link CommBusyState#getBusyState}: 0 when the operation may start
     * @return -1 when the operation may start, else the code of the dialog to show
     */
    public static int forStatus(int busyState) {
        return busyState == 0 ? -1 : TASK_RUNNING;
    }
}
