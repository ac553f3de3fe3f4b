package jp.co.ixvano.carriermail.util.exporter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.MailExport.ExportEvent;
import jp.co.ixvano.carriermail.MailExport.ExportFormat;
import jp.co.ixvano.carriermail.MailExport.ExportListener;
import jp.co.ixvano.carriermail.MailExport.ExportResult;
import jp.co.ixvano.carriermail.ScheduleRegistrar;
import jp.co.ixvano.carriermail.StreamUtils2;
import jp.co.ixvano.carriermail.TaskCallbackAdapter;
import jp.co.ixvano.carriermail.UniqueFileNames;

/**
 * 保存済みのメール (RFC 822 形式のファイル) を1つの vMessage ファイルに書き出す処理.
 * 各メールは BEGIN:VMSG … END:VMSG の1項目になる。{@link ExportRunner} で実行し、結果を待つ。
 */
public final class VMessageMailExportTask extends LoggingAsyncTask {

    /** 出力ファイルの名前 (フォルダ内で重複すれば番号を付ける) */
    private static final String FILE_NAME = "mail.vmg";

    private static final byte[] CRLF = {'\r', '\n'};

    /** 書き出しの設定 */
    public static final class ExportConfig {

        /** 書き出しの方式 */
        public enum ExportMode {
            NORMAL
        }

        public final String folderPath;
        public final ExportFormat format;
        public final ExportMode mode;
        public final List<String> paths;
        public final ExportListener listener;
        public final int accountId;

        /**
         * @param folderPath 出力先フォルダ
         * @param paths 書き出すメールのファイル
         */
        public ExportConfig(String folderPath, ExportFormat format, ExportMode mode, List<String> paths,
                ExportListener listener, int accountId) {
            if (folderPath == null || paths == null) {
                throw new IllegalArgumentException();
            }
            this.folderPath = folderPath;
            this.format = format;
            this.mode = mode;
            this.paths = new ArrayList<String>(paths);
            this.listener = listener;
            this.accountId = accountId;
        }
    }

    /** 書き出しを実行し、結果を待つ */
    public static final class ExportRunner {
        private final ExportConfig config;
        private volatile VMessageMailExportTask task;
        private volatile boolean cancelled;

        private ExportRunner(ExportConfig config) {
            this.config = config;
        }

        public static ExportRunner create(ExportConfig config) {
            return new ExportRunner(config);
        }

        /** 書き出しを予約して、終わるまで待つ */
        public ExportResult execute() {
            if (cancelled) {
                return ExportResult.CANCELLED;
            }
            TaskRequest<VMessageMailExportTask> request =
                    new TaskRequest<VMessageMailExportTask>(VMessageMailExportTask.class, new Object[] {config});
            VMessageMailExportTask scheduled =
                    (VMessageMailExportTask) ScheduleRegistrar.getInstance().schedule(request);
            task = scheduled;
            if (cancelled) {
                scheduled.cancelled = true;
            }
            try {
                scheduled.done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return ExportResult.ABORTED;
            }
            return scheduled.result;
        }

        /** 書き出しを中断する */
        public void cancel() {
            cancelled = true;
            VMessageMailExportTask current = task;
            if (current != null) {
                current.cancelled = true;
            }
        }
    }

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile ExportResult result = ExportResult.EXPORT_ERROR;
    private volatile boolean cancelled;

    {
        // 開始前に取り消された (ScheduleRegistrar.cancelAll) 書き出しは runTask を通らない: 待ちを中断で終える
        addCallback(new TaskCallbackAdapter<Object>() {
            @Override
            public void onCancel() {
                if (done.getCount() > 0) {
                    result = ExportResult.CANCELLED;
                    done.countDown();
                }
            }
        });
    }

    @Override
    public Object runTask(Object[] options) {
        try {
            result = export((ExportConfig) options[0]);
        } catch (RuntimeException e) {
            result = ExportResult.EXPORT_ERROR;
        } finally {
            done.countDown();
        }
        return result;
    }

    private ExportResult export(ExportConfig config) {
        File dir = new File(config.folderPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return ExportResult.EXPORT_ERROR;
        }
        String name = UniqueFileNames.uniqueFileName(FILE_NAME, dir, "");
        if (name == null) {
            return ExportResult.EXPORT_ERROR;
        }
        File output = new File(dir, name);
        int total = config.paths.size();
        OutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(output));
        } catch (FileNotFoundException e) {
            return ExportResult.EXPORT_ERROR;
        }
        int written = 0;
        ExportResult outcome = ExportResult.SUCCESS;
        try {
            int current = 0;
            for (String path : config.paths) {
                if (cancelled) {
                    outcome = ExportResult.CANCELLED;
                    break;
                }
                current++;
                ExportEvent event = writeEntry(out, path, config.format);
                if (event == ExportEvent.SUCCEEDED) {
                    written++;
                    config.listener.onFileWritten(path);
                }
                config.listener.onEvent(event, path, current, total);
                if (event == ExportEvent.WRITE_FAILED) {
                    outcome = output.getUsableSpace() == 0 ? ExportResult.STORAGE_FULL : ExportResult.EXPORT_ERROR;
                    break;
                }
            }
            out.flush();
        } catch (IOException e) {
            outcome = output.getUsableSpace() == 0 ? ExportResult.STORAGE_FULL : ExportResult.EXPORT_ERROR;
        } finally {
            StreamUtils2.closeQuietly(out);
        }
        if (written == 0 || outcome != ExportResult.SUCCESS) {
            output.delete();
        } else {
            config.listener.onFileCreated(output.getPath());
        }
        return outcome;
    }

    /** メール1件を vMessage の1項目として書き出す */
    private static ExportEvent writeEntry(OutputStream out, String path, ExportFormat format) {
        File mail = new File(path);
        if (!mail.isFile()) {
            return ExportEvent.NOT_FOUND;
        }
        byte[] data;
        InputStream in = null;
        try {
            in = new FileInputStream(mail);
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            StreamUtils2.copy(in, buffer);
            data = buffer.toByteArray();
        } catch (IOException e) {
            return ExportEvent.READ_FAILED;
        } finally {
            StreamUtils2.closeQuietly(in);
        }
        try {
            writeLine(out, "BEGIN:VMSG");
            writeLine(out, "VERSION:1.1");
            writeLine(out, "BEGIN:VENV");
            writeLine(out, "BEGIN:VBODY");
            if (format == ExportFormat.TEXT) {
                writeCrlfLines(out, data);
            } else {
                out.write(data);
                if (data.length > 0 && data[data.length - 1] != '\n') {
                    out.write(CRLF);
                }
            }
            writeLine(out, "END:VBODY");
            writeLine(out, "END:VENV");
            writeLine(out, "END:VMSG");
        } catch (IOException e) {
            return ExportEvent.WRITE_FAILED;
        }
        return ExportEvent.SUCCEEDED;
    }

    private static void writeLine(OutputStream out, String line) throws IOException {
        out.write(line.getBytes("US-ASCII"));
        out.write(CRLF);
    }

    /** 改行 (LF, CR, CRLF) を CRLF にそろえて書く */
    private static void writeCrlfLines(OutputStream out, byte[] data) throws IOException {
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            if (b == '\r') {
                out.write(CRLF);
                if (i + 1 < data.length && data[i + 1] == '\n') {
                    i++;
                }
            } else if (b == '\n') {
                out.write(CRLF);
            } else {
                out.write(b);
            }
        }
        if (data.length > 0 && data[data.length - 1] != '\n' && data[data.length - 1] != '\r') {
            out.write(CRLF);
        }
    }
}
