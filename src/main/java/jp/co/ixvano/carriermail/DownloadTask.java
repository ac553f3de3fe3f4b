/*
 * Downloads selected parts of one message in the background and reports progress and a result
 * code. start runs a PartDownloader on EXECUTOR, whose downloadParts opens the message, maps each
 * entry of indexes to a part id, skips parts already downloaded and requests the rest one at a
 * time. Each request blocks in waitForPart until partListener, called back by the store, sets
 * partResult and notifies; the listener also stores any file path on the outer task. Progress is
 * shared through percent, previousPercent and totalPercent, which the loop sets and onProgress
 * reads.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.conn.task.MailBodyDownloadTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * ダウンロードのタスク保持。
 */
public class DownloadTask extends BaseTask {

  /**
   * Requested part positions as decimal strings, each parsed with Integer.parseInt and used as an
   * index into the message's part id list.
   */
  public ArrayList<String> indexes;
  public String messageId;
  /**
   * Set by partListener from the path passed to onPartDownloaded and saved by saveState.
   */
  private String filePath;

  /**
   * パートをダウンロードするタスク。
   */
  public class PartDownloader extends AsyncTask {
	private static final boolean verbose = false;
	private final DcmPrettyLog logger = LogFactory.getLogger(StringResolver.valueOf("", 50));
	/**
	 * Upper bound of the overall progress scale; set to 0 when no part needed downloading.
	 */
	public int totalPercent = 100;
	/**
	 * Stays 0 until bodyListener stores a code, and waitForBody waits only while it is still 0.
	 */
	public int bodyResult;
	/**
	 * Reset to 0 before each part request so waitForPart can tell whether the callback has already
	 * arrived.
	 */
	public int partResult;
	/** 本文ダウンロードの通知を受け取るリスナー。 */
	public final ContentStore.BodyListener bodyListener = new ContentStore.BodyListener() {
      @Override
      public void onBodyDownloaded(ContentStore aMailStore, MailBodyDownloadTask.Status aResult, String aMessageId) {
    	logger.printMethodEnter(StringResolver.valueOf("", 116));
        // Locks the object waitForBody waits on, so the code is written and the waiter woken under
        // the same lock.
        synchronized(bodyListener) {
          // A callback for a different message id yields 10002 instead of a mapped status.
          if (messageId.equals(aMailStore.getMessageId())) {
            switch (aResult) {
              case CANCELLED:
              case ABORTED:
              	  bodyResult = 1;
              	  break;
              case STORAGE_FULL:
            	    bodyResult = 11009;
            	    break;
              case PROTOCOL_ERROR:
            	    bodyResult = 6;
            	    break;
              case SERVER_ERROR:
            	    bodyResult = 9;
            	    break;
              case INTERRUPTED:
            	    bodyResult = 2;
            	    break;
              case SUCCESS:
            	    bodyResult = 10000;
            	    break;
              case AUTH_EXPIRED:
              case AUTH_ERROR:
            	    bodyResult = 18;
            	    break;
              case INVALID_ACCOUNT:
            	    bodyResult = 13004;
            	    break;
              case NOT_FOUND:
            	    bodyResult = 20;
            	    break;
              case SIZE_EXCEEDED:
            	    bodyResult = 11026;
            	    break;
              case TIMEOUT:
              case CONNECTION_ERROR:
            	    // Timeouts and connection errors give 11003 while a network is available and
            	    // 11007 otherwise.
            	    bodyResult =
                          ConnectionState.isNetworkAvailable() ? 11003 : 11007;
            	    break;
              case UNSUPPORTED:
            	    bodyResult = 11048;
            	    break;
              default:
            	    bodyResult = 5;
            	    break;
            }
          } else {
        	bodyResult = 10002;
          }
          bodyListener.notify();
          logger.printMethodExit(StringDecoder.lastIndexOf(67, ""));
        }
      }
    };
    /** パートダウンロードの通知を受け取るリスナー。 */
    public final ContentStore.PartListener partListener = new ContentStore.PartListener() {
      @Override
      public void onProgress(int aProgress, int anOutOf) {
        try {
          logger.printMethodEnter(StringDecoder.lastIndexOf(156, ""));
          // Maps progress within the current part onto the span between the percent reached before
          // this part and the percent after it.
          reportPercent(anOutOf, aProgress, previousPercent, percent);
          logger.printMethodExit(StringResolver.valueOf("", 333));
        } catch (ProgressException e) {
        }
      }

      @Override
      public void onPartDownloaded(ContentStore aMailStore, String aId, MailBodyDownloadTask.Status aReason, String aPath) {
    	logger.printMethodEnter(StringResolver.valueOf("", 72));
        synchronized(partListener) {
          // Starts from the general status mapping; for SUCCESS it becomes 11021 when the part is
          // still not marked downloaded or cannot be looked up.
          partResult = CarrierMailHelper.toResultCode(aReason);
          if (aReason == MailBodyDownloadTask.Status.SUCCESS) {
            try {
              if (!aMailStore.getPart(aId).isDownloaded()) {
                partResult = 11021;
              }
            } catch (MailException10 ignore) {
              logger.warn(StringResolver.valueOf("", 841) + ignore.toString());
              partResult = 11021;
            }
          }
          setFilePath(DownloadTask.this, aPath);
          // Any non-null path turns the code into 10004, and since waitForPart passes on every
          // code other than 10000, downloadParts then stops and returns 10004.
          if (getFilePath(DownloadTask.this) != null) {
        	partResult = 10004;
          }
          // Wakes waitForPart, which waits on this same object.
          partListener.notify();
          logger.printMethodExit(StringDecoder.lastIndexOf(4, ""));
        }
      }
    };
    private int percent;
    private int previousPercent;

