/*
 * Sends a list of message IDs from a named folder on a background AsyncTask and reports progress
 * and one final status code through BaseTask. execute queues SendTask on BaseTask.EXECUTOR;
 * cancel, finish and saveState mirror ReadMailAction. SendTask sends one ID per call in batches of
 * up to 200 under the store's lock, collects the flags the account's send listener reports in
 * errorFlags, and maps them to a final code after the loop. When folderName and failures are given
 * and failures contains folder, successfully sent IDs are not recorded and the list passed to
 * MailStore5 stays empty.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メール送信アクション.
 * 対象のメールを送信する.<br>
 * 
 */
public class SendMailAction extends BaseTask {

    /**
     * ログ出力用インスタンス.
     */
    private final DcmPrettyLog log =
            (DcmPrettyLog) LogFactory
                    .getLogger(StringDecoder.lastIndexOf(89, ""));

    /**
     * デバッグ出力フラグ.
     */
    private static final boolean DEBUG_FLAG = false;

    /**
     * 送信対象ID.
     */
    private ArrayList<String> targets;

    /**
     * 対象フォルダ名.
     */
    private String folder;

    /**
     * 送信済みID.
     */
    private ArrayList<String> sentItems;

    /**
     * モード.
     */
    private int mode;

    /**
     * バックグラウンド処理.
     */
    private SendTask task;

    /**
     * 設定値取得用のキー.
     */
    private String extraKey = null;

    /**
     * 結果通知先の名前.
     * 本パラメータがある場合のみ結果通知を行う.
     */
    private String folderName;

    /**
     * 通知判定に使うリスト.
     */
    private ArrayList<String> failures;

    /**
     * 通知実行フラグ.
     * trueの場合、送信成功したIDを送信済みIDに追加しない.
     */
    private boolean shouldNotify;

