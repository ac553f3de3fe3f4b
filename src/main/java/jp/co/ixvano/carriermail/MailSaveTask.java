/*
 * Saves a received MIME message into a MailStore3 mailbox as rows describing a tree of parts, then
 * copies the saved files from temporary to persistent paths. processMessage holds the store lock,
 * opens a save with beginSave and walks the body. A multipart body goes through processMultipart
 * and processChildEntry, which call each other for nested parts; a single body goes through
 * processFilePart. It then ends the save with endSave, which receives true only if every part was
 * stored. The instance fields partCounter and parentIds carry the next part id and the current
 * parent across this recursion. Only after a successful save does copyPendingFiles copy the files
 * the store lists.
 */
package jp.co.ixvano.carriermail;

import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 受信したメールを保存するためのコントローラ処理をまとめたクラス。<br>
 * インスタンス変数で処理中の状態を保持する。
 */
public class MailSaveTask {

    private MailStore3 store;
    private String mailboxId;
    /**
     * Next part id; it is incremented only after insertPart succeeds, so the ids of inserted parts
     * are consecutive.
     */
    private int partCounter = 0;
    /**
     * Stack whose top is the parent id of the next inserted part; processMessage pushes -1 so the
     * top-level part gets parent -1.
     */
    private ArrayDeque<Integer> parentIds = new ArrayDeque<Integer>();
    private static final DcmPrettyLog log;