    public PartDownloader() {}

    /** {@inheritDoc} */
    @Override
    public Object doInBackground(Object[] aParams) {
      Integer result = null;
      try {
        result = runInBackground((String[]) aParams);
      } catch (DownloadException e) {
      }
      return result;
    }

    /**
     * Reports the code from downloadParts, or 10002 for any RuntimeException, through
     * reportResult; the returned 0 carries no result.
     */
    public Integer runInBackground(String... aParams) {
      try {
        int result = downloadParts();
        reportResult(result);
      } catch (RuntimeException anException) {
        reportResult(10002);
      }

      return 0;
    }

    /** パートをダウンロード。 */
    public int downloadParts() {
      int result;
      long downloadedSize = 0;
      // Stays 0 when getProvider throws, so the store for uid 0 is used.
      int uid = 0;
      try {
        uid = CarrierMailHelper.getProvider(messageId);
      } catch (CarrierMailException ignore) {
        logger.warn(StringResolver.valueOf("", 64));
      }
      MailStore4 store = CarrierMailHelper.getStore(uid);
      try {
        ContentStore request = store.getMessageStore().open(messageId);
        try {
          List<String> partIds = request.getPartIds();
          if (partIds == null || partIds.size() == 0) {
            result = 10002;
          } else {
            ArrayList<ContentStore.MessageInfo> partWorks = new ArrayList<ContentStore.MessageInfo>();
            long totalSize = 0;
            // All indexes are checked before any download starts; an index past the end of the
            // part list returns 10002, and the finally block still closes the message.
            for (String idx : indexes) {
              int anIndex = Integer.parseInt(idx);
              if (partIds.size() <= anIndex) {
                return 10002;
              } else {
                final ContentStore.MessageInfo aPart = request.getPart(partIds.get(anIndex));
                // Parts already downloaded add nothing to partWorks or totalSize, so progress is
                // weighted only by bytes still to fetch.
                if (!aPart.isDownloaded()) {
                  partWorks.add(aPart);
                  totalSize += aPart.getSize();
                }
              }
            }
            percent = 0;

            for (ContentStore.MessageInfo aPart : partWorks) {
          	partResult = 0;
              downloadedSize += aPart.getSize();
              previousPercent = percent;
              // Cumulative share by size: for parts of 300 and 700 bytes the first gives 100 * 300
              // / 1000 = 30 and the second 100, with previousPercent 0 and then 30.
              percent = (int) (totalPercent * downloadedSize / totalSize);
              int waitResult = waitForPart(request, aPart.getId());
              // The first part that does not end with 10000 stops the loop and its code becomes
              // the result.
              if (waitResult != 10000) {
                return waitResult;
              }
            }

            // percent stays 0 when partWorks is empty, so a message whose selected parts are all
            // downloaded succeeds without a final progress report.
            if (percent == 0) {
              totalPercent = 0;
              return 10000;
            }
            // Final report on the full scale: 100 of 100 with lower bound 0 gives 100 plus 0.
            reportPercent(100, 100, 0, totalPercent);
            result = 10000;
          }
        } finally {
          request.close();
        }
      } catch (MailException10 anException) {
        result = 10002;
      }

      return result;
    }


