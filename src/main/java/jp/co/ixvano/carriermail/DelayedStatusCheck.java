/*
 * Runs one delayed check on a RecordEntry in the background and reports its outcome as a result
 * code. start launches a DelayTask whose waitAndCheck calls deleteCurrent on the entry, stores the
 * outcome in the shared ready flag, then sleeps before onResult reports 10000 for true or 10002
 * for false. onCancel reads the same flag, so a cancel after a successful check completes with
 * 10000.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DelayedStatusCheck extends BaseTask {

  private final DcmPrettyLog logger = LogFactory.getLogger(StringDecoder.lastIndexOf(6, ""));
  /**
   * Pause in milliseconds taken after the check and before the result is posted.
   */
  private long delayMillis = 500;
  /**
   * Written on the background thread by waitAndCheck and read by onCancel; false until a check
   * succeeds.
   */
  private boolean ready;
  private RecordEntry request;

  public DelayedStatusCheck(RecordEntry aRequest) {
    this.request = aRequest;
  }

  /** {@inheritDoc} */
  @Override
  public boolean start() {
    boolean result = true;
    try {
      DelayTask task = new DelayTask(request);
      // The single Integer argument reaches waitAndCheck, which does not read it.
      task.execute(new Integer[] {0});
    } catch (DelayException e) {
      result = false;
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void onCancel() {
    if (ready) {
      completeTask(10000);
    } else {
      completeTask(10002);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onStop() {

  }

  /** {@inheritDoc} */
  @Override
  public Bundle saveState() {
    Bundle bundle = null;
    try {
      bundle = new Bundle();
      bundle.putInt(StringResolver.valueOf("", 3), getResultCode());
    } catch (DelayException e) {
      bundle = null;
    }
    return bundle;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  protected final class DelayTask extends AsyncTask{
	    private RecordEntry request;

	    /** {@inheritDoc} */
	    @Override
	    public Object doInBackground(Object[] aParams) {
		  Boolean result = null;
	      try {
	        result = waitAndCheck((Integer[]) aParams);
	      } catch (DelayException e) {
	      }
	      return result;
	    }

	    /** {@inheritDoc} */
	    @Override
	    public void onPostExecute(Object aResult) {
	      try {
	        onResult((Boolean) aResult);
	      } catch (DelayException e) {
	      }
	    }

	    public DelayTask(RecordEntry params) {
	      this.request = params;
	    }

	    /**
	     * チェックを行ってから指定時間待つ。
	     * @param aParams 未使用。
	     * @return チェック結果。True, False のどちらか。
	     */
	    public Boolean waitAndCheck(Integer... aParams) {
	      // A null request counts as a failed check, so deleteCurrent is only called on a present
	      // entry.
	      ready = request != null && request.deleteCurrent();
	      try {
	        Thread.sleep(delayMillis);
	      } catch (InterruptedException e) {
	        // An interrupted sleep is only logged; the check result is still returned.
	        logger.warn(StringResolver.valueOf("", 4));
	      }
	      return ready;
	    }

	    /**
	     * チェック結果を元に完了アクションをする。
	     * @param aResult {@link #doInBackground(Object[])} の戻り値。
	     */
	    public void onResult(Boolean aResult) {
	      if (aResult) {
	        reportResult(10000);
	      } else {
	        reportResult(10002);
	      }
	    }

  }

}
