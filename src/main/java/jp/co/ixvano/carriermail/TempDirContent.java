/*
 * Stores content in a file inside a temporary directory shared by all instances. The directory
 * must be registered with setTempDirectory before any instance is built. openOutputStream then
 * creates a temporary file there unless setPath or setFile already supplied one, openStream reads
 * it back through a buffer sized from the file and the free heap, and writeTo copies it out,
 * possibly through an encoder chosen by the transfer encoding. delete removes the file once it is
 * no longer needed.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ファイルの読み込みや書き込みを行う。
 */
public class TempDirContent implements Attachment2 {

    /**
     * Static and shared by all instances; only the first non-null value given to setTempDirectory
     * is kept.
     */
    private static File tempDir = null;

    private static final Logger LOG = LogFactory.getLogger(StringResolver.valueOf("", 129));

    /**
     * Null until setPath, setFile or the first openOutputStream supplies it; openStream needs it
     * to be set.
     */
    private File file = null;

    /** 読み込みバッファの大きさ(KB) */
    private static final int BUFFER_SIZE = 32;

    /** 空きメモリが少ない場合の読み込みバッファの大きさ(KB) */
    private static final int BUFFER_MIN = 4;

    public TempDirContent() throws IOException {

        super();

        // Fails at construction, so openOutputStream never has to create a temporary file without
        // a directory.
        if (TempDirContent.tempDir == null) {
            throw new RuntimeException(StringResolver.valueOf("", 200));
        }
    }

    /**
     * テンポラリディレクトリを設定します。未設定の場合のみ設定されます。
     * @param dir
     *            テンポラリディレクトリ
     */
    public static void setTempDirectory(final File dir) {
        // Once a directory is set, later calls are ignored, so the first caller decides for all
        // instances; a null argument leaves it unset.
        if (TempDirContent.tempDir == null) {
            TempDirContent.tempDir = dir;
        }
    }

    /**
     * テンポラリディレクトリを取得します。
     * @return File テンポラリディレクトリ
     */
    public static File getTempDirectory() {
        return TempDirContent.tempDir;
    }

    /**
     * ファイルパスを設定します。
     * @param path
     *            ファイルパス
     */
    public void setPath(final String path) {
        try {
            file = new File(path);
        } catch (FileContentException e) {
        }
    }

    /**
     * ファイルを設定します。
     * @param file
     *            ファイル
     */
    public void setFile(final File file) {
        try {
            this.file = file;
        } catch (FileContentException e) {
        }
    }

    /**
     * 一時ファイルを返します。
     * @return File
     */
    public File getFile() {
        return file;
    }

    /**
     * 一時ファイルのデータサイズ(byte)を返します。
     * @return ファイルのデータサイズ(byte)
     */
    @Override
    public long size() {
        long size = 0;
        try {
            if (file != null && file.exists()) {
                size = file.length();
            }
        } catch (FileContentException e) {
        }
        return size;
    }

    /**
     * 割り当てられたファイルに対する出力ストリームを開きます。<br>
     * ファイルが未割り当ての場合はテンポラリディレクトリに一時ファイルを作成します。
     * @return OutputStream
     * @throws IOException
     *             入出力で発生した例外
     */
    public OutputStream openOutputStream() throws IOException {
        if (file == null) {
            // The file is created only once and reused after that. Each call opens a new
            // FileOutputStream, which truncates what earlier calls wrote, and the caller must
            // close the returned stream to flush its 32 KB buffer.
            file = File.createTempFile(StringDecoder.lastIndexOf(285, ""), null, tempDir);
        }
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(file), 32 * 1024);
        return out;
    }

    /**
     * 割り当てられたファイルを削除します。
     */
    public void delete() {
        try {
            if (file != null && file.exists()) {
                // A failed delete is logged as an error, and the debug message is logged in either
                // case. The file field stays set, so size still reports the file for as long as it
                // exists.
                if (!file.delete()) {
                    LOG.error(StringResolver.valueOf("", 52) + file.getAbsoluteFile());
                }
                LOG.debug(StringResolver.valueOf("", 44) + file.getName());
            }
        } catch (FileContentException e) {
        }
    }

    /**
     * 本文を読み込んで書き込みます。
     * @param output
     *            出力先のストリーム
     * @param encoding
     *            転送エンコーディング
     * @throws IOException
     *             入出力エラー
     * @throws MailException10
     *             読み込みに失敗した場合
     */
    public final void writeTo(final OutputStream output, final String encoding)
        throws IOException, MailException10 {
        OutputStream out = null;
        String enc = encoding;

        if (enc == null) {
            // A null encoding selects a resolved default name before the encoders are matched.
            enc = StringDecoder.lastIndexOf(-23, "");
        }

        final InputStream is = openStream();
        try {
            // コンテンツのエンコードに従う
            if (StringDecoder.lastIndexOf(8, "").equalsIgnoreCase(enc)) {
                out = new EncodingOutputStream(output);
                StreamUtils2.copy(is, out);
                out.close();
            } else if (StringDecoder.lastIndexOf(3843, "").equalsIgnoreCase(enc)) {
                out = new ConvertingOutputStream(output, true);
                StreamUtils2.copy(is, out);
                out.close();
            } else {
                // エンコードを行わない
                StreamUtils2.copy(is, output);
            }
        } finally {
            // Closes the source even when copying fails.
            is.close();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(final OutputStream output)
        throws IOException, MailException10 {

        try {
            // Always passes null, so the resolved default encoding is used; this class stores no
            // encoding of its own.
            writeTo(output, null);
        } catch (FileContentException e) {
        }
    }

    /**
     * このContentの入力ストリームを開く
     * @return 入力ストリーム
     * @throws MailException10
     *             ファイルを開けなかった場合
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
                // Same sizing as FileContent, but with a 32 KB normal buffer: 4 KB when free heap
                // is below 32 KB, failure below 4 KB, then capped to the available bytes, or 32
                // for an empty file. For example, 20 KB of free heap and a 100 KB file give a 4 KB
                // buffer.
                int buf = BUFFER_SIZE * 1024;
                final long free = Runtime.getRuntime().freeMemory();
                if (free < BUFFER_SIZE * 1024) {
                    buf = BUFFER_MIN * 1024;
                    if (free < BUFFER_MIN * 1024) {

                        throw new IOException(StringResolver.valueOf("", -6));
                    }
                }

                int s = buf;
                if (as < buf) {
                    if (as == 0) {
                        s = 32;
                    } else {
                        s = (int) as;
                    }
                }
                bis = new BufferedInputStream(fis, s);
            } catch (IOException e) {

                throw new MailException10(StringResolver.valueOf("", -13), e);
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
        // On success the caller owns the stream and must close it.
        return bis;
    }
}
