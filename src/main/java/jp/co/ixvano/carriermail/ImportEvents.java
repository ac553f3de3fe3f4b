package jp.co.ixvano.carriermail;

/**
 * メールファイル (vMessage) の取り込み: 取り込みの結果、メール1件ごとの結果と、その通知先.
 */
public interface ImportEvents {

    /** 取り込み全体の結果 */
    enum ImportState {
        OK, BUSY, CANCELLED, CONFIG_ERROR, FAILED, IO_ERROR, SIZE_LIMIT
    }

    /** メール1件の取り込み結果 */
    enum ImportEvent {
        /** 取り込んだ */
        COMPLETED,
        /** 一部を取り込んだ */
        PARTIAL,
        CANCELLED,
        /** 取り込んだが宛先が上限を超えた */
        ERROR_CODE,
        /** 保存できなかった */
        PROTOCOL_ERROR,
        /** 解析できなかった */
        PARSE_ERROR,
        SIZE_LIMIT,
        COUNT_LIMIT
    }

    /** 取り込みの通知先 */
    interface ImportListener {
        void onFileStarted(String path);

        void onFileFinished(String path);

        /**
         * @param done これまでに読んだバイト数
         * @param total 全ファイルのバイト数
         */
        void onComplete(ImportEvent event, String messageId, long done, long total);
    }

    /** ファイルを順に取り込む */
    ImportState upload(String[] paths, ImportListener listener);

    /** 取り込みを中断する */
    void cancel();
}
