/*
 * Pairs an in-memory MailContent with a TempDirContent or TempFileContent source. The content
 * starts from empty text, so until setData supplies non-empty bytes, openStream and size are
 * answered by the source; after that they use the content's own data. The inherited writeTo calls
 * openStream, so writing the content out follows the same choice, while getText is refused.
 */
package jp.co.ixvano.carriermail;

import java.io.InputStream;

/**
 * 自身がデータを持たない場合に、一時ファイルのContentからデータを読み込むMailContent。
 */
public class FallbackContent extends MailContent {

    private static final long serialVersionUID = 4753818873514989227L;

    /**
     * Never null: each constructor rejects a null source with NullPointerException before storing
     * it.
     */
    private Attachment2 fallback;

    /**
     * TempDirContentを利用するコンストラクタです。
     * @param source
     *            データの読み込み元となるTempDirContentオブジェクトを指定します。
     */
    public FallbackContent(final TempDirContent source) {
        // Empty text gives a zero-length data array, which is what makes openStream and size use
        // the source at first.
        super("");

        if (source == null) {
            throw new NullPointerException(StringResolver.valueOf("", -14));
        }

        this.fallback = source;
    }

    /**
     * TempFileContentを利用するコンストラクタです。
     * @param source
     *            データの読み込み元となるTempFileContentオブジェクトを指定します。
     */
    public FallbackContent(final TempFileContent source) {
        super("");

        if (source == null) {
            throw new NullPointerException(StringResolver.valueOf("", 495));
        }

        this.fallback = source;
    }

    /**
     * TempDirContentを利用するコンストラクタです。
     * @param source
     *            TempDirContentオブジェクトを指定します。
     * @param characterSet
     *            キャラクタセット
     * @param transferEncoding
     *            転送エンコーディング
     */
    public FallbackContent(final TempDirContent source, final String characterSet, final String transferEncoding) {

        this(source);

        // Set after this(source), so the null check runs first; a null charset or encoding is
        // stored as given and replaces the MailContent defaults.
        setCharset(characterSet);
        setEncoding(transferEncoding);
    }

    /**
     * TempFileContentを利用するコンストラクタです。
     * @param source
     *            TempFileContentオブジェクトを指定します。
     * @param characterSet
     *            キャラクタセット
     * @param transferEncoding
     *            転送エンコーディング
     */
    public FallbackContent(final TempFileContent source, final String characterSet, final String transferEncoding) {

        this(source);

        setCharset(characterSet);
        setEncoding(transferEncoding);
    }

    /**
     * データを読み込む為のInputStreamを返します。<br>
     * 自身のデータが空の場合は読み込み元のContentのInputStreamを返します。
     * @return InputStream読み込み用のInputStream
     * @throws MailException10
     *             読み込み元のContentを開けなかった場合
     */
    @Override
    public InputStream openStream() throws MailException10 {

        InputStream input;
        byte[] data = getData();
        // Null or zero-length data selects the source; a MailException10 from the source is
        // replaced by a new one with a resolved message, without the original as its cause.
        if (data == null || data.length <= 0) {

            try {
                input = fallback.openStream();
            } catch (MailException10 e) {
                throw new MailException10(StringDecoder.lastIndexOf(663, ""));
            }
        } else {
            input = super.openStream();
        }

        return input;
    }

    /**
     * FallbackContentクラスでは、getText()はサポートされません。
     * @return なし
     * @throws UnsupportedOperationException
     *             常に発生します。
     */
    @Override
    @Deprecated
    public String getText() {

        try {
            // UnsupportedContentException is not a supertype of UnsupportedOperationException, so
            // this throw always leaves the method and the return below is not reached.
            throw new UnsupportedOperationException(StringResolver.valueOf("", 5));
        } catch (UnsupportedContentException e) {
        }

        return null;
    }

    /**
     * データサイズを返します。自身のデータが空の場合は読み込み元のContentのサイズを返します。
     * @return データサイズを返します
     */
    @Override
    public long size() {
        long size = super.size();

        // A size of 0 from the content's own data defers to the source; for example, a fresh
        // instance over a 2048-byte file reports 2048.
        if (size <= 0) {
            size = fallback.size();
        }

        return size;
    }
}
