/*
 * Saves mail messages as files in storage directories, then lists them, renames them and draws
 * thumbnail previews of them. The static entry points do the heavy work off the main thread:
 * saveMessage and saveMessageRaw write on a worker thread, and startScan runs ScanTask, which
 * hands its entries to reconcileIndex. Results come back on the main thread through mainHandler.
 * Each instance describes one saved file by its directory, its name without suffix and its subject
 * alias, and createThumbnail starts a PreviewTask that draws that file off-screen and writes a
 * scaled JPEG under CACHE_ROOT. The static state (activeCount, scanTask, busy, workerThread) is
 * shared by every instance, and per-account index records give the scan result its newest-first
 * order.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.activity.core.HtmlMessagePreview;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * プレビューキャッシュアクセサ
 */
public class MessagePreviewCache {

    /** 保存可能件数 */
    private static final int MAX_PIECES = 200;

    /** 空文字 */
    private static final String ZERO_CHAR = "";

    /** サムネールの縦幅(dp) */
    private static final int THUMB_HEIGHT_DP = 160;

    /** サムネールの横幅(dp) */
    private static final int THUMB_WIDTH_DP = 108;

    /** 描画結果が空白だった場合のリトライ上限 */
    private static final int RETRY_LIMIT = 2;

    /** 読込完了から描画までの待ち時間(ms) */
    private static final int RENDER_DELAY_MS = 100;

    /** リトライ間隔(ms) */
    private static final int RETRY_DELAY_MS = 300;

    /** 最後のリトライの間隔(ms) */
    private static final int LONG_RETRY_DELAY_MS = 2000;

    private static final boolean PREVIEW_ENABLED = false;

    /** ファイル名(拡張子なし) */
    private String name = null;

    /** 件名 */
    private String alias = null;

    /** 格納ディレクトリ */
    private String directory = null;

    /** プレビュー実行タスク */
    private PreviewTask previewTask;

    /** メインスレッドに処理を戻すためのハンドラ */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 空白判定の描画回数 */
    private static int activeCount;

    /** スキャンタスク */
    private static ScanTask scanTask;

    /** スキャン結果 */
    public interface ResultListener {
        /**
         * Receives the scan outcome: 10000 with the entries, or 10002 with null entries when no
         * saved file was found or loadSingleEntry rejected the file name. A cancelled ScanTask
         * never reaches this method, because AsyncTask calls onCancelled instead of onPostExecute.
         */
        public void onListed(final int status, final MessagePreviewCache[] steps);

        public void onStatus(final int status, final int result);
    }

    /** プレビュー描画に使用するアクティビティ */
    public Activity activity = null;