    /**
     * Requests the body and blocks until bodyListener sets bodyResult; returns 10001 without a
     * request when cancelled, and also when interrupted, after cancelling the download handle.
     */
    public int waitForBody(ContentStore aStore) {
      int result = 10001;
      if (!isCancelled()) {
        try {
          ContentStore.DownloadHandle bodyDownloaded = aStore.downloadBody(bodyListener);
          synchronized (bodyListener) {
            try {
                // The callback may run before this lock is taken; waiting only while bodyResult is
                // 0 keeps a notify that already happened from being missed.
                if(bodyResult == 0){
                    bodyListener.wait();
                }
            } catch (InterruptedException ignore) {
              bodyDownloaded.cancel();
              return result;
            }
            if (bodyResult != 10000) {
            	result = bodyResult;
            } else if (!aStore.hasFlag(MailFlag.BODY_DOWNLOADED)) {
                result = 11093;
            } else {
              result = 10000;
            }
          }
        } catch (MailException10 ignore) {
          result = 10002;
        } catch (RuntimeException ignore) {
          result = ConnectionState.isNetworkAvailable() ? 11003 : 11007;
        }
      }
      return result;
    }

    /**
     * Same handshake as waitForBody for one part through partListener; the cancel(true) in
     * onCancel interrupts the wait, which cancels the part download and returns 10001.
     */
    public int waitForPart(ContentStore aStore, String aPartId) {
      int result = 10001;
      if (!isCancelled()) {
        try {
          ContentStore.DownloadHandle part2Downloaded = aStore.downloadPart(aPartId, partListener);
          synchronized (partListener) {
            try {
              if(partResult == 0){
                partListener.wait();
              }
            } catch (InterruptedException ignore) {
              part2Downloaded.cancel();
              return result;
            }
          }
          if (partResult != 10000) {
        	  result = partResult;
          } else {
        	  result = 10000;
          }
        } catch (MailException10 ignore) {
          result = 10002;
        } catch (RuntimeException ignore) {
          result = ConnectionState.isNetworkAvailable() ? 11003 : 11007;
        }
      }

      return result;
    }

    /**
     * Converts progress within one part to an overall value: with bounds 30 and 100 and 50 of 200,
     * currentPercent is 25, limitPercent 30 * 100 / 70 = 42, and the second argument 10000 / 70 =
     * 142.
     */
    public void reportPercent(int aMax, int aCurrent, int aLowerLimit, int aUpperLimit) {
      // An empty or reversed span, or a negative bound, reports nothing; this also keeps
      // aUpperLimit - aLowerLimit above zero for the divisions.
      if (aLowerLimit >= aUpperLimit) {
        return;
      }
      if (aLowerLimit < 0 || aUpperLimit < 0) {
        return;
      }
      try {
        int currentPercent = aCurrent * 100 / aMax;
        int limitPercent = aLowerLimit * 100 / (aUpperLimit - aLowerLimit);
        updateProgress(currentPercent + limitPercent, 10000 / (aUpperLimit - aLowerLimit));
      } catch (DownloadException ignore) { }
        }
    }

    /**
     * コンストラクタ。
     * @param aIndexes ダウンロードするパートのインデックスリスト
     * @param aMessageId MessageId
     */
    public DownloadTask(ArrayList<String> aIndexes, String aMessageId) {
      super();
      this.indexes = aIndexes;
      this.messageId = aMessageId;
    }

    /** {@inheritDoc} */
    @Override
    public boolean start() {
      boolean result = true;
      try {
        // Kept in downloadTask so onCancel can cancel the same runner.
        downloadTask = new PartDownloader();
        downloadTask.executeOnExecutor(EXECUTOR, new String[] {messageId});
      } catch (DownloadException anException) {
        result = false;
      }
      return result;
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel() {
      try {
        // Cancels with interruption, which breaks the wait in waitForPart, then completes with
        // 10001 at once.
        downloadTask.cancel(true);
        completeTask(10001);
      } catch (DownloadException ignore) { }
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
        bundle.putInt(StringDecoder.lastIndexOf(4, ""), getResultCode());
        // Stores how many part indexes were requested, not how many were downloaded.
        bundle.putInt(StringDecoder.lastIndexOf(-29, ""), indexes.size());
        bundle.putString(StringResolver.valueOf("", 1593), filePath);
      } catch (DownloadException anException) {
        bundle = null;
      }
      return bundle;
    }

    private static String getFilePath(DownloadTask aTask) {
      return aTask.filePath;
    }
    /**
     * Returns the path it was given.
     */
    private static String setFilePath(DownloadTask aTask, String aFilePath) {
      String result = aFilePath;
      try {
        aTask.filePath = aFilePath;
      } catch (DownloadException anException) {
        result = null;
      }
      return result;
    }
  public PartDownloader downloadTask;
}
