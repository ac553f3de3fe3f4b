/*
 * Decides how temporary-file content is exposed. TempDirContent and TempFileContent instances,
 * BufferedMailContent included as a TempDirContent, are wrapped in a FallbackContent when their
 * media type passes a prefix test, and become null when it does not. Any other content, null
 * included, is returned unchanged.
 */
package jp.co.ixvano.carriermail;

/**
 * 一時ファイルのContentをFallbackContentで包む為のFactory。
 */
public class ContentFactory {

    /**
     * 一時ファイルのContentを元にFallbackContentを生成する。
     * @param content
     *            元のContent
     * @param mediaType
     *            コンテントタイプ
     * @return <br>
     * Contentが一時ファイルで、コンテントタイプが所定の接頭辞で始まる時、FallbackContentインスタンス
     * <br>
     * Contentが一時ファイルで、それ以外の時null。
     * <br>
     * Contentが一時ファイルでない時、元のContent。
     */
    public static Attachment2 wrap(final Attachment2 content, final String mediaType) {
        Attachment2 wrapper = content;

        if (content instanceof TempDirContent || content instanceof TempFileContent) {
            String type = mediaType;

            if (type != null) {
                // The type is normalized before the test, so " Text/Plain " is checked, and later
                // stored, as "text/plain"; a null type skips the test and makes wrap return null.
                type = type.trim().toLowerCase();
            }

            if (type != null && type.startsWith(StringResolver.valueOf("", 903))) {
                FallbackContent fallback;
                if (content instanceof TempDirContent) {
                    fallback = new FallbackContent((TempDirContent) content);
                } else {
                    fallback = new FallbackContent((TempFileContent) content);
                }
                fallback.setMediaType(type);
                wrapper = fallback;
            } else {
                wrapper = null;
            }
        }

        return wrapper;
    }

    private ContentFactory() {
    }
}