    /** 文字列取得用の空文字 */
    private static final String EMPTY_TEXT_F = ZERO_CHAR;
    /** サムネール画像の保存先 */
    private static final String CACHE_ROOT = PathProvider.getPath(PathProvider.StorageKeys.THUMBNAIL) + StringDecoder.lastIndexOf(999, EMPTY_TEXT_F);
    /** ロガー */
    private static final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf(EMPTY_TEXT_F, 40));
    /** 保存スレッド */
    private static Thread workerThread = null;

    /** 保存中断要求フラグ */
    private static boolean busy = false;

    /** プレビューの表示操作 */
    private class PreviewTask extends AsyncTask<Void, Void, Integer> implements ObservableValue<ContentWriter> {
        /** HTMLプレビュー */
        private HtmlMessagePreview preview;
        /** サムネールのファイル */
        private String thumbPath;
        /** 対象のファイル */
        private String sourcePath;
        /** 読み込んだコンテンツ */
        private ContentWriter loadedContent;
        /** ロガー */
        private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf(EMPTY_TEXT_F, 5));
        /** プレビュー結果の遅延描画 */
        private Runnable renderTask = new Runnable() {

            // Runs on the main thread RENDER_DELAY_MS after loading finishes, and again on each
            // retry. It draws the laid-out preview into a full-size bitmap and scales it to
            // thumbnail size. If the result is all white it reposts itself; otherwise it writes
            // the JPEG and wakes the background thread waiting in generateThumbnail.
            @Override
            public void run() {

                FileOutputStream fos = null;

                // A cancelled task stops here, before any drawing or file writing.
                if(isCancelled()) {
                    return;
                }

                Bitmap work = null;
                Bitmap scaledDown = null;

                // The preview is drawn at its full laid-out size (width × height from the
                // constructor) and shrunk afterwards, so the page content is drawn the way it was
                // measured.
                Bitmap sizedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sizedBitmap);
                preview.draw(canvas);

                // Thumbnail pixels are the dp size times density. At density 3.0 (480 dpi) this
                // gives 324 × 480 pixels, and at 1.5 it gives 162 × 240; the int cast drops any
                // fraction.
                int scaleWidth = (int) (THUMB_WIDTH_DP * density);
                int scaleHeight = (int) (THUMB_HEIGHT_DP * density);
                // Passing false turns off bilinear filtering for the downscale.
                scaledDown = Bitmap.createScaledBitmap(sizedBitmap, scaleWidth, scaleHeight, false);

                // The blank check runs on the scaled copy, so it compares far fewer pixels than
                // the full-size bitmap would need.
                boolean result = isBlank(scaledDown, scaleWidth, scaleHeight);
                // The full-size bitmap is recycled at once; only the scaled copy is used from here
                // on.
                work = sizedBitmap;
                sizedBitmap = null;
                work.recycle();
                work = null;

                // 描画が完了していない(真っ白)場合は間を置いて再描画する
                if (result) {
                    // Trace with RETRY_LIMIT 2 and activeCount reset to 0 by the load event. The
                    // first blank draw raises the count to 1 and retries after RETRY_DELAY_MS. The
                    // second raises it to 2 and waits LONG_RETRY_DELAY_MS. The third raises it to
                    // 3, skips this branch and saves the blank image, so the waiting thread is
                    // still released.
                    MessagePreviewCache.incrementActiveCount();
                    if (MessagePreviewCache.getActiveCount() <= RETRY_LIMIT) {
                        if (scaledDown != null) {
                            // The blank scaled bitmap is thrown away; the next attempt draws a
                            // fresh one.
                            scaledDown.recycle();
                        }
                        int delay = MessagePreviewCache.getActiveCount() == RETRY_LIMIT ? LONG_RETRY_DELAY_MS : RETRY_DELAY_MS;
                        // The same runnable is reposted, so generateThumbnail stays blocked in
                        // wait() until some attempt reaches the save and notifyAll below.
                        MessagePreviewCache.getMainHandler().postDelayed(PreviewTask.this.renderTask, delay);
                        return;
                     }
                }

                try {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            // Quality 100 keeps the JPEG at full quality. The bytes are gathered
                            // in memory first and then written to the file in one call.
                            scaledDown.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] thumbs = baos.toByteArray();

                            File thumbFile = new File(thumbPath);
                            BufferedOutputStream bos = null;
                            try {
                                fos = new FileOutputStream(thumbFile);
                                bos = new BufferedOutputStream(fos, 32768);
                                bos.write(thumbs, 0, thumbs.length);
                                bos.flush();
                                // sync forces the written bytes to the device before the streams
                                // are closed and the waiting thread is released.
                                fos.getFD().sync();

                            } catch (FileNotFoundException e) {
                                // A thumbnail file that cannot be created is only logged. The
                                // monitor is still notified, and the task still reports its normal
                                // result and thumbPath.
                                MessagePreviewCache.getLogger().warn(StringResolver.valueOf(EMPTY_TEXT_F, 113), e);

                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        MessagePreviewCache.getLogger().warn(StringDecoder.lastIndexOf(119, EMPTY_TEXT_F), e);
                                    }
                                }
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        MessagePreviewCache.getLogger().warn(StringDecoder.lastIndexOf(117, EMPTY_TEXT_F), e);
                                    }
                                }
                            }
                        } finally {
                            baos.close();
                        }

                    } catch (SyncFailedException e) {
                        MessagePreviewCache.getLogger().warn(StringResolver.valueOf(EMPTY_TEXT_F, -4), e);

                    } catch (IOException e) {
                        MessagePreviewCache.getLogger().warn(StringResolver.valueOf(EMPTY_TEXT_F, 180), e);
                    }
                } finally {
                    // The scaled bitmap is recycled whether or not the write succeeded.
                    if (scaledDown != null) {
                        scaledDown.recycle();
                    }
                    scaledDown = null;
                }

                // Wakes generateThumbnail, which holds this monitor while it starts loading and
                // then waits on it. The notify comes after the file write, so onPostExecute
                // reports a thumbnail that is already on disk.
                synchronized (preview) {
                    preview.notifyAll();
                }

            }

        };
        /** HTMLプレビューの横幅 */
        private final int width;
        /** HTMLプレビューの縦幅 */
        private final int height;
        /** 端末の密度 */
        private final double density;
        /** サムネール処理結果のコールバック */
        private final PreviewResultListener callback;

        /**
         * Stores the display size in portrait orientation, with the shorter side as width. For a
         * 1920 × 1080 display, width becomes 1080 and height 1920; a square display keeps both
         * equal. density is densityDpi / 160, as computed in createThumbnail.
         */
        PreviewTask(final int width, final int height, final double density, final PreviewResultListener listener) {

            // 短い方の辺を横幅とする
            if (height > width) {
                this.width  = width;
                this.height = height;

            } else {
                this.width  = height;
                this.height = width;
            }

            this.density = density;
            this.callback = listener;
        }

        /**
         * Runs on the main thread before doInBackground. It creates the preview for activity and
         * makes this task its content source, which the preview reads through getValue. It then
         * measures and lays out the preview at exactly width × height so that draw works later.
         * The preview must exist before generateThumbnail synchronizes on it.
         */
        @Override
        public void onPreExecute() {
            try {
                preview = new HtmlMessagePreview(activity);
                preview.setContentSource(this);
                preview.setVisibility(View.VISIBLE);
                preview.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                preview.layout(0, 0, preview.getMeasuredWidth(), preview.getMeasuredHeight());
                preview.clearCache(false);

            } catch (IgnoredException e) {
            }
        }

        /**
         * Called on the main thread in place of onPostExecute once the task has been cancelled. It
         * tears down the preview the same way finishPreview does, then reports 10001 with no path
         * to the callback.
         */
        @Override
        public void onCancelled () {
            try {

                if(preview != null) {
                    preview.setVisibility(View.GONE);
                    preview.release();
                    preview.destroy();
                    preview = null;
                }

                if (callback != null) {
                    notifyResult(10001, null, callback);
                }

            } catch (IgnoredException e) {
            }
        }

        /**
         * Runs generateThumbnail on the executor thread; an IgnoredException leaves the result
         * null.
         */
        @Override
        public Integer doInBackground(Void... voids) {
            Integer result = null;
            try {
                result = generateThumbnail(voids);
            } catch (IgnoredException e) {
            }
            return result;
        }

        /**
         * Returns 10000 when the thumbnail already exists or has been drawn, 10001 when the task
         * was cancelled before drawing, and 10002 when the file lacks the expected header. The
         * subject is read and stored as alias first, so a run that finds an existing thumbnail
         * still refreshes alias. Drawing blocks this thread until renderTask calls notifyAll.
         */
        public Integer generateThumbnail(Void... voids) {
            int result = 10000;

            sourcePath = getFilePath();
            String title = readTitle(MessagePreviewCache.this, sourcePath);
            setAlias(MessagePreviewCache.this, title);

            // getThumbnailPath returns an empty string when the source file is missing, and new
            // File("") does not exist. That case goes on to hasValidHeader, whose FileInputStream
            // fails, so the result is 10002 with a null path.
            thumbPath = getThumbnailPath();
            File thumbFile = new File(thumbPath);
            if (isCancelled()) {
                result = 10001;

            } else {
                if (false == thumbFile.exists()) {
                    try {
                        // Only files that start with the expected header are drawn; any other file
                        // gets a null thumbPath and 10002.
                        if (MessagePreviewCache.hasValidHeader(sourcePath)) {

                            InputStream fis = new BufferedInputStream(new FileInputStream(sourcePath));

                            try {
                                // ヘッダ部分を読み飛ばす
                                int bytesSkipped = 0;
                                // The header is skipped so the preview receives only the message
                                // that follows it. skip may move fewer bytes than asked, so the
                                // loop keeps asking for the remainder until the running total
                                // reaches the header length.
                                String skipFrom = StringResolver.valueOf(EMPTY_TEXT_F, 107);
                                while (bytesSkipped < skipFrom.length()) {
                                    String decodeForm = StringDecoder.lastIndexOf(3, EMPTY_TEXT_F);
                                    int request = decodeForm.length();
                                    int skipped = (int) fis.skip(request - bytesSkipped);
                                    bytesSkipped += skipped;
                                }

                                // The lock on preview is held from setting the content until
                                // wait(). wait() releases the lock, which lets renderTask's
                                // synchronized notifyAll run on the main thread.
                                synchronized (preview) {
                                    // loadedContent is what getValue hands to the preview, so it
                                    // must be set before startLoading is called.
                                    loadedContent = new ContentWriter(fis);
                                    preview.setProgressListener(new ProgressListener2() {
                                        public void onEvent(int event) {
                                            // Event 4 marks loading as finished: the shared retry
                                            // counter goes back to 0 and the first draw is
                                            // scheduled RENDER_DELAY_MS later on the main thread.
                                            if (event == 4) {
                                                setActiveCount(0);
                                                MessagePreviewCache.getMainHandler().postDelayed(renderTask, RENDER_DELAY_MS);
                                            }
                                        }
                                    });
                                    preview.startLoading();
                                    try {
                                        // 描画完了の通知を待つ
                                        preview.wait();

                                    } catch (InterruptedException e) {
                                    }
                                }

                            } catch (MailException10 e) {
                                // Content and I/O failures are turned into an unchecked Error
                                // instead of being reported through a status code.
                                throw new Error(e);

                            } finally {
                                // The input stream is closed only after wait() returns, that is,
                                // after the drawn thumbnail has been saved.
                                fis.close();
                            }

                        } else {
                            thumbPath = null;
                            result = 10002;
                        }

                    } catch (IOException e) {
                        throw new Error(e);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            try {
                finishPreview(result);
            } catch (IgnoredException e) {
            }
        }

        /**
         * Releases and destroys the preview on the main thread, then posts the result code and
         * thumbPath to the callback. thumbPath is null when the header check failed.
         */
        protected void finishPreview(Integer result) {
            if (preview != null) {
                preview.setVisibility(View.GONE);
                preview.release();
                preview.destroy();
                preview = null;
            }

            if (callback != null) {
                notifyResult(result.intValue(), thumbPath, callback);
            }

        }

        /**
         * Listener registration does nothing here. The preview only pulls content through
         * getValue, and the other mutators throw because this task is a read-only source.
         */
        @Override
        public void add2(ObservableValue.Listener<ContentWriter> observer) {
        }

        @Override
        public void remove2(ObservableValue.Listener<ContentWriter> observer) {
        }

        @Override
        public void setValue(int event, ContentWriter content) {
            throw new UnsupportedOperationException();

        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<ObservableValue.Listener<ContentWriter>> getAll() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void refresh() {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns null until generateThumbnail has opened the file.
         */
        @Override
        public ContentWriter getValue() {
            return loadedContent;
        }

        @Override
        public int getIndex() {
            return 0;
        }
    }

    /**
     * Lists the saved files in every storage directory on a pool thread and builds one entry per
     * file. It hands the entries to the listener, ordered by reconcileIndex unless the mailbox is
     * locked.
     */
    private static class ScanTask extends AsyncTask<Void, Void, Integer> {

        /** ロガー */
        private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf(EMPTY_TEXT_F, 3));
        /** スキャン結果 */
        private MessagePreviewCache[] results;
        /** スキャン結果コールバック */
        private final ResultListener listener;

        ScanTask(final ResultListener listener) {
            this.listener = listener;
        }

        /**
         * On cancellation, stops any thumbnail task started for the entries of this scan's
         * results.
         */
        @Override
        public void onCancelled(Integer result) {
            try {
                cancelPreviews(result);
            } catch (IgnoredException e) {
            }
        }

        @Override
        public Integer doInBackground(Void... params) {
            Integer status = null;
            try {
                status = scanEntries(params);
            } catch (IgnoredException e) {
            }
            return status;
        }

        /**
         * Null slots from collectStorageDirs and paths that are not directories are skipped. The
         * result is 10001 when the task is cancelled between directories or at the end, 10002 when
         * no file was found, and 10000 otherwise.
         */
        public Integer scanEntries(Void... params) {
            int result = 10000;
            MessagePreviewCache current = null;
            ArrayList<MessagePreviewCache> resultList = new ArrayList<>();

            String[] dirs = MessagePreviewCache.listStorageDirs();
            for (String dir : dirs) {
                if (isCancelled()) {
                    result = 10001;
                    break;
                }

                if (dir != null) {
                    File cacheDir = new File(dir);
                    if (cacheDir.isDirectory()) {
                        String[] names = MessagePreviewCache.listCacheFiles(cacheDir);
                        if (names != null) {
                            for (String name : names) {
                                current = new MessagePreviewCache();
                                String suffix = StringDecoder.lastIndexOf(94, EMPTY_TEXT_F);
                                // The suffix string is used only for its length; the entry name is
                                // the file name with that many trailing characters removed.
                                String trimmed = name.substring(0, name.length() - suffix.length());

                                setName(current, trimmed);
                                setDirectory(current, dir);
                                resultList.add(current);
                            }
                        }
                    }
                }
            }

            if (isCancelled()) {
                result = 10001;

            } else {
                if (resultList.size() == 0) {
                    result = 10002;

                } else {
                    // While the mailbox is locked, the index records are left alone and entries
                    // keep directory-listing order. Otherwise reconcileIndex updates the records,
                    // deletes stray thumbnails and sorts newest first. reconcileIndex can return
                    // null, which then reaches the listener together with 10000.
                    if (CarrierMailHelper.isMailboxLocked()) {
                        results = (MessagePreviewCache[]) resultList.toArray(new MessagePreviewCache[resultList.size()]);

                    } else {
                        results = syncIndex((MessagePreviewCache[]) resultList.toArray(new MessagePreviewCache[resultList.size()]));
                    }
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer status) {
            try {
                deliverResult(status);
            } catch (IgnoredException e) {
            }
        }

        /**
         * Clears the static scanTask so a later startScan or cancelScan no longer sees this
         * finished task, then reports the status and entries.
         */
        protected void deliverResult(Integer status) {
            setScanTask(null);

            if (listener != null) {
                listener.onListed(status.intValue(), results);
            }
        }

        protected void cancelPreviews(Integer status) {
            if (results != null) {
                for(MessagePreviewCache preview : results) {
                    // Each entry cancels its own PreviewTask, which reports 10001 to that task's
                    // listener.
                    preview.cancelPreview();
                }
            }
        }
    }

    /**
     * 保存済みプレビューの一覧を作成する
     *
     * @param listener スキャン結果の通知先
     * @return 常に true
     */
    public static boolean startScan(final ResultListener listener) {
        // Only one scan is tracked. A running scan is cancelled without interrupting its thread;
        // its onCancelled then stops its entries' previews, and its onPostExecute is never called.
        if (scanTask != null) {
            scanTask.cancel(false);
        }
        scanTask = new ScanTask(listener);
        // The scan runs on the shared thread pool, not on the serial executor that
        // AsyncTask.execute would use.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * スキャンをキャンセルする
     */
    public static void cancelScan() {
        if (scanTask != null) {
            scanTask.cancel(false);
            scanTask = null;
        }
    }

    /** ファイルパスからインスタンスを生成する */
    public static MessagePreviewCache fromFilePath(String filePath){
        // Splits the path into parent directory and file name and strips the suffix by length. A
        // name shorter than the suffix throws IndexOutOfBoundsException, which is logged, and null
        // is returned. Unlike a scan, this does not read the subject into alias.
        MessagePreviewCache image = null;

        File str = new File(filePath);
        String fileDir = str.getParent() + EMPTY_TEXT_F;
        String fileName = str.getName();

        try {
            String suffix = StringDecoder.lastIndexOf(595, EMPTY_TEXT_F);
            fileName = fileName.substring(0, fileName.length() - suffix.length());

            image = new MessagePreviewCache();
            image.name = fileName;
            image.directory = fileDir;

        } catch (IndexOutOfBoundsException e) {
            logger.warn(StringDecoder.lastIndexOf(55, EMPTY_TEXT_F), e);
        }

        return image;

    }


    /**
     * 単一ファイルのプレビュー情報を読み込む
     *
     * @param filePath メッセージファイルのフルパス
     * @param listener 結果の通知先
     * @return 読込開始の可否
     */
    public static boolean loadSingleEntry(String filePath, final ResultListener listener) {
        // The name check, and an early 10002 when it fails, happen on the caller's thread. For a
        // valid name, the subject is read and the listener is called later on the main thread with
        // 10000. Returns false only when the name is rejected.
        boolean result = true;
        final MessagePreviewCache image = new MessagePreviewCache();
        final ArrayList<MessagePreviewCache> list = new ArrayList<MessagePreviewCache>();

        File str = new File(filePath);
        String fileDir = str.getParent() + EMPTY_TEXT_F;
        String fileName = str.getName();

        try {
            String suffix = StringDecoder.lastIndexOf(6, EMPTY_TEXT_F);
            fileName = fileName.substring(0, fileName.length() - suffix.length());

        } catch (IndexOutOfBoundsException e) {
            result = false;
            // The listener is called directly here, not through mainHandler, so it runs on the
            // caller's thread.
            listener.onListed(10002, null);
        }

        if (result) {
            image.name = fileName;
            image.directory = fileDir;

            list.add(image);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MessagePreviewCache first = list.get(0);
                        // On this path the subject is parsed from the whole file on the main
                        // thread.
                        String title = readTitle(first, first.getFilePath());
                        setAlias(first, title);

                        list.add(0, first);
                        listener.onListed(10000, list.toArray(new MessagePreviewCache[0]));

                    } catch (IgnoredException e) {
                    }
                }
            });
        }
        return result;
    }

    /**
     * サムネール画像生成
     *
     * @param listener 生成結果の通知先
     * @return 生成開始の可否
     */
    public boolean createThumbnail(final PreviewResultListener listener) {
        // Returns false with no callback when activity or directory is null, or when CACHE_ROOT
        // cannot be created. Otherwise it returns true, and the listener later receives a code and
        // a path on the main thread.
        boolean result = true;

        if (activity == null) {
            result = false;

        } else if (directory == null) {
            result = false;

        } else {

            File cacheDir = new File(CACHE_ROOT);
            // mkdirs also creates missing parents; if it fails, no thumbnail could be written, so
            // the method gives up here.
            if (false == cacheDir.isDirectory()) {
                if (false == cacheDir.mkdirs()) {
                    result = false;
                }
            }

            if (result) {
                WindowManager windowManager = (WindowManager) activity.getSystemService(StringDecoder.lastIndexOf(3, EMPTY_TEXT_F));
                Display display = windowManager.getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);

                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // densityDpi / 160 is the dp-to-pixel factor; for example, 320 dpi gives 2.0 and
                // 240 dpi gives 1.5.
                double density = metrics.densityDpi / 160.0;

                // A cached thumbnail is reused at once only if the subject is already known.
                // Without an alias the task still runs: generateThumbnail reads the subject, finds
                // the thumbnail file and skips drawing.
                if ((new File(getThumbnailPath())).exists() && alias != null && alias.length() > 0) {
                    postResult(10000, getThumbnailPath(), listener);

                } else {
                    // A previous task of this entry is cancelled with interruption. Its
                    // onCancelled reports 10001 to its own listener, so only the new task reports
                    // a thumbnail.
                    if(previewTask != null){
                        previewTask.cancel(true);
                        previewTask = null;
                    }

                    previewTask = new PreviewTask(size.x, size.y, density, listener);
                    // Thumbnail tasks run on SerialExecutor.getInstance(), not on the pool that
                    // scans use.
                    previewTask.executeOnExecutor(SerialExecutor.getInstance());
                }
           }
        }

        return result;

    }

    /**
     * メッセージ保存
     *
     * 作業スレッドで保存し、結果は callback に通知する。
     *
     * @param retriever メール取得元
     * @param fileName 保存ファイル名
     * @param callback 保存結果の通知先
     * @return 保存処理を開始または結果を通知した場合 true
     */
    public static boolean saveMessage(MailRetriever retriever, final String fileName, final ResultCallback3 callback) throws MailException10 {
        // On the calling thread, checks report through postCode: 10002 when the retriever or
        // message is null, 11007 when no storage is mounted, 11024 for an empty name and 11020
        // when the file exists. The 10002 cases post a code but return false. busy is cleared
        // first so that an abort requested for an earlier save cannot cancel this one.
        boolean isAsync = false;
        busy = false;

        if (retriever == null) {
            logger.warn(StringDecoder.lastIndexOf(14, EMPTY_TEXT_F));
            postCode(10002, callback);

        } else {
            final MailMessage mail = retriever.getMessage();
            if (mail == null) {
                logger.warn(StringDecoder.lastIndexOf(1813, EMPTY_TEXT_F));
                postCode(10002, callback);

            } else {
                final Attachment2 thumbs = mail.getContent();
                // getStorageRoot returns null when neither primary nor secondary storage is
                // mounted.
                final String dirPath = getStorageRoot();

                if (dirPath == null) {
                    postCode(11007, callback);
                    isAsync = true;

                } else {
                    final File dir = new File(dirPath);
                    // A failed mkdir is only logged; the worker's later write then reports the
                    // failure.
                    if (false == dir.isDirectory()) {
                        if (false == dir.mkdir()) {
                            logger.warn(StringDecoder.lastIndexOf(4, EMPTY_TEXT_F));
                        }
                    }

                    if (TextUtils.isEmpty(fileName)) {
                        postCode(11024, callback);
                        isAsync = true;

                    } else {
                        final File target = new File(dirPath + fileName + StringDecoder.lastIndexOf(6, EMPTY_TEXT_F));

                    if (target.exists()) {
                        postCode(11020, callback);
                        isAsync = true;

                    } else {
                        // The worker repeats the existence check because another save may have
                        // created the file after the check above. Every outcome goes through
                        // notifyCode, which posts it to the main thread.
                        workerThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                               if (target.exists()) {
                                    notifyCode(11020, callback);

                                } else {
                                    // Names matching UniqueFileNames are refused with 11024, the
                                    // same code as an empty name.
                                    if (UniqueFileNames.containsMatch(fileName)) {
                                        notifyCode(11024, callback);

                                    } else {
                                        if (CarrierMailHelper.isSpecialAddress(target.getPath())) {
                                            notifyCode(11026, callback);

                                        } else {
                                            String[] list = MessagePreviewCache.listCacheFiles(dir);
                                            int count = list != null ? list.length : 0;
                                            // MAX_PIECES caps the directory. With 200 saved files
                                            // already present the save is refused with 11099,
                                            // while 199 still allows it. A directory that cannot
                                            // be listed counts as 0.
                                            if (count >= MAX_PIECES) {
                                                notifyCode(11099, callback);

                                            } else {
                                                FileOutputStream fos = null;
                                                BufferedOutputStream bos = null;

                                                int sResult = 10000;
                                                try {
                                                    fos = new FileOutputStream(target);
                                                    bos = new BufferedOutputStream(fos, 32768);
                                                    // A fixed prefix string goes in front of the message
                                                    // content; getBytes() encodes it with the platform
                                                    // default charset.
                                                    bos.write(StringResolver.valueOf(EMPTY_TEXT_F, 975).getBytes());

                                                    thumbs.writeTo(bos);
                                                    bos.flush();
                                                    // sync forces the data to the device. A
                                                    // SyncFailedException has its own branch but yields
                                                    // the same codes as other failures.
                                                    fos.getFD().sync();

                                                } catch (FileNotFoundException e) {
                                                    // Every write failure maps to 11023, or to 11007
                                                    // when CarrierMailHelper.isValidAddress rejects the
                                                    // target path.
                                                    logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, 1173), e);
                                                    sResult = 11023;
                                                    if (!CarrierMailHelper.isValidAddress(target.getPath())) {
                                                        sResult = 11007;
                                                    }

                                                } catch (SyncFailedException e) {
                                                    logger.warn(StringDecoder.lastIndexOf(2773, EMPTY_TEXT_F), e);
                                                    sResult = 11023;
                                                    if (!CarrierMailHelper.isValidAddress(target.getPath())) {
                                                        sResult = 11007;
                                                    }

                                                } catch (IOException e) {
                                                    logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, 3111), e);
                                                    sResult = 11023;
                                                    if (!CarrierMailHelper.isValidAddress(target.getPath())) {
                                                        sResult = 11007;
                                                    }

                                                } catch (MailException10 e) {
                                                    logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, 3), e);
                                                    sResult = 11023;
                                                    if (!CarrierMailHelper.isValidAddress(target.getPath())) {
                                                        sResult = 11007;
                                                    }

                                                } finally {
                                                    // Each stream is closed in its own try, so a failure
                                                    // closing one does not skip closing the other.
                                                    if (fos != null) {
                                                        try {
                                                            fos.close();
                                                        } catch (IOException e) {
                                                            getLogger().warn(StringDecoder.lastIndexOf(-109, EMPTY_TEXT_F), e);
                                                        }
                                                    }

                                                    if (bos != null) {
                                                        try {
                                                            bos.close();
                                                        } catch (IOException e) {
                                                            getLogger().warn(StringDecoder.lastIndexOf(13, EMPTY_TEXT_F), e);
                                                        }
                                                    }
                                                }

                                                // 保存中に中断要求があった場合はファイルを削除する
                                                if (isBusy()) {
                                                    // busy is set by markBusy from another thread. If it
                                                    // is set by the time writing ends, the written file
                                                    // is deleted, the flag is cleared and 10001 replaces
                                                    // the write result.
                                                    setBusy(false);

                                                    if (false == target.delete()) {
                                                        getLogger().warn(StringResolver.valueOf(EMPTY_TEXT_F, 3));
                                                    }
                                                    sResult = 10001;
                                                }

                                                notifyCode(sResult, callback);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        workerThread.start();
                        isAsync = true;
                        }
                    }
                }
            }
        }

        return isAsync;
    }

    /**
     * メッセージ保存(取得元指定)
     *
     * @param source メッセージ取得元
     * @param fileName 保存ファイル名
     * @param callback 保存結果の通知先
     * @return 常に true
     */
    public static boolean saveMessageRaw(MessageSource source, final String fileName, final ResultCallback3 callback) {
        // Follows the same checks and worker flow as saveMessage but writes the source's content.
        // It returns true even when a code was posted without starting a thread.
        // source.getContent(true) is called on the caller's thread before any check runs.
        busy = false;

        final ContentWriter content = source.getContent(true);
        final String dirPath = getStorageRoot();

        if (dirPath == null) {
            postCode(11007, callback);

        } else {
            final File dir = new File(dirPath);
            if (false == dir.isDirectory()) {
                if (false == dir.mkdir()) {
                    logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, 1479));
                }
            }

            if (TextUtils.isEmpty(fileName)) {
                postCode(11024, callback);

            } else {
                final File target = new File(dirPath + fileName + StringResolver.valueOf(EMPTY_TEXT_F, 155));

                if (target.exists()) {
                    postCode(11020, callback);

                } else {
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (target.exists()) {
                                notifyCode(11020, callback);

                            } else if (UniqueFileNames.containsMatch(fileName)) {
                                notifyCode(11024, callback);

                            } else if (CarrierMailHelper.isSpecialAddress(target.getPath())) {
                                notifyCode(11026, callback);

                            } else {
                                String[] list = MessagePreviewCache.listCacheFiles(dir);
                                int count = list != null ? list.length : 0;
                                if (count >= MAX_PIECES) {
                                    notifyCode(11099, callback);

                                } else {
                                    FileOutputStream fos = null;
                                    BufferedOutputStream bos = null;

                                    int sResult = 10000;
                                    try {
                                        fos = new FileOutputStream(target);
                                        bos = new BufferedOutputStream(fos, 32768);
                                        bos.write(StringResolver.valueOf(EMPTY_TEXT_F, 6).getBytes());

                                        content.writeTo(bos);
                                        bos.flush();
                                        fos.getFD().sync();

                                    } catch (FileNotFoundException e) {
                                        logger.warn(StringDecoder.lastIndexOf(435, EMPTY_TEXT_F), e);
                                        sResult = 11023;
                                        if (!CarrierMailHelper.isValidAddress(target.getPath())) {
                                            sResult = 11007;
                                        }

                                    } catch (SyncFailedException e) {
                                        logger.warn(StringDecoder.lastIndexOf(3, EMPTY_TEXT_F), e);
                                        sResult = 11023;
                                        if (!CarrierMailHelper.isValidAddress(target.getPath())) {
                                            sResult = 11007;
                                        }

                                    } catch (IOException e) {
                                        logger.warn(StringDecoder.lastIndexOf(5, EMPTY_TEXT_F), e);
                                        sResult = 11023;
                                        if (!CarrierMailHelper.isValidAddress(target.getPath())) {
                                            sResult = 11007;
                                        }

                                    } catch (MailException10 e) {
                                        logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, -20), e);
                                        sResult = 11023;
                                        if (!CarrierMailHelper.isValidAddress(target.getPath())) {
                                            sResult = 11007;
                                        }

                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException e) {
                                                getLogger().warn(StringResolver.valueOf(EMPTY_TEXT_F, 4), e);
                                            }
                                        }

                                        if (bos != null) {
                                            try {
                                                bos.close();
                                            } catch (IOException e) {
                                                getLogger().warn(StringDecoder.lastIndexOf(6, EMPTY_TEXT_F), e);
                                            }
                                        }
                                    }

                                    // 保存中に中断要求があった場合はファイルを削除する
                                    if (isBusy()) {
                                        // Same abort handling as in saveMessage: delete the
                                        // target, clear the flag and report 10001.
                                        setBusy(false);

                                        if (false == target.delete()) {
                                            getLogger().warn(StringResolver.valueOf(EMPTY_TEXT_F, 299));
                                        }
                                        sResult = 10001;
                                    }

                                    notifyCode(sResult, callback);
                                }
                            }
                        }
                    });
                    workerThread.start();
                }
            }
        }
        return true;
    }

    /**
     * プレビュー名変更
     *
     * @param fileName 新しいファイル名
     * @param callback 処理結果の通知先
     * @return 変更処理を開始した場合 true
     */
    public boolean renamePreview(final String fileName, final ResultCallback3 callback) {
        // Returns false with no callback when fileName, name or directory is null. Otherwise it
        // returns true, and the rename runs later on the main thread, always ending with
        // callback.onStatus.
        boolean result = false;

        try {
            if (fileName != null && name != null && directory != null) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // 10002 stays the result when every rename attempt on disk fails.
                        int renameResult = 10002;
                        String baseDir = directoryOf(MessagePreviewCache.this);
                        String oldName = nameOf(MessagePreviewCache.this);
                        File oldTitle = new File(baseDir + oldName + StringResolver.valueOf(EMPTY_TEXT_F, 93));
                        File newTitle = new File(baseDir + fileName + StringDecoder.lastIndexOf(-40, EMPTY_TEXT_F));

                        // Result codes: 11024 for an empty name, a private-use character or a
                        // UniqueFileNames match; 11032 when the target file already exists; 10000
                        // on success.
                        if (TextUtils.isEmpty(fileName)) {
                            renameResult = 11024;

                        } else if(newTitle.exists()){
                            renameResult = 11032;

                        } else {
                            boolean isInvalid = false;

                            // 外字(私用領域)を含む名前は不可
                            char[] chars = TextNormalizer.normalize(fileName).toString().toCharArray();
                            for (char ch : chars) {
                                if (Character.UnicodeBlock.PRIVATE_USE_AREA == Character.UnicodeBlock.of(ch)) {
                                    isInvalid = true;
                                    break;
                                }
                            }

                            if (isInvalid) {
                                renameResult = 11024;

                            } else {
                                if (UniqueFileNames.containsMatch(fileName)) {
                                    renameResult = 11024;

                                } else {
                                    // An entry without a subject only needs its file renamed. With
                                    // a subject, replaceInFile writes a copy whose subject line
                                    // carries the new name and deletes the old file; if no line
                                    // was replaced, the copy is deleted and a plain rename is
                                    // tried. The in-memory name and alias change only after the
                                    // disk step succeeds.
                                    if (aliasOf(MessagePreviewCache.this) == null || aliasOf(MessagePreviewCache.this).length() <= 0) {
                                        if (oldTitle.renameTo(newTitle)) {
                                            setName(MessagePreviewCache.this, fileName);
                                            renameResult = 10000;

                                        }
                                    } else {
                                        if (replaceInFile(oldTitle.getPath(), newTitle.getPath(), fileName)) {
                                            setAlias(MessagePreviewCache.this, fileName);
                                            setName(MessagePreviewCache.this, fileName);

                                            renameResult = 10000;

                                        } else {
                                            if (oldTitle.renameTo(newTitle)) {
                                                setName(MessagePreviewCache.this, fileName);

                                                renameResult = 10000;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The callback runs on the main thread, because the whole runnable was
                        // posted there.
                        callback.onStatus(renameResult);

                    }

                });
                result = true;
            }

        } catch (IgnoredException e) {
        }
        return result;

    }

    /**
     * 登録済みエントリのタイムスタンプを更新する
     *
     * @param filePath 対象ファイルのパス
     * @param now 更新時刻
     */
    public void touchEntry(String filePath, Calendar now) {
        // Replaces the index record whose label equals filePath with a new record stamped with
        // now; reconcileIndex later sorts the records by that timestamp. Only the first matching
        // record is replaced. Nothing happens without an account manager or a current session.
        long timeInMillis = now.getTimeInMillis();

        AccountManager3 accountManager = AccountManager3.requireInstance();
        if (accountManager != null) {
            AccountHolder account = accountManager.currentSession();
            if (account != null) {
                AddressListManager addressTable = AddressListManager.find(account.getAccountKey());

                String path = StringDecoder.lastIndexOf(4, EMPTY_TEXT_F);
                List<AddressListManager.AddressRecord> records = addressTable.getRecords(path);
                for (AddressListManager.AddressRecord record : records) {
                    if(record.getLabel().equals(filePath)){
                        addressTable.deleteRecord(record);
                        AddressListManager.AddressRecord replacement = new AddressListManager.AddressRecord(StringDecoder.lastIndexOf(61, EMPTY_TEXT_F), filePath, timeInMillis);
                        addressTable.saveRecord(replacement);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 画像表示の中止
     */
    public void cancelPreview() {
        // Cancels with interruption; the task's onCancelled then reports 10001 to its listener.
        if(previewTask != null){
            previewTask.cancel(true);
            previewTask = null;
        }
    }

    /**
     * 無題のプレビューファイル名
     *
     * @return 無題のプレビューのファイル名
     */
    public static String getDefaultName() {
        return StringResolver.valueOf(EMPTY_TEXT_F, 1083);
    }

    /**
     * 登録情報を一覧と同期し、新しい順に並べたプレビューを返す。
     * 一覧にないサムネールは削除する。
     *
     * @param steps プレビュー
     * @return 並べ替えたプレビュー
     */
    private static MessagePreviewCache[] reconcileIndex(MessagePreviewCache[] steps) {
        // Works in four passes over the current account's index. It drops records whose label
        // matches no entry path and adds a record stamped with the current time for each entry not
        // yet recorded. It then deletes files in CACHE_ROOT that belong to no existing entry, and
        // finally sorts records newest first and maps each one to its entry. Returns null when
        // there is no account manager or session, or on IgnoredException.
        MessagePreviewCache[] result = null;
        MessagePreviewCache target = null;
        int insertedCount = 0;
        boolean isExist = false;

        try {
            AccountManager3 accountManager = AccountManager3.requireInstance();
            if (accountManager != null) {
                AccountHolder currentAccount = accountManager.currentSession();
                if (currentAccount != null) {

                    AddressListManager addressTable = AddressListManager.find(currentAccount.getAccountKey());

                    // 一覧に存在しないレコードを削除する
                    List<AddressListManager.AddressRecord> records = addressTable.getRecords(StringDecoder.lastIndexOf(5, EMPTY_TEXT_F));
                    // Record labels are compared with getFilePath by exact string equality.
                    for (AddressListManager.AddressRecord record : records) {
                        isExist = false;
                        String path = record.getLabel();
                        for(MessagePreviewCache current : steps) {
                            if(path.equals(current.getFilePath())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            addressTable.deleteRecord(record);
                        }
                    }

                    Calendar cal = null;

                    records = addressTable.getRecords(StringDecoder.lastIndexOf(-65, EMPTY_TEXT_F));
                    List<String> thumbPaths = new ArrayList<String>();

                    // Entries are visited from last to first, so new records are created in
                    // reverse listing order.
                    for (int index = steps.length - 1; index >= 0; --index) {
                        target = steps[index];

                        String previewPath = target.getFilePath();
                        isExist = false;
                        for (AddressListManager.AddressRecord record : records) {
                            String storedPath = record.getLabel();
                            if(!previewPath.equals(storedPath)) {
                                continue;
                            }
                            isExist = true;
                            break;
                        }

                        // 未登録の場合は新規登録する
                        if (!isExist) {
                            cal = Calendar.getInstance();
                            AddressListManager.AddressRecord replacement = new AddressListManager.AddressRecord(StringDecoder.lastIndexOf(25, EMPTY_TEXT_F), previewPath, cal.getTimeInMillis());
                            addressTable.saveRecord(replacement);
                        }

                        // Only entries whose file still exists keep a thumbnail. The kept
                        // thumbnail name is computed from the directory and getDisplayName.
                        if (new File(target.getFilePath()).exists()) {
                            thumbPaths.add(buildThumbnailPath(target.getDirectory(), target.getDisplayName()));
                        }
                    }

                    File cacheDir = new File(CACHE_ROOT);
                    File[] thumbDir = cacheDir.listFiles();

                    if (thumbDir != null) {
                        for (File thumbFile : thumbDir) {
                            isExist = false;
                            for (String currentPreviewThumb : thumbPaths) {
                                File indexedPreviewFile = new File(currentPreviewThumb);
                                // Files are compared by file name only, so any file in CACHE_ROOT
                                // that was not named for a listed entry is deleted.
                                if (indexedPreviewFile.getName().equals(thumbFile.getName())) {
                                    isExist = true;
                                    break;
                                }
                            }

                            // 一覧にないサムネールは削除する
                            if (!isExist) {
                                if (!thumbFile.delete()) {
                                    logger.warn(StringDecoder.lastIndexOf(1517, EMPTY_TEXT_F));
                                }
                            }
                        }
                    }

                    // The records are read again after the passes above, so the sort covers the
                    // deletions and additions.
                    List<AddressListManager.AddressRecord> addresses = addressTable.getRecords(StringDecoder.lastIndexOf(8, EMPTY_TEXT_F));
                    // 新しい順に並べる
                    Collections.sort(addresses, new Comparator<Object>() {

                        // Sorts by descending timestamp: records stamped 100 and 200 come out as
                        // 200, 100. Equal timestamps compare as 0 and keep their order, because
                        // Collections.sort is stable.
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            int result = 0;
                            try {
                                result = compareTimestamps((AddressListManager.AddressRecord) lhs, (AddressListManager.AddressRecord) rhs);
                            } catch (IgnoredException e) {
                            }
                            return result;
                        }

                        public int compareTimestamps(AddressListManager.AddressRecord lhs, AddressListManager.AddressRecord rhs) {
                            long lhsLast = lhs.getTimestamp();
                            long rhsLast = rhs.getTimestamp();
                            if (lhsLast < rhsLast) {
                                return 1;
                            } else if (lhsLast > rhsLast) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }

                    });

                    // The array has one slot per record. insertedCount advances only on a match,
                    // so the entries fill the array from the front in sorted order.
                    result = new MessagePreviewCache[addresses.size()];
                    String previewPath = null;
                    for (AddressListManager.AddressRecord record : addresses) {
                        previewPath = record.getLabel();
                        for(MessagePreviewCache current : steps) {
                            if(previewPath.equals(current.getFilePath())) {
                                result[insertedCount] = current;
                                insertedCount++;
                                break;
                            }
                        }
                    }

                }
            }

        } catch (IgnoredException e) {
            result = null;
        }
        return result;
    }

    /**
     * ファイル先頭が所定のヘッダか確認する
     *
     * @param filePath ファイルパス
     * @return ヘッダが一致する場合 true
     */
    public static boolean hasValidHeader(final String filePath) {
        Boolean result = false;
        BufferedReader reader = null;

        try {
            InputStream fis = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(fis), 32768);
            StringBuilder builder = new StringBuilder();

            char[] buffer = new char[StringResolver.valueOf(EMPTY_TEXT_F, 779).length()];
            String skipFrom = StringResolver.valueOf(EMPTY_TEXT_F, 4);
            reader.read(buffer, 0, skipFrom.length());

            builder.append(buffer, 0, buffer.length);
            String content = builder.toString();

            String start = StringResolver.valueOf(EMPTY_TEXT_F, 513);

            if (content.equals(start)) {
                result = true;
            }

        } catch (UnsupportedEncodingException e) {
            logger.warn(StringDecoder.lastIndexOf(1053, EMPTY_TEXT_F) + e);

        } catch (IOException e) {
            logger.warn(StringDecoder.lastIndexOf(91, EMPTY_TEXT_F) + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, 4) + e);
                }
            }
        }

        return result;

    }

    /**
     * 保存先に同名のファイルがあるか確認する
     *
     * @param filePath ファイル名
     * @return 保存済み = true / 未保存 = false
     */
    public static boolean isCached(String filePath) {
        // Returns true only when the storage root exists as a directory and root + filePath + the
        // suffix exists. A null or empty name, no mounted storage or an IgnoredException gives
        // false.
        boolean result = false;

        try {
            if (false == TextUtils.isEmpty(filePath)) {
                String path = getStorageRoot();
                if (path != null) {
                    File f1 = new File(path);
                    if (f1 != null && f1.isDirectory()) {
                        File f2 = new File(path + filePath + StringResolver.valueOf(EMPTY_TEXT_F, 437));
                        if (f2 != null && f2.exists()) {
                            result = true;
                        }
                    }
                }
            }
        } catch (IgnoredException e) {
        }
        return result;

    }

    /**
     * 指定パスの親ディレクトリが保存先ディレクトリと一致するか判定する
     *
     * @param path ファイルパス
     * @return 一致する場合 true
     */
    public static boolean isInCacheDir(String path) {
        // The parent directory string must equal the primary external directory exactly; a
        // different spelling of the same directory gives false. A null path is logged and gives
        // false.
        boolean result = false;
        try {
            if(path == null) {
                logger.warn(StringDecoder.lastIndexOf(4, EMPTY_TEXT_F));
            } else {
                String cacheDir = AppStorage.getInstance().getPrimaryExternalDir();
                File target = new File(path);
                String targetParent = target.getParent() + EMPTY_TEXT_F;
                if (targetParent.equals(cacheDir)) {
                    result = true;
                }
            }
        } catch (IgnoredException e) {
        }
        return result;
    }

    /**
     * 画像が真っ白か判定する
     */
    private static boolean isBlankBitmap(final Bitmap bitmap, final int width, final int height) {
        // Copies one row at a time into a width-sized buffer and stops at the first pixel that is
        // not exactly opaque white, 0xFFFFFFFF. A page with content usually exits early, while a
        // fully blank one costs width × height comparisons. Transparent pixels count as not white.
        // An IgnoredException gives false, so a failed check leads to saving rather than retrying.
        boolean result = true;

        int y = 0;
        int x = 0;

        try {
            int[] row = new int[width];
            for (y = 0; y < height; y++) {
                bitmap.getPixels(row, 0, width, 0, y, width, 1);
                for (x = 0; x < width; x++) {
                    if(row[x] != Color.WHITE){
                        result = false;
                        break;
                    }
                }
                if(false == result){
                    break;
                }
            }

        } catch (IgnoredException e) {
            result = false;
        }
        return result;
    }

    /** 結果をメインスレッドで通知する */
    private static void postResult(final int result, final String data, final PreviewResultListener listener) {
        // Posting makes listener.onMessage run on the main thread whichever thread produced the
        // result. An IgnoredException thrown by the listener is swallowed.
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onMessage(result, data);

                    } catch (IgnoredException e) {
                    }
                }
            });
        } catch (IgnoredException e) {
        }
    }

    /** 処理結果をメインスレッドで通知する */
    private static void postCode(final int result, final ResultCallback3 callback) {
        // Same as postResult, for status-only callbacks.
        try {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onStatus(result);

                    } catch (IgnoredException e) {
                    }
                }
            });
        } catch (IgnoredException e) {
        }
    }

    /** ディレクトリ内の保存ファイル名を列挙する */
    private static String[] listCacheFilesUnchecked(File dir) {
        // The suffix is checked against the lower-cased file name, so upper-case extensions match
        // as well. Returns null when dir is not a directory or cannot be read; callers treat that
        // as no files.
        String[] files = null;
        try {
            files = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean result = false;
                    try {
                        String suffix = StringDecoder.lastIndexOf(147, EMPTY_TEXT_F);
                        if (filename.toLowerCase().endsWith(suffix)) {
                            result = true;
                        }
                    } catch (IgnoredException e) {
                    }
                    return result;
                }
            });

        } catch (IgnoredException e) {
        }
        return files;
    }

    /**
     * 保存ファイルを開き、ヘッダを読み飛ばしたストリームを返す
     *
     * @return ストリーム。開けない場合 null
     */
    public InputStream openContentStream() {
        // Returns a stream positioned just past the header, which the caller must close. Returns
        // null when name or directory is null, the header check fails, or opening or skipping
        // throws. The opened flag lets finally close the stream only on failure paths.
        BufferedInputStream stream = null;
        if (name != null && directory != null) {
            String path = directory + name + StringDecoder.lastIndexOf(199, EMPTY_TEXT_F);
            if (hasValidHeader(path)) {
                boolean opened = false;
                try {
                    File file = new File(path);
                    stream = new BufferedInputStream(new FileInputStream(file));
                    int length = StringDecoder.lastIndexOf(122, EMPTY_TEXT_F).length();
                    // skip may return less than asked, so each result is added to the total until
                    // the header length is reached.
                    for (int skipped = 0; skipped < length; skipped = (int) (skipped + stream.skip(length - skipped))) {
                    }
                    opened = true;
                    return stream;
                } catch (FileNotFoundException e) {
                    logger.warn(StringDecoder.lastIndexOf(108, EMPTY_TEXT_F), e);
                    return null;
                } catch (IOException e) {
                    logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, 3477), e);
                    return null;
                } finally {
                    if (!opened && stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            logger.warn(StringDecoder.lastIndexOf(4, EMPTY_TEXT_F), e);
                        }
                    }
                }
            }
        }
        return stream;
    }

    /** 表示名(件名があれば件名、なければファイル名) */
    public String getDisplayName() {
        // Falls back to the file name when the subject is null or empty, so an entry whose subject
        // was never read shows its name.
        String displayName = null;
        try {
            displayName = alias != null && alias.length() > 0 ? alias : name;
        } catch (IgnoredException e) {
        }
        return displayName;
    }

    /** 格納ディレクトリ */
    public String getDirectory() {
        return directory;
    }

    /** 保存ファイルのフルパス */
    public String getFilePath() {
        // Null until both name and directory have been set.
        String path = null;
        try {
            if (name != null && directory != null) {
                path = directory + name + StringDecoder.lastIndexOf(15, EMPTY_TEXT_F);
            }
        } catch (IgnoredException e) {
        }
        return path;
    }

    /** サムネールのパス。元ファイルがない場合は空文字 */
    public String getThumbnailPath() {
        // The cached path is given only while the source file exists; callers see an empty string
        // otherwise.
        String path = directory + name + StringResolver.valueOf(EMPTY_TEXT_F, 27);
        return new File(path).exists() ? buildThumbnailPath(directory, name) : "";
    }

    /** 保存ファイルから件名を読み取る */
    private final String readTitleFromFile(String filePath) {
        // Detects the charset from the file's headers, parses the file as MIME and reads the first
        // part line by line. It gathers the line matching the start pattern plus any following
        // lines up to one matching the end pattern. If nothing matches, or if read or parse errors
        // stop the reading, whatever was gathered is still matched below.
        String title = null;
        if (filePath != null) {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            InputStream fis = null;
            try {
                fis = new BufferedInputStream(new FileInputStream(filePath));
                ContentWriter content = new ContentWriter(fis);
                String charset = detectCharset(content);
                MimePart[] parts = MimeParser.parse(content, true)[0];
                if (parts[0] != null) {
                    reader = new BufferedReader(new InputStreamReader(parts[0].getBody().openStream(), charset));
                    boolean ended = false;
                    boolean started = false;
                    // 件名の開始行から終了行までを連結する
                    do {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (!started) {
                            String lower = line.toLowerCase(Locale.ENGLISH);
                            // The start line may also match the end pattern; collection then ends
                            // after that one line. Reaching the end of input also ends the loop.
                            if (lower.matches(StringDecoder.lastIndexOf(32, EMPTY_TEXT_F))) {
                                builder.append(line);
                                if (lower.matches(StringResolver.valueOf(EMPTY_TEXT_F, 2451))) {
                                    ended = true;
                                }
                                started = true;
                            }
                        } else {
                            builder.append(line);
                            if (line.toLowerCase(Locale.ENGLISH).matches(StringDecoder.lastIndexOf(3, EMPTY_TEXT_F))) {
                                ended = true;
                            }
                        }
                    } while (!started || !ended);
                }
            } catch (MailException10 e) {
                logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, 143), e);
            } catch (IOException e) {
                logger.warn(StringDecoder.lastIndexOf(6, EMPTY_TEXT_F), e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, -98), e);
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, 343), e);
                    }
                }
            }
            // find() takes the first match anywhere in the joined text. The next two patterns
            // strip a leading and a trailing part, case-insensitively. An empty remainder or no
            // match at all gives null.
            Matcher matcher = Pattern.compile(StringResolver.valueOf(EMPTY_TEXT_F, 18), Pattern.CASE_INSENSITIVE).matcher(builder.toString());
            if (matcher.find()) {
                String found = matcher.group(0);
                String trimmed = Pattern.compile(StringResolver.valueOf(EMPTY_TEXT_F, 4), Pattern.CASE_INSENSITIVE).matcher(found).replaceFirst("");
                title = Pattern.compile(StringResolver.valueOf(EMPTY_TEXT_F, 164), Pattern.CASE_INSENSITIVE).matcher(trimmed).replaceFirst("");
                if (title.isEmpty()) {
                    title = null;
                }
            } else {
                title = null;
            }
        }
        return title;
    }

    /**
     * 件名を書き換えたコピーを作成する。
     * 成功時は元ファイル、失敗時はコピー先を削除する。
     */
    private static boolean copyWithTitle(String srcPath, String destPath, String title) {
        // quoteReplacement makes '$' and '\' in the new name literal when replaceFirst inserts it.
        String replacement = StringResolver.valueOf(EMPTY_TEXT_F, 4) + Matcher.quoteReplacement(title) + StringDecoder.lastIndexOf(837, EMPTY_TEXT_F);
        boolean replaced = false;
        FileOutputStream fos = null;
        InputStream fis = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            // The charset is detected from a separate stream that is closed before the copy opens
            // its own, so reading the headers does not consume the copy's input.
            InputStream probe = new BufferedInputStream(new FileInputStream(srcPath));
            String charset = detectCharset(new ContentWriter(probe));
            probe.close();
            fis = new BufferedInputStream(new FileInputStream(srcPath));
            reader = new BufferedReader(new InputStreamReader(fis, charset));
            fos = new FileOutputStream(destPath);
            writer = new BufferedWriter(new OutputStreamWriter(fos, charset));

            String pattern = StringDecoder.lastIndexOf(585, EMPTY_TEXT_F);
            replaced = false;
            // Only the first line matching the subject pattern is rewritten. readLine strips line
            // terminators, so each line is written back followed by a fixed terminator string.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                if (!replaced && line.toLowerCase(Locale.ENGLISH)
                        .matches(StringResolver.valueOf(EMPTY_TEXT_F, 2695) + pattern
                                + StringResolver.valueOf(EMPTY_TEXT_F, 96))) {
                    line = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(line).replaceFirst(replacement);
                    replaced = true;
                }
                writer.write(line + StringDecoder.lastIndexOf(665, EMPTY_TEXT_F));
            }
            writer.flush();
        } catch (IOException e) {
            logger.error(StringDecoder.lastIndexOf(4, EMPTY_TEXT_F) + e);
            // An I/O failure marks the copy as failed, so the destination is deleted below.
            replaced = false;
        } catch (MailException10 e) {
            logger.error(StringDecoder.lastIndexOf(1209, EMPTY_TEXT_F) + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logger.warn(StringDecoder.lastIndexOf(1003, EMPTY_TEXT_F) + e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.warn(StringDecoder.lastIndexOf(6, EMPTY_TEXT_F) + e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.warn(StringDecoder.lastIndexOf(5, EMPTY_TEXT_F) + e);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logger.warn(StringResolver.valueOf(EMPTY_TEXT_F, -77) + e);
                }
            }
        }
        boolean result;
        // Success deletes the source, which completes the rename. Failure deletes the partial or
        // unchanged copy and leaves the source in place.
        if (replaced) {
            result = true;
            File file = new File(srcPath);
            if (file.exists()) {
                file.delete();
            }
        } else {
            File file = new File(destPath);
            if (file.exists()) {
                file.delete();
                result = false;
            } else {
                result = false;
            }
        }
        return result;
    }

    /** コンテンツの文字コードを取得する */
    private static String detectCharset(ContentWriter content) {
        // Takes getContentTypeName from the first parsed header part and falls back to a fixed
        // default when that is null or empty. Returns null only when content is null. The asserts
        // run only when assertions are enabled.
        String charset = null;
        if (content != null) {
            try {
                MimePart[] parts = MimeParser.parseHeader(content);
                assert parts != null;
                assert parts.length >= 2;
                if (parts[0] != null) {
                    charset = parts[0].getContentTypeName();
                }
            } catch (MailException10 e) {
                logger.error(StringDecoder.lastIndexOf(5, EMPTY_TEXT_F), e);
            }
            if (charset == null || charset.isEmpty()) {
                charset = StringDecoder.lastIndexOf(95, EMPTY_TEXT_F);
            }
        }
        return charset;
    }

    public static Handler getMainHandler() {
        return mainHandler;

    }

    /** 描画回数を加算し、加算前の値を返す */
    public static int incrementActiveCount() {
        // Returns the count before the increment; renderTask ignores the return value and reads
        // getActiveCount afterwards. The counter is static, so every preview task shares it.
        int result = 0;
        try {
            result = activeCount;
            activeCount = result + 1;

        } catch (IgnoredException e) {
            result = 0;
        }
        return result;
    }

    public static int getActiveCount() {
       return activeCount;
    }

    public static int setActiveCount(int count) {
        try {
            activeCount = count;

        } catch (IgnoredException e) {
            count = 0;
        }
        return count;
    }

    public static DcmPrettyLog getLogger() {
        return logger;
    }

    public static boolean isBusy() {
        return busy;
    }

    public static ScanTask setScanTask(ScanTask task) {
        try {
            scanTask = task;

        } catch (IgnoredException e) {
            task = null;
        }
        return task;
    }

    public static String nameOf(MessagePreviewCache cache) {
        return cache.name;
    }

    public static String setName(MessagePreviewCache cache, String name) {
        try {
            cache.name = name;

        } catch (IgnoredException e) {
            name = null;
        }
        return name;
    }

    public static String directoryOf(MessagePreviewCache cache) {
        return cache.directory;
    }

    public static String setDirectory(MessagePreviewCache cache, String directory) {
        try {
            cache.directory = directory;

        } catch (IgnoredException e) {
            directory = null;
        }
       return directory;
    }

    public static String aliasOf(MessagePreviewCache cache) {
        return cache.alias;
    }

    public static String setAlias(MessagePreviewCache cache, String alias) {
        try {
            cache.alias = alias;

        } catch (IgnoredException e) {
            alias = null;
        }
        return alias;
    }

    public static String readTitle(MessagePreviewCache cache, String filePath) {
        String title = null;
        try {
            title = cache.readTitleFromFile(filePath);
        } catch (IgnoredException e) {
        }
        return title;
    }

    public static void notifyResult(int result, String data, PreviewResultListener listener) {
        try {
            postResult(result, data, listener);
        } catch (IgnoredException e) {
        }
    }

    public static void notifyCode(int result, ResultCallback3 callback) {
        try {
            postCode(result, callback);
        } catch (IgnoredException e) {
        }
    }

    public static boolean isBlank(Bitmap bitmap, int width, int height) {
        boolean result = false;
        try {
            result = isBlankBitmap(bitmap, width, height);
        } catch (IgnoredException e) {
        }
        return result;
    }

    public static boolean replaceInFile(String srcPath, String destPath, String title) {
        boolean result = false;
        try {
            result = copyWithTitle(srcPath, destPath, title);
        } catch (IgnoredException e) {
        }
        return result;
    }

    public static String[] listCacheFiles(File dir) {
        return listCacheFilesUnchecked(dir);
    }

    public static MessagePreviewCache[] syncIndex(MessagePreviewCache[] steps) {
        return reconcileIndex(steps);
    }

    /** 保存の中断を要求する */
    public static void markBusy() {
        // Sets the abort flag that the save threads read after writing. It takes effect only if it
        // is set after saveMessage or saveMessageRaw has cleared the flag at its start.
        busy = true;
    }

    /**
     * Lets the save threads clear the abort flag after acting on it; returns the value written.
     */
    public static boolean setBusy(boolean busy) {
        try {
            MessagePreviewCache.busy = busy;

        } catch (IgnoredException e) {
            busy = false;
        }

        return busy;
    }

    /**
     * サムネール画像のパスを作成する。
     *
     * @return フルパス
     */
    private static String buildThumbnailPath(String directory, String name) {
        // Names the file with the MD5 hex of directory + name, so equal names in different
        // directories get different thumbnails. The characters of the name never reach the cache
        // file name unless hashing returns null, in which case the plain name is used.
        String alias = directory + EMPTY_TEXT_F + name;
        String trimmed = HashUtils.md5Hex(alias);
        if (trimmed == null) {
            trimmed = name;
        }

        return CACHE_ROOT + trimmed + StringDecoder.lastIndexOf(6, EMPTY_TEXT_F);
    }

    /**
     * 保存先ディレクトリを取得する
    */
    private static String getStorageRoot() {
        String active = null;
        // Primary storage wins when mounted, then the secondary SD directory. With neither mounted
        // the result is null, which saves report as 11007 and isCached treats as false.
        if (StorageState.isPrimaryMounted()) {
            active = AppStorage.getInstance().getSaveDir();

        } else if (StorageState.isSecondaryMounted()) {
            active = AppStorage.getInstance().getSecondarySdDir();
        }
        return active;
    }

    public static String[] listStorageDirs() {
        return collectStorageDirs();
    }

    /** 検索対象のディレクトリ一覧(重複は null) */
    private static String[] collectStorageDirs() {
        // Always returns six slots in a fixed order: primary and secondary SD, primary and
        // secondary external, then primary and secondary internal. When the SD pair or the
        // internal pair is equal, the second slot is set to null so that directory is not scanned
        // twice; the external pair is not compared. Without AppStorage all six slots are null.
        AppStorage cmAppService = AppStorage.getInstance();
        String maxSdCard = null;
        String minSdCard = null;
        String maxExternal = null;
        String minExternal = null;
        String maxInternal = null;
        String minInternal = null;

        if (cmAppService != null) {
            maxSdCard = cmAppService.getPrimarySdDir();
            minSdCard = cmAppService.getSecondarySdDir();

            if (maxSdCard != null && minSdCard != null) {
                if (maxSdCard.equals(minSdCard)) {
                    minSdCard = null;
                }
            }

            maxExternal = cmAppService.getPrimaryExternalDir();
            minExternal = cmAppService.getSecondaryExternalDir();

            maxInternal = cmAppService.getPrimaryInternalDir();
            minInternal = cmAppService.getSecondaryInternalDir();

            if (maxInternal != null && minInternal != null) {
                if (maxInternal.equals(minInternal)) {
                    minInternal = null;
                }
            }
        }

        return new String[] { maxSdCard, minSdCard, maxExternal, minExternal , maxInternal , minInternal};

    }
}
