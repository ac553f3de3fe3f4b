package jp.co.ixvano.carriermail;

/**
 * メールのファイル (vMessage) への書き出し: 形式、メール1件ごとの結果、全体の結果と、その通知先.
 */
public final class MailExport {

    private MailExport() {
    }

    /** 書き出す形式 */
    public enum ExportFormat {
        /** メールのデータをそのまま書き出す */
        BINARY,
        /** 改行を CRLF にそろえて書き出す */
        TEXT
    }

    /** メール1件の結果 */
    public enum ExportEvent {
        SUCCEEDED, PARTIALLY_SUCCEEDED, IO_ERROR, NOT_FOUND, WRITE_FAILED, READ_FAILED, ENCODE_FAILED
    }

    /** 書き出し全体の結果 */
    public enum ExportResult {
        SUCCESS, CANCELLED, STORAGE_FULL, EXPORT_ERROR, ABORTED
    }

    /** 書き出しの通知先 */
    public interface ExportListener {
        /** メール1件を書き出した (current 件目 / total 件) */
        void onEvent(ExportEvent event, String path, int current, int total);

        /** メール1件のデータを書き終えた */
        void onFileWritten(String path);

        /** 出力ファイルを作成した */
        void onFileCreated(String path);
    }
}
