/*
 * Serves an existing file as mail content. openStream opens the file through a BufferedInputStream
 * whose buffer is sized from the file's available bytes and the free heap. writeTo copies that
 * stream to a target through EncodingOutputStream, through ConvertingOutputStream, or unchanged,
 * depending on how the transfer encoding compares with two resolved names. The file, media type
 * and encoding are fixed at construction.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ファイルの読み込みや書き込みを行う。
 */
public class FileContent implements Attachment2 {

    /** 読み込みバッファの大きさ(KB) */
    private static final int BUFFER_LARGE = 16;
    /** 空きメモリが少ない場合の読み込みバッファの大きさ(KB) */
    private static final int BUFFER_SMALL = 4;
    private final File file;
    private final String mediaType;
    private final String encoding;

    /**
     * @param newFile
     *            読み込むファイル。
     * @param newMediaType
     *            メディアタイプ。
     * @param encoding
     *            転送エンコーディング。
     */
    public FileContent(final File newFile, final String newMediaType, final String encoding) {
        // Only the file and the media type are required; a null encoding is replaced by a resolved
        // default instead of failing.
        if (newFile == null || newMediaType == null) {
            throw new IllegalArgumentException();
        }
        this.file = newFile;
        this.mediaType = newMediaType;

        if (encoding != null) {
            this.encoding = encoding;
        } else {
            this.encoding = StringDecoder.lastIndexOf(1989, "");
        }
    }

    /**
     * メディアタイプを返す。
     */
    public String getMediaType() {
        return mediaType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long size() {
        long size = 0;

        // A missing file counts as 0 bytes rather than raising an error.
        if (file != null && file.exists()) {
            size = file.length();
        }

        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(final OutputStream outputStream) throws IOException, MailException10 {

        try {
            // Uses the encoding fixed at construction, which the constructor keeps from being
            // null.
            writeTo(outputStream, getEncoding());
        } catch (ContentReadException e) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream openStream() throws MailException10 {

        BufferedInputStream bis = null;
        FileInputStream fis = null;
        try {
            try {
                fis = new FileInputStream(file);
                // Check OOM
                final int as = fis.available();
                // The buffer is 16 KB normally and 4 KB when free heap is below 16 KB; below 4 KB
                // an IOException is raised and reported as MailException10. The size is then cut
                // to the file's available bytes, or to 32 for an empty file; for example, a
                // 1000-byte file with ample memory gets a 1000-byte buffer.
                int buf = BUFFER_LARGE * 1024;
                final long free = Runtime.getRuntime().freeMemory();
                if (free < BUFFER_LARGE * 1024) {
                    buf = BUFFER_SMALL * 1024;
                    if (free < BUFFER_SMALL * 1024) {
                        throw new IOException(StringResolver.valueOf("", 85));
                    }
                }
                int s = buf;
                if (as < buf) {
                    if (as == 0) {
                        s = 32;
                    } else {
                        s = as;
                    }
                }
                bis = new BufferedInputStream(fis, s);
            } catch (IOException e) {
                throw new MailException10(StringDecoder.lastIndexOf(88, ""), e);
            }
        } finally {
            // 失敗した場合のみファイルを閉じる
            if (bis == null && fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }
        // On success the caller owns the returned stream and must close it; writeTo does this in
        // its finally block.
        return bis;
    }

    /**
     * 転送エンコーディングを返す。
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * 指定された転送エンコーディングに従って内容を書き出す。
     */
    public final void writeTo(final OutputStream outputStream, final String encoding)
            throws IOException, MailException10 {
        OutputStream out = null;
        String enc = encoding;

        // A null encoding selects a resolved default name, which is then matched against the two
        // encoder names like any other value.
        if (enc == null) {
            enc = StringResolver.valueOf("", 247);
        }

        InputStream input = openStream();
        try {

            // コンテンツのエンコードに従う
            if (StringResolver.valueOf("", 120).equalsIgnoreCase(enc)) {
                out = new EncodingOutputStream(outputStream);
                StreamUtils2.copy(input, out);
                out.close();
            } else if (StringDecoder.lastIndexOf(6, "").equalsIgnoreCase(enc)) {
                out = new ConvertingOutputStream(outputStream, true);
                StreamUtils2.copy(input, out);
                out.close();
            } else {
                // エンコードを行わない
                StreamUtils2.copy(input, outputStream);
            }
        } finally {
            // Closes the file even when the copy or an encoder fails; the target stream is never
            // closed directly here.
            input.close();
        }
    }
}
