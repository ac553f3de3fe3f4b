package jp.co.ixvano.carriermail;

/**
 * 添付ファイル情報を格納するクラス
 * 
 * 
 */
public class StoredFileInfo {
    /** ファイル名 */
    private final String name;

    /** ファイルサイズ */
    private final long size;

    /**
     * StoredFileInfoオブジェクトの初期化
     * 
     * @param name
     *            ファイル名
     * @param size
     *            ファイルのサイズ
     */
    public StoredFileInfo(final String name, final long size) {
        this.name = name;
        this.size = size;
    }

    /**
     * ファイル名を取得
     * 
     * @return ファイル名
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * ファイルサイズを取得
     * 
     * @return ファイルサイズ
     * 
     */
    public long getSize() {
        return size;
    }

}
