/*
 * Exposes the mail service to other apps through the ContentProvider interface: query runs read
 * APIs, insert creates, cancels or commits a mail, delete removes exported files, and openFile
 * opens files and attachments. Each entry point first checks that the account is ready, and most
 * also check the AlarmScheduler busy flag or a CommBusyState setting. It then brackets the real
 * work with LifecycleHub.beginCall and endCall. Requests are routed by five UriMatcher instances,
 * all filled once by registerUris during onCreate, and the work is handed to a MailProviderHelper.
 * Failures reach the caller as IllegalArgumentException, SecurityException, the SQLite exception
 * types or FileNotFoundException; any other Throwable becomes a message-less SQLiteAbortException.
 */
package jp.co.ixvano.carriermail.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.ixvano.carriermail.AlarmScheduler;
import jp.co.ixvano.carriermail.CarrierMailUtils;
import jp.co.ixvano.carriermail.CommBusyState;
import jp.co.ixvano.carriermail.LifecycleHub;
import jp.co.ixvano.carriermail.Logger;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailListRequest;
import jp.co.ixvano.carriermail.MailStream;
import jp.co.ixvano.carriermail.SessionException;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.UriQueryValidator;
import jp.co.ixvano.carriermail.service.api.MailProviderHelper;
import jp.co.ixvano.carriermail.service.api.QueryVersion2Api;

/**
 * Content Providerクラス。
 */
public class MailProvider extends ContentProvider {

    /**
     * ロガー。
     */
    private static final Logger logger;

    /**
     * ロガーを生成。
     */
    static {
        // The logger is built once per class load. If LogFactory throws SessionException, the
        // logger stays null.
        Logger loggerTmp = null;
        try {
            loggerTmp = LogFactory.getLogger(StringResolver.valueOf("", 285));
        } catch (SessionException e) {
            loggerTmp = null;
        }

        logger = loggerTmp;
    }

    /**
     * 空文字列。
     */
    private static final String emptyValue = "";

    /**
     * Helperクラスへの参照。
     */
    private MailProviderHelper helper;

    /**
     * Queryのマッチャー。
     */
    private final UriMatcher queryUriMatcher = new UriMatcher(-1);

    /**
     * メールのマッチャー。
     */
    private final UriMatcher mailUriMatcher = new UriMatcher(-1);

    /**
     * エクスポートのマッチャー。
     */
    private final UriMatcher exportUriMatcher = new UriMatcher(-1);

    /**
     * ファイルアクセスのマッチャー。
     */
    private final UriMatcher fileUriMatcher = new UriMatcher(-1);

    /**
     * 添付ファイルのマッチャー。
     */
    private final UriMatcher attachmentUriMatcher = new UriMatcher(-1);

    /**
     * ロックされている状態を許容するかどうか。
     */
    private boolean tolerateLockedState = true;

    private static final boolean verboseLogging = false;

    /**
     * 初期化処理。
     */
    @Override
    public final boolean onCreate() {
        // The matchers are filled before the helper is built, so routing tables exist even if
        // helper construction fails.
        this.registerUris();

        // Any Throwable from the helper constructor is only logged, so a failed helper never
        // aborts onCreate with an exception.
        try {
            this.helper = new MailProviderHelper();
        } catch (Throwable e) {
            logger.error(StringDecoder.lastIndexOf(93, "") + e.toString());
        }

        // Reports success to the platform only when a helper was actually created.
        return this.helper != null;
    }

