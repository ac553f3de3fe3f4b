/*
 * Runs a mail export on a background AsyncTask and reports a numeric result code through
 * notifyResult. execute schedules ExportTask, whose background thread checks folderPath and, for a
 * folder-settings export, first matches the file list against exclusion conditions. It then builds
 * an ExportConfig and runs an ExportRunner. The anonymous listener counts successful and failed
 * events and forwards progress until cancelled. Those counters and fileCount decide the final
 * code. cancel and stop share the cancelled flag and the runner reference with the background
 * thread.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.MailExport.ExportEvent;
import jp.co.ixvano.carriermail.MailExport.ExportFormat;
import jp.co.ixvano.carriermail.MailExport.ExportListener;
import jp.co.ixvano.carriermail.MailExport.ExportResult;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.util.exporter.VMessageMailExportTask;
import jp.co.ixvano.carriermail.util.exporter.VMessageMailExportTask.ExportConfig;
import jp.co.ixvano.carriermail.util.exporter.VMessageMailExportTask.ExportRunner;

/**
 * 
 * VMessageExportのバックグラウンド処理
 * 
 */
public class VMessageExportWorker extends BaseTask {
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Used only to warn when the application context cannot be obtained while registering a
     * created file.
     */
    private static final DcmPrettyLog LOG = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(6, ""));
    
    /** 進捗 */
    private int progress;
    /** イベントカウント */
    private int eventCount = 0;
    
    /** エラーカウント */
    private int errorCount = 0;
    
    /**
     * Written by cancel or stop on the caller's thread and read in the listener during the export,
     * so volatile makes the new value visible there.
     */
    private volatile boolean cancelled = false;
    
    /** 処理対象のファイルパスリスト */
    private ArrayList<String> filePaths;
    
    /** エクスポートタスク */
    private VMessageMailExportTask.ExportRunner exportTask;
    
    /** 対象のフォルダパス */
    private String folderPath;
    
    /** 対象のファイルの数 */
    private int fileCount;
    
    /** バイナリ形式でエクスポートするか否か */
    private boolean binaryMode;
    
    /** フォルダ設定時の除外条件リスト */
    private ArrayList<String> ignoredFiles = null;
    
    /** フォルダ設定時のフィルター */
    private FolderLoader filter = null;
    
    /**
     * 進捗コールバック
     */
    private ExportListener listener = new ExportListener() {

        @Override
        public void onFileWritten(String path) {
            // nothing
        }

        // Counting happens before the cancelled check, so events keep updating eventCount and
        // errorCount after a cancel; only progress reporting stops.
        @Override
        public void onEvent(ExportEvent state, String path, int current, int total) {
            try {
                // SUCCEEDED and PARTIALLY_SUCCEEDED both add to eventCount, the five failure
                // states add to errorCount, and any other state adds to neither.
                switch (state) {
                case PARTIALLY_SUCCEEDED:
                case SUCCEEDED:
                    ++eventCount;
                    break;
                case IO_ERROR:
                case NOT_FOUND:
                case WRITE_FAILED:
                case READ_FAILED:
                case ENCODE_FAILED:
                    ++errorCount;
                    break;
                default:
                    break;
                }
                
                // キャンセルされたら進捗コールバックは無視する。
                if (cancelled) return;
                
                // update progress
                progress = current;
                // progress keeps the latest current value so saveState can store it.
                VMessageExportWorker.this.notifyProgress(current, total);
            } catch (ExportAbortException e) {
            }
        }

        // Hands each created path to the media scanner; if AppContext.getContext throws
        // IllegalStateException, the warning is logged and the file is not scanned.
        @Override
        public void onFileCreated(String path) {
            // 作成されたファイルをメディアスキャナに登録する
            String[] files = new String[] {path};
            Context context = null;
            try {
                context = AppContext.getContext();
            } catch (IllegalStateException e) {
                LOG.warn(StringResolver.valueOf("", 621), e);
                return;
            }
            // Null MIME types and a null callback, so the scan completion is not observed.
            MediaScannerConnection.scanFile(context, files, null, null);
        }
    };
    
    /**
     * Assigned in execute; cancel calls cancel(true) on it.
     */
    private ExportTask asyncTask;
    
    /**
     * コンストラクター。
     * <p>
     * @param folderPath 対象のフォルダパス
     * @param filePaths filePaths 対象のファイルパスリスト
     * @param binaryMode バイナリ形式でエクスポートするか否か
     * @param accountId アカウントID
     */
    public VMessageExportWorker(String folderPath,
            ArrayList<String> filePaths,
            boolean binaryMode, int accountId) {
        // fileCount is fixed here from filePaths.size(), so filePaths must be non-null and later
        // result checks compare against this count.
        this.filePaths = filePaths;
        this.folderPath = folderPath;
        this.binaryMode = binaryMode;
        this.fileCount = filePaths.size();
        this.accountId = accountId;
    }
    
    /**
     * フォルダ設定時のエクスポートの場合のコンストラクタ。
     * <p>
     * @param folderPath 対象のフォルダパス
     * @param filePaths filePaths 対象のファイルパスリスト
     * @param binaryMode バイナリ形式でエクスポートするか否か
     * @param ignoredFiles 除外条件リスト
     * @param filter フィルタ条件
     * @param accountId アカウントID
     */
    public VMessageExportWorker(String folderPath,
            ArrayList<String> filePaths,
            boolean binaryMode, ArrayList<String> ignoredFiles, FolderLoader filter, int accountId) {
        // Supplying ignoredFiles and filter enables the exclusion precheck in exportMessages; with
        // a non-null filter, ignoredFiles must also be non-null or that loop throws.
        this.filePaths = filePaths;
        this.folderPath = folderPath;
        this.binaryMode = binaryMode;
        this.ignoredFiles = ignoredFiles;
        this.filter = filter;
        this.fileCount = filePaths.size();
        this.accountId = accountId;
    }

    /**
     * アカウントIDを取得します。
     * @return
     */
    public int getAccountId() {
        return accountId;
    }
    
    /** アカウントID */
    private int accountId;
    
    @Override
    public boolean execute() {
        try {
            asyncTask = new ExportTask();
            // Returns true once the task is scheduled; false only if ExportAbortException is
            // thrown while scheduling.
            asyncTask.executeOnExecutor(TASK_EXECUTOR, new Void[0]);
        } catch (ExportAbortException e) {
            return false;
        }
        return true;
    }

    /**
     * 実行中の処理を中断する
     */
    @Override
    public void cancel() {
        // The flag is set before the runner is cancelled, so late listener events stop reporting
        // progress; 10001 is the same code the CANCELLED result maps to.
        synchronized (this) {
            cancelled = true;
            if (exportTask != null) {
                exportTask.cancel();
            }
            asyncTask.cancel(true);
            notifyAborted(10001);
        }
    }
    
    @Override
    public void stop() {
        // Unlike cancel, this neither cancels the AsyncTask nor notifies an abort, so whatever the
        // runner returns is still mapped to a code by exportMessages.
        cancelled = true;
        if (exportTask != null) {
            exportTask.cancel();
        }
    }

    /**
     * Stores getState() and the last progress value under two keys; returns null if
     * ExportAbortException is thrown.
     */
    @Override
    public Bundle saveState() {
        try {
            Bundle savePoint = new Bundle();
            savePoint.putInt(StringDecoder.lastIndexOf(95, ""), getState());
            savePoint.putInt(StringResolver.valueOf("", 4), progress);
            return savePoint;
        } catch (ExportAbortException e) {
            return null;
        }
    }
    
    /**
     * エクスポートタスク
     * 
     */
    private class ExportTask extends AsyncTask<Void, Integer, Void> {

        @Override
        public Void doInBackground(Void... params) {
            try {
                return doExport(params);
            } catch (ExportAbortException e) {
                return null;
            }
        }
        
        /**
         * exportMessages catches runtime errors from the export itself, so the ones reaching here
         * come from the precheck, such as a null ignoredFiles, and are reported as 10002.
         */
        public Void doExport(Void... params) {
            try {
                exportMessages();
            } catch (final RuntimeException e) {
                notifyResult(10002);
            }
            return null;
        }
        
        private final void exportMessages() {
            // Checked before counters are reset; an invalid folderPath yields 11008 and no export
            // runs.
            if (!CarrierMailHelper.isValidAddress(folderPath)) {
                notifyResult(11008);
                return;
            }
            
            eventCount = 0;
            // Stays 10000 unless a sent file is found; it is consulted only when the export result
            // is SUCCESS.
            int checkResult = 10000;
            // The precheck runs only for a non-empty list and a non-null filter, which only the
            // folder-settings constructor supplies.
            if (filePaths != null 
                    && !filePaths.isEmpty() 
                    && filter != null) {
                AccountManager3 manager = AccountManager3.requireInstance();
                MailStore4 store = manager.currentSession().getMailStore(getAccountId());
                MailStore3 account = AccountStore
                        .getInstance().load(AppContext.getContext(),
                                store.getAccount(), getAccountId());
                int mailAddressCount = 0;
                for (String path : filePaths) {
                    String targetPath = path;
                    // 送信済みのファイルが見つかった時点で確認を打ち切る
                    if (FolderUtils.isSent(account, targetPath)) {
                        checkResult = 13010;
                        break;
                    }
                    // フォルダ設定の条件と一致する場合に除外対象になる
                    boolean isConditionMatched = false;
                    // A path counts at most once even when several conditions match, because the
                    // loop breaks on the first match.
                    for (String condition : ignoredFiles) {
                        if (filter.containsMail(targetPath, condition)) {
                            isConditionMatched = true;
                            break;
                        }
                    }
                    if (isConditionMatched) {
                        mailAddressCount++;
                    }
                }
                // Every path matched an exclusion condition, e.g. 2 of 2, so 11106 is reported
                // without running the export.
                if (fileCount == mailAddressCount) {
                    notifyResult(11106);
                    return;
                }
            }
            
            try {
                ExportFormat format = binaryMode ? ExportFormat.BINARY : ExportFormat.TEXT;
                ExportConfig.ExportMode mode = ExportConfig.ExportMode.NORMAL;
                
                ExportConfig config = new ExportConfig(
                        folderPath, format, mode, filePaths, listener, getAccountId());
                // Assigned before execute so that cancel or stop during the export can reach the
                // runner.
                exportTask = ExportRunner.create(config);
                ExportResult result = exportTask.execute();
                
                switch (result) {
                case SUCCESS:
                    // A sent file found in the precheck takes priority over the event counts.
                    if (checkResult == 13010) {
                        notifyResult(13010);
                        break;
                    }
                    // Example with fileCount 5: eventCount 5 gives 10000; eventCount 3 with
                    // errorCount 1 gives 10002; eventCount 3 with no errors gives 11103; no events
                    // and no errors gives 11105.
                    if (fileCount <= 0) {
                        notifyResult(11106);
                    } else if (eventCount == fileCount) {
                        notifyResult(10000);
                    } else if (errorCount > 0) {
                        notifyResult(10002);
                    } else if (eventCount > 0) {
                        notifyResult(11103);
                    } else {
                        notifyResult(11105);
                    }
                    break;
                case CANCELLED:
                    notifyResult(10001);
                    break;
                case STORAGE_FULL:
                    notifyResult(11026);
                    break;
                case EXPORT_ERROR:
                    // The folder path is checked again here: 11004 if isValidAddress accepts it,
                    // 11007 otherwise.
                    if (CarrierMailHelper.isValidAddress(folderPath)) {
                        notifyResult(11004);
                    } else {
                        notifyResult(11007);
                    }
                    break;
                case ABORTED:
                    notifyResult(13008);
                    break;
                default:
                    notifyResult(10002);
                    break;
                }
            } catch (final IllegalArgumentException e) {
                // Handled like EXPORT_ERROR, so argument errors from building or running the
                // runner never reach doExport's 10002.
                if (CarrierMailHelper.isValidAddress(folderPath)) {
                    notifyResult(11004);
                } else {
                    notifyResult(11007);
                }
            } catch (final RuntimeException e) {
                // Other runtime errors here also map to 11004 or 11007 by folder validity, not to
                // 10002.
                if (CarrierMailHelper.isValidAddress(folderPath)) {
                    notifyResult(11004);
                } else {
                    notifyResult(11007);
                }
            }
        }
    }

}
