/*
 * Loads attachments in the background and keeps them in one list per owner, with cleanup of the
 * temporary files. Each nested FileTask runs as an AsyncTask. runRequest starts a load through the
 * MediaStorageManager singleton, adds the result to the owner's list and returns a status code.
 * cancelRequest and runRequest take the same lock on the task, so a request is not started after
 * the task has been cancelled. The two create methods wrap a file or a byte array with a
 * ContentType found from its MIME type. deleteFiles removes the files from disk and empties the
 * list.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 添付ファイルの取得処理と一時ファイルの管理を行う非同期処理の基底クラス
 */
public abstract class FileTaskState extends BaseTask {

  /** ログ */
  private static final Logger logger = 
    LogFactory.getLogger(
      StringDecoder.lastIndexOf(459, ""));
  /**
   * Shared by every FileTask of this owner: runRequest appends to it and deleteFiles empties it.
   * getFiles and getFileList both return this same list object.
   */
  private final ArrayList<Attachment> files =
      new ArrayList<Attachment>();

  public static ArrayList getFiles(FileTaskState owner) {
    return owner.files;
  }

  public static Logger getLogger() {
    return logger;
  }

  protected abstract class FileTask<Params, Progress, Result>
    extends AsyncTask<Params, Progress, Result> {

    /**
     * Handle of the load in progress. It is written in runRequest and read in cancelRequest, both
     * under the lock on this task.
     */
    private MediaStorageManager.DownloadHandle requestHandle;

    public FileTask() {
    }

   /**
    * リクエスト時の処理
    */
    public int runRequest(final DownloadSource request) {
        logger.printMethodEnter(StringResolver.valueOf("", 
                1107));
        int result;
        final MediaStorageManager mgr = MediaStorageManager
                .getInstance();
        // The cancel check and the start of the load share the lock with cancelRequest. If
        // cancellation comes first, 10001 is returned without loading. Otherwise the handle is set
        // before cancelRequest can read it.
        synchronized (this) {
            // キャンセル済みの場合は処理を行わない
            if (isCancelled()) {
                return 10001;
            }
            requestHandle = mgr
                    .loadAsync(request, DeliveryKind.values());
        }
        try {
            // Only a successful result is added to the list. A MailException5 is logged and turned
            // into a status code instead.
            files.add(requestHandle.getResult());
            result = 10000;
        } catch (MailException5 e) {
            FileTaskState.getLogger().error(e);
            result = toErrorCode(e);
        }
        FileTaskState.getLogger().printMethodExit(StringResolver.valueOf(
                "", 8) + result);
        return result;
    }

    /**
     * リクエストをキャンセルし、結果を伝える
     * 
     * @return {@code true}の場合は実行中にキャンセルを開始、{@code false}の場合は
     *         すでにキャンセルを開始するか、キャンセルできない状態にある
     */
    public boolean cancelRequest() {
        FileTaskState.getLogger().printMethodEnter(
                StringDecoder.lastIndexOf(-5, ""));
        boolean result;
        synchronized (this) {
            // The handle is null when no load has started yet, and then only the AsyncTask is
            // cancelled. cancel(false) does not interrupt the worker thread.
            if (requestHandle != null)
                requestHandle.cancel(true);
            result = cancel(false);
        }
        FileTaskState.getLogger().printMethodExit(
                StringDecoder.lastIndexOf(68, 
                        "") + result);
        return result;
    }

    /**
     * Maps the exception's code to a status. For example, code 1 gives 11007 without a network and
     * 11026 with one. Code 5 gives 10001, the same value runRequest returns when already
     * cancelled. Any unknown code gives 11110.
     */
    public int toErrorCode(MailException5 e) {
        int result = 0;
        try {
            switch (e.getErrorCode()) {
            case 1:
                result = !ConnectionState.isNetworkAvailable() ? 11007 : 11026;
                break;
            case 2:
                result = 11111;
                break;
            case 3:
                result = 11112;
                break;
            case 4:
                result = 11113;
                break;
            case 5:
                result = 10001;
                break;
            default:
                result = 11110;
                break;
            }
        } catch (FileException2 e1) {
        }
        return result;
    }

    /**
     * ファイルからの要求の作成
     */
    public DownloadSource createFileRequest(File file, String type, String name) {
        // Returns null when building the source throws FileException2.
        DownloadSource result = null;
        try {
            result = new FileContentSource(file, type, resolveCharset(type, name));
        } catch (FileException2 e) {
        }
        return result;
    }

    /**
     * メモリ上のデータからの要求の作成
     */
    public DownloadSource createBytesRequest(byte[] bytes, String type, String name) {
        DownloadSource result = null;
        try {
            result = new InMemoryPartSource(bytes, type, resolveCharset(type, name));
        } catch (FileException2 e) {
        }
        return result;
    }

    /**
     * 引数から求めた種別に一致する{@link ContentType}を返す。一致するものがない場合は{@code null}
     */
    private final ContentType resolveCharset(String toFind, String extension) {
        try {
            String contentType = FileTypes.getMimeType(toFind, extension);
            for (ContentType c : ContentType.values()) {
                if (c.getMimeType().equalsIgnoreCase(contentType)) {
                    return c;
                }
            }
            return null;
        } catch (FileException2 e) {
            return null;
        }
    }
  }

  /**
   * 現在保持しているファイルオブジェクトの一覧を返す
   * 
   * @return 現在保持しているファイルオブジェクトの一覧
   */
  public ArrayList<Attachment> getFileList() {
    return files;
  }

  /**
   * 保持しているファイルを削除し、一覧を空にする
   */
  public void deleteFiles() {
    // Each file is deleted through the path of its URI. Entries without a path are skipped, and
    // only successful deletes are logged. The list is cleared in every case.
    for (Attachment a : files) {
       String filepath = a.getUri().getPath();
       if (filepath != null) {
           File f = new File(filepath);
           if (f.delete()) {
               logger.debug(StringResolver.valueOf("",
                       4)
                               + filepath);
           }
       }
    }
    files.clear();
 }

}
