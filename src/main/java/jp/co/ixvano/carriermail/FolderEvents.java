package jp.co.ixvano.carriermail;

/**
 * メールフォルダの変更通知.
 */
public interface FolderEvents {

    /** フォルダの変更の通知先 ({@link jp.co.ixvano.carriermail.FolderListener}) */
    interface FolderListener extends jp.co.ixvano.carriermail.FolderListener {
    }
}
