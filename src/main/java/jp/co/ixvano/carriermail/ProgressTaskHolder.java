/*
 * Runs a mail download for one account in the background, publishes a running count with progress,
 * and completes with a result code. start executes a ProgressTask on EXECUTOR; doWork registers
 * the worker thread, and download asks the store chosen by mode to fetch the account found by
 * path. Each batch of new messages and the final step publish count and progress, which
 * reportProgress hands to notifyProgress. When the account no longer exists after the download,
 * rules whose action id equals its former filter id are removed and the rule set saved.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * {@link ProgressTask} を開始して、処理状況を通知する。
 */
public class ProgressTaskHolder extends BaseTask {

  private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(357, ""));
  private static final boolean verbose = false;

  private String path;
  /**
   * Index into the account manager's store list; download and cancelDownload both pick their store
   * with it.
   */
  private int mode;
  private ProgressTask task;
  /**
   * Counts finished download passes; incremented once per download and saved by saveState.
   */
  private int reportCount;
  private int progress;

  /**
   * コンストラクタ。
   * @param anAccountMail アカウントのメールアドレス。
   * @param aMode モード保存。
   */
  public ProgressTaskHolder(String anAccountMail, int aMode) {
    this.path = anAccountMail;
    this.setCancelable(true);
    mode = aMode;
  }

  public int getMode() {
    return mode;
  }

  private class ProgressTask extends AsyncTask {  // <Void, Integer, Integer>になる.

    /** {@inheritDoc} */
    @Override
    public Object doInBackground(Object[] aParams) {
      Integer result = null;
      try {
        result = doWork((Void[]) aParams);
      } catch (TaskException e) {
      }
      return result;
    }

    /** {@inheritDoc} */
    @Override
    public void onPostExecute(Object aResult) {
      try {
        notifyResult((Integer) aResult);
      } catch (TaskException e) {
      }
    }

    @Override
    public void onProgressUpdate(Object[] aValues) {
      try {
        reportProgress((Integer[]) aValues);
      } catch (TaskException e) {
      }
    }

    /**
     * バックグラウンド処理。
     * @param aVoids 未使用。
     */
    public Integer doWork(Void... aVoids) {
      final Thread thread = Thread.currentThread();
      ThreadRegistry streamJoinGuard = ThreadRegistry.getInstance();

      // The thread is unregistered in finally, so a failing download does not leave it registered.
      streamJoinGuard.register(thread, ThreadRegistry.Mode.BACKGROUND);

      // Kept as 10002 when download throws a RuntimeException.
      int result = 10002;
      try {
        result = download();
      } catch (RuntimeException anException) {
      } finally {
        streamJoinGuard.unregister(thread);
      }

      return result;
    }

    /**
     * 処理結果を通知する。
     * @param aResult (int)処理結果の通知要求コード。
     */
    public void notifyResult(Integer aResult) {
      try {
        super.onPostExecute(aResult);
        completeTask(aResult);
      } catch (TaskException e) {
      }
    }

    /**
     * 進捗状況を通知する。
     * @param aProgress 通知したい情報。
     */
    public void reportProgress(Integer... aProgress) {
      try {
        super.onProgressUpdate(aProgress);
        // Expects two values, the count and then the progress, as built by download.
        notifyProgress(aProgress[0], aProgress[1]);
      } catch (TaskException e) {
      }
    }

    /**
     * Cancels this AsyncTask and also asks the store for the current mode to stop its download.
     */
    public void cancelDownload(boolean aCheckCanInterrupted) {
      try {
        cancel(aCheckCanInterrupted);
        AccountManager3.requireInstance().getStores().get(getMode()).cancelDownload();
      } catch (TaskException e) {
      }
    }

    /**
     * Mail Store4 に対してダウンロードをリクエスト。
     * @return 処理結果コード。
     */
    private final int download() {
      int result;

      MailStore4 account = AccountManager3.requireInstance().getStores().get(getMode());
      // Paired with endUpdate at the end, which both the cancelled and the normal branch reach.
      SettingsLoader.getInstance().beginUpdate();

      final Account2 abput = account.findAccount(getPath(ProgressTaskHolder.this));

      if (isCancelled()) {
        result = 10001;
      } else {
        // Address, filter id and folder kind are read before downloading because the account may
        // be gone afterwards and the cleanup below still needs them.
        final String address = abput.getAddress();
        String initialFilterId = abput.getFilterId();
        final MailStore4.FolderKind folderKind =
                         (abput.getQueryOrder() == Account2.MailQueryOrder.DEFAULT) ? MailStore4.FolderKind.PRIMARY : MailStore4.FolderKind.SECONDARY;
        // Remains 11034 when download throws FolderException2, which is caught without setting a
        // code.
        result = 11034;
        try {
          account.download(
              abput,
              new FolderListener.Callback() {
                @Override
                public void onMessagesReceived(int aNumOfNewMessage, int aNumOfUnreadMessage) {
                  // Zero new messages publishes nothing; otherwise the new ones are added to the
                  // saved count without storing the sum, so count 2 and 3 new messages publishes
                  // 5.
                  if (aNumOfNewMessage != 0) {
                    int reportCount = ProgressTaskHolder.getReportCount(ProgressTaskHolder.this)
                                      + aNumOfNewMessage;
                    ProgressTask.this.publishProgress(new Integer [] { reportCount, ProgressTaskHolder.getProgress(ProgressTaskHolder.this) });
                  }
                }
                @Override
                public void onProgress(int progress, int reason) {
                }
              });

          result = 10000;
        } catch (FolderException2 ignore) {
        } catch (MailException10 anException) {
          int code;
          // Error code 1 becomes 11003 and any other 10002, and either is passed through
          // resolveError with address and mode.
          switch (anException.getErrorCode()) {
            case 1:
              code = 11003;
              break;
            default:
              code = 10002;
          }
          result = CarrierMailHelper.resolveError(code, address, getMode());
        } catch (RuntimeException anException) {
          result = CarrierMailHelper.resolveError(CarrierMailHelper.isNetworkAvailable() ? 11003
                                                                       : 11007, address, getMode());
        }

        // アカウントが見つからない場合、そのフィルタを参照するルールを削除する。
        if (account.findAccount(address) == null) {
          if (initialFilterId != null) {
            final RuleSet fs = account.getRuleSet(folderKind);
            // Walks a copy of the entries so removing rules from the set does not change the list
            // being iterated.
            final List<Rule> fl = new ArrayList<Rule>();
            fl.addAll(fs.getEntries());
            boolean findMatch = false;
            for (Rule f : fl) {
              if (initialFilterId.equals(f.getAction().getId())) {
                account.getRuleSet(folderKind).removeById(f.getId());
                findMatch = true;
              }
            }
            // Saved only when at least one rule was removed.
            if (findMatch) {
              account.saveRuleSet(fs, folderKind);
            }
          }
        }

        // Incremented before the final publish, so the first completed pass publishes count 1.
        incrementReportCount(ProgressTaskHolder.this);
        this.publishProgress(new Integer[] {ProgressTaskHolder.getReportCount(ProgressTaskHolder.this), ProgressTaskHolder.getProgress(ProgressTaskHolder.this)});
      }
      SettingsLoader.getInstance().endUpdate();
      return result;
    }

  }

  /** {@inheritDoc} */
  @Override
  public boolean start() {
    boolean result = false;
    try {
      task = new ProgressTask();
      // result becomes true only after executeOnExecutor returns normally.
      task.executeOnExecutor(EXECUTOR, new Void[0]);
      result = true;
    } catch (TaskException e) {
    }

    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void onCancel() {
	  // Cancels without interrupting the worker, then completes with 10001 whether or not a task
	  // was started.
	  synchronized(this){
		  if (task != null) {
	        task.cancelDownload(false);
	      }
	      completeTask(10001);
      }
  }

  /** {@inheritDoc} */
  @Override
  public void onStop() {
    // Unlike onCancel, stopping cancels the download but does not complete the task.
    if (task != null) {
      task.cancelDownload(false);
    }
  }


  /** {@inheritDoc} */
  @Override
  public Bundle saveState() {
    Bundle bundle = null;
    try {
      bundle = new Bundle();
      bundle.putInt(StringDecoder.lastIndexOf(1155, ""), getResultCode());
      bundle.putInt(StringResolver.valueOf("", 90), reportCount);
    } catch (TaskException e) {
      bundle = null;
    }
    return bundle;
  }

  private static int incrementReportCount(ProgressTaskHolder aTask) {
	    int result = 0;
	    try {
	      // Post-increment returns the value before adding one.
	      result = aTask.reportCount++;
	    } catch (TaskException e) {
	    }
	    return result;
  }

  private static String getPath(ProgressTaskHolder aTask) {
	    return aTask.path;
  }
  private static int getReportCount(ProgressTaskHolder aTask) {
	    return aTask.reportCount;
  }
  private static int getProgress(ProgressTaskHolder aTask) {
	    return aTask.progress;
  }
}
