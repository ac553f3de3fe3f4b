package jp.co.ixvano.carriermail;

/**
 * 添付ファイルの内容の種別. MIMEタイプと拡張子 (区切りなし) を持つ。
 */
public enum ContentType {
    IMAGE("image/gif", "gif"),
    JPEG("image/jpeg", "jpg"),
    JPEG_VARIANT("image/jpeg", "jpeg"),
    SOUND("audio/midi", "mid"),
    DOCUMENT("text/html", "html"),
    DOCUMENT_VARIANT("text/html", "htm"),
    ARCHIVE("application/zip", "zip"),
    BROADCAST("application/x-broadcast", "bct"),
    EXTENDED("application/x-extended", "ext"),
    STANDARD("application/x-standard", "std"),
    SUFFIX_MATCHED("application/x-suffix-matched", "sfm"),
    SUFFIX_UNMATCHED("application/x-suffix-unmatched", "sfu");

    private final String mimeType;
    private final String extension;

    ContentType(String mimeType, String extension) {
        this.mimeType = mimeType;
        this.extension = extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getExtension() {
        return extension;
    }
}
