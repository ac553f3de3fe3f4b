/*
 * Runs a mail sync for one account through MailboxManager and mirrors its progress onto a progress
 * dialog. The constructor builds the manager with a main-looper Handler, and startTask gives it
 * two listeners. callback forwards counts to notifyProgress and, when the sync ends, stores the
 * aborted flag and account name before setting the result. progressListener changes the dialog's
 * title, display mode and counts while the task is listening. A state change that arrives before a
 * dialog can take it waits in lastState until the next progress update. stopTask and pauseTask
 * both ask the manager to stop; only stopTask records 10001.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailSyncTask extends BaseTask {

    private static final boolean DEBUG = false;
    private final DcmPrettyLog log = (DcmPrettyLog) jp.co.ixvano.carriermail.LogFactory.getLogger(StringDecoder.lastIndexOf(4, ""));
    private int accountId;
    /**
     * Read from the manager when the sync finishes; null until then.
     */
    private String accountName;
    /**
     * Set only in onFinished, to its aborted argument, and saved by saveState.
     */
    private boolean syncing;
    private MailboxManager syncRunner;
    private TransferListener2 callback = new TransferListener2() {
        @Override
        public void onProgress(int current, int maxnum) {
            try {
                notifyProgress(current, maxnum);
            } catch (SyncException e) {
            }
        }

        @Override
        public void onFinished(int result, boolean aborted) {
            try {
                // Flag and name are stored before setResult, so a Bundle saved once the result is
                // known already holds them.
                syncing = aborted;
                accountName = syncRunner.getAccountName();
                setResult(result);
            } catch (SyncException e) {
            }
        }
    };
    private MailStateListener progressListener = new MailStateListener() {
        // -1 means nothing is pending; otherwise it holds a state that onStateChanged could not
        // apply to a dialog.
        private int lastState;

        {
            lastState = -1;
        }

        @Override
        public void onProgress(int current, int maxnum) {
            // Updates arriving while not listening are dropped, not queued.
            if (isListening()) {
                ProgressUpdateDialogFragment df = findProgressDialog();
                if (df != null && df.getDialog() instanceof ProgressDialog2) {
                    ProgressDialog2 progress = (ProgressDialog2) df.getDialog();
                    if (progress != null) {
                        // A pending state is applied before the counts so title and mode match
                        // them; on success it is cleared.
                        if (lastState != -1 && applyProgressState(lastState, df)) {
                            lastState = -1;
                        }
                        // Counts go only to a dialog that is currently showing.
                        if (progress.isShowing()) {
                            df.updateProgress(current, maxnum);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int current, int maxnum) {
            try {
                // Errors and completion update the dialog exactly like normal progress.
                onProgress(current, maxnum);
            } catch (SyncException e) {
            }
        }

        @Override
        public void onComplete(int current, int maxnum) {
            try {
                onProgress(current, maxnum);
            } catch (SyncException e) {
            }
        }

        @Override
        public void onStateChanged(int state) {
            try {
                if (isListening()) {
                    // Example: state 5 with no dialog returns false, so 5 waits in lastState until
                    // onProgress finds a dialog; while not listening, lastState is left unchanged.
                    if (applyProgressState(state, findProgressDialog())) {
                        lastState = -1;
                    } else {
                        lastState = state;
                    }
                }
            } catch (SyncException e) {
            }
        }

        private final ProgressUpdateDialogFragment findProgressDialog() {
            Object current = getProgressDialog();
            ProgressUpdateDialogFragment fragment;
            // Any non-null object that is not a ProgressUpdateDialogFragment is logged and treated
            // as no dialog.
            if (current != null && !(current instanceof ProgressUpdateDialogFragment)) {
                log.warn(StringResolver.valueOf("", 3) + current);
                fragment = null;
            } else {
                fragment = (ProgressUpdateDialogFragment) current;
            }
            return fragment;
        }

        private final boolean applyProgressState(int current, ProgressUpdateDialogFragment fragment) {
            boolean set = false;
            try {
                if (fragment != null && fragment.getDialog() instanceof ProgressDialog2) {
                    ProgressDialog2 progress = (ProgressDialog2) fragment.getDialog();
                    if (progress == null) {
                        set = false;
                    } else {
                        // A title of -1 keeps the current title; states outside 2 to 8 only set
                        // the title style and switch to mode 0.
                        int title = -1;
                        boolean update = false;
                        boolean detailed = false;
                        switch (current) {
                            case 2:
                                title = R.string.progress_update_mail_checked_title;
                                break;
                            case 3:
                                title = R.string.progress_update_mail_checked_title;
                                break;
                            case 4:
                                title = R.string.progress_update_mail_attestation_title;
                                break;
                            case 5:
                                // Only states 5 and 8 use display mode 1 with detailed progress;
                                // every other state uses mode 0.
                                update = true;
                                detailed = true;
                                title = R.string.progress_update_mail_body_getting_title;
                                break;
                            case 6:
                                title = R.string.progress_update_mail_server_syncing_title;
                                break;
                            case 7:
                                title = R.string.progress_update_mail_getting_pop3mail_title;
                                break;
                            case 8:
                                detailed = true;
                                update = true;
                                title = R.string.progress_update_mail_getting_pop3mail_title;
                                break;
                            default:
                                break;
                        }
                        fragment.setTitleStyle(current);
                        if (title != -1) {
                            fragment.setTitleResId(title);
                        }
                        if (update) {
                            progress.setDisplayMode(1);
                            fragment.setDetailedProgress(detailed);
                        } else {
                            progress.setDisplayMode(0);
                        }
                        // True whenever a dialog was present, even for an unknown state, so such a
                        // state is never kept pending.
                        set = true;
                    }
                }
            } catch (SyncException e) {
            }
            return set;
        }

    };

    public MailSyncTask(int accountId) {
        // Bound to the main looper whatever thread constructs this task.
        Handler handler = new Handler(Looper.getMainLooper());
        this.accountId = accountId;
        syncRunner = new MailboxManager(handler, getAccountId());
    }

    public int getAccountId() {
        return accountId;
    }

    @Override
    public Bundle saveState() {
        Bundle bundle;
        try {
            bundle = new Bundle();
            bundle.putInt(StringDecoder.lastIndexOf(74, ""), getResultCode());
            bundle.putBoolean(StringDecoder.lastIndexOf(22, ""), this.syncing);
            bundle.putString(StringDecoder.lastIndexOf(665, ""), this.accountName);
        } catch (SyncException e) {
            bundle = null;
        }
        return bundle;
    }

    @Override
    public boolean startTask() {
        try {
            syncRunner.startSync(this.callback, this.progressListener);
            return true;
        } catch (SyncException e) {
        }
        return false;
    }

    @Override
    public void stopTask() {
        // Only the value 12113 from requestStop shows the toast; 10001 is set either way.
        if (syncRunner.requestStop() == 12113) {
            ToastUtil.showResource(R.string.toast_stop_request_accepted, 0);
        }
        setResult(10001);
    }

    @Override
    public void pauseTask() {
        try {
            // Asks the manager to stop but records no result and shows no toast.
            syncRunner.requestStop();
        } catch (SyncException e) {
        }
    }

}
