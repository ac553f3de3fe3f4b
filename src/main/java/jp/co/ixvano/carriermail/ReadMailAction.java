/*
 * Marks a list of message IDs as read on a background AsyncTask and reports per-ID progress and
 * one final status code through BaseTask's updateProgress, postStatus and complete. execute
 * creates ReadTask and queues it on BaseTask.EXECUTOR. ReadTask works through the IDs in batches
 * of at most 200 counted reads, each batch holding the mail store's lock, and writes the collected
 * holders to the store before the lock is released. The processed list is filled by the background
 * thread and read by saveState. cancel and finish use the task field, which is set only in
 * execute, so execute has to run first.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 既読アクションクラス.
 * 既読処理を行う.<br>
 * 
 */
public class ReadMailAction extends BaseTask {
    /**
     * ログ出力用インスタンス.
     */
    private final DcmPrettyLog log =
            (DcmPrettyLog) LogFactory
                    .getLogger(StringDecoder.lastIndexOf(174, ""));

    /**
     * デバッグ出力用フラグ.
     */
    private static final boolean DEBUG_FLAG = false;

    /**
     * ID配列リスト.
     */
    private ArrayList<String> targets;

    /**
     * モード.
     */
    private int mode;

    /**
     * フォルダ名.
     */
    private String folder;

    /**
     * 処理済みID.
     */
    private ArrayList<String> processed;

    /**
     * バックグラウンド処理.
     */
    private ReadTask task;
    
    /**
     * コンストラクタ.
     * @param targets ID配列リスト
     * @param mode モード
     */
    public ReadMailAction(ArrayList<String> targets, int mode) {
        // The list is kept as given, not copied, and ReadTask reads it during the background run,
        // so the caller should not change it until the task completes.
        this.targets = targets;
        // Starts empty on every instance; only IDs that were actually marked read are added, and
        // its size is what saveState reports.
        this.processed = new ArrayList<String>();
        setProgressVisible(true);
        this.mode = mode;
    }
    
    /**
     * モードを返す.
     * @return モード.
     */
    public int getMode() {
        return mode;
    }

    /**
     * コンストラクタ.
     * @param targets ID配列リスト
     * @param folder フォルダ名
     * @param mode モード
     */
    public ReadMailAction(ArrayList<String> targets, String folder, int mode) {
        // Runs the two-argument constructor first; a null folder makes notifyResult skip the
        // MailStore5 notification.
        this(targets, mode);
        this.folder = folder;
    }

    /**
     * Returns true once the task has been queued, not when reading is done; the final result
     * arrives later through complete.
     */
    @Override
    public boolean execute() {
        boolean rt;
        try {
        	log.printMethodEnter(StringResolver.valueOf("", 987));
            task = new ReadTask();
            task.executeOnExecutor(BaseTask.EXECUTOR);
            log.printMethodExit(StringDecoder.lastIndexOf(5, ""));
            rt = true;
        } catch (ReadException e) {
            rt = false;
        }
        return rt;
    }

    /**
     * Cancels with interruption and posts 10001 at once; the running loop also sees isCancelled on
     * its next ID, stops with 10001 and still calls complete.
     */
    @Override
    public void cancel() {
        try {
        	log.printMethodEnter(StringDecoder.lastIndexOf(73, ""));
		task.cancel(true);
		postStatus(10001);
        	log.printMethodExit(StringResolver.valueOf("", 9));		
        } catch (ReadException e) {}
    }

    /**
     * Same cancellation as cancel but posts no status.
     */
    @Override
    public void finish() {
        try {
        	log.printMethodEnter(StringResolver.valueOf("", 76));
		task.cancel(true);
        	log.printMethodExit(StringDecoder.lastIndexOf(1617, ""));		
        } catch (ReadException e) {}
    }

    /**
     * Saves only the current status and the number of processed IDs, not the IDs themselves.
     */
    @Override
    public Bundle saveState() {
        Bundle state = null;
        try {
        	log.printMethodEnter(StringDecoder.lastIndexOf(1003, ""));												
		state = new Bundle();
		state.putInt(StringDecoder.lastIndexOf(1215, ""), getStatus());
		state.putInt(StringResolver.valueOf("", 91), processed.size());
        	log.printMethodExit(StringDecoder.lastIndexOf(130, ""));												
        } catch (ReadException e) {
            state = null;
        }
        return state;
    }

