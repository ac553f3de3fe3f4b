/*
 * Wraps a RecipientSource as a task: startTask sends with an internal listener, whose onMessage
 * stores the code and text, finishes with that code and then drops the source. Once task is null,
 * startTask returns false and stopTask, pauseTask and startListening do nothing. saveState packs
 * the stored code and text into a Bundle.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

public class MailResultStep extends BaseTask {
    public static final String KEY_RESULT = "result";
    public static final String KEY_RESULT_STRING = "result_string";
    private RecipientSource task;
    private int resultCode;
    private String resultString;

    public MailResultStep(RecipientSource recipientSource) {
        this.task = recipientSource;
    }

    /**
     * Status updates through onStatus are ignored; only the final message matters.
     */
    private ResultListener listener = new ResultListener() {
        @Override
        public void onMessage(int i, String str) {
            try {
                MailResultStep.this.resultCode = i;
                MailResultStep.this.resultString = str;
                MailResultStep.this.finish(i);
                // Cleared after finish so later calls no longer reach the source.
                MailResultStep.this.task = null;
            } catch (StateException2 e) {
            }
        }

        @Override
        public void onStatus(int i, int i2) {
        }
    };

    @Override
    public Bundle saveState() {
        Bundle bundle;
        try {
            bundle = new Bundle();
            bundle.putInt(StringDecoder.lastIndexOf(191, ""), this.resultCode);
            bundle.putString(StringResolver.valueOf("", 75), this.resultString);
        } catch (StateException2 e) {
            bundle = null;
        }
        return bundle;
    }

    @Override
    public boolean startTask() {
        // False when the source was already dropped or send reports failure.
        return this.task != null && this.task.send(this.listener);
    }

    @Override
    public void stopTask() {
        if (this.task != null) {
            // Calls startSync on the source and records no result of its own.
            this.task.startSync();
        }
    }

    @Override
    public void pauseTask() {
        if (this.task != null) {
            // Detaches the listener; startListening reattaches the same instance so a later
            // onMessage still reaches this task.
            this.task.setResultListener(null);
        }
    }

    public void startListening() {
        if (this.task != null) {
            this.task.setResultListener(this.listener);
        }
    }
}
