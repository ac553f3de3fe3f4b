/*
 * Drives one mail download and save cycle over a `Pop3Client` connection and stores each received
 * message in the account's mail store. The static initializer runs once, when the class loads. It
 * empties or removes a working directory and fills the shared `MailConfig` before any instance
 * exists. `sync` checks restrictions and network access, then calls `runSync`, which chains
 * several blocking steps: `connectAndSync`, `runUidFetch`, an optional reconnect, `runFinalize`,
 * and `runCleanup` in a finally block. Each step installs a new `SyncCallback` and starts a
 * connection call. It then waits on the callback's single-count latch and turns the callback's
 * `ErrorCode` into a `ServiceException`. `activeRequest` is guarded by `lock`, so `cancel` and
 * `NetworkStateListener` can reach the running connection from other threads.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メール保存処理のオーケストレーションクラス.
 *
 */
public final class MailSyncer {
    private static final boolean strictChecks = false;

    private static final boolean verboseLogging = false;

    /** ログ出力インスタンス. */
    private static final DcmPrettyLog
        log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 295));

    /** サーバへの接続タイムアウト値 (ms). */
    private static final int TIMEOUT_MS = 30000;

    /** ステータス監視インスタンス. */
    private final ConnectivityChecker statusMonitor;

    /** サーバ情報取得用オペレータ. */
    private final CloudResolver
        serverSelector;

    /** 排他処理用オブジェクト. */
    private final Object lock = new Object();

    /** 実行中リクエスト. */
    private volatile ActiveRequest activeRequest;

    /**
     * 静的イニシャライザ.
     */
    static {
        // This is the first statement of the class initializer, so it runs once per class load,
        // before `newInstance` can build any instance.
        log.debug(StringDecoder.lastIndexOf(-107, ""));

        // The settings below go into the process-wide `MailConfig` singleton, so every later user
        // of that config sees the directory, names, limit and log level chosen here.
        final MailConfig config = MailConfig.getInstance();

        // Any `RuntimeException` while preparing the directory, for example from getting the
        // context, falls through to the `PathProvider` fallback below instead of stopping the
        // initializer.
        try {
            final Context context = AppContext.getContext();
            // The working directory is a sibling of the app's files directory, built from the
            // parent of `getFilesDir()` plus a resolved name.
            final File writeDir = new File(context.getFilesDir().getParent(),
                    StringDecoder.lastIndexOf(163, ""));
            // A directory that does not exist is left alone and is not created here. Its path is
            // still passed to `setDirPath` below.
            if (writeDir.exists()) {
                if (writeDir.isDirectory()) {
                    // Surrounds the absolute path with two resolved strings to form the third
                    // argument of the external process started below.
                    final String path = StringResolver.valueOf("", 2585)
                            + writeDir.getAbsolutePath()
                            + StringResolver.valueOf("", 106);
                    log.debug(StringResolver.valueOf("", 273) + path);
                    try {
                        // Starts an external process with three arguments and blocks until it
                        // exits. Any `Throwable`, including an interrupted wait, is only logged,
                        // so the loop below still deletes files one by one.
                        final ProcessBuilder pb = new ProcessBuilder(
                                StringDecoder.lastIndexOf(4, ""), StringResolver.valueOf("", 1173), path);
                        final Process p = pb.start();
                        p.waitFor();
                    } catch (final Throwable e) { //SUPPRESS CHECKSTYLE IllegalCatch
                        log.error("", e);
                    }

                    // `listFiles` can return null, so it is checked. Whatever is still in the
                    // directory is counted in a warning and then deleted entry by entry.
                    final File[] fs = writeDir.listFiles();
                    if (fs != null && fs.length > 0) {
                        log.warn(StringResolver.valueOf("", 7) + fs.length);
                        for (final File file : fs) {
                            if (file != null) {
                                log.warn(file.getAbsolutePath()
                                        + StringDecoder.lastIndexOf(60, ""));
                                // `File.delete` returns false rather than throwing, for example on
                                // a non-empty subdirectory. In that case the path and the false
                                // result are logged and the loop goes on.
                                final boolean result = file.delete();
                                if (! result) {
                                    log.error(file.getAbsolutePath()
                                            + StringDecoder.lastIndexOf(90, "")
                                            + result);
                                }
                            }
                        }
                    }
                } else {
                    // When a non-directory occupies the working path it is deleted, and the same
                    // path is still recorded as the directory below.
                    final boolean result = writeDir.delete();
                    if (!result) {
                        log.error(writeDir.getAbsolutePath()
                                + StringResolver.valueOf("", 79)
                                + result);
                    }
                }
            }
            // Reached whether the directory existed, was cleaned, or was removed. The recorded
            // value is always `writeDir`'s absolute path.
            config.setDirPath(writeDir.getAbsolutePath());
        } catch (final RuntimeException e) {
            try {
                // The fallback path is built from the app-data location plus a resolved suffix.
                // The finally block logs the original exception even if building the fallback
                // throws. An exception here leaves the initializer and fails class loading.
                config.setDirPath(PathProvider.resolve(
                        PathProvider.StorageKeys.APP_DATA) +
                        StringDecoder.lastIndexOf(127, ""));
            } finally {
                log.error("", e);
            }
        }

        StringDecoder.lastIndexOf(44, "");
        // Registers a single name with the config.
        config.setNames(new String[] { StringResolver.valueOf("", 1519) });

        config.setEnabled(true);
        // `TIMEOUT_MS` (30000) is reused as the config's height limit, as well as the
        // per-connection parameters set in `createRequest`.
        config.setHeightLimit(TIMEOUT_MS);

        // ログ出力レベルの決定
        int level;
        // Maps the app's runtime log level to a number for `MailConfig`. VERBOSE and DEBUG both
        // give 2, while ANDROID_DEBUG gives 3. THROW_ON_MAIN_THREAD shares 6 with ANDROID_ERROR.
        switch (RuntimeSettings.getLogLevel()) {
            case VERBOSE:
            case DEBUG:
                level = 2;
                break;

            case ANDROID_DEBUG:
                level = 3;
                break;

            case ANDROID_INFO:
                level = 4;
                break;

            case ANDROID_WARN:
                level = 5;
                break;

            case ANDROID_ERROR:
                level = 6;
                break;

            case THROW_ON_MAIN_THREAD:
                level = 6;
                break;

            case ANDROID_ASSERT:
                level = 7;
                break;

            // Any constant not listed above gets 4, the same value as ANDROID_INFO.
            default:
                level = 4;
                break;
        }

        config.setLogLevel(level);
        // Turns off the config's compressed flag. The initializer ends with a debug log once every
        // setting above is applied.
        config.setCompressed(false);
        log.debug(StringResolver.valueOf("", 3));
    }

    /**
     * MailSyncerを生成する.
     *
     * @return MailSyncerの生成に成功した場合、そのインスタンス。それ以外の場合null。
     */
    public static MailSyncer newInstance() {
        // Returns null instead of propagating when the constructor throws `ConfigError`, so
        // callers must null-check the result before calling `sync`.
        MailSyncer syncer = null;

        try {
            syncer = new MailSyncer();
        } catch (final ConfigError e) { // SUPPRESS CHECKSTYLE EmptyBlock
        }

        return syncer;
    }

    /**
     * メールを取得する.
     *
     * @param storageConfig メール保存設定情報
     * @param logonInfo ログオン情報
     * @param syncOptions 同期処理オプション
     * @param storeService メール保存クラス
     * @param listener 進捗の分かち合い用インタフェース
     * @exception ServiceException メール取得に失敗
     */
    public void sync(final StorageConfig storageConfig, final ServerResponse logonInfo,
            final SyncOptions syncOptions, final MailStore4 storeService,
            final ListListener listener) throws ServiceException {
        // The restriction check comes first, so a restricted state fails with `SYNC_RESTRICTED`
        // before network access is examined.
        if (SyncRestriction.isActive()) {
            throw new ServiceException(ErrorCode.SYNC_RESTRICTED);
        }

        {
            // Access is judged from the current connection type. Both a null code and `SUCCESS`
            // let the sync go on, and any other code is thrown as is.
            final ErrorCode error = AccessChecker.checkAccess(statusMonitor.getActiveType(), false);
            if (error != null && error != ErrorCode.SUCCESS) {
                throw new ServiceException(error);
            }
        }

        // The listener is registered before the store is opened, so a network change at any point
        // during the sync can cancel the running request. The outer finally always removes it
        // again.
        final NetworkStateListener lister = new NetworkStateListener();
        NetworkStateMonitor.getInstance().addListener(lister);
        try {
            // The store is closed in the inner finally, so it is released even when `runSync`
            // throws. This happens before `activeRequest` is cleared and the listener is removed.
            final MessageStore mailStore = MessageStore.create(storageConfig);
            try {
                runSync(storageConfig, logonInfo,
                        storeService, listener, mailStore);
            } finally {
                mailStore.close();
            }
        } finally {
            // Clearing the request after the sync means a later `cancel` only logs and does not
            // touch a finished connection. This write is volatile but not under `lock`.
            activeRequest = null;
            NetworkStateMonitor.getInstance().removeListener(lister);
        }
    }

    /**
     * キャンセル処理.
     */
    public void cancel() {
        // The resolver is aborted first and outside the lock. The active request is then read
        // under `lock`, so `replaceRequest` cannot swap it between the null check and the
        // connection call.
        serverSelector.abort();

        synchronized (lock) {
            final ActiveRequest request = activeRequest;
            if (request == null) {
                log.info(StringResolver.valueOf("", -10) + request);
            } else {
                // Requests whose id is zero or negative are skipped, so only positive ids are
                // passed to the connection's `setTimeout`.
                if (request.connection != null && request.requestId > 0) {
                    request.connection.setTimeout(request.requestId);
                }
            }
        }
    }

    /**
     * リクエストの実行内部クラス.
     *
     */
    private static final class ActiveRequest {
        /**
         * POP3通信実行クラス.
         */
        public final Pop3Client connection;

        /**
         * リクエスト番号.
         */
        public final int requestId;

        /**
         * キャンセルフラグ.
         */
        public volatile boolean cancelled;

        /**
         * リクエスト実行クラスを生成する.
         *
         * @param connection POP3通信実行クラス
         * @param requestId リクエスト番号
         */
        public ActiveRequest(final Pop3Client connection, final int requestId) {
            // `cancelled` starts false. `NetworkStateListener` sets it, and
            // `SyncCallback.toResult` reads it to report a `FAILED` outcome as `CANCELED`.
            this.connection = connection;
            this.requestId = requestId;
        }
    }

    /**
     * 実行中のリクエストを新規リクエストに置き換える.
     *
     * @return 新規リクエスト
     */
    private ActiveRequest replaceRequest(final int requestId, final StorageConfig config, final ServerResponse logonInfo) {
        // Holding `lock` stops `cancel` from seeing a half-built request. Readers that skip the
        // lock, such as `getActiveRequest`, see null while `createRequest` runs. If creation
        // fails, null is what stays stored and returned.
        synchronized (lock) {
            activeRequest = null;
            activeRequest = createRequest(requestId, config, logonInfo);
            return activeRequest;
        }
    }

    /**
     * リクエストの作成.
     *
     * @param requestId リクエスト番号
     * @param config 保存設定情報
     * @param logonSettings ログオン情報
     *
     * @return 作成したリクエスト
     */
    private static ActiveRequest createRequest(final int requestId, final StorageConfig config, final ServerResponse logonSettings) {
        ActiveRequest request = null;
        try {
            // A `SECURE` folder setting selects mode 0 for `Pop3Client.create` and any other
            // setting selects 1. The key, flags and the logon body and header come from the
            // arguments.
            final boolean useTls = config.getSettings() == FolderType.SECURE;
            final Pop3Client connection = Pop3Client.create(
                    useTls ? 0 : 1,
                    config.getKey(), config.getFlags(),
                    logonSettings.getBody(), logonSettings.getHeader());
            connection.setRetryCount(51200);
            // Each of the eight connection parameters below gets the same value, `TIMEOUT_MS` =
            // 30000.
            connection.setParameter(
                    StringResolver.valueOf("", 24),
                    TIMEOUT_MS);
            connection.setParameter(
                    StringDecoder.lastIndexOf(177, ""),
                    TIMEOUT_MS);
            connection.setParameter(
                    StringResolver.valueOf("", 297),
                    TIMEOUT_MS);
            connection.setParameter(
                    StringDecoder.lastIndexOf(3, ""),
                    TIMEOUT_MS);
            connection.setParameter(
                    StringDecoder.lastIndexOf(2501, ""),
                    TIMEOUT_MS);
            connection.setParameter(
                    StringDecoder.lastIndexOf(1075, ""),
                    TIMEOUT_MS);
            connection.setParameter(
                    StringResolver.valueOf("", -2),
                    TIMEOUT_MS);
            connection.setParameter(
                    StringResolver.valueOf("", -9),
                    TIMEOUT_MS);

            // The request pairs the connection with the id chosen by `connectAndSync`.
            request = new ActiveRequest(connection, requestId);
        } catch (final ConfigError e) { // SUPPRESS CHECKSTYLE EmptyBlock
        }
        // Returns null when `Pop3Client.create` or any setter throws `ConfigError`. A request
        // built here never has a null `requestId`-only shell; it always carries the connection it
        // was created with.
        return request;
    }

    /**
     * 問い合わせ I/F コールバック.
     *
     */
    private static final class SyncCallback implements TransportListener, Session, ListResultListener {
        /** アサーション無効フラグ. */
        private static final boolean assertionsOff
            = !MailSyncer.class.desiredAssertionStatus();

        /** ログ出力インスタンス. */
        private final DcmPrettyLog
            log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 6));

        /** 同期完了シグナル. */
        private final CountDownLatch
            done = new CountDownLatch(1);

        /** 受信UID. */
        private final ArrayList<String> receivedUids = new ArrayList<String>();

        /** 保存対象.*/
        private final MessageStore mailStore;

        /** 進捗通知 I/F.*/
        private final ListListener listener;

        /** 実行リクエスト.*/
        private final ActiveRequest request;

        /** 最新の結果.*/
        private volatile ErrorCode result;

        /** 最後のSQLExcetion.*/
        private volatile SQLiteException sqlError;

        /** 未読メール有無フラグ.*/
        private volatile boolean hasNewMail;

        /**
         * 問い合わせ I/F コールバッククラス生成.
         *
         * @param request 実行リクエスト
         * @param listener 進捗通知 I/F
         * @param mailStore 保存対象
         */
        public SyncCallback(final ActiveRequest request, final ListListener listener,
                final MessageStore mailStore) {
            // A null listener is replaced by the local `NoOpListener`, so `notifyComplete`,
            // `notifyProgress` and `notifyUids` never need their own null check.
            this.request = request;
            if (listener != null) {
                this.listener = listener;
            } else {
                final class NoOpListener implements ListListener {
                    @Override
                    public void onClear() {
                    }

                    @Override
                    public void onRangeChanged(final int total, final int position) {
                    }

                    @Override
                    public void onListLoaded(final List<String> list) {
                    }
                }
                this.listener = new NoOpListener();
            }
            this.mailStore = mailStore;
        }

        /**
         * 同期完了シグナルリード.
         *
         * @return CountDownLatch
         */
        public static CountDownLatch getDone(final SyncCallback syncCallback) {
            // Static accessor used by the `run*` methods to wait on this callback's latch. The
            // latch has a count of one, so the first callback that counts down releases the
            // waiter.
            return syncCallback.done;
        }

        /**
         * 同期完了結果を取得する.
         *
         * @return 同期完了結果
         */
        public final ErrorCode getResult() {
            // A recorded `SQLiteException` takes priority, so any database failure during
            // `connect` reports `DATABASE_ERROR` even when the server result was `SUCCESS`. When
            // the latch was released by a callback that sets no result, the result is null, and
            // callers treat null as success.
            final ErrorCode result = this.result;
            if (sqlError != null) {
                return ErrorCode.DATABASE_ERROR;
            }
            return result;
        }

        /**
         * 未読メール有無フラグを取得する.
         *
         * @return 未読メール有無
         */
        public final boolean hasNewMail() {
            return hasNewMail;
        }

        @Override
        public void onError(final int requestid, final IOException exception,
                final String errorMessage) {
            // `countDown` sits in a finally block so the waiting thread wakes even if logging or
            // `toResult` throws. Here the request id, not a server error code, is passed to
            // `toResult`.
            try {
                log.error(StringDecoder.lastIndexOf(663, ""));
                this.result = toResult(requestid, null);
            } finally {
                done.countDown();
            }
        }

        @Override
        public void onResult(final int requestid, final int errorCode,
                final IOException exception, final String errorMessage,
                final String detail, final String[] lines) {
            try {
                // The server's code and message decide the result, for example code 0 with no
                // matching message gives `SUCCESS`.
                this.result = toResult(errorCode, errorMessage);
            } finally {
                done.countDown();
            }
        }

        @Override
        public void onProgress(final int i) {
            // Releases the waiter without setting a result, so the step that is waiting sees null
            // and carries on as if it succeeded.
            done.countDown();
        }

        @Override
        public void setCounter(final int listid, final int count) {
        }

        @Override
        public boolean sendCommand(final int requestid, final String uid,
                final int index, final int count, final boolean cached,
                final int size) {
            // Progress is reported only for the first item of a non-empty batch. For example,
            // count 5 and index 0 calls `onRangeChanged(5, 0)`, and later indexes report nothing
            // here. Returning false on `ConfigError` is the only false result.
            if (count > 0 && index == 0) {
                try {
                    notifyProgress(count, index);
                } catch (final ConfigError e) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public void sendRequest(final int requestid, final String uid,
                final int progress, final int size, final int received,
                final int targetSize, final int readSize) {
        }

        @Override
        public boolean connect(final int listid, final String uid,
                final String path, final int index, final int count,
                final int size, final boolean cached,
                final int bodysize, final boolean deleted, final int maxsize,
                final String popuid, final String[] headerlist) {
            // `err` becomes true only on an `SQLiteException`, and that is the only case where
            // this method returns false. Missing paths, missing files and parse or save failures
            // all still return true.
            boolean err = false;
            // The UID is recorded in `mailStore` before the message is parsed or saved, so it
            // stays recorded even when saving fails further down.
            if (uid != null) {
                // 受信済UIDを保存
                mailStore.insert(uid);
            }

            // Reports the one-based count of handled messages. For example, index 2 of 5 gives
            // `onRangeChanged(5, 3)`. A zero count or an index past the end is only logged.
            if (count > 0 && index < count) {
                notifyProgress(count, index + 1);
            } else {
                log.warn(StringDecoder.lastIndexOf(167, "")
                        + index + "" + count);
            }

            // Without a local file there is nothing to parse, so the message counts as handled.
            if (path == null) {
                return true;
            }

            final File file = new File(path);
            if (file == null || ! file.exists()) {
                log.warn(StringResolver.valueOf("", 4) + file);
                return true;
            }

            // `writer` is assigned before `parse`, so it stays null only when opening the file or
            // creating the writer fails. Closing `bis` also closes the stream underneath it.
            ContentWriter writer = null;
            try {
                try {
                    final FileInputStream fis = new FileInputStream(file);
                    try {
                        final BufferedInputStream bis = new BufferedInputStream(
                                fis, 8192);
                        try {
                            writer = new ContentWriter();
                            writer.parse(bis);
                        } finally {
                            bis.close();
                        }
                    } finally {
                        fis.close();
                    }
                } catch (final IOException | MailException10 e) {
                    log.error(StringResolver.valueOf("", 46), e);
                }

                if (writer == null) {
                    return true;
                }

                // The target store is the current session's mail store at index 0. Every store
                // operation below goes through `getStore`, which opens that account's `MailStore3`
                // anew on each call.
                final MailStore4 store = AccountManager3.requireInstance().currentSession().getMailStore(0);
                boolean result = false;
                String mailuid = null;
                // `mailuid` is set only after `saveMessage` returns, so a `MailException10` from
                // building or saving leaves `result` false, and the source, body and attachment
                // steps below are skipped.
                try {
                    final MailFolder info = buildMessage(uid, writer, store);
                    result = getStore(store).saveMessage(info, 0);
                    log.info(StringDecoder.lastIndexOf(5, "")  + result
                            + StringResolver.valueOf("", 5) + uid + "");
                    mailuid = info.getMailUid();
                } catch (final MailException10 ex) {
                    log.error(StringResolver.valueOf("", -71), ex);
                }

                // 保存成功時に限り、アプリ内ファイルを削除する.
                if (result && mailuid != null) {
                    // The raw source is read again from the same file and saved under the new
                    // `mailuid`. Connection and I/O failures are only logged, so the UID is still
                    // recorded and the file still deleted afterwards.
                    try {
                        final FileInputStream fis = new FileInputStream(file);
                        try {
                            getStore(store).saveSource(mailuid, fis, true, null);
                        } catch (final ConnectionException5 bg) {
                            log.error(StringResolver.valueOf("", 6), bg);
                        } finally {
                            fis.close();
                        }
                    } catch (final IOException e) {
                        log.error(StringDecoder.lastIndexOf(73, ""), e);
                    }

                    // 受信済UIDに保存
                    receivedUids.add(mailuid);
                    // The file is deleted after a successful `saveMessage`, whether or not
                    // `saveSource` succeeded. The boolean result of the delete is ignored.
                    file.delete();

                    // 冒頭本文の保存
                    try {
                        // `findAll` is expected to return three groups: text parts, with at least
                        // two slots, in group 0 and attachments in group 2. These shape checks run
                        // only when assertions are enabled for `MailSyncer`.
                        final MailPart[][] parts = XmlTreeSearcher.findAll(writer);
                        if (! assertionsOff
                                && parts.length != 3) {
                            throw new AssertionError();
                        }
                        final MailPart[] textParts = parts[0];
                        if (! assertionsOff
                                && textParts == null) {
                            throw new AssertionError();
                        }
                        if (! assertionsOff
                                && textParts.length < 2) {
                            throw new AssertionError();
                        }
                        final MailPart[] attachParts = parts[2];
                        if (! assertionsOff
                                && attachParts == null) {
                            throw new AssertionError();
                        }
                        boolean hasAlternativeParts = false;
                        MailPart part = null;
                        // Slot 1 of the text parts is preferred. If only slot 0 is set, it is used
                        // with `hasAlternativeParts` true. When both are null, `part` stays null
                        // and is still passed on.
                        if (textParts[1] != null) {
                            part = textParts[1];
                        } else if (textParts[0] != null) {
                            hasAlternativeParts = true;
                            part = textParts[0];
                        }

                        // The extracted body text is saved only when one is returned.
                        final String text = BodyExtractor.getBodyTextDefault(
                                part, hasAlternativeParts);
                        if (text != null) {
                            getStore(store).saveBodyText(mailuid, text);
                        }

                        // 本文内情報を検索する.
                        final String address = MessageCleaner.extractAddress(writer);
                        // An address found by `MessageCleaner` in the parsed content is written to
                        // the `ADDRESS` column of the saved message. When none is found, the
                        // column is left untouched.
                        if (address != null) {
                            getStore(store).updateColumn(
                                    mailuid, ColumnIds.Column.ADDRESS.toString(), address);
                        }

                        // Each non-null attachment with a body gets a random UUID name. The
                        // metadata record carries `mailuid` in the subject and that name in the
                        // address, the same pair that `saveAttachment` receives. This ties the
                        // metadata to the stored bytes.
                        for (final MailPart ainfo : attachParts) {
                            if (ainfo == null) {
                                continue;
                            }

                            final Attachment2 ai = ainfo.getBody();
                            if (ai != null) {
                                final String name = UUID.randomUUID().toString();
                                final MailAttributes attr = new MailAttributes();
                                attr.setSubject(mailuid);
                                attr.setAddress(name);
                                attr.setCharset(ainfo.getContentTypeName());
                                attr.setFileName(ainfo.getDisposition());
                                getStore(store).addAttachment(attr);

                                try {
                                    // A null stream saves only the metadata. An opened stream is
                                    // closed in a finally block even if saving throws.
                                    final InputStream is = ai.openStream();
                                    if (is != null) {
                                        try {
                                            getStore(store)
                                                    .saveAttachment(mailuid, name, is);
                                        } finally {
                                            is.close();
                                        }
                                    }
                                } catch (final IOException e) {
                                    // Uses the outer class's static logger instead of this
                                    // callback's own logger.
                                    MailSyncer.getLog().error(StringResolver.valueOf("", 5), e);
                                }
                            }
                        }
                    } catch (final MailException10 ex) {
                        // A `MailException10` from any part of the body, address or attachment
                        // stage stops the rest of that stage, but the message itself stays saved.
                        log.error(StringResolver.valueOf("", 1053), ex);
                    }
                }
            } catch (final SQLiteException e) {
                // Only the first `SQLiteException` is kept, so `getResult` reports
                // `DATABASE_ERROR` for the rest of this callback's life. Returning false tells the
                // connection this message failed.
                log.error(StringDecoder.lastIndexOf(4, ""), e);
                err = true;
                if (sqlError == null) {
                    sqlError = e;
                }
            } finally {
                // The writer is closed on every path after it has been created, including the
                // early returns and the database failure above.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (final MailException10 ex) {
                        log.error(StringResolver.valueOf("", 15), ex);
                    }
                }
            }

            return ! err;
        }

        @Override
        public void onStateChanged(final int state) {
            try {
                // Received UIDs gathered so far are dropped before the listener's `onClear` is
                // called, and the latch is then released.
                receivedUids.clear();
                notifyComplete();
            } finally {
                done.countDown();
            }
        }

        @Override
        public void setRange(final int requestid, final int listid,
                final int count) {
            try {
                // `unmodifiableList` is a read-only view, not a copy, so the listener sees any
                // UIDs added to `receivedUids` later.
                notifyUids(Collections.unmodifiableList(receivedUids));
            } finally {
                done.countDown();
            }
        }

        @Override
        public void onListResult(final int requestid, final String[] uidList) {
            try {
                // The server's UID list is logged and then passed to `mailStore.removeMissing`.
                log.info(StringDecoder.lastIndexOf(6, "") + Arrays.toString(uidList));
                mailStore.removeMissing(Arrays.asList(uidList));
                // `hasNewMail` is true when the server list has one or more entries. `runUidFetch`
                // returns this flag to decide whether `runSync` reconnects.
                hasNewMail = (uidList != null && uidList.length >= 1);
            } finally {
                done.countDown();
            }
        }

        /**
         * 内部エラーコードに応じたエラーコードへの変換.
         *
         * @param errorCode 内部エラーコード
         * @param errorMessage エラーメッセージ
         *
         * @return エラーコード
         */
        private final ErrorCode toResult(final int errorCode, final String errorMessage) {
            ErrorCode result = null;

            // Maps the numeric code to an `ErrorCode`. For example, 2 or 3 gives `CANCELED`, 16
            // gives `PROTOCOL_ERROR_16`, and an unlisted value such as 5 gives `INTERNAL_ERROR`.
            switch (errorCode) {
            case 0:
                result = ErrorCode.SUCCESS;
                break;

            case 1:
                result = ErrorCode.FAILED;
                break;

            case 3:
            case 2:
                result = ErrorCode.CANCELED;
                break;

            case 11:
                result = ErrorCode.PROTOCOL_ERROR_11;
                break;

            case 16:
                result = ErrorCode.PROTOCOL_ERROR_16;
                break;

            case 17:
                result = ErrorCode.PROTOCOL_ERROR_17;
                break;

            default:
                result = ErrorCode.INTERNAL_ERROR;
                break;
            }
            // A case-insensitive match on either resolved message overrides the code with
            // `AUTH_ERROR`. A null message never matches. `connectAndSync` keys its single retry
            // on `AUTH_ERROR`.
            if (StringDecoder.lastIndexOf(-27, "").equalsIgnoreCase(errorMessage)
                    || StringResolver.valueOf("", 47).equalsIgnoreCase(errorMessage)) {
                result = ErrorCode.AUTH_ERROR;
            }

            // キャンセル済みリクエストの失敗はキャンセル扱いとする
            if (request.cancelled) {
                // Only `FAILED` is rewritten. A cancelled request with code 1 becomes `CANCELED`,
                // but `AUTH_ERROR` or a protocol error stays as it is.
                if (result == ErrorCode.FAILED) {
                    result = ErrorCode.CANCELED;
                }
            }

            return result;
        }

        /**
         * MailFolderの構築.
         *
         * @param mailuid メールUID
         * @param writer 入力コンテンツ(POP3)
         * @param record メール保存先
         *
         * @exception MailException10 メールオブジェクトの構築に失敗
         * @return 設定済メールオブジェクト
         */
        private final MailFolder buildMessage(final String mailuid,
                final ContentWriter writer, final MailStore4 record) throws MailException10 {
            // The folder defaults to `DEFAULT`. The first header value that matches one of two
            // resolved names, after trimming and lowercasing, picks the folder and ends the scan.
            // Null entries are skipped.
            Account2.FolderId boxid = Account2.FolderId.DEFAULT;

            final String[] components = writer.getHeaders(
                    StringDecoder.lastIndexOf(5, ""));
            if (components != null) {
                for (final String part : components) {
                    if (part == null) {
                        continue;
                    }

                    final String crumb = part.trim().toLowerCase();
                    if (StringResolver.valueOf("", 805).equals(crumb)) {
                        boxid = Account2.FolderId.DEFAULT;
                        break;
                    } else if (StringDecoder.lastIndexOf(68, "").equals(crumb)) {
                        boxid = Account2.FolderId.ALTERNATE;
                        break;
                    }
                }
            }
            // The folder name is looked up in the target store for the chosen folder id.
            final String folderName = record.getFolder(boxid).getName();

            final String subject = writer.getSubject();

            // 送信元
            final Address[] from = writer.getFrom();

            // 宛先
            final Address[] to = writer.getTo();

            final Address[] ccList = writer.getCc();

            final Address[] bccList = writer.getBcc();

            // The sender is `from` passed through `Address.urlEncode`, and it is set on the
            // builder only when the result is non-null.
            final String sender = Address.urlEncode(from);

            // The recipient string joins resolved prefixes with the URL-encoded to, cc and bcc
            // lists, with spaces after to and cc. It stays null only when all three lists are
            // null.
            String address = null;
            final StringBuilder sb = new StringBuilder();
            if (to != null) {
                sb.append(StringDecoder.lastIndexOf(3, ""));
                sb.append(Address.urlEncode(to));
                sb.append(" ");
            }
            if (ccList != null) {
                sb.append(StringDecoder.lastIndexOf(-95, ""));
                sb.append(Address.urlEncode(ccList));
                sb.append(" ");
            }
            if (bccList != null) {
                sb.append(StringResolver.valueOf("", 13));
                sb.append(Address.urlEncode(bccList));
            }
            if (to != null || ccList != null || bccList != null) {
                address = sb.toString();
            }

            // A message is marked unread when the parsed flags contain `UNREAD`.
            final boolean unread = MailFlag.contains(writer.getFlags(), MailFlag.UNREAD);

            // 送信日時
            Date date = parseDate(writer);

            // 受信日時
            final Date receiveDate = writer.getReceivedDate();
            // A missing or unparsable sent date falls back to the received date, which may itself
            // be null.
            if (date == null) {
                date = receiveDate;
            }

            final MailFlag[] flags = writer.getFlags();

            // The folder kind follows `boxid`, so `ALTERNATE` in the header gives an `ALTERNATE`
            // folder. Each optional field below is set only when non-null, leaving the builder
            // defaults otherwise.
            MailFolder.Builder info = new MailFolder.Builder(
                    ContentStore.MailboxType.STANDARD,
                    (boxid == Account2.FolderId.ALTERNATE)
                        ? ContentStore.FolderKind.ALTERNATE
                        : ContentStore.FolderKind.DEFAULT,
                    ContentStore.State.INITIAL,
                    0);

            if (mailuid != null) {
                info = info.setUid(mailuid);
            }

            if (folderName != null) {
                info = info.setFolder(folderName);
            }

            if (subject != null) {
                info = info.setSubject(subject);
            }

            if (sender != null) {
                info = info.setSender(sender);
            }

            if (address != null) {
                info = info.setRecipients(address);
            }

            info = info.setUnread(unread);

            if (date != null) {
                info = info.setSentDate(date);
            }

            if (receiveDate != null) {
                info = info.setReceivedDate(receiveDate);
            }

            if (flags != null) {
                info = info.setFlags(flags);
            }

            return info.build();
        }

        /**
         * <pre>
         * ヘッダから日付を取得する
         * </pre>
         * @param writer 入力コンテンツ
         * @return 日付
         */
        private final Date parseDate(final ContentWriter writer) {
            Date date = null;
            try {
                final String value =
                        writer.getHeader(StringDecoder.lastIndexOf(55, ""));
                if (value != null) {
                    // Takes the text after the last ';' of the header value. For "a; b" this is "
                    // b". When there is no ';', `lastIndexOf` gives -1, so `start` is 0 and the
                    // whole value is parsed.
                    final int start = value.lastIndexOf(';') + 1;
                    if (start >= 0 && start <= value.length()) {
                        date = MailUtils3.toDate(value.substring(start));
                    }
                }
            } catch (final MailException10 ex) {
                // A `MailException10` from reading the header is logged and the date stays null,
                // so `buildMessage` falls back to the received date.
                log.error(StringResolver.valueOf("", 242), ex);
            }
            return date;
        }

        /**
         * MailStore3 を取得する.
         *
         * @param record メール保存先
         * @return MailStore3
         */
        private final MailStore3 getStore(final MailStore4 record) {
            // Opens the store for the record's mailbox id on each call. It returns null when
            // `ConfigError` is thrown.
            MailStore3 store = null;
            try {
                store = AccountStore.getInstance().openStore(
                        AppContext.getContext(), record.getMailboxId(), 0);
            } catch (final ConfigError e) { // SUPPRESS CHECKSTYLE EmptyBlock
            }
            return store;
        }

        /**
         * リスナーに対して同期完了を通知する.
         */
        private final void notifyComplete() {
            // `RuntimeException`s from the listener are logged and swallowed, so a listener
            // failure does not stop the callback or skip the latch release.
            try {
                listener.onClear();
            } catch (final RuntimeException e) {
                log.error(e);
            }
        }

        /**
         * リスナーに対して取得進捗を通知する.
         *
         * @param total 総数
         * @param received 取得処理
         */
        private final void notifyProgress(final int total, final int received) {
            // Same guard for progress reports: an exception thrown by the listener's
            // `onRangeChanged` is logged, so message saving goes on.
            try {
                listener.onRangeChanged(total, received);
            } catch (final RuntimeException e) {
                log.error(e);
            }
        }

        /**
         * リスナーに対してUIDリストを通知する.
         *
         * @param uidList 受信済UIDリスト
         */
        private final void notifyUids(final List<String> uidList) {
            // Same guard for the received-UID list handed to `onListLoaded`.
            try {
                listener.onListLoaded(uidList);
            } catch (final RuntimeException e) {
                log.error(e);
            }
        }
    } // SyncCallback

    /**
     * 状態変化リスナー 内部クラス.
     *
     */
    private final class NetworkStateListener implements StateListener {
        @Override
        public void onClear() {
            // Acts only when the active connection type is `MOBILE`. For any other type, this
            // listener only logs and returns.
            final ConnectionType type = getStatusMonitor(MailSyncer.this).getActiveType();
            if (type != ConnectionType.MOBILE) {
                log.debug(StringDecoder.lastIndexOf(87, "") + type);
                return;
            }

            {
                // The request is marked cancelled before `cancel` runs, so a `FAILED` result
                // arriving afterwards is reported as `CANCELED`. `cancel` is called even when no
                // request is active.
                final ActiveRequest request = getActiveRequest(MailSyncer.this);
                if (request != null) {
                    log.info(StringDecoder.lastIndexOf(24,
                            ""));
                    request.cancelled = true;
                }

                MailSyncer.this.cancel();
            }
        }
    }

    /**
     * メール保存処理の実行.
     *
     * @param storageConfig 取得情報記録用インスタンス
     * @param logonSettings ログオン情報
     * @param storeService メール保存クラス
     * @param listener 進捗の分かち合い用インタフェース
     * @param mailStore 保存先
     * @exception ServiceException メール取得に失敗
     */
    private final void runSync(final StorageConfig storageConfig, final ServerResponse logonSettings,
            final MailStore4 storeService,
            final ListListener listener, final MessageStore mailStore) throws ServiceException {
        // The account index starts at 1. It becomes 0 only when the carrier app is installed and a
        // valid credential exists, and it selects the logon fetched for the reconnect.
        int accountIndex = 1;

        // 対象一覧取得
        ActiveRequest request = connectAndSync(
                storageConfig, logonSettings,
                listener, mailStore);

        try {
            // 本文取得
            {
                // Only when `mailStore` already holds UIDs is the UID fetch sent. With an empty or
                // null list, the flow goes straight to `runFinalize` on the first request.
                final List<String> uidList = mailStore.getAll();
                if (uidList != null && uidList.size() > 0) {
                    log.info(StringDecoder.lastIndexOf(9, "")
                            + uidList.size());
                    // A server list with one or more entries triggers a disconnect. Fresh logon
                    // data is then fetched and a new request is made through `connectAndSync`.
                    final boolean hasNewMail = runUidFetch(request, listener, mailStore, uidList);

                    if (hasNewMail) {
                        log.info(StringDecoder.lastIndexOf(9, ""));

                        // 一旦切断し、ログオン情報を取得して再接続する
                        runCleanup(request, listener, mailStore);

                        if (MailServiceClient.getInstance().isCarrierAppInstalled()) {
                            final boolean valid;
                            // An `ApiException` from the credential check aborts the sync with
                            // `ACCOUNT_ERROR`.
                            try {
                                valid = AccountStore2.getInstance().hasValidCredential(true);
                            } catch (final ApiException e) {
                                log.error(e.toString());
                                throw new ServiceException(ErrorCode.ACCOUNT_ERROR);
                            }
                            if (valid) {
                                accountIndex = 0;
                            }
                        }

                        final ServerResponse logonInfo2;
                        try {
                            // An `AuthException` while fetching the new logon is wrapped in
                            // `ServiceException`.
                            logonInfo2 = serverSelector.fetchResponse(accountIndex);
                        } catch (final AuthException e) {
                            log.error(e.toString());
                            throw new ServiceException(e);
                        }

                        request = connectAndSync(
                                storageConfig, logonInfo2,
                                listener, mailStore);
                    }
                }
            }

            // Finalize and the finally-block cleanup use the latest `request`. After a reconnect,
            // the first request has already been cleaned up above.
            runFinalize(request, listener, mailStore);
        } finally {
            runCleanup(request, listener, mailStore);
        }
    }

    /**
     * リクエスト実行.
     * <p> 認証エラー時はログオン情報を再取得して再実行する
     *
     * @param config 取得情報記録用インスタンス
     * @param logonInfo ログオン情報
     * @param listener 進捗通知 I/F
     * @param mailStore 保存先
     *
     * @return 実行したリクエスト
     * @throws ServiceException 処理を継続できない異常が発生
     */
    private final ActiveRequest connectAndSync(final StorageConfig config, final ServerResponse logonInfo,
            final ListListener listener, final MessageStore mailStore) throws ServiceException {
        // One id is reserved per call and shared by the first attempt and the retry.
        final int requestId = IdGenerator.nextId();
        ActiveRequest request = replaceRequest(requestId, config, logonInfo);
        try {
            runRequest(request, listener, mailStore);
        } catch (final ServiceException e) {
            // The failed request is disconnected before deciding whether to retry. `runCleanup`
            // never throws, so the original exception is still available here.
            runCleanup(request, listener, mailStore);

            // A single retry happens only for `AUTH_ERROR` or `AUTH_EXPIRED` while on a mobile
            // connection. Every other error, or the same error on another network, is rethrown
            // unchanged.
            if ((e.getErrorType() == ErrorCode.AUTH_ERROR
                    && ConnectivityChecker.getInstance().getActiveType() == ConnectionType.MOBILE)
                    || (e.getErrorType() == ErrorCode.AUTH_EXPIRED
                    && ConnectivityChecker.getInstance().getActiveType() == ConnectionType.MOBILE)) {
                int accountIndex;
                // The credential check can still abort the retry with `ACCOUNT_ERROR`.
                if (MailServiceClient.getInstance().isCarrierAppInstalled()) {
                    try {
                        accountIndex = AccountStore2.getInstance().hasValidCredential(true) ? 0 : 1;
                    } catch (final ApiException ex) {
                        log.error(ex.toString());
                        throw new ServiceException(ErrorCode.ACCOUNT_ERROR);
                    }
                } else {
                    accountIndex = 1;
                }

                final ServerResponse logonInfo2;
                try {
                    // トークン再取得
                    logonInfo2 = serverSelector.reconnect();
                } catch (final AuthException ex) {
                    log.error(ex.toString());
                    throw new ServiceException(ex);
                }

                // The retry reuses the same id with fresh logon data. A failure of this second
                // `runRequest` propagates to the caller without another retry.
                request = replaceRequest(requestId, config, logonInfo2);
                runRequest(request, listener, mailStore);
            } else {
                throw e;
            }
        }
        return request;
    }

    /**
     * リクエストを実行し、完了を待つ.
     *
     * @param request リクエスト
     * @param listener 進捗通知 I/F
     * @param mailStore 保存先
     *
     * @exception ServiceException 処理を継続できない異常が発生
     */
    private static void runRequest(final ActiveRequest request,
            final ListListener listener, final MessageStore mailStore) throws ServiceException {
        // Each step installs a new callback in all three listener roles, so results and latch
        // releases from an earlier step cannot reach this one.
        final SyncCallback callback = new SyncCallback(request, listener, mailStore);
        request.connection.setListener(callback);
        request.connection.setSession(callback);
        request.connection.setListListener(callback);

        // Starts the operation with the request id, then blocks until any callback releases the
        // one-count latch.
        request.connection.setState(request.requestId);
        try {
            SyncCallback.getDone(callback).await();
        } catch (final InterruptedException e) {
            log.error(StringResolver.valueOf("", 703) + e.getClass().getSimpleName()
                    + StringResolver.valueOf("", 2679) + e.getMessage());
            throw new ServiceException(ErrorCode.INTERNAL_ERROR);
        }

        final ErrorCode result = callback.getResult();
        // A null result counts as success. Any other non-`SUCCESS` code is thrown as a
        // `ServiceException` carrying that code.
        if (result != null && result != ErrorCode.SUCCESS) {
            log.error(StringResolver.valueOf("", 957) + result);
            throw new ServiceException(result);
        }
    }

    /**
     * 取得済みUIDリストを送信し、完了を待つ.
     *
     * @param request リクエスト
     * @param listener 進捗通知 I/F
     * @param mailStore 保存先
     * @param uidList 取得済みUIDリスト
     *
     * @return 未読メール有無
     * @exception ServiceException 処理を継続できない異常が発生
     */
    private final static boolean runUidFetch(final ActiveRequest request,
            final ListListener listener, final MessageStore mailStore, final List<String> uidList)
            throws ServiceException {
        final SyncCallback callback = new SyncCallback(request, listener, mailStore);
        request.connection.setListener(callback);
        request.connection.setSession(callback);
        request.connection.setListListener(callback);

        // The stored UIDs are copied into an array for `searchUids`, so later changes to the list
        // do not affect this request.
        final String[] entries = uidList.toArray(new String[uidList.size()]);

        request.connection.searchUids(request.requestId, entries);
        try {
            SyncCallback.getDone(callback).await();
        } catch (final InterruptedException e) {
            log.error(StringDecoder.lastIndexOf(79, "") + e.getClass().getSimpleName()
                    + StringDecoder.lastIndexOf(-84, "") + e.getMessage());
            throw new ServiceException(ErrorCode.INTERNAL_ERROR);
        }

        final ErrorCode result = callback.getResult();
        if (result != null && result != ErrorCode.SUCCESS) {
            log.error(StringDecoder.lastIndexOf(4, "") + result);
            throw new ServiceException(result);
        }

        // The flag comes from `onListResult`. It stays false when another callback released the
        // latch first.
        return callback.hasNewMail();
    }

    /**
     * 本文取得リクエストを送信する.
     *
     * @param request リクエスト
     * @param listener 進捗分かち合い用
     * @param mailStore 保存先
     *
     * @exception ServiceException 処理を継続できない異常が発生
     */
    private final static void runFinalize(final ActiveRequest request,
            final ListListener listener, final MessageStore mailStore) throws ServiceException {
        final SyncCallback callback = new SyncCallback(request, listener, mailStore);
        request.connection.setListener(callback);
        request.connection.setSession(callback);
        request.connection.setListListener(callback);

        // Retrieval is requested with a null second argument, and the outcome follows the same
        // await-and-check pattern as `runRequest`.
        request.connection.retrieveUids(request.requestId, null);
        try {
            SyncCallback.getDone(callback).await();
        } catch (final InterruptedException e) {
            log.error(StringDecoder.lastIndexOf(-56, "") + e.getClass().getSimpleName()
                    + StringDecoder.lastIndexOf(15, "") + e.getMessage());
            throw new ServiceException(ErrorCode.INTERNAL_ERROR);
        }

        final ErrorCode result = callback.getResult();
        if (result != null && result != ErrorCode.SUCCESS) {
            log.error(StringResolver.valueOf("", -41) + result);
            throw new ServiceException(result);
        }
    }

    /**
     * サーバ切断処理.
     *
     * @param request リクエスト
     * @param listener 進捗分かち合い用
     * @param mailStore 保存先
     */
    private final static void runCleanup(final ActiveRequest request,
            final ListListener listener, final MessageStore mailStore) {
        final SyncCallback callback = new SyncCallback(request, listener, mailStore);
        request.connection.setListener(callback);
        request.connection.setSession(callback);
        request.connection.setListListener(callback);

        // Cleanup never throws. Interruptions and error results are only logged, so it can run in
        // finally and catch blocks without hiding the exception already in flight.
        request.connection.setMode(request.requestId);
        try {
            SyncCallback.getDone(callback).await();
        } catch (final InterruptedException e) {
            log.error(StringDecoder.lastIndexOf(3, ""), e);
        }

        final ErrorCode result = callback.getResult();
        if (result != null && result != ErrorCode.SUCCESS) {
            log.error(StringResolver.valueOf("", -1) + result);
        }
    }

    /**
     * 状態変化リスナー用のエントリポイント.
     *
     * @return ステータス監視インスタンス
     */
    public static ConnectivityChecker getStatusMonitor(final MailSyncer mailService) {
        // Lets `NetworkStateListener` reach the connectivity checker captured by the constructor.
        return mailService.statusMonitor;
    }

    /**
     * キャンセル処理用のエントリポイント.
     *
     * @return 実行リクエスト
     */
    public static ActiveRequest getActiveRequest(final MailSyncer mailService) {
        // Reads the volatile field without taking `lock`, so it may return null while
        // `replaceRequest` is building a new request.
        return mailService.activeRequest;
    }

    /**
     * ログの取得.
     *
     * @return ログ出力用インタフェース
     */
    public static DcmPrettyLog getLog() {
        // Exposes the class logger for `SyncCallback`'s attachment error path.
        return log;
    }

    /**
     * コンストラクタ.
     */
    private MailSyncer() {
        // Both collaborators are process-wide singletons, so every `MailSyncer` shares the same
        // connectivity checker and resolver, and `cancel` on one instance aborts the shared
        // resolver.
        statusMonitor = ConnectivityChecker.getInstance();
        serverSelector = CloudResolver.getInstance();
    }
}