    /**
     * コンストラクタ.
     * @param targets 送信対象ID.
     * @param folder 対象フォルダ名.
     * @param mode モード.
     */
    public SendMailAction(ArrayList<String> targets, String folder, int mode) {
        this.targets = targets;
        this.folder = folder;
        this.sentItems = new ArrayList<String>();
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
     * @param targets 送信対象ID.
     * @param folder 対象フォルダ名.
     * @param folderName 結果通知先の名前.
     * @param failures 通知判定に使うリスト.
     * @param mode モード.
     */
    public SendMailAction(ArrayList<String> targets, String folder,
            String folderName, ArrayList<String> failures, int mode) {
        this(targets, folder, mode);
        this.folderName = folderName;
        this.failures = failures;
    }

    /**
     * コンストラクタ.
     * @param targets 送信対象ID.
     * @param folder 対象フォルダ名.
     * @param folderName 結果通知先の名前.
     * @param failures 通知判定に使うリスト.
     * @param mode モード.
     * @param extraKey 設定値取得用のキー.
     */
    public SendMailAction(ArrayList<String> targets, String folder,
            String folderName, ArrayList<String> failures, int mode, String extraKey) {
        this(targets, folder, folderName, failures, mode);
        this.extraKey = extraKey;
    }

    /**
     * Returns true once the task is queued; the send result arrives later through complete.
     */
    @Override
    public boolean execute() {
        boolean rt;
        try {
            task = new SendTask();
            task.executeOnExecutor(BaseTask.EXECUTOR);
            rt = true;
        } catch (SendException e) {
            rt = false;
        }
        return rt;
    }

    /**
     * Posts 10001 at once; the loop also stops with 10001 when it next checks isCancelled.
     */
    @Override
    public void cancel() {
        try {
            task.cancel(true);
            postStatus(10001);
        } catch (SendException e) {
            // SendException発生時は何もしない.
        }
    }

    @Override
    public void finish() {
        try {
            task.cancel(true);
        } catch (SendException e) {
            // SendException発生時は何もしない.
        }
    }

    /**
     * Saves the status and the number of recorded sent IDs.
     */
    @Override
    public Bundle saveState() {
        Bundle state = null;
        try {
            state = new Bundle();
            state.putInt(StringDecoder.lastIndexOf(989, ""), getStatus());
            state.putInt(StringResolver.valueOf("", 45), sentItems.size());
        } catch (SendException e) {
            state = null;
        }
        return state;
    }

    /**
     * 送信実処理を実行するタスククラス.
     * 
     */
    private class SendTask extends AsyncTask<Void, Void, Void> {

        /**
         * 送信リスナーから通知された直近のステータス.
         */
        private volatile int progress = 0;

        /**
         * 処理件数をキーとしたエラーフラグ.
         */
        private SparseIntArray errorFlags = new SparseIntArray();

        /**
         * 処理にかかったIDの数.
         */
        private int processedCount = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // スレッド取得
            Thread thread = Thread.currentThread();
            // スレッド管理インスタンスを取得
            ThreadMonitor threadPool = ThreadMonitor.getInstance();
            // 通知フラグ初期化.
            shouldNotify = false;
            // Recomputed on every run; notification mode needs all three conditions, and then
            // successfully sent IDs are not added to sentItems.
            if (folderName != null
                    && failures != null
                    && failures.contains(folder)) {
                shouldNotify = true;
            }
            // スレッド登録
            threadPool.register(thread, ThreadMonitor.Kind.SEND);
            try {
                // Unlike ReadTask, an unexpected runtime failure is reported as 10002 instead of
                // escaping; the thread is unregistered in every case.
                process();
            } catch (RuntimeException e) {
                // 予期せぬ例外発生.
                complete(10002);
            } finally {
                // スレッド解除
                threadPool.unregister(thread);
            }
            return null;
        }

        /**
         * 処理本体.
         */
        private final void process() {
            // A missing account for the mode leads to 10002 at the end of process.
            AccountManager3 aManager = AccountManager3.getInstance();
            MailAccount2 mailAccount = aManager.getAccountTable().getAccount(getMode());
            if (mailAccount != null) {
                // These early returns come before beginUpdate, so no endUpdate is needed on them.
                Account2 account = mailAccount.getFolder(folder);
                if (account == null) {
                    // フォルダが見つからない場合は処理を終了する.
                    complete(11098);
                    return;
                }
                // 処理対象のID数
                int destination = targets.size();
                if (getMode() == 1 && mailAccount != null) {
                    try {
                        // In mode 1, 80001 or more pending items in the folder stops the run with
                        // 12110 before anything is sent.
                        if (mailAccount.getPendingCount(folder) >= 80001) {
                            complete(12110);
                            return;
                        }
                    } catch (MailException10 e) {
                        // 例外発生時は処理を終了する。
                        complete(10002);
                        return;
                    }
                }
                int status = 10000;
                // エラーフラグの解析が必要かどうか
                boolean containsErrorSet = false;
                MailStore3 store =
                        AccountStore.getInstance().getStore(AppContext.getContext(),
                                mailAccount.getAccountId(), getMode());
                List<LabeledHolder> sents =
                        new ArrayList<LabeledHolder>(0);
                List<CodedHolder> undeliverds =
                        new ArrayList<CodedHolder>(0);
                SettingsLoader.getInstance().beginUpdate();
                // 送信対象外のIDがあったかどうか
                boolean skipped = false;
                int i = 0;
                // Same batching as the read action: each pass holds the store lock, sends until
                // 200 IDs have been counted, and then writes the collected holders.
                do {
                    synchronized (store.getLock()) {
                        store.open();
                        store.prepare();
                        // Created once per pass and used for every send in it; onResult updates
                        // the shared progress and errorFlags fields.
                        Account2.SendListener aCallback = new Account2.SendListener() {
                            @Override
                            public void onProgress(int current, int total) {
                            }

                            @Override
                            public void onResult(int count, int flags) {
                                progress = flags;
                                synchronized (errorFlags) {
                                    // key=processedCount , value=flags
                                    errorFlags.put(processedCount, flags);
                                }
                            }
                        };
                        // 1回のロック内で処理した件数
                        int total = 0;
                        while (i < targets.size()) {
                            String target = targets.get(i);
                            i++;
                            // Reset before each ID so flags from the previous send cannot decide
                            // this one's status.
                            progress = 0;
                            if (isCancelled()) {
                                status = 10001;
                                break;
                            }

                            // IDs the store already accepts are not sent and later turn a
                            // successful run into 13010.
                            if (MailUtils.isAddressAccepted(store, target)) {
                                skipped = true;
                                continue;
                            }
                            try {
                                // A result list without exactly one entry means the ID was not
                                // sent, and the reported flags decide: exactly 2 counts as
                                // success, exactly 64 or 128 is success that still needs
                                // mapErrorCode, bit 0x10 gives 11106, bit 0x20 gives 11034,
                                // anything else stays 10002. For example 0x30 gives 11106 because
                                // 0x10 is tested first, and 65 gives 10002.
                                if (account.send(
                                        Arrays.asList(target),
                                        aCallback,
                                        sents,
                                        undeliverds).size() != 1) {
                                    status = 10002;
                                    // 通知されたフラグによりステータスを決める
                                    if (progress == 2) {
                                        status = 10000;
                                    } else if (progress == 128) {
                                        status = 10000;
                                        containsErrorSet = true;
                                    } else if (progress == 64) {
                                        status = 10000;
                                        containsErrorSet = true;
                                    } else if ((progress & 0x10) != 0) {
                                        status = 11106;
                                    } else if ((progress & 0x20) != 0) {
                                        status = 11034;
                                    }
                                } else if (!shouldNotify) {
                                    // 送信済みリストにID追加
                                    sentItems.add(target);
                                }
                            } catch (IllegalArgumentException e) {
                                // An invalid argument from send gets its own code ahead of the
                                // general runtime case.
                                status = 11048;
                            } catch (RuntimeException e) {
                                // Other runtime failures become 11007 when the service is disabled
                                // and 11003 otherwise.
                                status = CarrierMailHelper.resolveErrorCode(
                                        !CarrierMailHelper.isServiceEnabled() ? 11007 : 11003,
                                        target);
                            }
                            // Flag results treated as success above continue the loop; every other
                            // status ends it.
                            if (status != 10000) {
                                break;
                            }
                            // Pre-increment, so the first successful ID reports 1 of destination
                            // and later callbacks use the new key.
                            updateProgress(++processedCount, destination);
                            total++;
                            if (total >= 200) {
                                break;
                            }
                        }
                        // An invalid store with any low four error bits set clears sentItems and
                        // gives 11003; the outer loop then ends on the status, and the holders
                        // from this pass are not written.
                        if (!store.isValid()
                                && (store.getErrorFlags() & 0xf) != 0) {
                            // 送信済みID数をリセットして次のループに行かせない.
                            sentItems.clear();
                            status = 11003;
                        } else {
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
                    }
                } while (status == 10000
                        && i < targets.size());

                boolean isSendingUndeliverdNotification = false;
                // Only in mode 0 with a key: a stored value of exactly 0 turns the flag on, while
                // a missing value reads as -1 and leaves it off.
                if (getMode() == 0 && extraKey != null) {
                    try {
                        if (store.getInt(extraKey, -1) == 0) {
                            isSendingUndeliverdNotification = true;
                        }
                    } catch (FolderException2 he) {
                        // A read failure is only logged; the flag stays false and the run goes on.
                        log.warn(StringDecoder.lastIndexOf(5, "")
                                + he.toString());
                    }
                }
                SettingsLoader.getInstance().endUpdate(isSendingUndeliverdNotification);

                // Subtracts the number of distinct keys that got flags; processedCount is not read
                // again in process.
                processedCount -= errorFlags.size();

                // Skipped IDs only change a successful result; an error status is kept.
                if (status == 10000 && skipped) {
                    status = 13010;
                }

                // Flags are analysed after a plain failure or when a 64 or 128 result was
                // accepted; for example a single 64 result maps 10000 to 12103, while a single 128
                // result leaves 10000.
                int errorID = status == 10002 || containsErrorSet
                        ? mapErrorCode(status) : status;
                // Cleared only after mapErrorCode has read it.
                errorFlags.clear();
                // In notification mode or after the store error path sentItems is empty, so an
                // empty list is passed.
                notifyResult(sentItems);
                complete(errorID);
            } else {
                complete(10002);
            }
        }

        /**
         * 各エラーフラグを解析する.
         * @param errorID 解析前のステータス(解析には使わない)
         * @return 最初に該当したフラグのエラーコード. 該当なしの場合は解析前のステータス
         */
        private final int mapErrorCode(int errorID) {
            // Walks errorFlags in key order and stops at the first positive entry that yields a
            // code; within one entry later bits override earlier ones, so 0x240 gives 12103 and
            // then 12106. Entries with none of the bits 0x40, 0x100 and 0x200, such as 0x80, fall
            // through to the status passed in.
            int errorID2 = 0;
            if (errorFlags.size() > 0) {
                for (int i = 0; i < errorFlags.size(); i++) {
                    int errorFlagSparse = errorFlags.get(errorFlags.keyAt(i));
                    // エラーの数値１件ずつに対して、各種のエラーを解析する
                    if (errorFlagSparse > 0) {
                        if ((errorFlagSparse & 0x40) != 0) {
                            errorID2 = 12103;
                        }
                        if ((errorFlagSparse & 0x100) != 0) {
                            if (errorID2 == 12107) {
                                errorID2 = 12109;
                            } else {
                                errorID2 = 12105;
                            }
                        }
                        if ((errorFlagSparse & 0x200) != 0) {
                            errorID2 = 12106;
                        }
                        if (errorID2 != 0) {
                            break;
                        }
                    }
                }
            }
            return errorID2 != 0 ? errorID2 : errorID;
        }
        
        /**
         * 結果通知先が指定されている場合、IDリストを通知する.
         * 
         * @param idList
         *            送信済みID
         */
        private void notifyResult(ArrayList<String> idList) {
            // Without a folderName from the constructor the sent IDs are not passed on.
            if (folderName != null) {
                MailStore5.getInstance(folderName).markAllRead(idList);
            }
        }
    }

}
