/*
 * Runs a numbered command from the current account session on a background thread and reports a
 * result code to the task framework. startTask creates a CommandAsyncTask on the shared BaseTask
 * executor. Its doInBackground executes the session command and maps the outcome to a success or
 * no-such-command code. onPostExecute then passes that code to reportResult on the main thread.
 * Stopping cancels the async task without interrupting it and reports a cancel code, while pausing
 * only cancels; saveState stores the current result code in a Bundle.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CommandTask extends BaseTask
{
    /**
     * These codes go to reportResult; 10000 and 10001 match the success and cancel codes that
     * FileCopyTask uses.
     */
    private static final int RESULT_SUCCESS = 10000;
    private static final int RESULT_CANCEL = 10001;
    private static final int RESULT_NOSUCH_COMMAND = 11004;

    private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(399, ""));

    private static final boolean VERBOSE = false;

    private CommandAsyncTask task;

    private int commandId;

    public CommandTask(final int id)
    {
        super();

        commandId = id;
    }

	public int getCommandId() {
		return commandId;
	}

    private class CommandAsyncTask extends AsyncTask<Void,Void,Integer>
    {
        @Override
        public Integer doInBackground(final Void... unused)
        {
            try {
                return runCommand(unused);
            } catch (CancelException e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(final Integer result)
        {
            try {
                postResult(result);
            } catch (CancelException e) {
                /* Do nothing */
            }
        }

        public Integer runCommand(final Void... unused)
        {
            try {
                // Any RuntimeException turns into RESULT_NOSUCH_COMMAND instead of ending the
                // background thread. That covers looking up the instance, the session or the
                // command, and running it.
                AccountManager3.requireInstance().currentSession().execute(getCommandId()).run();
                return RESULT_SUCCESS;
            } catch (RuntimeException e) {
                return RESULT_NOSUCH_COMMAND;
            }
        }

        public void postResult(final Integer result)
        {
            try {
                reportResult(result.intValue());
            } catch (CancelException e) {
                /* Do nothing */
            }
        }
    }

    // Runs the command on the shared task executor.
    @Override
    public boolean startTask()
    {
        try {
            task = new CommandAsyncTask();
            task.executeOnExecutor(BaseTask.EXECUTOR, new Void[] {});
            return true;
        } catch (CancelException e) {
            /* Do nothing */
        }
        return false;
    }

    @Override
    public void stopTask()
    {
        if (task != null) {
            // With cancel(false), a command that is already running finishes. AsyncTask then skips
            // onPostExecute for a cancelled task, so the RESULT_CANCEL below is the only result
            // reported for that run.
            task.cancel(false);
        }
        reportResult(RESULT_CANCEL);
    }

    @Override
    public void pauseTask()
    {
        if (task != null) {
            // Unlike stopTask, pausing cancels without reporting any result code.
            task.cancel(false);
        }
    }

    @Override
    public Bundle saveState()
    {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(TextDecoder.valueOf("", 2401), getResultCode());
            return bundle;
        } catch (CancelException e) {
            return null;
        }
    }

}