    @Override
    public final String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is advertised.
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        Cursor cursor = null;
        // Guard order: account readiness is checked first (SQLiteAbortException), then the
        // scheduler busy flag (SQLiteDatabaseLockedException). Neither guard enters the
        // LifecycleHub bracket.
        if (!CarrierMailUtils.isAccountReady()) {
            throw new SQLiteAbortException(StringDecoder.lastIndexOf(1505, ""));
        } else if (AlarmScheduler.getInstance().isBusy()) {
            throw new SQLiteDatabaseLockedException(StringDecoder.lastIndexOf(76, ""));
        } else {
            // Every beginCall is paired with the endCall in the finally block, including when the
            // body returns or throws.
            LifecycleHub.beginCall();

            try {
                // The caller's package is resolved from the Binder calling pid and carried inside
                // the MailListRequest that queryApi validates and dispatches.
                String callerPackage = CarrierMailUtils.getVerifiedCallerPackage(Binder.getCallingPid());
                cursor = this.queryApi(new MailListRequest(callerPackage, uri, projection, selection,
                        selectionArgs, sortOrder));
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException, SecurityException and the three SQLite types are
                // rethrown unchanged, so the caller sees the same exception class that queryApi
                // produced.
                throw e;
            } catch (SecurityException e) {
                throw e;
            } catch (SQLiteAbortException e) {
                throw e;
            } catch (SQLiteDiskIOException e) {
                throw e;
            } catch (SQLiteFullException e) {
                throw e;
            } catch (Throwable e) {
                // Any other failure is logged, printed as a stack trace when debug logging is on,
                // and replaced by a message-less SQLiteAbortException.
                logger.error(StringDecoder.lastIndexOf(525, "") + e.toString());
                if (logger.isDebugEnabled()) {
                    e.printStackTrace();
                }

                throw new SQLiteAbortException();
            } finally {
                LifecycleHub.endCall();
            }

            return cursor;
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        if (!CarrierMailUtils.isAccountReady()) {
            throw new SQLiteAbortException(StringDecoder.lastIndexOf(73, ""));
        } else {
            // Writes depend on the MAIL_WRITE setting of the shared CommBusyState instance rather
            // than on the scheduler busy flag that query uses.
            CommBusyState stateTracker = CommBusyState.getInstance();
            if (stateTracker
                    .getSetting(CommBusyState.MailSettingsKey.MAIL_WRITE) != CommBusyState.SettingResult.OK) {
                // tolerateLockedState is only ever set to true in this class, so a non-OK setting
                // logs a warning and insert returns null instead of throwing.
                if (!this.tolerateLockedState) {
                    throw new SQLiteDatabaseLockedException(StringResolver.valueOf("", 5));
                }

                logger.warn(StringResolver.valueOf("", 4));
            } else {
                // The null checks run only on the OK path, before the LifecycleHub bracket opens;
                // a null uri gets a different message from a null values.
                if (uri == null || values == null) {
                    throw new IllegalArgumentException(uri == null ? StringDecoder.lastIndexOf(5, "") :
                            StringDecoder.lastIndexOf(63, ""));
                }

                LifecycleHub.beginCall();

                try {
                    String callerPackage = CarrierMailUtils.getVerifiedCallerPackage(Binder.getCallingPid());
                    // values is passed through, but the operation is chosen only from the URI by
                    // mailUriMatcher.
                    ret = this.insertMailOperation(uri, values, callerPackage);
                } catch (IllegalArgumentException e) {
                    logger.error(StringResolver.valueOf("", 166) + e.toString());
                    throw e;
                } catch (IllegalStateException e) {
                    logger.error(StringDecoder.lastIndexOf(1479, "") + e.toString());
                    throw e;
                } catch (SecurityException e) {
                    logger.error(StringDecoder.lastIndexOf(-25, "") + e.toString());
                    throw e;
                } catch (SQLiteAbortException e) {
                    logger.error(StringResolver.valueOf("", 6) + e.toString());
                    throw e;
                } catch (SQLiteDiskIOException e) {
                    logger.error(StringDecoder.lastIndexOf(35, "") + e.toString());
                    throw e;
                } catch (SQLiteFullException e) {
                    logger.error(StringDecoder.lastIndexOf(135, "") + e.toString());
                    throw e;
                } catch (Throwable e) {
                    logger.error(StringDecoder.lastIndexOf(-87, "") + e.toString());
                    // Unexpected failures, such as an IndexOutOfBoundsException from a short path
                    // in insertMailOperation, become a message-less SQLiteAbortException after
                    // logging.
                    throw new SQLiteAbortException();
                } finally {
                    LifecycleHub.endCall();
                }
            }

            // ret is null when the write was skipped under a tolerated non-OK setting.
            return ret;
        }
    }

