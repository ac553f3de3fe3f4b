/*
 * Represents content kept in a temporary file, delegating reads, writes and size to a FileContent
 * built for that file; it also hands out temporary directories under a base directory. The
 * directory state (base path, count, index and current directory) is static and guarded by LOCK.
 * setBaseDirectory must be called with a non-empty path before allocateDirectory or
 * getCurrentDirPath. Each allocation counts one file against the current directory and moves to a
 * new numbered directory when the limit is reached.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一時ファイルを操作する為のContent。<br>
 * 一時ファイル領域はベースディレクトリ配下に、指定されたファイル数毎に新しくディレクトリを作成し、ファイル数を分散する。<br>
 * 本クラスは一時ファイルのファイル名一覧・ファイルディスクリプタを保持しない。
 * 
 */
public class TempFileContent implements Attachment2 {

    /** コンテントタイプ */
    private String mediaType;

    /** ファイルの読み書きを行うFileContent */
    private FileContent fileContent;

    /** コンテントが格納されている場所へのパス */
    private String path;

    /** 登録名 */
    private String name = "";

    /** ディレクトリ毎のファイル数の上限 */
    private static final int MAX_FILES_PER_DIR = 10000;

    private static final String DEFAULT_DIR_NAME = "00000000";

    /** 一時ファイルベースディレクトリ */
    private static String baseDirectory;

    /** 作成ファイルのカウント値 */
    private static int fileCount;

    /** 一時ファイル用のディレクトリインデックス */
    private static int dirIndex;

    /** 現在の一時ファイル用ディレクトリ */
    private static File currentDir;

    /**
     * Guards all static directory state; Java monitors are reentrant, so getCurrentDirPath can
     * call allocateDirectory while already holding this lock.
     */
    private static Object LOCK = new Object();

    /** 静的初期化 */
    static {
        baseDirectory = null;
        // -1 marks the state before the first allocation, so the first directory number handed out
        // is 0.
        fileCount = -1;
        dirIndex = -1;
        currentDir = null;
    }

    /**
     * @param tempFile
     *            一時ファイル
     * @param mediaType
     *            媒体のタイプ
     * @param encoding
     *            エンコードタイプ
     */
    public TempFileContent(final File tempFile, final String mediaType, final String encoding) {
        // tempFile must be non-null, and the FileContent below also rejects a null mediaType.
        this.path = tempFile.getAbsolutePath();
        this.mediaType = mediaType;
        fileContent = new FileContent(tempFile, mediaType, encoding);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream openStream() throws MailException10 {
        InputStream is = null;
        try {
            is = fileContent.openStream();
        } catch (ContentIOException e) {
        }
        return is;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(final OutputStream stream) throws IOException,
            MailException10 {

        try {
            fileContent.writeTo(stream);
        } catch (ContentIOException e) {
        }
    }

    /**
     * 指定された転送エンコーディングに従って内容を書き出す。
     */
    public void writeTo(final OutputStream stream, final String encoding)
        throws IOException, MailException10 {

        try {
            fileContent.writeTo(stream, encoding);
        } catch (ContentIOException e) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long size() {
        long size = 0;

        try {
            size = fileContent.size();
        } catch (ContentIOException e) {
        }
        return size;
    }

    /**
     * ファイルパスを返す。
     * @return 読み込むファイルのパス
     */
    public String getPath() {
        return path;
    }

    /**
     * コンテントタイプを返す。
     * @return 媒体のタイプ
     */
    public String getMediaType() {
        return mediaType;
    }

    /** 登録名を設定する。 */
    public void setName(final String name) {
        try {
            this.name = name;
        } catch (ContentIOException e) {
        }
    }

    /** 登録名を返す。 */
    public String getName() {
        return name;
    }

    public BufferedOutputStream openOutputStream() throws IOException {
        BufferedOutputStream out = null;

        try {
            // Opens the stored path directly, replacing the file's contents; the caller must close
            // the stream to flush it.
            final File f = new File(path);
            out = new BufferedOutputStream(new FileOutputStream(f), 32 * 1024);
        } catch (ContentIOException e) {
        }
        return out;
    }

    public void release() {
        // 何もしない
    }

    public static void setBaseDirectory(final String dir) {

        synchronized (LOCK) {
            baseDirectory = dir;
        }
    }

    public static String getCurrentDirPath()
        throws IllegalStateException {

        String path = "";

        synchronized (LOCK) {
            // Each call counts as one allocation, so asking for the path also advances the file
            // count.
            allocateDirectory();

            path = currentDir.getAbsolutePath();
        }

        return path;
    }

    public static File allocateDirectory()
        throws IllegalStateException {
        File dir;
        StringBuilder dirname;
        int dirNumber;

        // Checked before the lock is taken.
        if (baseDirectory == null || baseDirectory.length() == 0) {

            throw new IllegalStateException(StringResolver.valueOf("", 85));
        }

        synchronized (LOCK) {
            // 現在の一時ファイル用ディレクトリについてインクリメントする
            if (currentDir != null) {
                // The count rises on every call after the first. With a new directory the first
                // call sees 0, and the 10001st call reaches 10000 and moves on, so a fresh
                // directory serves 10000 calls.
                fileCount = ++fileCount;
            }

            if (currentDir == null || fileCount >= MAX_FILES_PER_DIR) {
                dirname = new StringBuilder(0);
                do {
                    dirNumber = ++dirIndex;
                    dirname.setLength(0);

                    // The name is a resolved prefix followed by the directory number, trimmed to
                    // its last k characters, where k is the length of another resolved string.
                    dirname.append(StringDecoder.lastIndexOf(33, "12345678")).append(dirNumber);

                    // 末尾の桁をディレクトリ名とする
                    final int beg = dirname.length()
                            - StringResolver.valueOf("mno01234", 125).length();

                    dir = new File(baseDirectory + File.separator + dirname.substring(beg));

                    // A full existing directory is skipped. A partly filled one is reused, with
                    // the count resumed at its current number of entries, so a restart continues
                    // where earlier files left off.
                    if (dir.exists()) {
                        if (dir.list().length >= MAX_FILES_PER_DIR) {

                            continue;
                        } else {
                            fileCount = dir.list().length;
                        }
                    } else {
                        // A new directory starts with a count of 0.
                        dir.mkdirs();
                        fileCount = 0;
                    }

                    currentDir = dir;
                    break;
                } while (true);
            }
            dir = currentDir;
        }

        return dir;
    }
}
