/*
 * Runs a mail import for one account on a background AsyncTask, blocks on the importer's final
 * state and turns it into a numeric code passed to finish. While the import runs, importListener
 * counts files and raises resultCode from per-file events, and any value other than 10000 left
 * there overrides the code derived from the final state. stopTask and pauseTask both set the
 * cancelled flag and cancel the running import; only stopTask also cancels the AsyncTask and
 * records 10001. saveState packs the result code and the file count into a Bundle.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.util.importer.VMessageMailImportTask;

public class MailImportRunner extends BaseTask {
    private String accountName;
    /**
     * File named by the previous listener event, so repeated events for the same file add to
     * importedCount only once in a row; set to "" at the start of each import.
     */
    private String mailPath;
    private int importedCount;
    private ImportAsyncTask importAsync;
    private VMessageMailImportTask.TaskHandle importTask;
    /**
     * Written by stopTask or pauseTask and read inside the import listener, which may run on
     * another thread; volatile makes the write visible there.
     */
    private volatile boolean cancelled = false;
    /**
     * Changed only by the listener during an import; 10000 means no event changed it, and any
     * other value replaces the state-derived code at the end of importFile.
     */
    private int resultCode = 10000;

    private static final DcmPrettyLog log;

    static {
        DcmPrettyLog logger = null;
        try {
            logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 1617));
        } catch (ImportTaskException e) {
        }
        log = logger;
    }

    private static final boolean ARCHIVE_DEBUG = false;

    public MailImportRunner(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public boolean startTask() {
        boolean result = false;
        try {
            importAsync = new ImportAsyncTask();

            // executeOnExecutor returns at once, so true only means the import was queued on
            // EXECUTOR.
            importAsync.executeOnExecutor(EXECUTOR, new Void[0]);
            result = true;
        } catch (ImportTaskException e) {
        }
        return result;
    }

    @Override
    public void stopTask() {
        synchronized (this) {
            cancelled = true;
            if (importTask != null) {
                importTask.cancel();
            }

            // importAsync is assigned only in startTask, so stopTask must follow startTask or this
            // throws NullPointerException.
            importAsync.cancel(true);
            // 10001 is the same code importFile uses for a CANCELLED state.
            setResult(10001);
        }
    }

    @Override
    public void pauseTask() {
        // Unlike stopTask, pausing leaves the AsyncTask running and records nothing; importFile
        // still calls finish with whatever the importer reports.
        cancelled = true;
        if (importTask != null) {
            importTask.cancel();
        }
    }

    @Override
    public Bundle saveState() {
        Bundle result;
        try {
            result = new Bundle();
            result.putInt(StringResolver.valueOf("", 6), getResultCode());
            result.putInt(StringDecoder.lastIndexOf(6, ""), importedCount);
        } catch (ImportTaskException e) {
            result = null;
        }
        return result;
    }

    private class ImportAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void[] args) {
            try {
                return runImport(args);
            } catch (ImportTaskException e) {
            }
            return null;
        }

        /**
         * Any RuntimeException escaping importFile, including one thrown by finish itself, ends
         * the task with 10002.
         */
        public Void runImport(Void... params) {
            try {
                importFile();
            } catch (RuntimeException e) {
                finish(10002);
            }
            return null;
        }

        /**
         * Blocks on getResult until the importer is done, so it must run off the main thread. The
         * counters are reset first so a restarted import does not inherit old values.
         */
        private final void importFile() {
            // Stays 11007 when the state is IO_ERROR, or an exception occurs, and the checks below
            // match neither case.
            int result = 11007;
            importedCount = 0;
            mailPath = "";
            resultCode = 10000;

            try {
                ArrayList<String> targets = new ArrayList<String>(1);
                targets.add(accountName);
                VMessageMailImportTask.ImportRequest ir = new VMessageMailImportTask.ImportRequest(targets, importListener);

                // importTask is stored before getResult blocks, which lets stopTask and pauseTask
                // cancel the running import.
                importTask = VMessageMailImportTask.submit(ir);
                ImportEvents.ImportState state = importTask.getResult();

                // Example: SIZE_LIMIT gives 12106; IO_ERROR gives 11004 only for a valid account
                // address and otherwise keeps 11007.
                switch (state) {
                    case OK:
                        result = 10000;
                        break;
                    case CANCELLED:
                        result = 10001;
                        break;
                    case IO_ERROR:
                        if (CarrierMailHelper.isValidAddress(accountName))
                            result = 11004;

                        break;
                    case CONFIG_ERROR:
                        result = 12110;
                        break;
                    case SIZE_LIMIT:
                        result = 12106;
                        break;
                    default:
                        result = 10002;
                        break;
                }
            } catch (RuntimeException e) {
                // The service check comes first, so a disabled service yields 11003 even for a
                // valid address.
                if (!CarrierMailHelper.isServiceEnabled()) {
                    result = 11003;
                } else if (CarrierMailHelper.isValidAddress(accountName)) {
                    result = 11004;
                }
            }

            // Listener codes win: a PARTIAL event sets resultCode to 11051, so even an OK final
            // state ends as 11051.
            if (resultCode != 10000)
                result = resultCode;

            finish(result);
        }

    }

    private ImportEvents.ImportListener importListener = new ImportEvents.ImportListener() {
        @Override
        public void onFileStarted(String file) {
        }

        @Override
        public void onFileFinished(String file) {
        }

        @Override
        public void onComplete(ImportEvents.ImportEvent event, String file, long value1, long value2) {
            // COMPLETED, ERROR_CODE and PARTIAL count a file only when it differs from the
            // previous event's file.
            switch (event) {
                case COMPLETED:
                    if (mailPath == null) {
                        importedCount++;
                    } else if (!mailPath.equals(file)) {
                        importedCount++;
                    }
                    break;
                case ERROR_CODE:
                    // ERROR_CODE and PARTIAL combine: once both kinds have been seen, in either
                    // order, the code becomes 11120; PARTIAL (11051) followed by ERROR_CODE gives
                    // 11120.
                    if (resultCode != 11051 && resultCode != 11120) {
                        resultCode = 11033;
                    } else {
                        resultCode = 11120;
                    }

                    if (mailPath == null) {
                        importedCount++;
                    } else if (!mailPath.equals(file)) {
                        importedCount++;
                    }
                    break;
                case PARTIAL:
                    if (resultCode != 11033 && resultCode != 11120) {
                        resultCode = 11051;
                    } else {
                        resultCode = 11120;
                    }

                    if (mailPath == null) {
                        importedCount++;
                    } else if (!mailPath.equals(file)) {
                        importedCount++;
                    }
                    break;
                case SIZE_LIMIT:
                case COUNT_LIMIT:
                    // A size or count limit after a PARTIAL event gives 12118; otherwise 12106,
                    // overwriting any other earlier code such as 11033.
                    if (resultCode == 11051) {
                        resultCode = 12118;
                    } else {
                        resultCode = 12106;
                    }
                    break;
                // PROTOCOL_ERROR and PARSE_ERROR overwrite any earlier code unconditionally.
                case PROTOCOL_ERROR:
                    resultCode = 10002;
                    break;
                case PARSE_ERROR:
                    resultCode = 11096;
                    break;
                default:
                    break;
            }

            if (!cancelled) {
                // The long values are cast to int, and no progress is reported after a stop or
                // pause.
                reportProgress((int) value1, (int) value2);
            }

            // Updated on every event, including ones that count nothing, so the next event
            // compares against the latest file.
            mailPath = file;
        }
    };
}