    /**
     * メール作成・キャンセル・コミットのいずれかを実行する。
     * 作成時は作成されたメールのURIを、それ以外は渡されたURIを返す。
     */
    private final Uri insertMailOperation(Uri uri, ContentValues values, String callerPackage) {
        // For cancel and commit the result stays the incoming uri; only the create case replaces
        // it.
        Uri ret = uri;
        switch(this.mailUriMatcher.match(uri)) {
            // Code 299 asks the helper to create a mail owned by callerPackage; a null result is
            // turned into SQLiteAbortException.
            case 299:
                ret = this.helper.createMail(callerPackage);
                if (ret == null) {
                    throw new SQLiteAbortException(StringDecoder.lastIndexOf(-63, ""));
                }
                break;
            case 300:
                // The mail identifier is the third path segment (index 2); for segments [a, b, id]
                // this yields id.
                String cancel = uri.getPathSegments().get(2);

                try {
                    // SQLiteAbortException from cancelMail is rethrown as is; other exceptions
                    // propagate to insert's handlers.
                    this.helper.cancelMail(cancel);
                } catch (SQLiteAbortException e) {
                    throw e;
                }
                break;
            case 301:
                String commit = uri.getPathSegments().get(2);
                // commitMail reports failure through its boolean result, which is turned into
                // SQLiteAbortException here.
                if (!this.helper.commitMail(commit)) {
                    throw new SQLiteAbortException(StringResolver.valueOf("", 1131));
                }
                break;
            default:
                // URIs matching none of 299 to 301, including UriMatcher's -1, are rejected as bad
                // arguments.
                throw new IllegalArgumentException();
        }

        return ret;
    }

    /**
     * エクスポートされたファイルの削除を実行する。
     */
    @Override
    public final int delete(final Uri uri, final String where, final String[] selectionArgs) {
        int ret = 0;
        // Same readiness and scheduler guards as query, followed by the MAIL_WRITE setting check
        // that insert uses.
        if (!CarrierMailUtils.isAccountReady()) {
            throw new SQLiteAbortException(
                    StringResolver.valueOf("", 6));
        }
        else if (AlarmScheduler.getInstance().isBusy()) {
            throw new SQLiteDatabaseLockedException(
                    StringDecoder.lastIndexOf(139, ""));
        }
        else {
            final CommBusyState stateTracker = CommBusyState.getInstance();
            if (stateTracker.getSetting(CommBusyState.MailSettingsKey.MAIL_WRITE) != CommBusyState.SettingResult.OK) {
                // Under a tolerated non-OK setting, the method logs a warning and returns 0
                // without deleting anything.
                if (!this.tolerateLockedState) {
                    throw new SQLiteDatabaseLockedException(
                            StringResolver.valueOf("", 285));
                }
                logger.warn(StringResolver.valueOf("", 605));
            }
            else {
                // where carries the file URI string of the export to remove, so it is required
                // along with uri.
                if (uri == null || where == null) {
                    throw new IllegalArgumentException(uri == null ? StringResolver.valueOf("", 621)
                            : StringDecoder.lastIndexOf(59, ""));
                }
                LifecycleHub.beginCall();

                try {
                    String callerPackage = CarrierMailUtils.getVerifiedCallerPackage(Binder.getCallingPid());
                    // The result is the count returned by helper.deleteExportFile, passed back
                    // unchanged.
                    ret = this.deleteExport(uri, where, callerPackage);
                }
                catch (final IllegalArgumentException e) {
                    logger.error(StringDecoder.lastIndexOf(87, "") + e.toString());
                    throw e;
                }
                catch (final SecurityException e) {
                    logger.error(StringDecoder.lastIndexOf(124, "") + e.toString());
                    throw e;
                }
                catch (final SQLiteAbortException e) {
                    logger.error(StringDecoder.lastIndexOf(155, "") + e.toString());
                    throw e;
                }
                catch (final SQLiteDiskIOException e) {
                    logger.error(StringResolver.valueOf("", 106) + e.toString());
                    throw e;
                }
                catch (final SQLiteFullException e) {
                    logger.error(StringResolver.valueOf("", -62) + e.toString());
                    throw e;
                }
                catch (final Throwable e) {
                    logger.error(StringDecoder.lastIndexOf(4, "") + e.toString());
                    throw new SQLiteAbortException();
                }
                finally {
                    LifecycleHub.endCall();
                }
                return ret;
            }
            return ret;
        }
    }

