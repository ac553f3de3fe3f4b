package jp.co.ixvano.carriermail;

/**
 * ファイル名の分解 (ベース名・拡張子・パスの最後の要素).
 */
public final class FileNameUtil {

    /** ベース名と拡張子の区切り */
    public static final String EXTENSION_SEPARATOR = ".";

    private FileNameUtil() {
    }

    /** 拡張子を除いたファイル名 */
    public static String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf(EXTENSION_SEPARATOR);
        return dot <= 0 ? fileName : fileName.substring(0, dot);
    }

    /** 区切りを含まない拡張子. ない場合は空文字列 */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf(EXTENSION_SEPARATOR);
        return dot <= 0 ? "" : fileName.substring(dot + 1);
    }
}
