/*
 * Keeps the bytes written to a TempDirContent in memory instead of in a file. openOutputStream
 * hands out one shared ByteArrayOutputStream, and openStream and size read a copy of what has been
 * written so far. The inherited writeTo calls openStream, so writing the content out also reads
 * from this buffer. Both constructors run the TempDirContent constructor, so
 * TempDirContent.setTempDirectory must already have been given a directory or construction fails.
 */
package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 書き込まれた内容をファイルではなくメモリ上のバッファに保持するTempDirContent。
 * 
 */
public class BufferedMailContent extends TempDirContent {

    /**
     * Null only for instances made by the no-argument constructor; for those, openOutputStream
     * returns null and size reports 0.
     */
    private final ByteArrayOutputStream buffer;

    private String mediaType;

    private String encoding;

    public BufferedMailContent(final String contentType, final String transferEnocding)
        throws IOException {
        super();
        buffer = new ByteArrayOutputStream();
        this.mediaType = contentType;
        this.encoding = transferEnocding;
    }

    /**
     * @return 媒体タイプ
     */
    public String getMediaType() {
        return mediaType;
    }

    public String getEncoding() {
        return encoding;
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        // Every call returns the same buffer, so a second writer appends after the bytes of the
        // first instead of replacing them.
        return buffer;
    }

    /**
     * @return {@inheritDoc}
     * @throws MailException10
     *             バッファを持たない場合
     */
    @Override
    public InputStream openStream() throws MailException10 {
        InputStream is = null;

        try {
            // With a buffer, the stream reads a copy made by toByteArray, so bytes written
            // afterwards are not seen by a stream already opened; without a buffer,
            // MailException10 is thrown instead.
            if (buffer == null) {
                throw new MailException10(
                        StringResolver.valueOf("", 49));
            } else {
                is = new ByteArrayInputStream(buffer.toByteArray());
            }
        } catch (ContentStateException e) {
        }

        return is;
    }

    /**
     * バッファを持たないインスタンスを生成する。
     * @throws IOException 入出力で発生した例外
     */
    public BufferedMailContent() throws IOException {

        super();
        this.buffer = null;
    }

    public void setMediaType(final String mediaType) {
        try {
            this.mediaType = mediaType;
        } catch (ContentStateException e) {
        }
    }

    public void setEncoding(final String encoding) {
        try {
            this.encoding = encoding;
        } catch (ContentStateException e) {
        }
    }

    @Override
    public long size() {
        long size = 0L;

        try {
            if (buffer != null) {
                size = buffer.toByteArray().length;
            }
        } catch (ContentStateException e) {
        }

        return size;
    }
}