    /**
     * エクスポートされたファイルを削除する。
     * パスがファイルURIに一致しない場合は補完したパスで再判定する。
     */
    private final int deleteExport(Uri uri, String where, String callerPackage) {
        int ret = 0;
        // Only code 302 from exportUriMatcher is served; every other URI gets
        // IllegalArgumentException.
        switch(this.exportUriMatcher.match(uri)) {
            case 302:
                // If where does not match a file URI as given, a suffix is appended and the result
                // is checked a second time.
                if (!this.matchesFileUri(where)) {
                    String matchersCreator = emptyValue;
                    // The suffix appended depends on the endsWith test against emptyValue.
                    if (where.endsWith(emptyValue)) {
                        matchersCreator = where.concat(StringResolver.valueOf("", -39));
                    } else {
                        matchersCreator = where.concat(StringResolver.valueOf("", 5));
                    }

                    // If the completed string still does not match, the request is rejected; if it
                    // matches, the completed form replaces where.
                    if (!this.matchesFileUri(matchersCreator)) {
                        throw new IllegalArgumentException();
                    }

                    where = matchersCreator;
                }

                // The helper receives the possibly completed path together with the verified
                // caller package.
                ret = this.helper.deleteExportFile(where, callerPackage);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return ret;
    }

    /**
     * 渡されたパスがファイルURIに一致するかを判定する。
     */
    private final boolean matchesFileUri(final String filePath) {
        boolean ret = false;
        // Parses the string and reports whether fileUriMatcher accepts the result.
        try {
            final Uri fileUri = Uri.parse(filePath);
            switch (this.fileUriMatcher.match(fileUri)) {
                // Accepts codes 266 to 271 and 287 to 298. Code 237 is registered in
                // fileUriMatcher but is not accepted here, although openFileForUri accepts it.
                case 266:
                case 267:
                case 268:
                case 269:
                case 270:
                case 271:
                case 287:
                case 288:
                case 289:
                case 290:
                case 291:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                    ret = true;
                    break;
            }
        } catch (SessionException e) {
        }

        // A SessionException or a non-listed code, including -1, yields false.
        return ret;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int ret = 0;

        try {
            // Only the two guards run. If neither throws, update returns 0 and does not change
            // anything.
            if (!CarrierMailUtils.isAccountReady()) {
                throw new SQLiteAbortException(StringDecoder.lastIndexOf(4, ""));
            }

            if (AlarmScheduler.getInstance().isBusy()) {
                throw new SQLiteDatabaseLockedException(StringDecoder.lastIndexOf(226, ""));
            }
        } catch (SessionException e) {
        }

        return ret;
    }

    /**
     * Content Apiを実行する。
     * 渡されたQueryVersion2ApiとMailProviderHelper.classからmethodを特定し、メソッドを呼び出す。
     */
    private final MailStream invokeApi(QueryVersion2Api api, Class<?> receiverClass, MailListRequest request) {
        // Looks up a public method named exactly like the enum constant, for example a constant X
        // resolves to X(MailListRequest).
        Class<?>[] params = new Class<?>[] { MailListRequest.class };
        Object[] arguments = new Object[] { request };
        MailStream ret = null;
        Method method = null;

        try {
            // A missing method is reported as an ABORT status instead of an exception.
            method = receiverClass.getMethod(api.name(), params);
        } catch (NoSuchMethodException e) {
            logger.debug(StringDecoder.lastIndexOf(207, ""));
            return new MailStream(null, MailStream.Status.ABORT);
        }

        try {
            // The method is invoked on this.helper, and its return value is cast to MailStream.
            ret = (MailStream)method.invoke(this.helper, arguments);
        } catch (IllegalArgumentException e) {
            logger.debug(StringDecoder.lastIndexOf(87, ""));
            ret = new MailStream(null, MailStream.Status.INVALID_ARGUMENT);
        } catch (IllegalAccessException e) {
            // IllegalAccessException leaves ret null, which later becomes ABORT.
            logger.debug(StringResolver.valueOf("", 4));
        } catch (InvocationTargetException e) {
            logger.debug(StringResolver.valueOf("", 110));
            // Only SecurityException, SQLiteDiskIOException and SQLiteFullException causes get
            // their own status; any other cause leaves ret null.
            if (e.getCause() instanceof SecurityException) {
                ret = new MailStream(null, MailStream.Status.SECURITY);
            }
            else if (e.getCause() instanceof SQLiteDiskIOException) {
                ret = new MailStream(null, MailStream.Status.DISK_IO);
            }
            else if (e.getCause() instanceof SQLiteFullException) {
                ret = new MailStream(null, MailStream.Status.FULL);
            }
        }

        // Ensures a non-null MailStream on every path that returns, so a null result is never
        // returned from here.
        if (ret == null) {
            ret = new MailStream(null, MailStream.Status.ABORT);
        }

        return ret;
    }

    /**
     * 各UriMatcherにURIを登録する。
     */
    private final void registerUris() {
        // All registrations share one try block, so a SessionException stops the remaining addURI
        // calls. Matchers filled after that point then return -1 for their URIs.
        try {
            QueryVersion2Api[] apis = QueryVersion2Api.values();
            int len = apis.length;

            int i;
            QueryVersion2Api api;
            for(i = 0; i < len; ++i) {
                api = apis[i];
                // Each QueryVersion2Api constant is registered with its own URI pattern and API
                // number. queryApi later maps a match code back to its constant through that
                // number.
                this.queryUriMatcher.addURI(StringDecoder.lastIndexOf(3,
                        ""), api.getUri(), api.getApiNum());
            }

            // Codes 299, 300 and 301 drive the switch in insertMailOperation, so each code here
            // must stay in step with that switch.
            this.mailUriMatcher.addURI(StringResolver.valueOf("", 3), StringResolver.valueOf("", 2419), 299);
            this.mailUriMatcher.addURI(StringDecoder.lastIndexOf(549, ""), StringResolver.valueOf("", -52), 300);
            this.mailUriMatcher.addURI(StringDecoder.lastIndexOf(-44, ""), StringDecoder.lastIndexOf(4, ""), 301);
            // Code 302 is the only export code that deleteExport accepts.
            this.exportUriMatcher.addURI(StringResolver.valueOf("", -19), StringResolver.valueOf("", 5), 302);
            // File codes 237, 266 to 271 and 287 to 298 must stay in step with the case lists in
            // matchesFileUri and openFileForUri.
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(33, ""), StringDecoder.lastIndexOf(-23, ""), 237);
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(140, ""), StringDecoder.lastIndexOf(4, ""), 266);
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(95, ""), StringDecoder.lastIndexOf(55, ""), 267);
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(-12, ""),
                    StringResolver.valueOf("", 135), 268);
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(80, ""), StringDecoder.lastIndexOf(-53, ""), 269);
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(143, ""), StringResolver.valueOf("", 138), 270);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 1911), StringResolver.valueOf("", 4), 271);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 106), StringResolver.valueOf("", 4), 287);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 4), StringResolver.valueOf("", 98), 288);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 48), StringResolver.valueOf("", 28), 289);
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(5, ""), StringDecoder.lastIndexOf(57, ""), 290);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 33), StringResolver.valueOf("", 115), 291);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", -55), StringDecoder.lastIndexOf(5, ""), 292);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 2585), StringDecoder.lastIndexOf(4, ""), 293);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 82), StringResolver.valueOf("", -88), 294);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 1767), StringDecoder.lastIndexOf(194, ""), 295);
            this.fileUriMatcher.addURI(StringResolver.valueOf("", 4), StringDecoder.lastIndexOf(37, ""), 296);
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(-5, ""), StringDecoder.lastIndexOf(341, ""), 297);
            this.fileUriMatcher.addURI(StringDecoder.lastIndexOf(82, ""), StringDecoder.lastIndexOf(56, ""), 298);
            // Codes 272 to 274 are passed on to the helper by openAttachmentFile as the kind of
            // attachment to open.
            this.attachmentUriMatcher.addURI(StringResolver.valueOf("", 18),
                    StringDecoder.lastIndexOf(4, ""), 272);
            this.attachmentUriMatcher.addURI(StringDecoder.lastIndexOf(4, ""),
                    StringResolver.valueOf("", 1829), 273);
            this.attachmentUriMatcher.addURI(StringDecoder.lastIndexOf(3, ""),
                    StringDecoder.lastIndexOf(931, ""), 274);
        } catch (SessionException e) {
        }

    }

    /**
     * Queryに対するContent Apiを実行するメソッド。
     * URIからAPIを特定して、APIの実行を行う。
     */
    private final Cursor queryApi(MailListRequest request) {
        Cursor ret = null;
        MailStream result = null;
        Uri uri = request.getUri();
        // A missing URI is rejected before any matching happens.
        if (uri == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(413, ""));
        }
        // UriMatcher returns -1, the NO_MATCH value also used as each matcher's root code, when no
        // pattern fits.
        int code = this.queryUriMatcher.match(uri);
        if (code == -1) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 671));
        }

        // Maps the matched API number back to its enum constant; null means no constant carries
        // that number.
        QueryVersion2Api requestType = (QueryVersion2Api) UriQueryValidator.findRequestByApi(
                QueryVersion2Api.values(), code);
        if (requestType == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 6));
        }
        else if (!UriQueryValidator.matchesRequestSafe(requestType, request)) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(1221, ""));
        }
        else if (!UriQueryValidator.extractPathParams(requestType, uri, request)) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(3087, ""));
        }
        else {
            // Dispatches by reflection against MailProviderHelper.class, with the instance held in
            // this.helper as receiver.
            result = this.invokeApi(requestType, MailProviderHelper.class, request);
            if (result == null) {
                logger.debug(StringResolver.valueOf("", -2));
                throw new IllegalArgumentException(StringResolver.valueOf("", 29));
            }
            else {
                MailStream.Status status = result.getStatus();
                // Decodes the status into a fresh exception without a message; only OK returns the
                // cursor.
                switch (status) {
                    case OK:
                        ret = result.getCursor();
                        break;
                    case INVALID_ARGUMENT:
                        throw new IllegalArgumentException();
                    case SECURITY:
                        throw new SecurityException();
                    case DISK_IO:
                        throw new SQLiteDiskIOException();
                    case FULL:
                        throw new SQLiteFullException();
                    default:
                        // ABORT and any other status end as SQLiteAbortException.
                        throw new SQLiteAbortException();
                }
                return ret;
            }
        }
    }

    /**
     * ファイルアクセスの処理。
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String filePath) throws FileNotFoundException {
        ParcelFileDescriptor file = null;

        // The account readiness guard also applies to file access; the scheduler busy flag is not
        // checked here.
        if (!CarrierMailUtils.isAccountReady()) {
            throw new SQLiteAbortException(StringResolver.valueOf("", 4));
        }

        CommBusyState stateTracker;
        // filePath receives the mode string the platform passes to openFile. A comparison against
        // a literal selects whether the OPEN_ATTACHMENT or the OPEN_FILE setting applies, and a
        // null value takes the OPEN_FILE branch.
        if (filePath != null && filePath.equalsIgnoreCase("")) {
            stateTracker = CommBusyState.getInstance();
            if (stateTracker.getSetting(CommBusyState.MailSettingsKey.OPEN_ATTACHMENT) !=
                    CommBusyState.SettingResult.OK) {
                if (!this.tolerateLockedState) {
                    throw new SQLiteDatabaseLockedException(StringResolver.valueOf("", 1505));
                }

                logger.warn(StringDecoder.lastIndexOf(5, ""));
                // With tolerateLockedState, a non-OK setting makes openFile return null rather
                // than a descriptor.
                return file;
            }
        }
        else {
            stateTracker = CommBusyState.getInstance();
            if (stateTracker.getSetting(CommBusyState.MailSettingsKey.OPEN_FILE) !=
                    CommBusyState.SettingResult.OK) {
                if (!this.tolerateLockedState) {
                    throw new SQLiteDatabaseLockedException(StringDecoder.lastIndexOf(87, ""));
                }

                logger.warn(StringResolver.valueOf("", 225));
                return file;
            }
        }

        // Null checks come after the setting check, so a null mode has already passed the
        // OPEN_FILE test.
        if (uri == null || filePath == null) {
            throw new IllegalArgumentException(uri == null ? StringDecoder.lastIndexOf(6, "") :
                    StringResolver.valueOf("", 32));
        }
        else {
            LifecycleHub.beginCall();
            try {
                // The verified caller package is computed but its return value is discarded.
                CarrierMailUtils.getVerifiedCallerPackage(Binder.getCallingPid());
                if (filePath.equals("")) {
                    try {
                        // Returns from inside the try still run the finally block, so endCall is
                        // always reached.
                        return this.openFileForUri(uri);
                    }
                    catch (IllegalArgumentException ex) {
                        // On a failed match the URI string is completed with a suffix, chosen by
                        // an endsWith test, and matched once more. A second
                        // IllegalArgumentException reaches the outer handler, which logs it and
                        // rethrows it.
                        String uriString = uri.toString();
                        String newString = emptyValue;
                        if (uriString.endsWith(emptyValue)) {
                            newString = uriString.concat(StringResolver.valueOf("", 59));
                        }
                        else {
                            newString = uriString.concat(StringDecoder.lastIndexOf(104, ""));
                        }

                        Uri newUri = Uri.parse(newString);
                        return this.openFileForUri(newUri);
                    }
                }
                if (filePath.equals("")) {
                    // Attachment access is routed through attachmentUriMatcher instead of
                    // fileUriMatcher.
                    return this.openAttachmentFile(uri);
                }
            }
            catch (IllegalArgumentException iae) {
                // The same five exception types as query pass through after logging, plus
                // FileNotFoundException from opening the file.
                logger.error(StringResolver.valueOf("", 529) +  iae.toString());
                throw iae;
            }
            catch (SecurityException se) {
                logger.error(StringResolver.valueOf("", 4) +  se.toString());
                throw se;
            }
            catch (SQLiteAbortException sae) {
                logger.error(StringDecoder.lastIndexOf(5, "") +  sae.toString());
                throw sae;
            }
            catch (SQLiteDiskIOException sdie) {
                logger.error(StringDecoder.lastIndexOf(945, "") +  sdie.toString());
                throw sdie;
            }
            catch (SQLiteFullException sfe) {
                logger.error(StringDecoder.lastIndexOf(6, "") +  sfe.toString());
                throw sfe;
            }
            catch (FileNotFoundException fnfe) {
                logger.error(StringDecoder.lastIndexOf(405, "") +  fnfe.toString());
                throw fnfe;
            }
            catch (Throwable e) {
                logger.error(StringResolver.valueOf("", 969) +  e.toString());
                // Any other failure is logged and replaced by a message-less SQLiteAbortException.
                throw new SQLiteAbortException();
            }
            finally {
                LifecycleHub.endCall();
            }
        }

        // どのモードにも該当しない場合
        throw new IllegalArgumentException();
    }

    /**
     * openFileに対する処理。
     * ファイルURIに一致する場合にファイルを開く。
     */
    private final ParcelFileDescriptor openFileForUri(Uri uri) throws FileNotFoundException {
        ParcelFileDescriptor ret = null;

        try {
            // Unlike matchesFileUri, this switch also accepts code 237.
            switch(this.fileUriMatcher.match(uri)) {
                case 237:
                case 266:
                case 267:
                case 268:
                case 269:
                case 270:
                case 271:
                case 287:
                case 288:
                case 289:
                case 290:
                case 291:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                    // The platform's openFileHelper reads the _data column through this provider's
                    // own query and opens that path, so the same URI must also be served by query.
                    ret = this.openFileHelper(uri, emptyValue);
                    break;
                default:
                    // A non-matching URI throws IllegalArgumentException, which openFile uses as
                    // its signal to retry with a completed URI.
                    throw new IllegalArgumentException();
            }
        } catch (SessionException e) {
        }

        // A SessionException leaves ret null, and that null is returned to openFile's caller.
        return ret;
    }

    /**
     * 添付ファイルに対するopenFile処理。
     */
    private final ParcelFileDescriptor openAttachmentFile(Uri uri) throws FileNotFoundException {
        ParcelFileDescriptor ret = null;

        try {
            String fileId;
            // The attachment identifier is the fourth path segment (index 3). For each accepted
            // code, a new MailProviderHelper opens the attachment, with the match code passed as
            // the second argument.
            switch(this.attachmentUriMatcher.match(uri)) {
                case 272:
                    fileId = uri.getPathSegments().get(3);
                    ret = (new MailProviderHelper()).openFileHelper(fileId, 272);
                    break;
                case 273:
                    fileId = uri.getPathSegments().get(3);
                    ret = (new MailProviderHelper()).openFileHelper(fileId, 273);
                    break;
                case 274:
                    fileId = uri.getPathSegments().get(3);
                    ret = (new MailProviderHelper()).openFileHelper(fileId, 274);
                    break;
                default:
                    // Codes other than 272 to 274 are rejected, and openFile logs the exception
                    // and rethrows it.
                    throw new IllegalArgumentException();
            }
        } catch (SessionException e) {
        }

        // ret stays null if a SessionException was caught.
        return ret;
    }

}