    static {
        DcmPrettyLog logger = null;
        try {
            logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(14, ""));
        } catch (MailRuntimeException4 e) {
            // ロガーを取得できない場合は null のまま
        }
        log = logger;
    }

    public MailSaveTask(String mailboxId, MailStore3 mailStore) {
        store = mailStore;
        this.mailboxId = mailboxId;
    }

    /**
     * This constructor always throws, so a task can only be built with a mailbox id and a store.
     */
    public MailSaveTask() throws MailException10 {
        throw new MailException10(StringDecoder.lastIndexOf(166, ""));
    }

    /**
     * メッセージを保存する
     * @param headers ContentType + Multipartヘッダ
     * @param multipart Multipartのボディ部
     * @return 処理結果
     */
    public final boolean processMessage(HeaderMap headers, Attachment2 multipart) {
        // Every call synchronizing on the same store lock is serialized with this save.
        synchronized (store.getLock()) {
            boolean result = false;
            boolean isBeginSave = false;
            try {
                store.lockMailbox(mailboxId);
                parentIds.push(-1);
                // If beginSave returns false, no part is processed and endSave(false) still runs
                // in finally.
                isBeginSave = store.beginSave(mailboxId);
                if (isBeginSave) {
                    if (multipart instanceof MultipartBody) {
                        // Multipartコンテントが送信されてきた場合
                        result = processMultipart(headers, (MultipartBody) multipart);
                    } else if (multipart instanceof TempDirContent) {
                        // 単純なBody部のみがきた場合
                        String contentType = headers.get(StringResolver.valueOf("", 6));
                        // Without a Content-Type header the single body is not saved and result
                        // stays false.
                        if (contentType != null) {
                            // ヘッダと合わせて保存する
                            String type = stripParameters(contentType);
                            String charset = headers.get(StringDecoder.lastIndexOf(78, ""));
                            result = processFilePart(headers, (TempDirContent) multipart, type, charset);
                        }
                    } else {
                        log.warn(StringDecoder.lastIndexOf(22, ""));
                    }
                    // 保存処理が最後まで進んだ場合は、その結果で保存を終了する
                    isBeginSave = result;
                }
            } catch (Exception e) {
                // Any exception during the walk makes endSave receive false.
                isBeginSave = false;
            } finally {
                // Runs on every path, so each beginSave attempt is paired with one endSave.
                store.endSave(isBeginSave);
            }
            if (result) {
                // The copy happens only after endSave(true); if it fails, the call returns false
                // even though the save already ended.
                return copyPendingFiles(); // 一時ディレクトリに保存したファイルを永続ディレクトリにコピー
            }
            return result;
        }
    }

    /** Content-Type値のパラメータ部を削除する */
    private final String stripParameters(String contentType) {
        String result = contentType;
        if (contentType == null)
            return result;
        // The index is taken on the trimmed value and applied to the trimmed value, e.g. "
        // text/plain; charset=x" gives "text/plain"; with no semicolon the untrimmed input is
        // returned.
        int semicolon = contentType.trim().indexOf(';');
        if (semicolon >= 0) {
            result = contentType.trim().substring(0, semicolon);
        }
        return result;
    }

    /**
     * マルチパートのサブトリーを処理する
     * @param headers マルチパートの親ヘッダ
     * @param multipart マルチパートのボディ部
     * @return 処理結果
     */
    private final boolean processMultipart(HeaderMap headers, MultipartBody multipart) {
        boolean ret = false;
        // The id is read before insertion, and the headers are stored under the same id the
        // multipart row will get.
        int partId = partCounter;
        try {
            String type = multipart.getNormalizedContent();
            if (storeHeaders(partId, headers)) {
                int parentId = parentIds.peek();
                // マルチパートのroot情報を保存（0: マルチパート）
                if (store.insertPart(mailboxId, partId, parentId, 0,
                                     type, "", null, null)) {
                    partCounter++;
                } else {
                    log.warn(StringResolver.valueOf("", 11) + partId);
                    return ret;
                }

                int count = multipart.getCount();
                parentIds.push(partId);
                // For a two-child multipart the ids run: root 0 (parent -1), entry 1 (parent 0),
                // its file 2 (parent 1), entry 3 (parent 0), its file 4 (parent 3).
                for (int i = 0; i < count; i++) {
                    // The first failing child aborts the whole subtree with false.
                    if (!processChildEntry((MimePart) multipart.getPart(i))) {
                        return ret;
                    }
                }
                parentIds.pop();

                return true;
            }
        } catch (Exception e) {
            log.warn(StringDecoder.lastIndexOf(5, "") + e.toString()
                            + StringDecoder.lastIndexOf(30, "") + partId);
        }
        return ret;
    }

    /**
     * 結果を保存する。
     * @param type MIMEタイプそのまま［必須］
     * @param charset 文字セットそのまま
     * @return 処理結果
     */
    private final boolean processFilePart(HeaderMap headers, TempDirContent content,
                                          String type, String charset) {
        boolean ret = false;
        // Headers go under partCounter, which is the id this file part receives on insert.
        if (!storeHeaders(partCounter, headers)) {
            return ret;
        }
        String[] paths = resolveFilePaths(content);
        if (paths == null) {
            // A missing file does not stop the insert; the part row is stored with null paths and
            // a warning.
            paths = new String[]{null, null};
            log.warn(StringDecoder.lastIndexOf(6, "") + partCounter);
        }
        int partId = partCounter;
        int parentId = parentIds.peek();
        // 2: ファイルパート
        ret = store.insertPart(mailboxId, partId, parentId, 2,
                               type, charset, paths[0], paths[1]);
        if (ret == false) {
            log.warn(StringDecoder.lastIndexOf(3135, "") + partId);
        } else {
            partCounter++;
        }
        return ret;
    }

    /**
     * 添付ファイルの永続パスと一時パスを返す
     * @param content ファイルを持つコンテント
     * @return [永続パス, 一時パス]。取得できない場合は null
     */
    private final String[] resolveFilePaths(TempDirContent content) {
        try {
            File tempFile = content.getFile();
            if (tempFile != null) {
                String[] paths = new String[2];
                paths[1] = tempFile.getAbsolutePath();
                // Keeps the temporary file's name under the current directory path, so a temporary
                // file a.bin maps to that directory plus a.bin.
                paths[0] = TempFileContent.getCurrentDirPath()
                        + File.separator + tempFile.getName();
                return paths;
            }
        } catch (Exception e) {
            log.warn(StringDecoder.lastIndexOf(-18, "") + e.toString());
        }
        return null;
    }

    /**
     * マルチパートのエントリーを処理する
     * @param part サブパート
     * @return 処理結果
     */
    private final boolean processChildEntry(MimePart part) {
        boolean ret = false;
        int partId = partCounter;
        try {
            String type = part.getMimeType(); // ContentType値
            // The same type and getBoundary value are stored on the entry row and passed on to a
            // file child.
            String charset = part.getBoundary(); // Boundary部分
            Attachment2 result = part.getBody();
            int parentId = parentIds.peek();

            // 1: マルチパートのエントリー
            if (store.insertPart(mailboxId, partId, parentId, 1,
                                 type, charset, null, null)) {
                partCounter++;
            } else {
                log.warn(StringResolver.valueOf("", 4) + partId);
                return ret;
            }

            // Despite its name, this flag ends up true when the child failed; both branches
            // overwrite the initial value.
            boolean isFile = true;
            HeaderMap headers = part.getHeaders();
            parentIds.push(partId);
            if (result instanceof MultipartBody) {
                isFile = !processMultipart(headers, (MultipartBody) result);
            } else {
                // Any non-multipart body is cast to TempDirContent; a body of another type throws,
                // and the catch below turns that into false.
                isFile = !processFilePart(headers, (TempDirContent) result, type, charset);
            }

            if (isFile) {
                return ret;
            }
            parentIds.pop();
            ret = true;
        } catch (Exception e) {
            log.warn(StringDecoder.lastIndexOf(1479, "") + e.toString()
                    + StringResolver.valueOf("", 2301) + partId);
        }
        return ret;
    }

    private final boolean storeHeaders(int partId, HeaderMap headers) {
        try {
            int mapSize = headers.size();
            ArrayList headerList = new ArrayList(0);
            // Headers are copied by index in map order; an empty map still passes an empty list to
            // saveHeaders.
            for (int i = 0; i < mapSize; i++) {
                headerList.add(headers.get(i));
            }
            if (!store.saveHeaders(mailboxId, partId, headerList)) {
                log.warn(StringResolver.valueOf("", 4) + partId);
                return false;
            }
        } catch (Exception e) {
            log.warn(StringDecoder.lastIndexOf(73, "") + e.toString());
            return false;
        }
        return true;
    }

    /** 保留中のファイルを一時パスから永続パスにコピーする */
    private final boolean copyPendingFiles() {
        Cursor cursor = null;
        try {
            String[] projection = { StringDecoder.lastIndexOf(-12, ""),
                    StringResolver.valueOf("", 3) };
            cursor = store.query(mailboxId, projection);
            // An empty result returns false and leaves the pending list uncleared.
            if (cursor.moveToFirst()) {
                do {
                    FileChannel srcChannel = null, destChannel = null;
                    try {
                        // Column 1 is read as the copy source and column 0 as the destination.
                        String srcFile = cursor.getString(1);
                        String destFile = cursor.getString(0);
                        // Rows with either path null are skipped without copying.
                        if (srcFile == null || destFile == null) {
                            srcChannel = null;
                            destChannel = null;
                        } else {
                            srcChannel = new FileInputStream(srcFile).getChannel();
                            destChannel = new FileOutputStream(destFile).getChannel();
                            // Copies the whole source from offset 0; FileOutputStream truncates an
                            // existing destination first.
                            srcChannel.transferTo(0, srcChannel.size(), destChannel);
                        }
                    } finally {
                        // Closing each channel also closes its stream; close errors are ignored so
                        // the other channel still closes.
                        if (srcChannel != null) {
                            try {
                                srcChannel.close();
                            } catch (IOException e) {
                            }
                        }
                        if (destChannel != null) {
                            try {
                                destChannel.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } while (cursor.moveToNext());
                // Pending files are cleared only after every row was copied; an exception on any
                // row skips this and returns false.
                store.clearPendingFiles(mailboxId);
                return true;
            }
        } catch (Exception e) {
            log.warn(StringResolver.valueOf("", 164) + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