    /**
     * 既読処理を行うタスククラス.
     * 
     */
    private class ReadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // スレッド取得
            Thread thread = Thread.currentThread();
            // スレッド管理インスタンスを取得
            ThreadMonitor threadPool = ThreadMonitor.getInstance();
            // スレッド登録
            threadPool.register(thread, ThreadMonitor.Kind.READ);
            // The thread is registered as a READ thread only while process runs; the finally block
            // unregisters it even if process throws, and unlike SendTask the exception is not
            // caught here.
            try {
                process();
            } finally {
                // スレッド解除
                threadPool.unregister(thread);
            }
            return null;
        }

        /**
         * 実際の既読処理を行う.
         */
        private final void process() {
        	log.printMethodEnter(StringDecoder.lastIndexOf(1457, ""));
            // Uses requireInstance, and the account returned for the mode is dereferenced without
            // a null check.
            AccountManager3 aManager = AccountManager3.requireInstance();
            MailAccount2 mailAccount = aManager.getAccountTable().getAccount(getMode());
            // 10000 is the success status; both loops continue only while it is unchanged, so any
            // other value ends the run.
            int status = 10000;
            // 処理対象のID数
            final int destination = targets.size();
            int count = 0;
            // 既読処理に失敗したものがあったかどうか
            boolean readFailed = false;
            MailStore3 store =
                    AccountStore.getInstance().getStore(AppContext.getContext(),
                            mailAccount.getAccountId(), getMode());
            ArrayList<LabeledHolder> sents =
                    new ArrayList<LabeledHolder>(0);
            ArrayList<CodedHolder> undeliverds =
                    new ArrayList<CodedHolder>(0);
            // Paired with endUpdate after the loops; both are called on the same path through
            // process.
            SettingsLoader.getInstance().beginUpdate();
            // 処理対象外のIDがあったかどうか
            boolean skipped = false;
            int i = 0;
            // 別フォルダにあったため処理しなかった件数
            int otherFolderCount = 0;
            // Each pass takes the store lock, opens and prepares the store, handles IDs until 200
            // have been counted, then flushes sents and undeliverds; for example 450 readable IDs
            // run as passes of 200, 200 and 50. Skipped and other-folder IDs are not counted, so a
            // pass may consume more than 200 entries.
            do {
                synchronized (store.getLock()) {
                    store.open();
                    store.prepare();
                    // 1回のロック内で処理した件数
                    int total = 0;
                    // i is shared across passes so each pass resumes where the last stopped, and
                    // it is advanced before any check, so a skipped or failed ID is never retried.
                    while (i < targets.size()) {
                        String target = targets.get(i);
                        i++;
                        // A cancellation breaks only the inner loop; the outer loop then ends
                        // because status is no longer 10000.
                        if (isCancelled()) {
                            status = 10001;
                            break;
                        }
                        // IDs the store does not report as unread are passed over and later turn a
                        // successful run into 13010.
                        if (!store.isUnread(target)) {
                            skipped = true;
                            continue;
                        }
                        try {
                            ContentStore item = mailAccount.getMessages().getMessage(target);
                            Account2 middleAccount = item.getFolder();
                            // A message whose folder is known and is not INBOX is counted and left
                            // unread; a message with a null folder is still marked read.
                            if (middleAccount != null
                                    && middleAccount.getFolderId()
                                    != Account2.FolderId.INBOX) {
                                otherFolderCount++;
                                continue;
                            }
                            try {
                                LabeledHolder sTmp =
                                        new LabeledHolder();
                                CodedHolder uTmp =
                                        new CodedHolder();
                                // markRead fills the two holders; a false result only records
                                // readFailed and the ID still counts as processed.
                                if (!item.markRead(sTmp, uTmp)) {
                                    readFailed = true;
                                }
                                // Holders with a null name are dropped; the rest are queued and
                                // written to the store in one call at the end of the pass.
                                if (sTmp.getName() != null) {
                                    sents.add(sTmp);
                                }
                                if (uTmp.getName() != null) {
                                    undeliverds.add(uTmp);
                                }
                                // 処理済みIDリストへ追加する
                                processed.add(target);
                            } finally {
                                // The message is released even when markRead throws, before the
                                // catch blocks below set the status.
                                item.release();
                            }
                        } catch (MailException10 e) {
                            int errid;
                            switch (e.getErrorType()) {
                                case 1:
                                    errid = 11003;
                                    break;
                                default:
                                    errid = 10002;
                                    break;
                            }
                            status = CarrierMailHelper.resolveErrorCode(errid, target);
                        } catch (RuntimeException e) {
                            status = CarrierMailHelper.resolveErrorCode(
                                    !CarrierMailHelper.isServiceEnabled() ? 11007 : 11003,
                                    target);
                        }
                        // The failing ID is neither counted nor reported as progress.
                        if (status != 10000) {
                            break;
                        }
                        count++;
                        updateProgress(count, destination);
                        total++;
                        // Caps the IDs handled under one lock hold so the lock is released between
                        // batches.
                        if (total >= 200) {
                            break;
                        }
                    }
                    // When the store is invalid with any of the low four error bits set, processed
                    // is emptied, status becomes 11003 and the break leaves the outer loop, so the
                    // holders gathered in this pass are not written.
                    if (!store.isValid()
                            && (store.getErrorFlags() & 0xf) != 0) {
                        // 処理済みIDをクリアして次のループに行かせない
                        processed.clear();
                        status = 11003;
                        break;
                    }
                    // The lists are cleared after writing so the next pass only adds its own
                    // holders.
                    if (sents.size() > 0) {
                        store.addLabeled(sents);
                        // リスト内のデータを消して追加分に備える。
                        sents.clear();
                    }
                    if (undeliverds.size() > 0) {
                        store.addCoded(undeliverds);
                        // リスト内のデータを消して追加分に備える。
                        undeliverds.clear();
                    }
                }
            } while (status == 10000
                    && i < targets.size());
            SettingsLoader.getInstance().endUpdate();

            // 処理結果の有無により、ステータスを決める
            if (status == 10000) {
                // Only a still-successful run is refined: any already-read or other-folder ID
                // gives 13010; otherwise no processed ID gives 11106 and a false markRead gives
                // 11087. Because every ID is skipped, counted or ends the run, count is 0 here
                // only for an empty target list, which gives 11106.
                if (!skipped && otherFolderCount <= 0) {
                    if (count == 0) {
                        status = 11106;
                    } else if (readFailed) {
                        status = 11087;
                    }
                } else {
                    status = 13010;
                }
            }

            // Notification comes before complete and may pass an empty list when the store error
            // path cleared processed.
            notifyResult(processed);
            // 処理終了時点のステータス送出
            complete(status);

        	log.printMethodExit(StringDecoder.lastIndexOf(3, ""));
        }
        
        /**
         * フォルダ名が指定されている場合、対象IDを既読として通知する.
         * 
         * @param idList
         *          対象ID
         */
        private void notifyResult(ArrayList<String> idList) {
            // Without a folder name from the constructor no read notification is sent.
            if (folder != null) {
                MailStore5.getInstance(folder).markAllRead(idList);
            }
        }

    }
}
